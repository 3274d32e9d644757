/*
 * Hands the image picker one shared engine instance, created lazily on the first createGlideEngine
 * call; the private constructor keeps other code from making more.
 */
package com.garsalia.mental_rehabilitation_user.util;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * 图片选择器的图片加载引擎（Glide）。选择器的ImageEngine接口没有需要实现的方法
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
