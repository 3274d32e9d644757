/*
 * Groups stateless static helpers for opening a URL, hiding and showing the soft keyboard, finding
 * a parent region, and jumping a list to an item. getParent reads whatever App.getRegionList holds
 * at the time of the call.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsalia.mental_rehabilitation_user.App;
import com.garsalia.mental_rehabilitation_user.bean.XMLRegion;

import java.util.List;

/**
 * 应用通用工具类
 */
public class AppUtils {

    /**
     * 用浏览器打开网址
     *
     * @param context context
     * @param url     网址
     */
    public static void openWebUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // ACTION_VIEW lets the system pick an app for the URL; startActivity throws
        // ActivityNotFoundException when no app can handle it.
        context.startActivity(intent);
    }

    /**
     * 关闭软键盘
     *
     * @param activity activity
     */
    public static void closeSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When no view has focus, the decor view supplies the window token, so the keyboard
            // can still be hidden.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 弹出软键盘
     *
     * @param context context
     * @param view    输入控件
     */
    public static void showSoftInput(Context context, View view) {
        // Focus is requested first because the input method attaches to the focused view;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 根据上级ID查找上级区域
     *
     * @param parentId 上级区域ID
     * @return region_id为parentId的区域，没有时为null
     */
    public static XMLRegion getParent(String parentId) {
        List<XMLRegion> regionList = App.getRegionList();
        if (regionList == null) {
            return null;
        }
        for (XMLRegion region : regionList) {
            // Linear search where the first region whose id equals parentId wins; a null or
            // unmatched parentId returns null.
            if (region.getRegion_id().equals(parentId)) {
                return region;
            }
        }
        return null;
    }

    /**
     * 将列表滚动到指定位置，并使该项显示在最前
     *
     * @param manager      列表的LinearLayoutManager
     * @param recyclerView 列表
     * @param position     位置
     */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView recyclerView, int position) {
        // Stopping any running scroll first keeps a fling from carrying the list past the target;
        // offset 0 puts the item's top at the list's top edge.
        recyclerView.stopScroll();
        manager.scrollToPositionWithOffset(position, 0);
    }
}
