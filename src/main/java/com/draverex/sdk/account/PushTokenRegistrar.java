/*
 * Reports a push registration to the server. register reads the registration id from args[0] and
 * the token from args[1], adding the user id and access token only when SdkManager reports a
 * login. The server's answer or error is only logged.
 */
package com.draverex.sdk.account;

import android.content.Context;

import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.Logger;

import java.io.IOException;
import java.util.HashMap;

public class PushTokenRegistrar {

    final Context context;

    public PushTokenRegistrar(Context context) {
        this.context = context;
    }

    public void register(String... args) {
        HashMap<String, String> params = new HashMap<>();
        params.put("idfa", DeviceInfo.getIdfa(context));
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("package", DeviceInfo.getPackageName(context));
        // Fewer than two arguments throws ArrayIndexOutOfBoundsException.
        params.put("pushrid", args[0]);
        params.put("pushtoken", args[1]);
        // A device without a login is registered by device id and package only.
        if (SdkManager.getInstance().isLoggedIn()) {
            params.put("userId", UserCache.getInstance().getCurrentUserId());
            params.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
        }
        ServerApi.registerPushToken(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String msg) {
                // Nothing is stored or retried; success and failure are only logged.
                Logger.info("RegisterPushToken:" + msg);
            }

            @Override
            public void requestFail(IOException e) {
                Logger.error("RegisterPushToken:" + e.getLocalizedMessage());
            }
        });
    }
}
