/*
 * Signs in with email and password through ServerApi.loginUser. Input is validated locally first.
 * On error code 0 it closes the login screen, refreshes the cached user and calls loginSuccess, in
 * that order. Unlike BindEmail and ChangePassword, every outcome reaches the listener, with no
 * logged-in check.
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

public class EmailLogin {
    final Context context;
    final NSSdkListener.ILoginListener listener;

    public EmailLogin(Context context,NSSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 用户邮箱登录
     * @param args 需要邮箱+密码俩个参数
     *             email (用户邮箱)
     *             password (用户密码)
     */
    public void loginWithEmail(String...args ){
        String email = args[0];
        String password = args[1];
        // 检查邮箱和密码是否合法
        if (!StringUtils.isEmail(email) || StringUtils.isEmpty(password)) {
            // An address that fails StringUtils.isEmail, or an empty password, fails at once with
            // loginFail(null) and no request.
            if (listener != null) {
                listener.loginFail(null);
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("email",email);
        params.put("password",password);
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("package", DeviceInfo.getPackageName(context));

        ServerApi.loginUser(params, new NSSdkListener.IHttpListener() {

            @Override
            public void requestFail(IOException e) {
                // A network failure also passes null, while an unparseable response passes a
                // UserInfo with error code 3, so listeners must handle both shapes.
                if (listener != null) {
                    listener.loginFail(null);
                }
            }

            @Override
            public void requestSuccess(String response) {
                UserInfo userInfo = JsonUtils.fromJson(response, UserInfo.class);

                if (userInfo == null) {
                    // 登录结果为空，返回默认
                    if (listener != null) {
                        UserInfo user = new UserInfo();
                        user.setErrorCode(3);
                        listener.loginFail(user);
                    }
                    return;

                }

                if (userInfo.getErrorCode() == 0) {
                    // 登陆成功
                    LoginManager.getInstance().finishActivity(context);
                    // The cache is refreshed before loginSuccess, so the listener can read the new
                    // user from UserCache.
                    UserCache.getInstance().updateUser(userInfo);
                    if (listener != null) {
                        listener.loginSuccess(userInfo);
                    }
                } else {
                    // 登陆失败
                    ToastUtils.show(userInfo.getErrorMessage());
                    // A server failure toasts the server message and also passes the full UserInfo
                    // to the listener.
                    if (listener != null) {
                        listener.loginFail(userInfo);
                    }
                }
            }
        });

    }
}
