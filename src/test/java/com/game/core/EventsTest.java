/*
 * Drives AppActivity against the SDK test server and checks what reaches the AppsFlyer, Firebase
 * Analytics, OneSignal and ReviewManager classes on the test classpath, and how exit dialogs,
 * activity lifecycle and device queries behave. Each test starts from the state AppTestBase.launch
 * leaves: fresh SDK singletons, emptied event maps and user ids, and an empty received list. Tests
 * that need a player go through loggedIn, which caches the account and logs it in by token; the
 * rest use the SDK right after launch.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.draverex.sdk.NSSdk;
import com.draverex.sdk.NSSdkEvents;
import com.draverex.sdk.R;
import com.draverex.sdk.manager.BillingManager;
import com.draverex.sdk.manager.SdkManager;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import sdkserver.SdkServer;

/** Events, push, review, exit, lifecycle and device info, with every service on as the manifest sets it. */
public class EventsTest extends AppTestBase {

    @Test
    public void eventsReachAppsFlyerAndFirebaseWithTheirParameters() throws Exception {
        // Each NSSdkEvents helper and the game's TrackingIO_event call are checked in both
        // services' maps, keyed by event name; the asserts below show how each helper puts its
        // argument under that service's own parameter key, for example "5" under LEVEL for
        // AppsFlyer and under Firebase's LEVEL param.
        NSSdkEvents.trackSignup(app);
        // The login helper's value is read back under each service's LEVEL parameter, not under a
        // user-id key.
        NSSdkEvents.trackLogin(app, "100009");
        NSSdkEvents.trackLevelup(app, "5");
        NSSdkEvents.trackFinishGuide(app, "3");
        NSSdkEvents.trackFinishAchievement(app, "a9");
        NSSdkEvents.trackPurchase(app, "0.99", "USD", "gem_100");
        // The event name goes in as arg1 and the parameters as a JSON object in arg4; its "tab"
        // field is expected as a parameter of the same name in both services.
        call("TrackingIO_event", "open_shop", 0, "{\"tab\":\"gems\"}");
        Map<String, Map<String, Object>> af = AppsFlyerLib.getInstance().events;
        Map<String, Bundle> fb = FirebaseAnalytics.getInstance(app).events;
        assertTrue(af.containsKey(AFInAppEventType.COMPLETE_REGISTRATION));
        assertTrue(fb.containsKey(FirebaseAnalytics.Event.SIGN_UP));
        assertEquals("100009", af.get(AFInAppEventType.LOGIN).get(AFInAppEventParameterName.LEVEL));
        assertEquals("100009", fb.get(FirebaseAnalytics.Event.LOGIN).getString(FirebaseAnalytics.Param.LEVEL));
        assertEquals("5", af.get(AFInAppEventType.LEVEL_ACHIEVED).get(AFInAppEventParameterName.LEVEL));
        assertEquals("5", fb.get(FirebaseAnalytics.Event.LEVEL_UP).getString(FirebaseAnalytics.Param.LEVEL));
        assertEquals("3", af.get(AFInAppEventType.TUTORIAL_COMPLETION).get(AFInAppEventParameterName.TUTORIAL_ID));
        // Firebase keeps the tutorial value under INDEX, while AppsFlyer keeps it under
        // TUTORIAL_ID.
        assertEquals("3", fb.get(FirebaseAnalytics.Event.TUTORIAL_COMPLETE).getString(FirebaseAnalytics.Param.INDEX));
        assertEquals("a9", af.get(AFInAppEventType.ACHIEVEMENT_UNLOCKED).get(AFInAppEventParameterName.ACHIEVEMENT_ID));
        assertEquals("a9", fb.get(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT).getString(FirebaseAnalytics.Param.ACHIEVEMENT_ID));
        // Revenue and content id are checked on AppsFlyer only, price and currency on Firebase
        // only.
        assertEquals("0.99", af.get(AFInAppEventType.PURCHASE).get(AFInAppEventParameterName.REVENUE));
        assertEquals("gem_100", af.get(AFInAppEventType.PURCHASE).get(AFInAppEventParameterName.CONTENT_ID));
        assertEquals("0.99", fb.get(FirebaseAnalytics.Event.PURCHASE).getString(FirebaseAnalytics.Param.PRICE));
        assertEquals("USD", fb.get(FirebaseAnalytics.Event.PURCHASE).getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("gems", af.get("open_shop").get("tab"));
        assertEquals("gems", fb.get("open_shop").getString("tab"));
    }

    @Test
    public void afterLoginBothServicesHaveTheUserIdAndTheInstallDataIsKept() throws Exception {
        // Status 2 is the value AppTestBase.cache treats as an email account, naming it by its
        // email.
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        loggedIn(user);
        // loggedIn has already waited for loginSuccess, so both user ids are expected to be set by
        // then, with no further waiting.
        assertEquals(user.userId, AppsFlyerLib.getInstance().customerUserId);
        assertEquals(user.userId, FirebaseAnalytics.getInstance(app).userId);
        // The install data is read after login to show that logging in leaves it in place.
        assertEquals("Organic", NSSdkEvents.getInstallData().get("af_status"));
    }

    @Test
    public void pushRegistersTheSubscriptionWithTheServerAndFollowsItsCalls() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        loggedIn(user);
        NSSdk sdk = NSSdk.getInstance();
        // Registration reaches the server off the test thread, so until() idles the main looper
        // until a token for this user arrives, failing after ten seconds.
        until(() -> server.pushTokens.stream().anyMatch(t -> user.userId.equals(t.get("userId"))));
        assertTrue(sdk.isPushNotificationEnable());
        // The SDK's push uid must equal the pushrid the server recorded for the first
        // registration.
        assertEquals(server.pushTokens.get(0).get("pushrid"), sdk.getPushUid());
        assertEquals(user.userId, OneSignal.externalUserId);
        sdk.sendPushTag("vip", "2");
        assertEquals("2", OneSignal.tags.get("vip"));
        // The count is taken while push is off, because turning it back on is expected to send
        // another registration, which until() then waits for.
        sdk.disablePush(true);
        assertFalse(sdk.isPushNotificationEnable());
        int registered = server.pushTokens.size();
        sdk.disablePush(false);
        assertTrue(sdk.isPushNotificationEnable());
        until(() -> server.pushTokens.size() > registered);
        // Turning push off through SdkManager shows through NSSdk too.
        SdkManager.getInstance().setPushEnabled(false);
        assertFalse(sdk.isPushNotificationEnable());
    }

