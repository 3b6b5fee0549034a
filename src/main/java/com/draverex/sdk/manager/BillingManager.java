/*
 * Drives in-app payment for the SDK. pay(Context, OrderInfo, listener) reads the app's channel
 * list and either opens a channel chooser screen, hands the order to PayLauncher, or, for channel
 * 18, submits it through PayOrderRequest. Google Play purchases go through buy, which loads
 * SkuDetails into a shared cache and launches the billing flow with the order id attached as the
 * account identifier. Every billing call goes through runWhenConnected, which connects first when
 * needed and parks the action in pendingAction until setup finishes. Completed purchases, reported
 * live or found by init's startup query, go to PurchaseVerifier, and outcomes reach the caller's
 * pay listener through notifyPayResult.
 */
package com.draverex.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.hjq.toast.ToastUtils;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.R;
import com.draverex.sdk.account.PayLauncher;
import com.draverex.sdk.account.PayOrderRequest;
import com.draverex.sdk.account.PurchaseVerifier;
import com.draverex.sdk.util.Logger;
import com.draverex.sdk.util.StringUtils;
import com.draverex.sdk.data.model.AppInfo;
import com.draverex.sdk.data.model.OrderInfo;
import com.draverex.sdk.view.NSOpView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton: activity, orderInfo and payListener are replaced by each pay(Context,
 * ...) call, and buy also replaces orderInfo, so they describe the most recent request.
 */
