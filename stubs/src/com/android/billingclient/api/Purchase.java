package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Play billing stand-in: a paid purchase, owned until it is consumed. */
public class Purchase {
    private final String sku;
    private final String accountId;
    private final String purchaseToken;

    Purchase(String sku, String accountId, String purchaseToken) {
        this.sku = sku;
        this.accountId = accountId;
        this.purchaseToken = purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers();
    }

    public int getPurchaseState() {
        // Always PURCHASED in this stub, while the Play library reads the state from the purchase,
        // which can also be pending.
        return PurchaseState.PURCHASED;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** No store key here, so nothing is signed. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"obfuscatedAccountId\":\"" + accountId
                + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    public class AccountIdentifiers {
        public String getObfuscatedAccountId() {
            return accountId;
        }
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
