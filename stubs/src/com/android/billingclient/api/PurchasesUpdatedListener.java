package com.android.billingclient.api;

import java.util.List;

/** Play billing stand-in: hears the end of a purchase flow. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
