/*
 * Adapts the OneSignal SDK to PushModel: queries read OneSignal's current device state and setters
 * forward to OneSignal's static methods. The constructor registers the instance as a permission
 * and subscription observer. The push user id and token reach PushTokenRegistrar by two paths:
 * syncPushInfo on demand, and the subscription callback when the device goes from not subscribed
 * to subscribed. Both paths skip the upload when the id or the token is empty.
 */
package com.draverex.sdk.push;

import android.content.Context;

import com.draverex.sdk.account.PushTokenRegistrar;
import com.draverex.sdk.util.Logger;
import com.draverex.sdk.util.StringUtils;
import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

public class OneSignalPushModelImpl implements PushModel, OSPermissionObserver, OSSubscriptionObserver {
    private Context context;

    /**
     * Observers are added here, so callbacks can arrive once the constructor returns; the context
     * is kept only for building PushTokenRegistrar.
     */
    public OneSignalPushModelImpl(Context context) {
        this.context = context;
        OneSignal.addPermissionObserver(this);
        OneSignal.addSubscriptionObserver(this);
    }

    @Override
    public String getUserId() {
        // Reads a new device-state snapshot on each call, so the id and the token from separate
        // calls may come from different states.
        return OneSignal.getDeviceState().getUserId();
    }

    @Override
    public void setExternalUserId(String uid) {
        OneSignal.setExternalUserId(uid);
    }

    @Override
    public void sendTag(String key, String value) {
        OneSignal.sendTag(key, value);
    }

    @Override
    public void setPushDisabled(boolean disabled) {
        OneSignal.disablePush(disabled);
    }

    /**
     * Returns without any registration when either value is empty; otherwise builds a new
     * registrar from the stored context for each upload.
     */
    public void uploadPushInfo(String userId, String pushToken) {
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(pushToken)) {
            return;
        }
        new PushTokenRegistrar(context).register(userId, pushToken);
    }

    @Override
    public boolean isNotificationEnabled() {
        return OneSignal.getDeviceState().areNotificationsEnabled();
    }

    @Override
    public void syncPushInfo() {
        // Uploads only when permission is granted and the device is subscribed; if either check
        // fails the call does nothing. Each check reads its own device-state snapshot.
        if (isNotificationEnabled() && isSubscribed()) {
            String pushUid = getUserId();
            String pushToken = getPushToken();

            if (!StringUtils.isEmpty(pushUid) && !StringUtils.isEmpty(pushToken)) {
                new PushTokenRegistrar(context).register(pushUid, pushToken);
            }

        }
    }

    @Override
    public boolean isSubscribed() {
        return OneSignal.getDeviceState().isSubscribed();
    }

    public String getPushToken() {
        return OneSignal.getDeviceState().getPushToken();
    }

    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
        // Only logs the new permission state; a permission change by itself never triggers an
        // upload.
        Logger.info("onOSPermissionChanged:" + stateChanges.getTo().areNotificationsEnabled());
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        boolean from = stateChanges.getFrom().isSubscribed();
        boolean to = stateChanges.getTo().isSubscribed();
        String uid = stateChanges.getTo().getUserId();
        String token = stateChanges.getTo().getPushToken();
        Logger.info("pushSubscribed:" + to);
        Logger.info("pushUid:" + uid);
        Logger.info("pushToken:" + token);
        // Uploads only on a false to true change: going from unsubscribed to subscribed uploads,
        // while true to true (for example a new token while subscribed) or true to false does not.
        if (!from && to) {
            uploadPushInfo(uid, token);
        }
    }
}
