package com.appsflyer;

import java.util.Map;

/** AppsFlyer stand-in: hears the install's conversion data. */
public interface AppsFlyerConversionListener {
    /**
     * The real listener also has failure and app-open callbacks.
     */
    void onConversionDataSuccess(Map<String, Object> conversionData);
}
