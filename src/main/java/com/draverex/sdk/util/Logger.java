/*
 * Switch for all SDK logging. Each level writes to android.util.Log under the "DraveRex" tag only
 * while enabled is true. A static boolean starts false, so nothing is logged until
 * setEnabled(true) is called.
 */
package com.draverex.sdk.util;

import android.util.Log;

public class Logger {
    public static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d("DraveRex", message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i("DraveRex", message);
        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w("DraveRex", message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("DraveRex", message);
        }
    }
}
