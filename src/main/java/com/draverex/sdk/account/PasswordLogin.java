/*
 * Submits an email, password, idfa, app id, package name and a guest flag to
 * ServerApi.registerUser, and reports the result to the listener. On success the user is saved to
 * UserCache along with the guest flag. persistSession decides whether success closes the login
 * screen and whether failure messages are toasted. The listener is notified in every case.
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

public class PasswordLogin {
    final Context context;
    final NSSdkListener.ILoginListener listener;
    /**
     * Set only by the constructors; the two-argument constructor fixes it to true.
     */
    final boolean persistSession;

    public PasswordLogin(Context context,NSSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
        this.persistSession = true;
    }
    public PasswordLogin(Context context,NSSdkListener.ILoginListener listener,boolean persistSession) {
        this.context = context;
        this.listener = listener;
        this.persistSession = persistSession;
    }

    /**
     * 用户邮箱密码登录
     * @param args  需要邮箱 + 密码俩个参数，
     *              email(用户邮箱)，
     *              password(用户密码)
     */

    public void loginWithPassword(String... args){
        String email = args[0];
        String password = args[1];
        boolean isguest = false;
        // The guest flag is set only when a third argument exactly equals "isguest"; a null third
        // argument throws NullPointerException.
        if(args.length>2){ //第三个参数为 "isguest" 时按游客处理
            isguest=args[2].equals("isguest");
        }

        if (!StringUtils.isEmail(email) || StringUtils.isEmpty(password)) {
            if (listener != null) {
                listener.loginFail(null);
            }
            return;
        }

        HashMap<String, String > params = new HashMap<>();
        params.put("email",email);
        params.put("password",password);
        params.put("idfa", DeviceInfo.getIdfa(context));
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("package", DeviceInfo.getPackageName(context));
        // Sent as "1" or "0"; for example, args {email, pwd, "isguest"} sends "1", and two
        // arguments send "0".
        params.put("isguest",(isguest)?"1":"0");

        // Copied into an effectively final local so the anonymous callback can capture it.
        boolean finalIsguest = isguest;

        ServerApi.registerUser(params, new NSSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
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
                    UserCache.getInstance().saveUser(userInfo,finalIsguest);
                    if(persistSession){
                        LoginManager.getInstance().finishActivity(context);
                    }
                    if (listener != null) {
                        listener.loginSuccess(userInfo);
                    }
                } else {
                    // 登陆失败
                    if (persistSession) {
                        // With persistSession false, a failure is silent apart from the listener
                        // call.
                        ToastUtils.show(userInfo.getErrorMessage());
                    }
                    if (listener != null) {
                        listener.loginFail(userInfo);
                    }
                }
            }
        });

    }
}
