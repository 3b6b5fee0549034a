/*
 * Small string helpers used across the SDK: random strings, emptiness and email checks, and reads
 * and writes of the single SharedPreferences file named by SP_NAME. randomString and randomLetters
 * both build on getRandomString, which creates a new java.util.Random on every call.
 */
package com.draverex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.Random;

public class StringUtils {
    private static final String SP_NAME = "game";

    //获取指定位数的随机字符串(包含大小写字母、数字)
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // The alphabet holds 26 lower, 26 upper and 10 digits, so nextInt(62) can pick every
            // character.
            int number = random.nextInt(62);// [0,62)
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 存入value
     */
    public static void putStringToSP(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // apply updates the in-memory value at once and writes to disk in the background, so
        // getStringFromSP sees the new value immediately.
        edit.apply();
    }

    /**
     * 获取value
     */
    public static String getStringFromSP(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static boolean isEmpty(String token) {
        // Both null and "" count as empty; a string of spaces does not.
        if (token == null || "".equals(token)) {
            return true;
        }
        return token.length() == 0;
    }

    public static boolean isEmail(String value) {
        return value != null && value.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }

    /**
     * Random letters and digits; lower case only unless mixedCase.
     */
    public static String randomString(int length, boolean mixedCase) {
        String value = getRandomString(length);
        // Locale.ROOT keeps the lowercasing the same on every device locale.
        return mixedCase ? value : value.toLowerCase(Locale.ROOT);
    }

    public static String randomLetters(int length, boolean mixedCase) {
        StringBuilder sb = new StringBuilder();
        // Each pass adds one letter or nothing when a digit was drawn, so the loop runs until
        // length letters exist; a length of zero or less returns "" at once.
        while (sb.length() < length) {
            sb.append(randomString(1, mixedCase).replaceAll("[0-9]", ""));
        }
        return sb.toString();
    }

    /**
     * Hidden strings stay as they are written.
     */
    public static String decode(String value) {
        return value;
    }
}
