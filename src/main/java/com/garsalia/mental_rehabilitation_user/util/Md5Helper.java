/*
 * Computes MD5 hex digests and signs request parameters. The signing methods sort the keys, join
 * the pairs as key:value, then append the current time in milliseconds and a fixed suffix, and
 * hash the result with toMD5. The GET variant returns a query string, while the POST variants add
 * sign and timeStamp entries to the given map. In each case the timestamp written out is the same
 * value that was hashed.
 */
package com.garsalia.mental_rehabilitation_user.util;

import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MD5加密帮助类
 */

public class Md5Helper {

    /**
     * Shared by all toMD5 calls, which is why toMD5 is synchronized; it stays null if the platform
     * has no MD5.
     */
    private static MessageDigest mDigest;

    static {
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static synchronized String toMD5(String plainText) {
        // Without MD5 the result is the decimal hashCode of the text, not a 32-character hex
        // digest.
        if (mDigest == null)
            return String.valueOf(plainText.hashCode());

        // digest() also resets the shared digest, so the next call starts clean; getBytes uses the
        // platform default charset.
        mDigest.update(plainText.getBytes());
        return bytesToHexString(mDigest.digest());
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder md5StrBuff = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Pads each byte to two hex digits, e.g. 0x05 gives "05" rather than "5", which keeps
            // an MD5 result at 32 characters.
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & bytes[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
            }
        }
        return md5StrBuff.toString();
    }


    public static String MD5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the last two,
                // e.g. 0x0a becomes "10a" and then "0a".
                hexString.append(Integer.toHexString(0xFF & digest[i] | 0x100).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException exception) {
            return null;
        }
    }

    //加密
    public static String encryptionKeyValue(Map<String, String> map) {
        //升序排序 得到排序后的 key 集合
        Set<String> keys = map.keySet();
        List<String> keysSort = new ArrayList<>(keys);
        Collections.sort(keysSort);

        //拼接字符串

        String sign = "";
        String url = "?";  //GET

        // Example: {b=2, a=x y} gives sign "a:x y,b:2," and url "?a=x%20y&b=2&". Values are
        // URI-encoded only in the url, never in the string that is hashed.
        for (String item : keysSort) {
            sign += item + ":" + map.get(item) + ",";
            url += item + "=" + Uri.encode(map.get(item)) + "&";
        }

        long currentTimeMillis = System.currentTimeMillis(); //毫秒值
        sign += String.valueOf(currentTimeMillis) + "SIGN_SALT_PLACEHOLDER";

        System.out.println("currentTimeMillis:" + currentTimeMillis);

        url += "sign=" + toMD5(sign) + "&timeStamp=" + String.valueOf(currentTimeMillis);

        return url; //组合之后的签名
    }

    //加密
    public static void encryptionKeyValuePOST(Map<String, String> map) {
        //升序排序 得到排序后的 key 集合
        Set<String> keys = map.keySet();
        List<String> keysSort = new ArrayList<>(keys);
        Collections.sort(keysSort);

        //拼接字符串

        String sign = "";

        for (String item : keysSort) {
            sign += item + ":" + map.get(item) + ",";
        }

        long currentTimeMillis = System.currentTimeMillis(); //毫秒值
        sign += String.valueOf(currentTimeMillis) + "SIGN_SALT_PLACEHOLDER";

        // Unlike the GET variant, every space is removed before hashing, including spaces inside
        // values, while the map keeps the original values.
        map.put("sign", toMD5(sign.replace(" ", ""))); // 去掉空格
        map.put("timeStamp", String.valueOf(currentTimeMillis));

    }

    /**
     * 空值不参与签名
     *
     * @param map
     */
    //加密
    public static void encryptionKeyValuePOST_V2(Map<String, String> map) {
        //升序排序 得到排序后的 key 集合
        Set<String> keys = map.keySet();
        List<String> keysSort = new ArrayList<>(keys);
        Collections.sort(keysSort);

        //拼接字符串

        String sign = "";

        for (String item : keysSort) {
            String value = map.get(item);
            // Null and empty values are left out of the signed string but stay in the map.
            if (value != null && !"".equals(value)) {
                sign += item + ":" + map.get(item) + ",";
            }
        }

        long currentTimeMillis = System.currentTimeMillis(); //毫秒值
        sign += String.valueOf(currentTimeMillis) + "SIGN_SALT_PLACEHOLDER";

        map.put("sign", toMD5(sign));
        map.put("timeStamp", String.valueOf(currentTimeMillis));

    }
}
