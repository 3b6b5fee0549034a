/*
 * Binds an email and password to the user currently held in UserCache. The user id and token are
 * sent with the app id and package name through ServerApi.bindUser. On error code 0 it closes the
 * login screen through LoginManager and saves the returned user. Listener callbacks fire only
 * while SdkManager does not report a logged-in state. Otherwise the only visible result is an
 * error toast.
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

public class BindEmail {
    final Context context;
    final NSSdkListener.ILoginListener listener;

    public BindEmail(Context context ,NSSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     *  绑定邮箱和密码到当前账号
     * @param args 需要邮箱和密码俩个参数
     *             email (用户邮箱)
     *             password (用户密码)
     */
    public void bindEmail(String... args){

        // args must hold at least two entries. Fewer throws ArrayIndexOutOfBoundsException before
        // any check.
        String email = args[0];
        String password = args[1];
        if(!StringUtils.isEmpty(email) && !StringUtils.isEmpty(password) ){
            HashMap<String,String> params = new HashMap<>();
            params.put("userId",UserCache.getInstance().getCurrentUserId());
            params.put("appid", SdkManager.getInstance().getAppId());
            // getCurrentUser() is dereferenced directly, so a current user must already be cached
            // before this is called.
            params.put("token",UserCache.getInstance().getCurrentUser().getToken());
            // The same token is sent under both the token and access_token keys.
            params.put("access_token",UserCache.getInstance().getCurrentUser().getToken());
            params.put("email",email);
            params.put("password",password);
            params.put("package", DeviceInfo.getPackageName(context));

            ServerApi.bindUser(params, new NSSdkListener.IHttpListener() {
                @Override
                public void requestFail(IOException e) {
                    // A network failure is reported as a new UserInfo with error code 3. When
                    // SdkManager reports logged in, nothing is reported at all.
                    if (!SdkManager.getInstance().isLoggedIn() && listener != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setErrorCode(3);
                        listener.loginFail(userInfo);
                        return;
                    }
                }

                @Override
                public void requestSuccess(String response) {
                    UserInfo userInfo = JsonUtils.fromJson(response, UserInfo.class);
                    if(userInfo ==null){
                        if (!SdkManager.getInstance().isLoggedIn() && listener != null) {
                            UserInfo user = new UserInfo();
                            user.setErrorCode(3);
                            listener.loginFail(user);
                            return;
                        }
                    }else{
                        if (userInfo.getErrorCode() == 0) {
                            // 登陆成功
                            LoginManager.getInstance().finishActivity(context);
                            // The user is saved with false as the second argument, the same
                            // position where PasswordLogin passes its guest flag.
                            UserCache.getInstance().saveUser(userInfo, false);
                            // finishActivity and saveUser run before this check, so the screen
                            // closes and the cache updates even when the listener is skipped.
                            if (SdkManager.getInstance().isLoggedIn()) {
                                return;
                            }

                            if (listener != null) {
                                listener.loginSuccess(userInfo);
                            }
                        } else {
                            // 登陆失败
                            ToastUtils.show(userInfo.getErrorMessage());
                            // The toast is shown whether or not the user is logged in; only the
                            // listener call depends on that state.
                            if (SdkManager.getInstance().isLoggedIn()) {
                                return;
                            }
                            if (listener != null) {
                                listener.loginFail(userInfo);
                            }
                        }
                    }
                }
            });

        }else {
            // Empty email or password yields loginFail(null) with no UserInfo. This differs from
            // the error-code-3 object used for failed requests.
            if (!SdkManager.getInstance().isLoggedIn() && listener != null) {
                listener.loginFail(null);
            }
        }
    }
}
