/*
 * Second half of a store purchase: sends a completed Purchase to the server for confirmation and
 * consumes it only after the server accepts. verify posts the purchase's first SKU, signature and
 * original JSON with the user token to ServerApi.confirmOrder. A zero error code consumes through
 * BillingManager and then reports paySuccess. An unparseable reply or a failed request reports
 * payError, a nonzero code payFail.
 */
package com.draverex.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.hjq.toast.ToastUtils;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.manager.BillingManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.JsonUtils;
import com.draverex.sdk.data.model.ServerOrder;

import java.io.IOException;
import java.util.HashMap;

public class PurchaseVerifier {

    final Activity activity;
    Purchase purchase;
    final NSSdkListener.IPayListener payListener;
    public PurchaseVerifier(Context context, Purchase purchase, NSSdkListener.IPayListener payListener) {
        // The context must be an Activity, otherwise the constructor throws ClassCastException.
        this.activity = (Activity) context;
        this.purchase = purchase;
        this.payListener = payListener;
    }
    public void verify(String... args) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserCache.getInstance().getCurrentUserId());
        params.put("appid", SdkManager.getInstance().getAppId());
        // When the purchase has no account identifiers, orderId is left out of the request.
        if (purchase.getAccountIdentifiers() != null) {
            params.put("orderId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        }
        // payStatus is always sent as "0".
        params.put("payStatus", "0");
        // Only the first SKU of the purchase is sent.
        params.put("goodsId", purchase.getSkus().get(0));
        params.put("transactionNumber", purchase.getSignature());
        params.put("purchaseData", purchase.getOriginalJson());
        params.put("package", DeviceInfo.getPackageName(activity));
        params.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
        ServerApi.confirmOrder(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String msg) {
                ServerOrder serverOrder = JsonUtils.fromJson(msg, ServerOrder.class);
                if (serverOrder == null) {
                    if (payListener != null) {
                        payListener.payError("");
                    }
                    return;
                }
                if (serverOrder.getErrorCode() == 0) {
                    // Consuming only here means a rejected or failed confirmation leaves the
                    // purchase unconsumed.
                    BillingManager.getInstance().consumePurchase(purchase);
                    if (payListener != null) {
                        payListener.paySuccess("");
                    }
                } else {
                    if (payListener != null) {
                        // Unlike PayOrderRequest, the toast appears only when a listener exists.
                        ToastUtils.show(serverOrder.getErrorMessage());
                        payListener.payFail(serverOrder.getErrorMessage());
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                if (payListener != null) {
                    payListener.payError("");
                }
            }
        });
    }
}
