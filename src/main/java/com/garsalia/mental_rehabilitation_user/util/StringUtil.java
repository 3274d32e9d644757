package com.garsalia.mental_rehabilitation_user.util;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 设置文字，为null或空时显示空字符串
     */
    public static void safeSetText(TextView textView, String text) {
        safeSetText(textView, text, "");
    }

    /**
     * 设置文字，为null或空时显示默认文字
     *
     * @param textView 控件
     * @param text     文字
     * @param fallback 默认文字
     */
    public static void safeSetText(TextView textView, String text, String fallback) {
        textView.setText(TextUtils.isEmpty(text) ? fallback : text);
    }
}
