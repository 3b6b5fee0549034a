/*
 * First step of a purchase: registers the order with the server, then routes payment by the method
 * the server sends back. submit posts order, user and device fields with method 18 to
 * ServerApi.regOrder. On a zero error code it copies the server's order id, price and unit into
 * the OrderInfo, then starts store billing through BillingManager or opens PayLauncher. A server
 * answer that cannot be parsed or carries an error ends in payFail, a failed request in payError.
 * The varargs of submit are not read.
 */
package com.draverex.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.manager.BillingManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.JsonUtils;
import com.draverex.sdk.data.model.OrderInfo;
import com.draverex.sdk.data.model.ServerOrder;

import java.io.IOException;
import java.util.HashMap;

public class PayOrderRequest {

    final Context context;
    OrderInfo orderInfo;
    final NSSdkListener.IPayListener payListener;

    public PayOrderRequest(Context context, OrderInfo orderInfo, NSSdkListener.IPayListener payListener) {
        this.context = context;
        this.payListener = payListener;
        this.orderInfo = orderInfo;
    }

    public void submit(String... args) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserCache.getInstance().getCurrentUserId());
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("serverId", orderInfo.getServerId());
        params.put("cpOrderId", orderInfo.getCpOrderId());
        params.put("goodsId", orderInfo.getGameGoodsId());
        // Method 18 is requested, but the method in the server's reply decides the route.
        params.put("czmethod", String.valueOf(18));
        params.put("extParams", orderInfo.getExtData());
        params.put("roleId", SdkManager.getInstance().getRoleInfo().getRoleId());
        params.put("package", DeviceInfo.getPackageName(context));
        params.put("afuid", DeviceInfo.getAppsFlyerUid(context));
        params.put("afadid", DeviceInfo.getAdvertisingId(context));
        params.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
        ServerApi.regOrder(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String msg) {
                ServerOrder serverOrder = JsonUtils.fromJson(msg, ServerOrder.class);
                // A reply that cannot be parsed into ServerOrder is reported as payFail with an
                // empty message.
                if (serverOrder == null) {
                    if (payListener != null) {
                        payListener.payFail("");
                    }
                    return;
                }
                if (serverOrder.getErrorCode() == 0) {
                    // The server's id, price and unit replace the game's values, so BillingManager
                    // or PayLauncher works with what the server registered.
                    orderInfo.setOrderId(serverOrder.getOrderId());
                    orderInfo.setGoodsPrice(serverOrder.getPrice());
                    orderInfo.setGoodsPriceUnit(serverOrder.getUnit());
                    String czMethod = serverOrder.getCzmethod();
                    // 18 is the in-app billing method; anything else is paid outside the store
                    if (String.valueOf(18).equals(czMethod)) {
                        BillingManager.getInstance().buy(orderInfo);
                    } else {
                        new PayLauncher(context, orderInfo, payListener).launch(czMethod);
                    }
                } else {
                    // The toast is shown even when no listener was given.
                    ToastUtils.show(serverOrder.getErrorMessage());
                    if (payListener != null) {
                        payListener.payFail(serverOrder.getErrorMessage());
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                if (payListener != null) {
                    // A failed request reports payError with an empty message and no retry.
                    payListener.payError("");
                }
            }
        });
    }
}
