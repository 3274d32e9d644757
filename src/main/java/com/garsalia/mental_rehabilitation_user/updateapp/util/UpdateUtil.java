/*
 * Reads the installed app's version code from the package manager, with 0 standing for a failed
 * lookup.
 */
package com.garsalia.mental_rehabilitation_user.updateapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用更新工具类
 */
public class UpdateUtil {

    /**
     * 获取当前应用的版本号
     *
     * @param context context
     * @return versionCode，获取失败时为0
     */
    public static int getVersionCode(Context context) {
        try {
            // Looks up this app's own package with no extra flags; a failed lookup returns 0,
            // which sorts below any positive version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
