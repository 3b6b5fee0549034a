package com.android.billingclient.api;

/** Play billing stand-in: what a purchase flow buys, and for which account. */
public class BillingFlowParams {
    final String accountId;
    final SkuDetails skuDetails;

    private BillingFlowParams(String accountId, SkuDetails skuDetails) {
        this.accountId = accountId;
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String accountId;
        private SkuDetails skuDetails;

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(accountId, skuDetails);
        }
    }
}
