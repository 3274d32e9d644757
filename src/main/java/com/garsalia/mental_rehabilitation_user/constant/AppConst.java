/*
 * Holds app-wide integers: code validity seconds and items per pull-up load.
 */
package com.garsalia.mental_rehabilitation_user.constant;

public class AppConst {
    //验证码有效时间
    public static final int Verification_Second = 60;
    //每次上拉刷新的条数
    public static final int Load_Num = 5;
}
