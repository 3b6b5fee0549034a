package com.onesignal;

/** OneSignal stand-in: hears changes of the notification permission. */
public interface OSPermissionObserver {
    void onOSPermissionChanged(OSPermissionStateChanges stateChanges);
}
