package com.android.billingclient.api;

/** Play billing stand-in: hears the end of connection set-up. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
