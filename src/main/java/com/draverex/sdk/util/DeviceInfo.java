package com.draverex.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.appsflyer.AppsFlyerLib;

import java.util.Locale;

/**
 * Device and app facts that the SDK sends with its requests and support mails.
 */
public class DeviceInfo {

    /**
     * Returned as the platform gives it, null included; only getAdvertisingId below puts "" in
     * place of null.
     */
    public static String getIdfa(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUserAgent(Context context) {
        // The device's WebView default, not an agent set on any one WebView's settings.
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Returns "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * The advertising id that the device keeps in its secure settings; "" where it keeps none.
     */
    public static String getAdvertisingId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return id == null ? "" : id;
    }

    /**
     * Only the lower-case language code, e.g. "en" on an en_US device; the country is dropped.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Lines end in CRLF, with no break after the last: "Model: <maker> <model>\r\nAndroid:
     * <release>\r\nApp version: <name>\r\nPackage: <package>".
     */
    public static String getDeviceInfo(Context context) {
        return "Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n"
                + "Android: " + Build.VERSION.RELEASE + "\r\n"
                + "App version: " + getAppVersion(context) + "\r\n"
                + "Package: " + getPackageName(context);
    }
}
