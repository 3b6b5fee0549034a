package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.draverex.sdk.NSSdk;
import com.draverex.sdk.manager.BillingManager;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.google.android.play.core.review.ReviewManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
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
    protected static SdkServer server;
    protected AppActivity app;

    /** Plays the Lua engine: keeps what Java hands to the game. */
    @Implements(GameHelper.class)
    public static class ShadowGameHelper {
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
        server.reset();
        for (Class<?> singleton : new Class<?>[]{SdkManager.class, LoginManager.class, UserCache.class,
                BillingManager.class, NSSdk.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        BillingClient.storeSkus.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.payNextPurchase = false;
        ReviewManager.storeAvailable = false;
        received.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    protected static int call(String func, String arg1, int arg2, String arg4) {
        return GameHelper.sdkCallFunc(func, arg1, arg2, 0f, arg4);
    }

    /** Waits for the game to receive a result under the hook and returns it. */
    protected static JsonObject result(String hook) throws InterruptedException {
        until(() -> received.stream().anyMatch(r -> r[0].equals(hook)));
        for (String[] r : received) {
            if (r[0].equals(hook)) {
                received.remove(r);
                return new Gson().fromJson(r[1], JsonObject.class);
            }
        }
        throw new AssertionError();
    }

    protected static void assertResult(String hook, String expected) throws InterruptedException {
        assertEquals(expected, result(hook).get("result").getAsString());
    }

    /** Builds the activity that was started last, as Android would show it. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void initSdk() throws InterruptedException {
        call("sdkInit", "", 0, "");
        assertResult("sdkInit", "initSuccess");
    }
}
