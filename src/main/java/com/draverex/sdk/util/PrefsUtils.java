/*
 * Reads and writes strings in the private "DraveRex" SharedPreferences file. putString uses apply,
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.draverex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * Every method uses the same file name, so they all share one preferences file.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences("DraveRex", Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("DraveRex", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.apply();
    }
}
