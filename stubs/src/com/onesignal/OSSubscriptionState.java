package com.onesignal;

/** OneSignal stand-in: the device's subscription at one moment. */
public class OSSubscriptionState {
    /**
     * This stub has no isPushDisabled, unlike OneSignal's class.
     */
    private final boolean subscribed;
    private final String userId;
    private final String pushToken;

    OSSubscriptionState(boolean subscribed, String userId, String pushToken) {
        this.subscribed = subscribed;
        this.userId = userId;
        this.pushToken = pushToken;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
