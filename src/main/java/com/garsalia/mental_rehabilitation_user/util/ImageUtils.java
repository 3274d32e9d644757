/*
 * Wraps Glide loads into ImageViews. URL loads map an empty address to null so that Glide shows
 * the fallback image. The head-image variants crop to a circle and default to user_df_pic.
 * Glide.with ties each load to the given context's lifecycle.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garsalia.mental_rehabilitation_user.R;

import java.io.File;

/**
 * 图片加载工具类（Glide），地址为空时显示占位图
 */
public class ImageUtils {

    /**
     * 加载网络图片
     *
     * @param context     context
     * @param url         图片地址
     * @param imageView   控件
     * @param placeholder 占位图
     */
    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .into(imageView);
    }

    /**
     * 加载本地图片
     */
    public static void load(Context context, File file, ImageView imageView) {
        // No placeholder, error or fallback is set here, so a null or unreadable file shows no
        // default image.
        Glide.with(context).load(file).into(imageView);
    }

    /**
     * 加载圆形头像，默认占位图为user_df_pic
     */
    public static void loadOvalHeadImageByUrl(Context context, String url, ImageView imageView) {
        loadOvalHeadImageByUrl(context, url, imageView, R.mipmap.user_df_pic);
    }

    /**
     * 加载圆形头像
     *
     * @param context     context
     * @param url         头像地址
     * @param imageView   控件
     * @param placeholder 占位图
     */
    public static void loadOvalHeadImageByUrl(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context)
                .load(TextUtils.isEmpty(url) ? null : url)
                .circleCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .into(imageView);
    }

    /**
     * 加载本地圆形头像
     *
     * @param context   context
     * @param path      文件路径
     * @param imageView 控件
     */
    public static void loadOvalHeadImageByFile(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(TextUtils.isEmpty(path) ? null : new File(path))
                .circleCrop()
                .placeholder(R.mipmap.user_df_pic)
                .error(R.mipmap.user_df_pic)
                .fallback(R.mipmap.user_df_pic)
                .into(imageView);
    }
}
