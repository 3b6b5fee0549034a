package com.onesignal;

/** OneSignal stand-in: whether notifications are allowed. */
public class OSPermissionState {
    private final boolean enabled;

    OSPermissionState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean areNotificationsEnabled() {
        return enabled;
    }
}
