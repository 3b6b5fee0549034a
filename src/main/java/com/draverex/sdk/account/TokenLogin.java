/*
 * Logs in again with a stored access token through ServerApi.quickLogin. The user id comes from
 * args[0], or else from the cache's current user, and its token is looked up in UserCache. Success
 * refreshes the cache, optionally closes the login screen, and calls loginSuccess. A server error
 * toasts the message and opens the main view through LoginManager instead of notifying the
 * listener.
 */
package com.draverex.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.JsonUtils;
import com.draverex.sdk.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * @description: token登录
 */
public class TokenLogin {
    final Context context;
    final NSSdkListener.ILoginListener listener;
    /**
     * When false, a successful login updates the cache but skips LoginManager.finishActivity.
     */
    final boolean persistSession;

    public TokenLogin(Context context, NSSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
        this.persistSession = true;
    }

    public TokenLogin(Context context, NSSdkListener.ILoginListener listener, boolean persistSession) {
        this.context = context;
        this.listener = listener;
        this.persistSession = persistSession;
    }

    /**
     * token登录，可选参数userId（用户ID）
     * @param args
     */
    public void loginWithToken(String...args){

        String userId= null;
        // args may be null or empty; both fall back to the cached id.
        if (args != null && args.length > 0) {
            userId = args[0];
        }

        String id = userId;
        // 如果上层没有指明 userId 则使用缓存中的userId
        if (StringUtils.isEmpty(id)) {
            // For example, loginWithToken("") and loginWithToken() both use the cached current
            // user id.
            id = UserCache.getInstance().getCurrentUserId(); //缓存中的userId
        }

        // With no id from either source, the listener gets loginFail(null) and no request is sent.
        if (StringUtils.isEmpty(id)) {
            if (listener != null) {
                listener.loginFail(null);
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userId",id);
        params.put("appid", SdkManager.getInstance().getAppId());
        // findUser(id) is dereferenced directly, so an explicit id must belong to a user already
        // in the cache.
        params.put("access_token", UserCache.getInstance().findUser(id).getToken());
        params.put("package", DeviceInfo.getPackageName(context));

        ServerApi.quickLogin(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                if (listener != null) {
                    listener.loginFail(null);
                }
            }

            @Override
            public void requestSuccess(String response) {
                // A null parse reports error code 3, while a network failure above reports null.
                UserInfo userInfo = JsonUtils.fromJson(response, UserInfo.class);

                if (userInfo == null) {
                    // 登陆结果为空，返回默认
                    if (listener != null) {
                        UserInfo user = new UserInfo();
                        user.setErrorCode(3);
                        listener.loginFail(user);
                    }
                } else if (userInfo.getErrorCode() == 0) {
                    // 登陆成功
                    UserCache.getInstance().updateUser(userInfo);
                    if (persistSession) {
                        LoginManager.getInstance().finishActivity(context);
                    }
                    if (listener != null) {
                        listener.loginSuccess(userInfo);
                    }
                } else {
                    // 登陆失败
                    ToastUtils.show(userInfo.getErrorMessage());
                    // This failure branch does not call the listener; control moves to the main
                    // view instead.
                    LoginManager.getInstance().startMainView(context);
                }
            }
        });
    }

}