public class BillingManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static BillingManager instance;
    private Activity activity;
    private NSSdkListener.IPayListener payListener;
     private OrderInfo orderInfo;

    /**
     * Single slot for work waiting on a billing connection; a newer action replaces one that has
     * not run yet.
     */
    private Runnable pendingAction;
    /**
     * Built in init and dropped by destroy; while null, runWhenConnected and connectBilling do
     * nothing.
     */
    private BillingClient billingClient;
    /**
     * SkuDetails keyed by their Sku id
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();


    /**
     * Receives purchase updates from Google Play billing
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Logger.debug("onPurchasesUpdated getResponseCode =" + billingResult.getResponseCode());
            // OK and ITEM_ALREADY_OWNED are both treated as success and every returned purchase is
            // sent for confirmation; USER_CANCELED maps to payClose through result -1, and any
            // other code is only logged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Without a client or a purchase list there is nothing to confirm.
                if (billingClient == null || purchases == null) {
                    return;
                }
                for (Purchase purchase : purchases) {
                    confirmOrder(purchase);
                }
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyPayResult(-1, "user cancelled the purchase flow");
            } else {
                Logger.error("onPurchasesUpdated got unknown resultCode: " + billingResult.getResponseCode());
            }
        }
    };

    /**
     * Maps result -1 to payClose, 0 to payFail and 1 to paySuccess; other values, or no listener
     * set, produce no callback. Example: a cancelled flow passes -1, so payClose receives the
     * cancel message.
     */
    private void notifyPayResult(int result,String msg){
        if (payListener != null){
            if (result == -1){
                payListener.payClose(msg);
            }else if (result == 0){
                payListener.payFail(msg);
            }else if (result == 1){
                payListener.paySuccess(msg);
            }

        }
    }


    /**
     * Only purchases in the PURCHASED state with a non-empty account identifier are verified;
     * launchBillingFlow sets that identifier to the order id, so purchases started through buy
     * meet this check.
     */
    private void confirmOrder(final Purchase purchase) {
        if (purchase.getAccountIdentifiers() != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Logger.debug("confirmOrderToServer: " + purchase.getSkus().toString() + ",DeveloperPayload =" + purchase.getDeveloperPayload() + ",accountId =" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())){
                // The verifier receives the current pay listener, which may still be null when
                // this runs from init's startup query before any pay call.
                new PurchaseVerifier(activity, purchase, getPayListener()).verify();
            }
        }
    }


    /**
     * Lets querySkuDetails tell buy whether details for the requested sku were loaded.
     */
    public interface BuyCallback {
        void onSuccess();

        void onFail(String msg);
    }


    /**
     * Chooses by connection state: DISCONNECTED or CLOSED start a new connection with the action
     * pending, CONNECTING replaces the pending action so it runs when the current setup succeeds,
     * and CONNECTED runs it at once.
     */
    private void runWhenConnected(final Runnable action) {
        if (billingClient != null) {
            final int state = billingClient.getConnectionState();
            switch (state) {
                case BillingClient.ConnectionState.DISCONNECTED:
                case BillingClient.ConnectionState.CLOSED:
                    connectBilling(action);
                    break;
                case BillingClient.ConnectionState.CONNECTING:
                    pendingAction = action;
                    break;
                case BillingClient.ConnectionState.CONNECTED:
                    action.run();
                    break;
            }
        }
    }

    /**
     * Queries one INAPP sku, caches every returned SkuDetails under its sku id so later buys skip
     * the query, then calls onSuccess.
     */
    private void querySkuDetails(final String sku, final BuyCallback callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            Logger.debug(" onSkuDetailsResponse " + " Successful! ResponseCode=" + billingResult.getResponseCode() + ",skuDetailsList siz=" + skuDetailsList.size());
                            // An OK code with an empty list is treated as a failure, so buy
                            // reports payFail with this message instead of launching a flow.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                                for (SkuDetails details : skuDetailsList) {
                                    skuDetailsMap.put(details.getSku(), details);
                                }
                                callback.onSuccess();
                            } else {
                                Logger.error("Unsuccessful query for Error code:=" + billingResult.getResponseCode());
                                callback.onFail("Sku Detail don't exist");
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * The channel number is passed to PayLauncher as its decimal text, e.g. 5 becomes "5".
     */
    private void payByChannel(int type){
        PayLauncher payLauncher = new PayLauncher(activity,orderInfo,payListener);
        payLauncher.launch(type+"");
    }


    /**
     * Launching the in-app item purchase flow
     */
    private void launchBillingFlow(final OrderInfo info) {
        // Reads the details that buy made sure were cached; if none are there, no flow is
        // launched.
        final SkuDetails details = skuDetailsMap.get(info.getGoogleGoodsId());
        if (details != null) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    // The order id is set as the account identifier, which confirmOrder later
                    // requires to be non-empty before verifying.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(info.getOrderId()).setSkuDetails(details).build();
                    billingClient.launchBillingFlow(activity, flowParams);
                }
            });
        }
    }



    /**
     * Stores the action and starts the connection; on an OK setup it runs whatever pendingAction
     * holds at that moment, which may be a later action placed there by runWhenConnected while
     * connecting.
     */
    private void connectBilling(Runnable action) {
        if (billingClient != null){
            pendingAction = action;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.debug("Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        if (pendingAction != null){
                            pendingAction.run();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the slot means the work queued before the disconnect is not run;
                    // the next runWhenConnected call reconnects.
                    pendingAction = null;
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                }
            });
        }

    }


    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * creating an instance.
     */
    public static BillingManager getInstance() {
        if (null == instance) {
            synchronized (BillingManager.class) {
                if (null == instance) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clean up.
     */
    public void destroy() {
        Logger.debug("Destroying the manager.");

        // Ends the connection and drops the client and pending action when the client is ready;
        // afterwards billing calls are ignored until init builds a new client.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            pendingAction = null;
        }
    }

    /**
     * Takes a channel that is already chosen and relies on activity, orderInfo and payListener
     * left by an earlier pay(Context, ...) call.
     */
    public void pay(int type){
        // Channel 18 registers the order first; other channels go through PayLauncher
        if (type == 18){
            registerOrder();
        }else{
            payByChannel(type);
        }

    }

    /**
     * The context must be an Activity because of the cast. The client is built with pending
     * purchases enabled and this class's purchase listener, then connects and queries owned INAPP
     * items so each one is sent to confirmOrder at startup.
     */
    public void init(Context context) {
        activity = (Activity) context;
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        connectBilling(new Runnable() {
            @Override
            public void run() {
                Logger.debug("Setup successful. Querying inventory.");
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchases.size() > 0) {
                                for (Purchase purchase : purchases) {
                                    confirmOrder(purchase);
                                }
                            }
                        } else {
                            Logger.error("queryPurchases got an error response code: " + billingResult.getResponseCode());
                        }
                    }
                });

            }
        });
    }

    /**
     * Stores the request, then picks a route. Example: channels {18, 3} with both tp flags 0 uses
     * the first entry, 18, and registers the order; with either flag 1 the chooser screen opens
     * because there are two channels.
     */
    public void pay(Context context, OrderInfo orderInfo, NSSdkListener.IPayListener listener){
        this.activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = listener;
        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        int[] payChannels = appInfo.getCzmethods();
        // An empty or missing channel list shows a toast and returns without calling the pay
        // listener.
        if (payChannels == null || payChannels.length == 0){
            ToastUtils.show(R.string.ns_txt_product_id_is_empty);
            return;
        }
        // The chooser is shown only when the app or the current user has the tp flag at 1 and more
        // than one channel exists; otherwise the first channel is used.
        if (appInfo.getTpOpen() == 1 || UserCache.getInstance().getCurrentUser().getTpOpen() == 1){
            if (payChannels.length > 1){
                openPayView();
                return;
            }
        }
        int payType = payChannels[0];
        if (payType == 18){
            registerOrder();
        }else{
            payByChannel(payType);
        }

    }

    /**
     * Fetches SkuDetails only when the goods id is not cached yet, then launches the flow; a
     * failed query is reported as payFail.
     */
    public void buy(final OrderInfo info) {
        orderInfo = info;
        Logger.debug("start Buy Google Goods Id=" + info.getGoogleGoodsId());
        if (!skuDetailsMap.containsKey(info.getGoogleGoodsId())) {
            querySkuDetails(info.getGoogleGoodsId(), new BuyCallback() {
                @Override
                public void onSuccess() {
                    launchBillingFlow(info);
                }

                @Override
                public void onFail(String msg) {
                    notifyPayResult(0, msg);
                }
            });
        } else {
            launchBillingFlow(info);
        }
    }

    public NSSdkListener.IPayListener getPayListener() {
        if (payListener != null) {
            return this.payListener;
        } else {
            return null;
        }

    }

    /**
     * Consuming the purchase token lets the in-app item be bought again; only a failed consume is
     * reported, as payFail with the billing debug message.
     */
    public void consumePurchase(final Purchase purchase) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        Logger.debug(" onConsumeResponse code = " + billingResult.getResponseCode() + " ,msg = " + billingResult.getDebugMessage() + ",purchaseToken = " + purchaseToken);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            notifyPayResult(0, billingResult.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs the stored order and a non-empty Google goods id; if either is missing it only logs
     * and the pay listener is not called.
     */
    private void registerOrder(){
        if (orderInfo == null) {
            Logger.error("GoogleIabHelper.registerOrder => pay args is null");
            return;
        }
        if (StringUtils.isEmpty(orderInfo.getGoogleGoodsId())) {
            Logger.error("GoogleIabHelper.registerOrder =>  pay args goodsId is null");
            return;
        }
        new PayOrderRequest(activity,orderInfo,payListener).submit();
    }

    /**
     * Starts the channel chooser screen from the stored activity.
     */
    private void openPayView(){
        Intent intent = new Intent(activity, NSOpView.class);
        activity.startActivity(intent);
    }
}
