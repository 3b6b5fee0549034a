package com.onesignal;

/** OneSignal stand-in: hears changes of the push subscription. */
public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
