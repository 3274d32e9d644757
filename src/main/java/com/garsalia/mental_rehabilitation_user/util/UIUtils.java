/*
 * Provides the app context and main-thread access, running work on the main thread either at once
 * or by posting it to a new main-looper handler.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsalia.mental_rehabilitation_user.App;

/**
 * UI相关工具类
 */
public class UIUtils {

    /**
     * 获取应用的Context
     */
    public static Context getContext() {
        return App.getContext();
    }

    /**
     * 获取主线程的Handler
     */
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * 在主线程中执行任务：已在主线程时直接执行，否则投递到主线程
     *
     * @param task 任务
     */
    public static void postTaskSafely(Runnable task) {
        // On the main thread the task runs synchronously before this method returns; from any
        // other thread it runs later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getHandler().post(task);
        }
    }
}
