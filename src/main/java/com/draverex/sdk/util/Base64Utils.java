package com.draverex.sdk.util;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Both branches do the same thing. StandardCharsets only exists from API 19, so older devices look
 * up UTF-8 by name. Flag 0 means DEFAULT, whose output contains line breaks.
 */
public class Base64Utils {

    public static String decode(String value) {
        if (Build.VERSION.SDK_INT < 19) {
            // The decoded bytes become a String in the platform's default charset, not explicitly
            // UTF-8.
            return new String(Base64.decode(value.getBytes(Charset.forName("UTF-8")), 0));
        }
        return new String(Base64.decode(value.getBytes(StandardCharsets.UTF_8), 0));
    }

    public static String encode(String value) {
        if (Build.VERSION.SDK_INT < 19) {
            return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8"))
                    , 0);
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8)
                , 0);
    }
}
