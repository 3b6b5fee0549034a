package com.android.billingclient.api;

import java.util.List;

/** Play billing stand-in: hears the owned purchases. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
