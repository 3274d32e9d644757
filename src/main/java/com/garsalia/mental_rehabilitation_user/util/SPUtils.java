/*
 * Wraps SharedPreferences files, with one cached SPUtils object per file name. Calling getInstance
 * without a name, or with a null or blank name, uses the "MRU" file. Every put writes through
 * commit, so the value is stored when the call returns. Getters without a default fall back to "",
 * -1, -1L, -1f, false or an empty set.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences工具类
 */
public class SPUtils {
    /**
     * Cache keyed by file name, so repeated getInstance calls for one name return the same object;
     * entries are never removed.
     */
    private static Map<String, SPUtils> sSPMap = new HashMap<>();
    private SharedPreferences sp;

    /**
     * 获取默认名字的SharedPreferences工具类对象
     */
    public static SPUtils getInstance() {
        return getInstance("MRU");
    }

    /**
     * 获取指定名字的SharedPreferences工具类对象
     *
     * @param spName SP 名称
     * @return SPUtils
     */
    public static SPUtils getInstance(String spName) {
        // Example: getInstance("  ") and getInstance(null) both resolve to the same "MRU" wrapper
        // that getInstance() returns.
        if (isSpace(spName)) {
            spName = "MRU";
        }
        SPUtils spUtils = sSPMap.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            sSPMap.put(spName, spUtils);
        }
        return spUtils;
    }

    private SPUtils(String spName) {
        // Opens the file in private mode through the context returned by UIUtils.getContext().
        sp = UIUtils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void put(final String key, final String value) {
        // apply starts the write in the background, and commit then writes it synchronously, so
        // the value is saved before this returns.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    public void put(final String key, final int value) {
        // The boolean that commit returns is ignored, so a failed write is not reported to the
        // caller.
        sp.edit().putInt(key, value).commit();
    }

    public void put(final String key, final long value) {
        sp.edit().putLong(key, value).commit();
    }

    public void put(final String key, final float value) {
        sp.edit().putFloat(key, value).commit();
    }

    public void put(final String key, final boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void put(final String key,
                    final Set<String> value) {
        sp.edit().putStringSet(key, value).commit();
    }

    public String getString(final String key) {
        return getString(key, "");
    }

    public String getString(final String key,
                            final String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int getInt(final String key) {
        // -1 is also a valid stored int, so a caller that must tell a stored -1 from a missing key
        // should check contains first.
        return getInt(key, -1);
    }

    public int getInt(final String key,
                      final int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long getLong(final String key) {
        return getLong(key, -1L);
    }

    public long getLong(final String key,
                        final long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public float getFloat(final String key) {
        return getFloat(key, -1f);
    }

    public float getFloat(final String key,
                          final float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(final String key,
                              final boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(final String key) {
        // The default is an immutable empty set.
        return getStringSet(key, Collections.<String>emptySet());
    }

    public Set<String> getStringSet(final String key,
                                    final Set<String> defaultValue) {
        return sp.getStringSet(key, defaultValue);
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    public void remove(final String key) {
        sp.edit().remove(key).commit();
    }

    public boolean contains(final String key) {
        return sp.contains(key);
    }

    public void clear() {
        sp.edit().clear().commit();
    }

    /**
     * Return whether the string is null or white space.
     *
     * @param str The string.
     * @return {@code true}: yes<br> {@code false}: no
     */
    private static boolean isSpace(final String str) {
        // Null counts as blank, and so does any string made only of whitespace, including the
        // empty string.
        if (str == null) {
            return true;
        }
        for (int i = 0, len = str.length(); i < len; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
