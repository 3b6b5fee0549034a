package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Play billing stand-in (no store here). The store knows the SKUs that a run or test lists in
 * storeSkus and no others; a purchase flow comes back USER_CANCELED unless a test's own call set
 * payNextPurchase, and then the purchase is PURCHASED and stays owned until consumed. Answers
 * arrive on the main looper, as the service's do.
 */
public class BillingClient {
    public static final Set<String> storeSkus = new HashSet<>();
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    public static boolean payNextPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here.
        return new Builder();
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        handler.post(() -> {
            state = ConnectionState.CONNECTED;
            // Set-up always succeeds here and onBillingServiceDisconnected is never called,
            // whereas the library can report a failing code or a lost service.
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (storeSkus.contains(sku)) {
                details.add(new SkuDetails(sku));
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        handler.post(() -> {
            for (Purchase owned : ownedPurchases) {
                if (owned.getSkus().contains(sku)) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                    return;
                }
            }
            if (!payNextPurchase) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            payNextPurchase = false;
            Purchase purchase = new Purchase(sku, params.accountId, UUID.randomUUID().toString());
            ownedPurchases.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * The type argument is ignored, so every owned purchase comes back, where the library returns
     * only purchases of the asked type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(ownedPurchases);
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        handler.post(() -> responseListener.onConsumeResponse(
                result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "billing response " + code);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            // This does nothing here and build works without it, while the library's build throws
            // IllegalArgumentException unless pending purchases were enabled.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // There is no listener check here, unlike the library, whose build throws
            // IllegalArgumentException when no purchases-updated listener was set.
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        /**
         * The library numbers ITEM_ALREADY_OWNED as 7 and ITEM_NOT_OWNED as 8; there, 2 and 3 are
         * SERVICE_UNAVAILABLE and BILLING_UNAVAILABLE.
         */
        public static final int ITEM_ALREADY_OWNED = 2;
        public static final int ITEM_NOT_OWNED = 3;
    }

    public static class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }
}
