/*
 * Public entry point for a game, created lazily as a single instance, whose methods mostly forward
 * to the SdkManager singleton, with DeviceInfo supplying device values and Logger controlling
 * logging. init hands the app id and key to SdkManager along with the listener that receives the
 * result. The lifecycle methods map onto SdkManager calls: onResume and onPause resume and pause
 * the assistant, and onDestroy logs out. Results come back through the NSSdkListener callbacks
 * passed in, not through return values.
 */
package com.draverex.sdk;

import android.app.Activity;
import android.content.Context;

import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.Logger;
import com.draverex.sdk.data.model.OrderInfo;

public class NSSdk {

    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, not a partly written reference.
     */
    private volatile static NSSdk instance;
    private NSSdk() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static NSSdk getInstance() {
        if (instance == null) {
            synchronized (NSSdk.class) {
                if (instance == null) {
                    instance = new NSSdk();
                }
            }
        }
        return instance;
    }

    public String getSdkVersion() {
        // A fixed string in code, not read from build settings, so it must be edited by hand on
        // release.
        return "1.0.0";
    }

    public void runOnMainThread(Runnable action) {
        SdkManager.getInstance().runOnUiThread(action);
    }

    public void init(Context context, String appId, String appKey, NSSdkListener.IInitListener listener) {
        SdkManager.getInstance().init(context, appId, appKey, listener);
    }

    public void onCreate() {
        SdkManager.getInstance().onCreate();
    }

    public void onResume() {
        SdkManager.getInstance().resumeAssistant();
    }

    public void onPause() {
        SdkManager.getInstance().pauseAssistant();
    }

    public void onDestroy() {
        SdkManager.getInstance().logout();
    }

    public void login(Context context, NSSdkListener.ILoginListener listener) {
        SdkManager.getInstance().login(context, listener);
    }

    /**
     * synchronized on this instance, so calls to pay from different threads reach SdkManager.pay
     * one at a time.
     */
    public synchronized void pay(Context context, OrderInfo orderInfo, NSSdkListener.IPayListener listener) {
        SdkManager.getInstance().pay(context, orderInfo, listener);
    }

    public void exit(Context context, NSSdkListener.IExitListener listener) {
        // Same as the four-argument exit with an empty title and the exit tip string resource as
        // the message.
        SdkManager.getInstance().exit(context, "", context.getString(R.string.ns_txt_exit_game_tip), listener);
    }

    public void enableDebugLog(boolean enable) {
        Logger.setEnabled(enable);
    }

    public void switchAccount(Context context) {
        // Opens the account center only when SdkManager is both initialized and logged in;
        // otherwise nothing happens and no callback fires.
        if (SdkManager.getInstance().isInitialized() && SdkManager.getInstance().isLoggedIn()) {
            SdkManager.getInstance().openAccountCenter();
        }
    }

    public void review(Activity activity) {
        SdkManager.getInstance().requestReview(activity);
    }

    public void exit(Context context, String title, String message, NSSdkListener.IExitListener listener) {
        SdkManager.getInstance().exit(context, title, message, listener);
    }

    public void disablePush(boolean flag) {
        // true turns push off, so setPushEnabled gets the flag negated.
        SdkManager.getInstance().setPushEnabled(!flag);
    }

    public boolean isPushNotificationEnable() {
        // True only when push is available and a registration exists; either one false gives
        // false.
        return SdkManager.getInstance().isPushAvailable() && SdkManager.getInstance().isPushRegistered();
    }

    public String getPushUid() {
        return SdkManager.getInstance().getPushId();
    }

    public void sendPushTag(String key, String value) {
        SdkManager.getInstance().sendPushTag(key, value);
    }

    public String getIdfa(Context context) {
        return DeviceInfo.getIdfa(context);
    }

    public String getUserAgent(Context context) {
        return DeviceInfo.getUserAgent(context);
    }
}
