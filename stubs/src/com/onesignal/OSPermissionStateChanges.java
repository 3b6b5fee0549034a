package com.onesignal;

/** OneSignal stand-in: a permission change. */
public class OSPermissionStateChanges {
    /**
     * This stub has no getFrom, unlike OneSignal's class.
     */
    private final OSPermissionState to;

    OSPermissionStateChanges(OSPermissionState to) {
        this.to = to;
    }

    public OSPermissionState getTo() {
        return to;
    }
}
