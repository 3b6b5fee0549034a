/*
 * Changes the current user's password. It sends the cached user id and token, the old and new
 * passwords, the app id and the package name through ServerApi.changePassword. On error code 0 it
 * closes the login screen and refreshes the cached user with the returned data. Like BindEmail,
 * the listener is only notified while SdkManager does not report a logged-in state. Server error
 * messages are always toasted.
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

public class ChangePassword {
    final Context context;
    final NSSdkListener.ILoginListener listener;
    public ChangePassword(Context context,NSSdkListener.ILoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 修改密码
     * @param args  需要参数：旧的密码oldPassword，新密码newPassword
     */
    public void changePassword(String...args){

        // The user id comes from UserCache, not from args. args must still hold two entries, or
        // the index reads below throw.
        String userId = UserCache.getInstance().getCurrentUserId();
        String oldPassword = args[0];
        String newPassword = args[1];
        // Any empty value stops the call before a request is built.
        if(StringUtils.isEmpty(userId) || StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)){
            if(!SdkManager.getInstance().isLoggedIn() && listener != null){
                listener.loginFail(null);
            }
            // This returns even when the listener was skipped because the user is logged in, so no
            // request is ever sent with missing input.
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId",userId);
        params.put("appid", SdkManager.getInstance().getAppId());
        params.put("oldPassword",oldPassword);
        params.put("newPassword",newPassword);
        params.put("package", DeviceInfo.getPackageName(context));
        // getCurrentUser() must be non-null here; an empty id was already rejected above, but a
        // user object is still required.
        params.put("access_token",UserCache.getInstance().getCurrentUser().getToken());

        ServerApi.changePassword(params, new NSSdkListener.IHttpListener() {

            @Override
            public void requestFail(IOException e) {
                // A network failure becomes a UserInfo with error code 3, reported only when not
                // logged in.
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
                if(userInfo==null){
                    if (!SdkManager.getInstance().isLoggedIn() && listener != null) {
                        UserInfo user = new UserInfo();
                        user.setErrorCode(3);
                        listener.loginFail(user);
                        return;
                    }
                }else{
                    if(userInfo.getErrorCode() == 0){
                        // 登陆成功
                        LoginManager.getInstance().finishActivity(context);
                        // The returned user replaces the cached data through updateUser before the
                        // logged-in check, so the cache is refreshed in both states.
                        UserCache.getInstance().updateUser(userInfo);
                        if (SdkManager.getInstance().isLoggedIn()) {
                            return;
                        }

                        if (listener != null) {
                            listener.loginSuccess(userInfo);
                        }
                    }else{
                        // The server message is toasted before the logged-in check, so it appears
                        // even when the listener stays silent.
                        ToastUtils.show(userInfo.getErrorMessage());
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
    }

}
