package com.appsflyer;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * AppsFlyer stand-in (no attribution service here): keeps the key, the events logged (by name,
 * latest values) and the customer user id where a test can read them; start hands the conversion
 * listener this install's data, an organic install with its install time.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public final Map<String, Map<String, Object>> events = new LinkedHashMap<>();
    public String devKey;
    public String customerUserId;
    private AppsFlyerConversionListener conversionListener;
    /**
     * New on every process start; the real id lasts for the install.
     */
    private final String uid = UUID.randomUUID().toString();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            data.put("install_time", info.firstInstallTime);
        } catch (Exception ignored) {
        }
        if (conversionListener != null) {
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public void setDebugLog(boolean enabled) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.put(eventName, eventValues);
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}
