package com.android.billingclient.api;

/** Play billing stand-in: hears the end of a consume. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
