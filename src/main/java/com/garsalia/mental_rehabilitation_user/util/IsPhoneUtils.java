/*
 * Checks a string against one precompiled mainland mobile-number pattern, and treats null as not
 * matching.
 */
package com.garsalia.mental_rehabilitation_user.util;

import java.util.regex.Pattern;

/**
 * 手机号码校验
 */
public class IsPhoneUtils {

    /** 中国大陆手机号：1开头，第二位3到9，共11位数字 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为大陆手机号码
     *
     * @param phone 号码
     * @return 是否为手机号
     */
    public static boolean isPhone(String phone) {
        // Example: 13800138000 matches, while 12800138000 and any 12-digit number fail.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
