/*
 * Groups the preference file name with the string keys stored in it. SP_Name names the file, and
 * the nested Key class holds each key's text, so code that reads and writes a value shares one
 * spelling.
 */
package com.garsalia.mental_rehabilitation_user.constant;

public class SPConst {
    //文件名
    public static final String SP_Name = "MRU";//Mental_Rehabilitation_User

    /**
     * Each key string matches its field name except User_Token, whose stored key is spelled
     * User_TOKEN; a value written under one spelling is not found under the other.
     */
    public static class Key {
        //是否第一次打开程序，为空表示第一次，看完引导后存入当时的时间
        public static final String First_Open = "First_Open";
        //用户类型 0表示患者，1表示家属，为空表示未登录
        public static final String User_Type = "User_Type";
        //用户登录手机号，最近一次,常存
        public static final String Phone_Log = "Phone_Log";
        //用户账号类型，最近一次,常存
        public static final String Type_Log = "Type_Log";

        //用户ID
        public static final String User_ID = "User_ID";
        //用户TOKEN
        public static final String User_Token = "User_TOKEN";
        //用户手机号
        public static final String User_Phone = "User_Phone";
        //患者联系电话
        public static final String User_PatientPhone = "User_PatientPhone";
        //用户密码
        public static final String User_Password = "User_Password";
        //用户的基本信息(用户的全部信息)
        public static final String User_Info = "User_Info";
    }

}
