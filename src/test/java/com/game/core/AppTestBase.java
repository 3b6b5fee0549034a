package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.draverex.sdk.NSSdk;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.manager.BillingManager;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.JsonUtils;
import com.draverex.sdk.util.PrefsUtils;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Launches AppActivity as Android would, against the SDK server stand-in, and plays the engine:
 * calls GameHelper as native code does and reads what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowGameHelper.class)
public abstract class AppTestBase {
    /** What the game received: {hook name, JSON}. */
    static final List<String[]> received = new ArrayList<>();
    /**
     * Started once per test class and shared by its tests; launch resets it before each one.
     */
    protected static SdkServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity app;

    /** Plays the Lua engine: keeps what Java hands to the game. */
    @Implements(GameHelper.class)
    public static class ShadowGameHelper {
        /**
         * Replaces the native method, so no engine library is loaded. Each hand-off to the game is
         * queued as {name, json} in arrival order.
         */
        @Implementation
        protected static void nativeCallLuaFunc(String json, int handle, String name) {
            received.add(new String[]{name, json});
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    @Before
    public void launch() throws Exception {
        // These classes keep static state that outlives a test. Clearing it before the launch
        // keeps one test's SKUs, purchases, events or results out of the next.
        server.reset();
        BillingClient.storeSkus.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.payNextPurchase = false;
        ReviewManager.storeAvailable = false;
        AppsFlyerLib.getInstance().events.clear();
        AppsFlyerLib.getInstance().customerUserId = null;
        FirebaseAnalytics.getInstance(null).events.clear();
        FirebaseAnalytics.getInstance(null).userId = null;
        received.clear();
        relaunch();
    }

    /** The manifest's meta-data, for a test that starts the game with other settings. */
    protected void editMetaData(Bundle meta) {
    }

    /** The player starts the game again: the SDK's singletons are new, the device keeps its data. */
    protected void relaunch() throws Exception {
        // Each class must declare a static field named instance, or getDeclaredField throws.
        // Nulling it leaves the relaunched activity nothing from the previous launch. Stored
        // preferences are left alone, so cached accounts survive.
        for (Class<?> singleton : new Class<?>[]{SdkManager.class, LoginManager.class, UserCache.class,
                BillingManager.class, NSSdk.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.draverex.sdk").applicationInfo;
        // Edits go to a copy of the bundle, not the one the package info held.
        info.metaData = new Bundle(info.metaData);
        editMetaData(info.metaData);
        // setup takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
    }

    /** Leaves the accounts on the device as the SDK saves them, the first one current. */
    protected void cache(SdkServer.User... users) {
        List<UserInfo> list = new ArrayList<>();
        List<String> guests = new ArrayList<>();
        for (SdkServer.User user : users) {
            UserInfo info = new UserInfo();
            info.setUserId(user.userId);
            info.setToken(user.token);
            info.setEmail(user.email);
            info.setStatus(user.status);
            // Status 2 shows the email; any other status shows e.g. "Guest 100009" for user
            // 100009.
            info.setLoginName(user.status == 2 ? user.email : "Guest " + user.userId);
            list.add(info);
            // Only status 1 goes on the guest list.
            if (user.status == 1) {
                guests.add(user.userId);
            }
        }
        PrefsUtils.putString(app, "ns_userlist", JsonUtils.toJson(list));
        PrefsUtils.putString(app, "ns_guestuserlist", JsonUtils.toJson(guests));
        // Needs at least one user: with none, users[0] throws after both lists are already
        // written.
        PrefsUtils.putString(app, "ns_curuser", users[0].userId);
    }

    /** Starts the SDK with the account cached and logs it in by its token. */
    protected JsonObject loggedIn(SdkServer.User user) throws InterruptedException {
        cache(user);
        initSdk();
        call("login", "", 0, "");
        JsonObject result = result("login");
        assertEquals("loginSuccess", result.get("result").getAsString());
        return result;
    }

    /** Starts the SDK with no account on the device and opens the login screen. */
    protected com.draverex.sdk.view.NSMainView mainView() throws InterruptedException {
        initSdk();
        call("login", "", 0, "");
        return next(com.draverex.sdk.view.NSMainView.class);
    }

    /** The float menu over the game, or null when there is none. */
    protected View floatMenu() {
        ViewGroup content = app.findViewById(android.R.id.content);
        // The second child of the content view is taken as the float menu; one child means none.
        return content.getChildCount() > 1 ? content.getChildAt(1) : null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected long count(String path) {
        // Holds the server's lock while streaming, so the request list does not change mid-count.
        synchronized (server) {
            return server.requests.stream().filter(path::equals).count();
        }
    }

    /** Runs the main looper, its clock going on as time passes, until the condition holds (ten seconds at most). */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // Real time bounds the wait, since the looper's clock only moves when idleFor advances it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper clock 10 ms and runs whatever fell due, so posted delays do elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // A real pause lets other threads, such as the server's, make progress between looper
            // runs.
            Thread.sleep(10);
        }
    }

    protected static int call(String func, String arg1, int arg2, String arg4) {
        // The float argument is always 0 here.
        return GameHelper.sdkCallFunc(func, arg1, arg2, 0f, arg4);
    }

    /** Waits for the game to receive a result under the hook and returns it. */
    protected static JsonObject result(String hook) throws InterruptedException {
        // Takes the earliest result under the hook and removes it, so waiting on the same hook
        // again needs a second answer.
        until(() -> received.stream().anyMatch(r -> r[0].equals(hook)));
        for (String[] r : received) {
            if (r[0].equals(hook)) {
                // Removing inside the loop works only because the loop returns straight after.
                received.remove(r);
                return new Gson().fromJson(r[1], JsonObject.class);
            }
        }
        // Reached only if the entry left the list between the wait and the scan.
        throw new AssertionError();
    }

    protected static void assertResult(String hook, String expected) throws InterruptedException {
        assertEquals(expected, result(hook).get("result").getAsString());
    }

    /** Builds the activity that was started last, as Android would show it. */
    protected <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity pops the intent, so a second call sees the one before it or null.
        Intent intent = shadowOf(app.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Focus is given too, as a window on screen has it.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    protected void initSdk() throws InterruptedException {
        call("sdkInit", "", 0, "");
        assertResult("sdkInit", "initSuccess");
    }
}
