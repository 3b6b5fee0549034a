/*
 * Sets a new password from an email, a reset token and the new password, sent through
 * ServerApi.resetPassword. On error code 0 it closes the login screen, refreshes the cached user
 * and reports loginSuccess. A nonzero code toasts the server message and reports loginFail.
 * Invalid input, network failures and unparseable responses all end without any callback.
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
 * @description: 重新设置密码
 */
public class ResetPassword {
    final Context context;
    final NSSdkListener.ILoginListener listener;
    public ResetPassword(Context context, NSSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 重新设置密码
     * @param args  需要邮箱、token、newPassword
     *             email (用户邮箱),
     *             resetToken(验证token),
     *             newPassword(新密码)
     */
    public void resetPassword(String... args) {

        // The argument count is checked before indexing, so null args or fewer than three entries
        // return without throwing.
        if (args == null || args.length <3
        ) {
            return;
        }

        String email = args[0];
        String resetToken = args[1];
        String newPassword = args[2];

        // Any empty value also returns, with no request and no callback.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(resetToken) || StringUtils.isEmpty(newPassword)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("email",email);
        // The reset token is sent to the server under the key resetPwdToken.
        params.put("resetPwdToken",resetToken);
        params.put("newPassword",newPassword);
        params.put("package", DeviceInfo.getPackageName(context));

        ServerApi.resetPassword(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                //邮箱重置密码，失败不回调
                return;
            }

            @Override
            public void requestSuccess(String response) {
                UserInfo userInfo = JsonUtils.fromJson(response, UserInfo.class);
                // A null parse is dropped with no toast and no callback.
                if(userInfo!=null){
                    if (userInfo.getErrorCode() == 0) {
                        LoginManager.getInstance().finishActivity(context);
                        UserCache.getInstance().updateUser(userInfo);
                        if(listener!=null){
                            listener.loginSuccess(userInfo);
                        }
                    }else{
                        ToastUtils.show(userInfo.getErrorMessage());
                        if(listener!=null){
                            listener.loginFail(userInfo);
                        }
                    }
                }
            }
        });
    }
}
