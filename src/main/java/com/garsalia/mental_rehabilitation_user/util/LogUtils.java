package com.garsalia.mental_rehabilitation_user.util;

import android.util.Log;

/**
 * Log输出工具类
 */
public class LogUtils {

    public static final boolean FLAG = true;

    /**
     * 封装Log控制器
     *
     * @param tag Log的TAG 一般为类名
     * @param msg 内容
     */
    public static void i(String tag, String msg) {
        if (FLAG) {
            Log.i(tag, msg);
        }
    }

    /**
     * 封装Log控制器
     *
     * @param msg 内容
     */
    public static void i(String msg) {
        if (FLAG) {
            Log.i("mo--", msg);
        }
    }

    /**
     * 输出内容并原样返回
     *
     * @param msg 内容
     * @return msg
     */
    public static String logMap(String msg) {
        i(msg);
        return msg;
    }
}
