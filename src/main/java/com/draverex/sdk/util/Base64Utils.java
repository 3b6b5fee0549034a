package com.draverex.sdk.util;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Both branches do the same thing. StandardCharsets only exists from API 19, so older devices look
 * up UTF-8 by name. Base64.DEFAULT output contains line breaks.
 */
public class Base64Utils {

    public static String decode(String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The decoded bytes become a String in the platform's default charset, not explicitly
            // UTF-8.
            return new String(Base64.decode(value.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
        }
        return new String(Base64.decode(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    }

    public static String encode(String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8"))
                    , Base64.DEFAULT);
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8)
                , Base64.DEFAULT);
    }
}
