/*
 * Signs a player in and hands the result to the caller's listener. login checks that SdkManager is
 * initialized, stores the listener, then picks one of three paths: token login when UserCache
 * already has a current user, the NSMainView activity when the store is available, or an automatic
 * guest account otherwise. The stored listener is shared state. guestLogin's callbacks forward to
 * it and the token login is given it, so a guest login only reports to someone after login has
 * stored a listener. One lazily created instance holds that listener.
 */
package com.draverex.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.account.PasswordLogin;
import com.draverex.sdk.account.TokenLogin;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.util.StringUtils;
import com.draverex.sdk.view.NSGuestPopupView;
import com.draverex.sdk.view.NSMainView;

public class LoginManager {
    private static volatile LoginManager instance = null;
    private NSSdkListener.ILoginListener loginListener;

    /**
     * Double-checked locking: the volatile field lets other threads see the instance fully built
     * once it is assigned, and the second null check stops two threads from each creating one.
     */
    public static LoginManager getInstance() {
        if (LoginManager.instance == null) {
            synchronized (LoginManager.class) {
                if (LoginManager.instance == null) {
                    LoginManager.instance = new LoginManager();
                }
            }
        }
        return LoginManager.instance;
    }

    private LoginManager() {
        super();
    }

    public void release() {
    }

    /**
     * The context is cast without a check, so it must be an Activity or this throws
     * ClassCastException.
     */
    public void finishActivity(Context context) {
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    public void login(Context context, NSSdkListener.ILoginListener listener) {
        // A null listener or context returns silently and leaves any listener stored earlier in
        // place.
        if (listener == null || context == null) {
            return;
        }
        // When the SDK is not initialized, loginError is reported without storing the listener, so
        // later guest callbacks still go to the previously stored one.
        if (!SdkManager.getInstance().isInitialized()) {
            if (listener != null) {
                listener.loginError();
            }
        } else {
            // Stored before branching because the guest and token paths read it back when their
            // callbacks fire.
            loginListener = listener;
            if (UserCache.getInstance().getCurrentUser() != null) {
                new TokenLogin(context, LoginManager.getInstance().getLoginListener(), false).loginWithToken();
            } else if (SdkManager.getInstance().isStoreAvailable()) {
                startMainView(context);
            } else {
                guestLogin(context, false);
            }
        }
    }

    /**
     * Creates a new guest account and signs in with it. The address is the two random parts, '@',
     * the app id and '.com'. On success the stored listener is told first, then NSGuestPopupView
     * is started with the same email and password, and the context is finished only when
     * finishOnSuccess is true.
     */
    public void guestLogin(final Context context, final boolean finishOnSuccess) {
        // Random guest e-mail and password
        final String email = StringUtils.randomLetters(1, false) +
                StringUtils.randomString(9, false) +
                "@" +
                SdkManager.getInstance().getAppId() +
                ".com";
        // The credentials are final so the success callback passes exactly the values that were
        // sent to the popup, while a retry calls guestLogin again and generates new ones.
        final String password = StringUtils.randomString(6, true);
        new PasswordLogin(context, new NSSdkListener.ILoginListener() {
            public void loginError() {
                if (loginListener != null) {
                    loginListener.loginError();
                }
            }

            public void loginSuccess(UserInfo userInfo) {
                if (loginListener != null) {
                    loginListener.loginSuccess(userInfo);
                }
                Intent intent = new Intent(context, NSGuestPopupView.class);
                intent.putExtra("email", email);
                intent.putExtra("password", password);
                context.startActivity(intent);
                if (finishOnSuccess) {
                    finishActivity(context);
                }
            }

            // Only error code 28 leads to a retry. Any other failure, including one with no answer
            // (null), is reported to loginListener. The retry has no limit.
            public void loginFail(UserInfo userInfo) {
                // Retry with new credentials
                if (userInfo != null && userInfo.getErrorCode() == 28) {
                    guestLogin(context, finishOnSuccess);
                } else if (loginListener != null) {
                    loginListener.loginFail(userInfo);
                }
            }
        }, false).loginWithPassword(email, password, "isguest");
    }

    /**
     * Returns null until login has stored a listener.
     */
    public NSSdkListener.ILoginListener getLoginListener() {
        return loginListener;
    }

    public void startMainView(Context context) {
        context.startActivity(new Intent(context, NSMainView.class));
    }
}
