/*
 * Opens the payment page for an order whose server-chosen method is not store billing. launch
 * builds one query string from the order, cached user and device ids and the method code. It then
 * either appends that string to the server order URL and opens it in an external browser, or
 * passes it to NSWebView as the data extra. PayOrderRequest creates it with the method code
 * returned by the server.
 */
package com.draverex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.HttpClient;
import com.draverex.sdk.util.StringUtils;
import com.draverex.sdk.data.model.OrderInfo;
import com.draverex.sdk.view.NSWebView;

import java.util.HashMap;

public class PayLauncher {

    final Activity activity;
    OrderInfo orderInfo;
    final NSSdkListener.IPayListener payListener;

    public PayLauncher(Context context, OrderInfo orderInfo, NSSdkListener.IPayListener payListener) {
        // The context must be an Activity, otherwise the constructor throws ClassCastException.
        this.activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = payListener;
    }

    public void launch(String... args) {
        String czMethod = "";
        if (args != null && args.length > 0) {
            czMethod = args[0];
        }
        // No argument or an empty one falls back to method "0".
        if (StringUtils.isEmpty(czMethod)) {
            czMethod = String.valueOf(0);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("userId", UserCache.getInstance().getCurrentUserId());
        params.put("serverId", orderInfo.getServerId());
        params.put("gameOrderNo", orderInfo.getCpOrderId());
        params.put("productId", orderInfo.getGameGoodsId());
        // The price is sent as String.valueOf of whatever getGoodsPrice returns, which
        // PayOrderRequest sets from the server's reply.
        params.put("payAmount", String.valueOf(orderInfo.getGoodsPrice()));
        params.put("extparams", orderInfo.getExtData());
        params.put("czmethod", czMethod);
        params.put("package", DeviceInfo.getPackageName(activity));
        params.put("afuid", DeviceInfo.getAppsFlyerUid(activity));
        params.put("afadid", DeviceInfo.getAdvertisingId(activity));
        // Reads role info and the current user without null checks, so both must be set before
        // launch.
        params.put("roleId", SdkManager.getInstance().getRoleInfo().getRoleId());
        params.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
        String query = HttpClient.toQueryString(params);
        Intent intent;
        // method 17 opens the order page in an external browser, others in the built-in web view
        if ("17".equals(czMethod)) {
            String url = ServerApi.getServerOrderUrl();
            if (!StringUtils.isEmpty(query)) {
                url += "?" + query;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent();
            intent.putExtra("data", query);
            // NEW_TASK lets the web view start from the SdkManager activity reference; SINGLE_TOP
            // reuses an NSWebView already on top instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(SdkManager.getInstance().activity, NSWebView.class);
        }
        // Started from SdkManager's activity field, not from the activity passed to the
        // constructor.
        SdkManager.getInstance().activity.startActivity(intent);
    }

}
