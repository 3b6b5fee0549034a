package com.android.billingclient.api;

/** Play billing stand-in: a SKU of the store catalogue. */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
