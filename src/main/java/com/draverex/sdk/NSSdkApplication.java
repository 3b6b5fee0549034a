/*
 * Application subclass that styles toasts when the process starts and, when the host calls init,
 * starts AppsFlyer attribution and OneSignal push, recording which ones it started. NSSdkEvents
 * reads the three flags by casting the application context to this class, so event tracking relies
 * on the app's Application being this class or a subclass. The three-argument init sets the
 * Firebase flag before delegating to the two-argument one.
 */
package com.draverex.sdk;

import android.app.Application;
import android.view.Gravity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.WhiteToastStyle;
import com.onesignal.OneSignal;

import java.util.Map;

public class NSSdkApplication extends Application {

    /**
     * Set only by the three-argument init and false by default, so calling the two-argument init
     * leaves Firebase events off.
     */
    private boolean isFirebaseEnable;
    private boolean isAppsFlyerEnable;
    private boolean isOneSignalEnable;

    @Override
    public void onCreate() {
        super.onCreate();

        ToastUtils.init(this, new WhiteToastStyle());
        // Toasts sit at the bottom of the screen, offset 200 pixels upward.
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 200);
    }

    public void init(String appsflyerKey, String onesignalAppId) {
        // A null or empty key skips AppsFlyer entirely and its flag stays false.
        if (appsflyerKey != null && appsflyerKey.length() != 0) {
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                // Attribution data is passed to NSSdkEvents.setInstallData, which stores it in
                // SdkManager; the three other callbacks ignore their input.
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    NSSdkEvents.setInstallData(conversionData);
                }

                public void onConversionDataFail(String errorMessage) {

                }

                public void onAppOpenAttribution(Map<String, String> attributionData) {

                }

                public void onAttributionFailure(String errorMessage) {

                }
            };
            AppsFlyerLib.getInstance().init(appsflyerKey, conversionListener, getApplicationContext());
            AppsFlyerLib.getInstance().start(this);
            AppsFlyerLib.getInstance().setDebugLog(false);
            isAppsFlyerEnable = true;
        }
        if (onesignalAppId != null && onesignalAppId.length() > 0) {
            // Logs everything to logcat but shows no on-screen log alerts.
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
            OneSignal.initWithContext(this);
            OneSignal.setAppId(onesignalAppId);
            // The flags are only ever set to true, so a later init call cannot turn a service back
            // off.
            isOneSignalEnable = true;
        }
    }

    public void init(String appsflyerKey, String onesignalAppId, boolean enableFirebase) {
        this.isFirebaseEnable = enableFirebase;
        init(appsflyerKey, onesignalAppId);
    }

    public boolean isFirebaseEnable() {
        return isFirebaseEnable;
    }

    public boolean isAppsFlyerEnable() {
        return isAppsFlyerEnable;
    }

    public boolean isOneSignalEnable() {
        return isOneSignalEnable;
    }
}
