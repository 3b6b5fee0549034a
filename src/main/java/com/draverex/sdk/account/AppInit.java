/*
 * Starts SDK initialization. It collects the app id, app key, app version, idfa and package name,
 * and sends them through ServerApi.initUser. The result goes to the optional init listener. When
 * the parsed AppInfo has error code 0, it is stored in SdkManager before initSuccess fires, so
 * code that runs from the callback can already read it.
 */
package com.draverex.sdk.account;

import android.content.Context;

import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.data.model.AppInfo;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

public class AppInit {
    final Context context;
    final NSSdkListener.IInitListener listener;
    public AppInit(Context context ,NSSdkListener.IInitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * app初始化
     */
    public void initSdk(String... args){
        // args is never read; every parameter comes from SdkManager and DeviceInfo.
        HashMap<String,String> params =  new HashMap<>();
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("appkey", SdkManager.getInstance().getAppKey());
        params.put("appver", DeviceInfo.getAppVersion(context));
        params.put("idfa",DeviceInfo.getIdfa(context));
        params.put("package",DeviceInfo.getPackageName(context));

        ServerApi.initUser(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                if (listener != null) {
                    // A network failure reports the exception's localized message, prefixed with a
                    // fixed text.
                    listener.initFail("init call error! error is: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void requestSuccess(String result) {
                AppInfo appInfo = JsonUtils.fromJson(result, AppInfo.class);
                // A failed parse and a nonzero error code both count as failure. With a null parse
                // the message is an empty string, because there is no server message to pass on.
                if (appInfo == null || appInfo.getErrorCode() != 0) {
                    if (listener != null) {
                        listener.initFail(appInfo != null ? appInfo.getErrorMessage() : "");
                    }
                } else {
                    SdkManager.getInstance().setAppInfo(appInfo);
                    if (listener != null) {
                        listener.initSuccess("");
                    }
                }
            }
        });

    }


}
