package com.onesignal;

/** OneSignal stand-in: the device's push state now. */
public class OSDeviceState {
    private final OSSubscriptionState subscription;
    private final boolean notificationsEnabled;

    OSDeviceState(OSSubscriptionState subscription, boolean notificationsEnabled) {
        this.subscription = subscription;
        this.notificationsEnabled = notificationsEnabled;
    }

    public String getUserId() {
        return subscription.getUserId();
    }

    public String getPushToken() {
        return subscription.getPushToken();
    }

    public boolean isSubscribed() {
        return subscription.isSubscribed();
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }
}
