/*
 * Logs in with an email and a verification code through ServerApi.confirmCode. On success the
 * parsed user goes straight to the listener. Unlike the password flows, it neither updates
 * UserCache nor closes the login screen. Failures show only as toasts and never reach the
 * listener.
 */
package com.draverex.sdk.account;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.R;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.JsonUtils;
import com.draverex.sdk.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class EmailCodeLogin {
    final Context context;
    final NSSdkListener.ILoginListener listener;
    public EmailCodeLogin(Context context , NSSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 邮箱验证码登录
     * @param args  需要邮箱+验证码俩个参数
     *              email(用户邮箱)
     *              verifyCode (邮箱验证码)
     */

    public void loginWithEmailCode(String... args){
        String email = args[0];
        // An empty email returns silently with no callback. args[1] is read only after this check,
        // so a single empty email does not throw.
        if(StringUtils.isEmpty(email)){
            return;
        }
        // verifyCode is not validated and may be sent empty or null.
        String verifyCode = args[1];
        HashMap<String,String> params = new HashMap<>();
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("email",email);
        params.put("code",verifyCode);
        params.put("package", DeviceInfo.getPackageName(context));
        ServerApi.confirmCode(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
                ToastUtils.show(R.string.ns_txt_network_error);
            }

            @Override
            public void requestSuccess(String response) {
                UserInfo userInfo = JsonUtils.fromJson(response, UserInfo.class);
                // An unparseable response produces neither a toast nor a callback.
                if(userInfo!=null){
                    if(userInfo.getErrorCode() ==0){
                        if(listener!=null){
                            listener.loginSuccess(userInfo);
                        }
                    }else{
                        ToastUtils.show(userInfo.getErrorMessage());
                    }
                }
            }
        });
    }
}
