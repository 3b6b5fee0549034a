package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * OneSignal stand-in (no push service here). setAppId after initWithContext registers the device
 * with a generated player id and push token and, on the main looper as the service would, tells
 * the subscription observers of the change to subscribed; disablePush unsubscribes. Tags and the
 * external user id are kept where a test can read them.
 */
public class OneSignal {
    public static final Map<String, String> tags = new HashMap<>();
    public static String externalUserId;
    public static String appId;

    private static Context context;
    private static String playerId;
    private static String pushToken;
    private static boolean pushDisabled;
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();

    public enum LOG_LEVEL { NONE, VERBOSE }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context value) {
        context = value.getApplicationContext();
    }

    public static void setAppId(String value) {
        appId = value;
        // With no context yet nothing registers, and initWithContext does not retry; the real SDK
        // accepts either order.
        if (context == null || playerId != null) {
            return;
        }
        final OSSubscriptionState from = subscription();
        playerId = UUID.randomUUID().toString();
        pushToken = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> notifySubscription(from));
    }

    /** The notification permission does not change here, so its observers are never told. */
    public static void addPermissionObserver(OSPermissionObserver observer) {
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.add(observer);
    }

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(subscription(), notificationsEnabled());
    }

    public static void setExternalUserId(String userId) {
        externalUserId = userId;
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void disablePush(boolean disable) {
        OSSubscriptionState from = subscription();
        pushDisabled = disable;
        // Observers are told even when nothing changed, unlike the real SDK.
        notifySubscription(from);
    }

    private static boolean notificationsEnabled() {
        return context != null
                && ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    private static OSSubscriptionState subscription() {
        return new OSSubscriptionState(playerId != null && !pushDisabled && notificationsEnabled(), playerId, pushToken);
    }

    private static void notifySubscription(OSSubscriptionState from) {
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(from, subscription());
        for (OSSubscriptionObserver observer : new ArrayList<>(subscriptionObservers)) {
            observer.onOSSubscriptionChanged(changes);
        }
    }
}
