/*
 * Asks the server to email a verification code through ServerApi.sendCode, passing the email, app
 * id and package name. There is no listener, so every outcome is a toast. A network error shows a
 * fixed string, success shows a sent message, and a server error shows the server's message.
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

/**
 * @description: 邮箱验证码获取
 */
public class EmailCodeSender {

    final Context context;

    public EmailCodeSender(Context context) {
        this.context = context;
    }

    /**
     * 向用户邮箱发送验证码
     * @param args 邮箱参数
     *             email (用户邮箱)
     */
    public void sendEmailCode(String... args){

        String email = args[0];
        // An empty email returns with no request and no toast; only args[0] is read.
        if(StringUtils.isEmpty(email)){
            return;
        }

        HashMap<String, String > params = new HashMap<>();
        params.put("email",email);
        params.put("appid",SdkManager.getInstance().getAppId());
        params.put("package", DeviceInfo.getPackageName(context));

        ServerApi.sendCode(params, new NSSdkListener.IHttpListener() {

            @Override
            public void requestFail(IOException e) {
                ToastUtils.show(R.string.ns_txt_network_error);
            }

            @Override
            public void requestSuccess(String response) {
                //errorcode为0，表示验证码发送成功
                //非零表示其他错误信息
                UserInfo userInfo = JsonUtils.fromJson(response, UserInfo.class);
                // The response is parsed into UserInfo only to read its error code and message. A
                // null parse shows nothing.
                if(userInfo!=null){
                    if(userInfo.getErrorCode() ==0){
                        ToastUtils.show(R.string.ns_txt_code_sent_success);
                    }else{
                        ToastUtils.show(userInfo.getErrorMessage());
                    }
                }

            }
        });

    }

}
