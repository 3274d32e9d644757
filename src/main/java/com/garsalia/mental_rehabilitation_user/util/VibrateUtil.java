package com.garsalia.mental_rehabilitation_user.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动控制类
 */
public class VibrateUtil {

    /**
     * 手机震动，默认设备整个震动次数为1次
     *
     * @param ctx         上下文对象
     * @param vibrateTime 震动时间长度，单位：毫秒
     */

    public static void vibrate(Context ctx, long vibrateTime) {
        // 获得系统震动服务
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // 判断设备是否支持震动
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(vibrateTime);
        }
    }

    /**
     * 开启手机震动
     *
     * @param ctx     上下文对象
     * @param pattern 震动时间格式
     * @param repeat  下标，震动的数组遍历的下标开始震动
     */
    public static void vibrate(Context ctx, long[] pattern, int repeat) {
        // 获得系统震动服务
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // 判断设备是否支持震动
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat);
        }

    }

    /**
     * 停止震动
     */
    public static void virateCancle(Context ctx) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
