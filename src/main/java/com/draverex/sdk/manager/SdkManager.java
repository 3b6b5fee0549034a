/*
 * Central entry point that holds SDK-wide state and gates other managers on it. init contacts the
 * server through AppInit once, and on success sets initialized and loads UserCache. login goes
 * through LoginManager with an internal listener that marks loggedIn, sets up the float menu,
 * analytics user ids and push, and on the first login after start or logout initialises
 * BillingManager. pay and reportRole act only when both initialized and loggedIn are set, while
 * logout clears loggedIn and tears down the float menu and billing connection. appInfo, supplied
 * through setAppInfo, drives the store, assistant and support-mail checks.
 */
package com.draverex.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draverex.sdk.NSSdkApplication;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.R;
import com.draverex.sdk.account.AppInit;
import com.draverex.sdk.account.RoleReport;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.HttpClient;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.Logger;
import com.draverex.sdk.util.StringUtils;
import com.draverex.sdk.data.model.AppInfo;
import com.draverex.sdk.data.model.OrderInfo;
import com.draverex.sdk.data.model.RoleInfo;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.push.OneSignalPushModelImpl;
import com.draverex.sdk.push.PushModel;
import com.draverex.sdk.ui.FloatMenuManager;
import com.draverex.sdk.view.NSAccountView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * Summary: NS SDK Manager.
 */