    @Test
    public void reviewOpensTheStorePageWhereTheStoreHasNoReviewFlow() throws Exception {
        // With storeAvailable false and checkActivities still off, reviewApp is expected to start
        // a view intent on the market: URI.
        call("reviewApp", "", 0, "");
        assertEquals("market://details?id=com.draverex.sdk",
                shadowOf(app.getApplication()).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.draverex.sdk";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Once only resolvable intents may start and just the https store page has a handler, the
        // market: intent cannot start and reviewApp must fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app.getApplication()).checkActivities(true);
        call("reviewApp", "", 0, "");
        assertEquals(web, shadowOf(app.getApplication()).getNextStartedActivity().getDataString());
        // With a review flow on offer, reviewApp shows it in place, counted by reviewsShown, and
        // starts no activity.
        ReviewManager.storeAvailable = true;
        call("reviewApp", "", 0, "");
        assertEquals(1, ReviewManager.reviewsShown);
        assertNull(shadowOf(app.getApplication()).getNextStartedActivity());
    }

    /**
     * Shared by the "exit" and "sdkexit" calls: checks the dialog text and that the float menu is
     * hidden while the dialog is up, and returns the dialog so the caller can press a button.
     */
    private AlertDialog exitDialog(String func) {
        call(func, "", 0, "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ns_txt_exit_game_tip), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, floatMenu().getVisibility());
        return dialog;
    }

    @Test
    public void exitCancelledShowsTheFloatMenuAgainAndConfirmedLogsOutAndFinishes() throws Exception {
        loggedIn(server.addUser("ann@mail.com", "abc123", 2));
        // The negative button cancels: the game gets exitCancel and the float menu shows again.
        exitDialog("exit").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertResult("exit", "exitCancel");
        assertEquals(View.VISIBLE, floatMenu().getVisibility());
        // "sdkexit" also answers under the "exit" hook.
        exitDialog("sdkexit").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertResult("exit", "exitSuccess");
        assertTrue(app.isFinishing());
        // floatMenu gives null once the content view is back to one child, so confirming removed
        // the menu view.
        assertNull(floatMenu());
        // Reads BillingManager's private billingClient by reflection; null shows billing was torn
        // down by the exit.
        Field client = BillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        assertNull(client.get(BillingManager.getInstance()));
    }

    @Test
    public void pauseHidesTheFloatMenuResumeShowsItAndDestroyLogsOutTillTheNextGameLogsIn() throws Exception {
        loggedIn(server.addUser("ann@mail.com", "abc123", 2));
        // Pause hides and resume shows the same menu view; destroy removes it.
        controller.pause();
        assertEquals(View.GONE, floatMenu().getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, floatMenu().getVisibility());
        controller.pause().stop().destroy();
        assertNull(floatMenu());
        // A new AppActivity is built without relaunch, so the singletons and the cached account
        // remain and login succeeds from them, adding the menu again.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        initSdk();
        call("login", "", 0, "");
        assertResult("login", "loginSuccess");
        assertNotNull(floatMenu());
    }

    @Test
    public void deviceInfoCallsAnswerFromTheDevice() throws Exception {
        NSSdk sdk = NSSdk.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", sdk.getIdfa(app));
        assertEquals(WebSettings.getDefaultUserAgent(app), GameHelper.callFunc("getSdkUserAgent", "", 0, 0f, ""));
        assertEquals("1.0.0", sdk.getSdkVersion());
        // With debug logging off, onDestroy writes nothing under the SDK's log tag; with it on,
        // the destroy message is the first entry.
        sdk.enableDebugLog(false);
        sdk.onDestroy();
        assertTrue(ShadowLog.getLogsForTag("DraveRex").isEmpty());
        sdk.enableDebugLog(true);
        sdk.onDestroy();
        assertEquals("Destroying the manager.", ShadowLog.getLogsForTag("DraveRex").get(0).msg);
        sdk.enableDebugLog(false);
        boolean[] ran = {false};
        // runOnMainThread posts the task instead of running it inline: the flag stays false until
        // the main looper is idled.
        sdk.runOnMainThread(() -> ran[0] = true);
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
