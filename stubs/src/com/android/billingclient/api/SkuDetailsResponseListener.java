package com.android.billingclient.api;

import java.util.List;

/** Play billing stand-in: hears the details of the SKUs asked for. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