public class SdkManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static SdkManager instance;
    /**
     * Bound to the main looper, so tasks posted from any thread run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userId;
    private Map<String, Object> extraParams;
    private AppInfo appInfo;
    private RoleInfo roleInfo;
    private PushModel pushModel;
    private String appId;
    private String appKey;
    /**
     * Set by a successful login and cleared by logout; its old value decides whether a login
     * counts as the first one.
     */
    private boolean loggedIn;
    /**
     * Set only when AppInit reports success; logout leaves it set.
     */
    private boolean initialized;
    /**
     * Set by init and read by the login callback, the float menu and openAccountCenter, so init
     * must run before them.
     */
    public Activity activity;
    /**
     * App float Menu Manager
     */
    private FloatMenuManager floatMenu;

    /**
     * Listeners
     */
    private NSSdkListener.ILoginListener loginListener;

    /**
     * Constructor
     */
    private SdkManager() {
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (null == instance) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * task and completedTask refer to the same finished request; only task is read, and its result
     * is cast to ReviewInfo to launch the flow.
     */
    private static void onReviewRequested(Task task, ReviewManager manager, Activity activity, Task completedTask) {
        if (task.isSuccessful()) {
            // We got the ReviewInfo object
            Logger.debug("requestReviewFlow successful");
            Task<Void> flow = manager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
            flow.addOnCompleteListener(flowTask -> {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                onReviewFlowFinished(flowTask);
            });
        } else {
            // The review flow is unavailable; open the store page instead.
            Logger.warn("requestReviewFlow failed");
            IntentUtils.openStore(activity);
        }
    }

    private static void onReviewFlowFinished(Task task) {
        Logger.debug("launchReviewFlow finished");
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Two steps: requestReviewFlow fetches a ReviewInfo asynchronously, then onReviewRequested
     * launches the review flow or falls back to the store page.
     */
    public void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewRequested(request, manager, activity, task));
    }


    /**
     * 展示登录界面
     *
     * @param activityContext
     * @param loginListener
     */
    public void login(Context activityContext, NSSdkListener.ILoginListener loginListener) {
        // The caller's listener is kept so innerLoginListener can forward results; LoginManager
        // only ever sees the inner listener.
        this.loginListener = loginListener;
        LoginManager.getInstance().login(activityContext, innerLoginListener);
    }


    /**
     * Wraps every login result: errors and failures are forwarded as they are, while success first
     * updates SDK state.
     */
    private final NSSdkListener.ILoginListener innerLoginListener = new NSSdkListener.ILoginListener() {

        @Override
        public void loginError() {
            if (loginListener != null) {
                loginListener.loginError();
            }
        }

        @Override
        public void loginSuccess(UserInfo userInfo) {
            // A success with null userInfo changes no state and is not forwarded to the caller.
            if (userInfo != null) {
                userId = userInfo.getUserId();
                // logout clears loggedIn, so the first login after it counts as first again.
                boolean isFirstLogin = !loggedIn;
                loggedIn = true;
                // The float menu is created once per login session; logout sets it back to null,
                // so the next login creates a new one.
                if (isAssistantEnabled() && floatMenu == null) {
                    floatMenu = new FloatMenuManager(SdkManager.getInstance().activity);
                    floatMenu.show();
                }
                // Needs the application to be an NSSdkApplication, and activity must already be
                // set by init.
                NSSdkApplication application = (NSSdkApplication) activity.getApplication();
                if (application!= null){
                    if (application.isAppsFlyerEnable()) {
                        AppsFlyerLib.getInstance().setCustomerUserId(userId);
                    }
                    if (application.isFirebaseEnable()) {
                        FirebaseAnalytics.getInstance(activity).setUserId(userId);
                    }
                }
                if (loginListener != null){
                    loginListener.loginSuccess(userInfo);
                }
                // The external user id is sent only when non-empty, but push info is synced either
                // way.
                if (pushModel != null) {
                    if (!StringUtils.isEmpty(userId)) {
                        pushModel.setExternalUserId(userId);
                    }
                    pushModel.syncPushInfo();
                }
                if (isFirstLogin){
                    // Billing is set up only on the first login after start or logout. It is posted
                    // to the main thread, so it runs after this callback returns.
                    runOnUiThread(() -> {
                        BillingManager.getInstance().init(activity);
                    });
                }
            }
        }

        @Override
        public void loginFail(UserInfo userInfo) {
            if (loginListener != null) {
                loginListener.loginFail(userInfo);
            }
        }
    };

    /**
     * 购买
     */
    public void pay(Context activityContext, OrderInfo orderInfo, NSSdkListener.IPayListener payListener) {
        // Calls made before init succeeds or while logged out are dropped without a callback.
        if (initialized && loggedIn) {
            BillingManager.getInstance().pay(activityContext,orderInfo, payListener);
        }
    }

    /**
     * 角色数据上报接口
     */
    public void reportRole(Context activityContext, RoleInfo info) {
        // The role is stored for getRoleInfo before it is reported, and only when the same
        // conditions as pay hold.
        if (initialized && loggedIn && info != null) {
            roleInfo = info;
            RoleReport roleReport = new RoleReport(activityContext);
            roleReport.reportRole(info.getRoleId(), info.getRoleName(),info. getZoneId(),info.getZoneName(), info.getRoleLevel(), info.getRoleVipLevel());
        }
    }

    /**
     * Hides the float menu while the dialog is up; confirm reports exitSuccess and then logs out,
     * cancel shows the menu again and reports exitCancel.
     */
    public void exit(Context activityContext, String title, String message, final NSSdkListener.IExitListener listener) {
        pauseAssistant();
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(title).setMessage(message).setPositiveButton(R.string.ns_txt_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.exitSuccess("");
                }
                logout();
            }
        }).setNegativeButton(R.string.ns_txt_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                resumeAssistant();
                if (listener != null) {
                    listener.exitCancel();
                }
            }
        }).create(). show();
    }


    /**
     * SDK初始化
     *
     * @param context  Activity context
     * @param appId    App Id
     * @param appKey   App Key
     * @param listener 初始化回调接口;如果初始化成功，则调用回调方法NSSdkListener.IInitListener.initSuccess
     *                 初始化失败,则调用回调方法NSSdkListener.IInitListener.initFail
     */
    public void init(Context context, String appId, String appKey, NSSdkListener.IInitListener listener) {
        // A repeat init takes the new activity, reports success at once and does not contact the
        // server again.
        if (this.initialized) {
            activity = (Activity) context;
            if (listener != null) {
                listener.initSuccess("");
            }
        } else {
            // Fails only when both appId and appKey are empty; either one alone is enough to
            // continue.
            if (context == null || (StringUtils.isEmpty(appId) && StringUtils.isEmpty(appKey))) {
                if (listener != null) {
                    listener.initFail("context is null or appid / appkey is empty");
                }
                return;
            }
            activity = (Activity) context;
            this.appId = appId;
            this.appKey = appKey;
            // The push model is created once, and only when the application enables OneSignal.
            if (this.pushModel == null) {
                NSSdkApplication application = (NSSdkApplication) activity.getApplication();
                if (application != null && application.isOneSignalEnable()) {
                    pushModel = new OneSignalPushModelImpl(context);
                }
            }
            // The device user agent is URL-encoded before HttpClient uses it for requests.
            String ua = Uri.encode(DeviceInfo.getUserAgent(context));
            HttpClient.setUserAgent(ua);
            new AppInit(activity, new NSSdkListener.IInitListener() {
                @Override
                public void initSuccess(String s) {
                    // initialized and the user cache are ready before the caller hears of success,
                    // so the caller can log in from inside initSuccess.
                    initialized = true;
                    UserCache.getInstance().load(activity);
                    if (listener != null) {
                        listener.initSuccess("");
                    }

                }

                @Override
                public void initFail(String s) {
                    if (listener != null) {
                        listener.initFail(s);
                    }
                }
            }).initSdk();


        }
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Always posts, even from the main thread, so the action runs after the current callback
     * returns.
     */
    public void runOnUiThread(Runnable action) {
        if (mainHandler != null) {
            mainHandler.post(action);
        } else {
            if (activity != null) {
                activity.runOnUiThread(action);
            }
        }
    }

    /**
     * Posts the action after delayMillis, using the main handler when it is set.
     */
    public void runDelayed(Runnable action, long delayMillis) {
        Handler handler = mainHandler != null ? mainHandler : new Handler();
        handler.postDelayed(action, delayMillis);
    }

    public void sendPushTag(String key, String value) {
        if (pushModel != null) {
            pushModel.sendTag(key, value);
        }
    }

    public void setExtraParams(Map<String, Object> param) {
        this.extraParams = param;
    }

    /**
     * The flag is passed to setPushDisabled negated.
     */
    public void setPushEnabled(boolean enabled) {
        if (pushModel != null) {
            pushModel.setPushDisabled(!enabled);
        }
    }

    public String getAppKey() {
        return this.appKey;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }


    /**
     * Returns an empty string when push is not set up.
     */
    public String getPushId() {
        if (pushModel != null) {
            return pushModel.getUserId();
        } else {
            return "";
        }

    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * A store status of 2 turns store features off; a missing appInfo also counts as unavailable.
     */
    public boolean isStoreAvailable() {
        return appInfo != null && appInfo.getStoreStatus() != 2;
    }

    /**
     * Requires the assistant flag at 1 and a store status other than 2.
     */
    public boolean isAssistantEnabled() {
        return appInfo != null && appInfo.getAssativeOpen() == 1 && appInfo.getStoreStatus() != 2;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public boolean isPushAvailable() {
        return pushModel != null && pushModel.isNotificationEnabled();
    }

    public boolean isPushRegistered() {
        return pushModel != null && pushModel.isSubscribed();
    }

    /**
     * Returns true when appInfo is missing; otherwise the store must be on and a support mail
     * configured.
     */
    public boolean isSupportMailRequired() {
        return appInfo == null || (appInfo.getStoreStatus() != 2 && !StringUtils.isEmpty(appInfo.getSupportMail()));
    }

    public void onCreate() {
    }

    public void pauseAssistant() {
        if (initialized && activity != null) {
            if (floatMenu != null) {
                floatMenu.hide();
            }
        }

    }

    public void resumeAssistant() {
        if (initialized && activity != null) {
            if (floatMenu != null) {
                floatMenu.show();
            }
        }

    }

    /**
     * loggedIn is cleared even before init, so the next login counts as first and re-inits
     * billing. The billing connection is always torn down, and the image memory cache is cleared
     * only when the loader was initialised.
     */
    public void logout() {
        loggedIn = false;
        if (initialized) {
            LoginManager.getInstance().release();
            if (floatMenu != null) {
                floatMenu.destroy();
                floatMenu = null;
            }
        }
        BillingManager.getInstance().destroy();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Starts the account screen from the activity stored by init.
     */
    public void openAccountCenter(){
        Intent intent = new Intent(activity, NSAccountView.class);
        activity.startActivity(intent);
    }
}
