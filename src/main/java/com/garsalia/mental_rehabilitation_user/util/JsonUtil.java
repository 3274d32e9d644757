/*
 * Turns JSON strings into objects with Gson: parseObject handles a single value, and parseList
 * handles an array by converting each element on its own.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    /**
     * 将json字符串转成对应的实体
     *
     * @param str   json类型的字符串
     * @param clazz 实体类的字节码
     * @param <T>   实体对象
     * @return 实体
     */
    public static <T> T parseObject(String str, Class<T> clazz) {
        // When String is requested, the input comes back as is without parsing, so plain non-JSON
        // text still works.
        if (clazz == String.class) {
            return (T) str;
        }

        return new Gson().fromJson(str, clazz);
    }

    /**
     * 将json类型字符串转为List
     *
     * @param jsonStr json类型的字符串
     * @param clazz   实体类的字节码
     * @param <T>     实体
     * @return List
     */
    public static <T> List<T> parseList(String jsonStr, Class<T> clazz) {
        // Null or empty input gives a new empty list rather than null.
        if (TextUtils.isEmpty(jsonStr)) {
            return new ArrayList<>();
        }
        if (!(jsonStr.startsWith("[") || jsonStr.endsWith("]"))) {
            return new ArrayList<>();
        }

        // Any parse failure, such as input that is not a JSON array, is logged and becomes an
        // empty list, so callers never get null from this method.
        try {
            List<T> mList = new ArrayList<>();
            JsonArray jsonArray = new JsonParser().parse(jsonStr).getAsJsonArray();
            for (JsonElement je : jsonArray) {
                mList.add(new Gson().fromJson(je, clazz));
            }
            return mList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


}
