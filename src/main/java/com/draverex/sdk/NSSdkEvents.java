/*
 * Static helpers that report game milestones to AppsFlyer and Firebase Analytics, sending to each
 * only if NSSdkApplication marked that backend enabled at startup. Every track method reads those
 * flags from the application context, then builds an AppsFlyer map and a Firebase Bundle
 * separately, putting the same value under each library's predefined event and parameter names.
 * Install attribution and role info are not sent to either library here but stored or reported
 * through SdkManager.
 */
package com.draverex.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.data.model.RoleInfo;

import java.util.HashMap;
import java.util.Map;

public class NSSdkEvents {

    /**
     * Called from NSSdkApplication's conversion callback; the map is kept as SdkManager's extra
     * params and read back by getInstallData.
     */
    public static void setInstallData(Map<String, Object> data) {
        SdkManager.getInstance().setExtraParams(data);
    }

    public static Map<String, Object> getInstallData() {
        return SdkManager.getInstance().getExtraParams();
    }

    public static void trackRole(Context context, RoleInfo roleInfo) {
        // Role reporting is handled entirely by SdkManager, not by the analytics libraries.
        SdkManager.getInstance().reportRole(context, roleInfo);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // The cast throws ClassCastException when the app's Application is not an
        // NSSdkApplication; the null check only covers a missing context.
        NSSdkApplication app = (NSSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            // AppsFlyer receives the caller's map unchanged.
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = null;
            // Firebase needs a Bundle of strings, so each value is converted with toString: a map
            // of level to 5 becomes the string "5". An empty map sends null params instead of an
            // empty Bundle.
            if (!eventValues.isEmpty()) {
                params = new Bundle();
                for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue().toString());
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
        }
    }

    public static void trackSignup(Context context) {
        NSSdkApplication app = (NSSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            // Sign-up carries no parameters on either backend.
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, null);
        }
        if (app.isFirebaseEnable()) {
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
        }
    }

    public static void trackLogin(Context context, String userId) {
        NSSdkApplication app = (NSSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> eventValue = new HashMap<>();
            // On both backends the user id is carried under the LEVEL parameter name.
            eventValue.put(AFInAppEventParameterName.LEVEL, userId);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, eventValue);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.LEVEL, userId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params);
        }
    }

    public static void trackLevelup(Context context, String level) {
        NSSdkApplication app = (NSSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.LEVEL, level);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.LEVEL, level);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        }
    }

    public static void trackFinishGuide(Context context, String index) {
        NSSdkApplication app = (NSSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> eventValue = new HashMap<>();
            // The tutorial index goes under TUTORIAL_ID for AppsFlyer and INDEX for Firebase.
            eventValue.put(AFInAppEventParameterName.TUTORIAL_ID, index);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.INDEX, index);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
        }
    }

    public static void trackFinishAchievement(Context context, String achievementId) {
        NSSdkApplication app = (NSSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.ACHIEVEMENT_ID, achievementId);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, eventValue);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
        }
    }

    public static void trackPurchase(Context context, String revenue, String currency, String productId) {
        NSSdkApplication app = (NSSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> eventValue = new HashMap<>();
            // Revenue is passed as the caller's string, unparsed, to both backends.
            eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            // Firebase receives the revenue as PRICE and the product as ITEM_ID, where AppsFlyer
            // uses REVENUE and CONTENT_ID.
            params.putString(FirebaseAnalytics.Param.PRICE, revenue);
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        }
    }
}
