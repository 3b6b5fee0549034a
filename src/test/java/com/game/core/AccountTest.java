/*
 * Drives the SDK's account flows under Robolectric against the SdkServer test server. The flows
 * cover init, login with a cached token, guest creation, sign-up and sign-in, password recovery
 * and change, account switching, binding, the policy and support links, and the float menu. Each
 * test first seeds or breaks the server by changing fields such as apps, down, guestEmailsTaken or
 * a user's token. It then calls a game hook or taps an SDK screen. Finally it checks both the JSON
 * result the hook hands back and what the server recorded. User status 1 is a guest and status 2 a
 * bound account, as the quick start, sign-up and binding tests show.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draverex.sdk.R;
import com.draverex.sdk.account.EmailLogin;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.view.NSAccountView;
import com.draverex.sdk.view.NSChangePassView;
import com.draverex.sdk.view.NSConnectView;
import com.draverex.sdk.view.NSFindPassView;
import com.draverex.sdk.view.NSGuestPopupView;
import com.draverex.sdk.view.NSMainView;
import com.draverex.sdk.view.NSPolicyView;
import com.draverex.sdk.view.NSResetPassView;
import com.draverex.sdk.view.NSSignInView;
import com.draverex.sdk.view.NSSignupView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import sdkserver.SdkServer;

/** Init and every account job, from the hooks and the screens a player taps. */
public class AccountTest extends AppTestBase {

    /**
     * A single cached user becomes the current user on init. The later sdkInit hook still answers
     * initSuccess, yet the server counts only one init request, so a repeated init reuses the
     * first one.
     */
    @Test
    public void initFetchesAppConfigLoadsCachedUsersAndAnswersRepeatsAtOnce() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        cache(user);
        initSdk();
        assertEquals("support@game01.com", SdkManager.getInstance().getAppInfo().getSupportMail());
        assertEquals(user.userId, UserCache.getInstance().getCurrentUser().getUserId());
        call("sdkInit", "", 0, "");
        assertResult("sdkInit", "initSuccess");
        assertEquals(1, count("/v1/user/init"));
    }

    @Test
    public void initFailsWithTheServersMessageOrOnNetworkFailure() throws Exception {
        // A wrong app key makes the server refuse init, and the fail data is the server's own
        // message. With the server down, the data is a local text that starts with "init call
        // error!".
        server.apps.get(SdkServer.APP_ID).put("appkey", "wrong");
        call("sdkInit", "", 0, "");
        JsonObject result = result("sdkInit");
        assertEquals("initFail", result.get("result").getAsString());
        assertEquals("Invalid app key", result.get("data").getAsString());
        server.down = true;
        call("sdkInit", "", 0, "");
        result = result("sdkInit");
        assertEquals("initFail", result.get("result").getAsString());
        assertTrue(result.get("data").getAsString().startsWith("init call error!"));
    }

    @Test
    public void loginBeforeInitIsAnError() throws Exception {
        // Calling login without init gives loginError, whose data is null, rather than loginFail.
        call("login", "", 0, "");
        assertResult("login", "loginError");
    }

    @Test
    public void cachedUserLogsInWithItsToken() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        JsonObject result = loggedIn(user);
        assertEquals(user.userId, result.getAsJsonObject("data").get("userId").getAsString());
        // Exactly one quicklogin request shows that the cached token path was taken.
        assertEquals(1, count("/v1/user/quicklogin"));
    }

    @Test
    public void rejectedTokenToastsAndOpensTheMainView() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        cache(user);
        // The token changes after it was cached, so quicklogin refuses the stored one. The wait
        // covers both the request and the toast, because both arrive asynchronously.
        user.token = "expired";
        initSdk();
        call("login", "", 0, "");
        until(() -> count("/v1/user/quicklogin") == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login expired, please sign in again", ShadowToast.getTextOfLatestToast());
        next(NSMainView.class);
    }

    @Test
    public void withStoreStatus2AGuestIsMadeAtOnce() throws Exception {
        // With storeStatus 2 the login hook alone registers a guest (status 1), reports success
        // and opens the guest popup, with no main view in between.
        server.apps.get(SdkServer.APP_ID).put("storeStatus", 2);
        initSdk();
        call("login", "", 0, "");
        assertResult("login", "loginSuccess");
        next(NSGuestPopupView.class);
        assertEquals(1, server.users.values().iterator().next().status);
    }

    @Test
    public void refusedOrUnreachableGuestRegistrationFailsTheLogin() throws Exception {
        server.apps.get(SdkServer.APP_ID).put("storeStatus", 2);
        initSdk();
        // The app is removed after init, so registration is refused with errorCode 1. With the
        // server then taken down, the same login still ends in loginFail.
        server.apps.remove(SdkServer.APP_ID);
        call("login", "", 0, "");
        JsonObject result = result("login");
        assertEquals("loginFail", result.get("result").getAsString());
        assertEquals(1, result.getAsJsonObject("data").get("errorCode").getAsInt());
        server.down = true;
        call("login", "", 0, "");
        assertResult("login", "loginFail");
    }

    @Test
    public void quickStartRegistersAGuestAndShowsItsCredentials() throws Exception {
        NSMainView main = mainView();
        main.findViewById(R.id.quickstart_button).performClick();
        String userId = result("login").getAsJsonObject("data").get("userId").getAsString();
        NSGuestPopupView popup = next(NSGuestPopupView.class);
        SdkServer.User guest = server.users.get(userId);
        assertEquals(1, guest.status);
        assertEquals(guest.email, text(popup, R.id.email_txt));
        assertEquals(guest.password, text(popup, R.id.password_txt));
        // The wait lasts until the tip shows the save text. The first MediaStore insert is named
        // after the new user id plus ".jpg", and the main view is finishing by then.
        until(() -> text(popup, R.id.tip_txt).equals(popup.getString(R.string.ns_txt_account_save_tip)));
        assertEquals(userId + ".jpg", shadowOf(popup.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(main.isFinishing());
        assertTrue(UserCache.getInstance().isGuest(userId));
    }

    @Test
    public void guestLimitDisablesQuickStart() throws Exception {
        // With enableMultiGuestAccount set to 1 and one guest already cached, quick start is
        // disabled and the limit notice is shown. Sign-in stays enabled.
        server.apps.get(SdkServer.APP_ID).put("enableMultiGuestAccount", 1);
        cache(server.addUser("g1@game01.com", "abc123", 1));
        initSdk();
        NSMainView main = org.robolectric.Robolectric.buildActivity(NSMainView.class).setup().get();
        assertFalse(main.findViewById(R.id.quickstart_button).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.guest_limited).getVisibility());
        assertTrue(main.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void takenGuestEmailRetriesWithNewCredentials() throws Exception {
        // One taken guest email makes the first registration collide. The SDK retries with new
        // credentials, which gives two reg requests and two server users. The popup shows the
        // email of the user who actually logged in.
        server.guestEmailsTaken = 1;
        NSMainView main = mainView();
        main.findViewById(R.id.quickstart_button).performClick();
        String userId = result("login").getAsJsonObject("data").get("userId").getAsString();
        assertEquals(2, count("/v1/user/reg"));
        assertEquals(2, server.users.size());
        assertEquals(server.users.get(userId).email, text(next(NSGuestPopupView.class), R.id.email_txt));
    }

    @Test
    public void signUpMakesABoundAccount() throws Exception {
        mainView().findViewById(R.id.signup_button).performClick();
        NSSignupView signup = next(NSSignupView.class);
        type(signup, R.id.email_txt, "bob@mail.com");
        type(signup, R.id.new_pwd_txt, "secret1");
        type(signup, R.id.confirm_new_pwd_txt, "secret1");
        signup.findViewById(R.id.signup_button).performClick();
        String userId = result("login").getAsJsonObject("data").get("userId").getAsString();
        assertEquals("bob@mail.com", server.users.get(userId).email);
        // Sign-up creates a bound account (status 2) under the typed email and finishes its
        // screen.
        assertEquals(2, server.users.get(userId).status);
        assertTrue(signup.isFinishing());
    }

    @Test
    public void signUpChecksItsInputBeforeAnyRequest() throws Exception {
        mainView().findViewById(R.id.signup_button).performClick();
        NSSignupView signup = next(NSSignupView.class);
        // Each row holds the email, the password, the confirmation and the name of the expected
        // toast string. The rows cover an empty email, an email whose domain has no dot, a
        // three-letter password and a confirmation that differs. None of them may reach the
        // server, so no reg request is counted.
        String[][] cases = {
                {"", "secret1", "secret1", "ns_txt_email_is_empty"},
                {"bob@mail", "secret1", "secret1", "ns_txt_email_error"},
                {"bob@mail.com", "abc", "abc", "ns_txt_password_tip"},
                {"bob@mail.com", "secret1", "secret2", "ns_txt_password_not_same_tip"}};
        for (String[] c : cases) {
            type(signup, R.id.email_txt, c[0]);
            type(signup, R.id.new_pwd_txt, c[1]);
            type(signup, R.id.confirm_new_pwd_txt, c[2]);
            signup.findViewById(R.id.signup_button).performClick();
            // The table holds resource names rather than ids, so each name is looked up in the SDK
            // package's string resources.
            int id = signup.getResources().getIdentifier(c[3], "string", "com.draverex.sdk");
            assertEquals(signup.getString(id), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, count("/v1/user/reg"));
    }

    private NSSignInView signIn() throws Exception {
        mainView().findViewById(R.id.login_button).performClick();
        return next(NSSignInView.class);
    }

    @Test
    public void signInLogsInAnExistingAccount() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        NSSignInView signIn = signIn();
        type(signIn, R.id.email_txt, "ann@mail.com");
        type(signIn, R.id.password_txt, "abc123");
        signIn.findViewById(R.id.login_button).performClick();
        assertEquals(user.userId, result("login").getAsJsonObject("data").get("userId").getAsString());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void wrongPasswordToastsTheServersMessageAndFails() throws Exception {
        server.addUser("ann@mail.com", "abc123", 2);
        NSSignInView signIn = signIn();
        type(signIn, R.id.email_txt, "ann@mail.com");
        type(signIn, R.id.password_txt, "nope99");
        signIn.findViewById(R.id.login_button).performClick();
        JsonObject result = result("login");
        assertEquals("loginFail", result.get("result").getAsString());
        // A wrong password gives loginFail with errorCode 22, and the toast shows the server's own
        // message.
        assertEquals(22, result.getAsJsonObject("data").get("errorCode").getAsInt());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheMailedCode() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        NSSignInView signIn = signIn();
        signIn.findViewById(R.id.forgot_pwd_txt).performClick();
        NSFindPassView find = next(NSFindPassView.class);
        type(find, R.id.email_txt, "ann@mail.com");
        find.findViewById(R.id.send_button).performClick();
        until(() -> find.getString(R.string.ns_txt_code_sent_success).equals(ShadowToast.getTextOfLatestToast()));
        // Once the code is sent, the send button is disabled and its label becomes the send text
        // followed by "(".
        assertFalse(find.findViewById(R.id.send_button).isEnabled());
        assertTrue(text(find, R.id.send_button).startsWith(find.getString(R.string.ns_btn_send) + "("));
        // The code is taken from the test server's mailbox for that address. Confirming starts the
        // reset screen asynchronously, so the test waits until an activity has been started.
        type(find, R.id.code_txt, server.mailbox.get("ann@mail.com"));
        find.findViewById(R.id.confirm_button).performClick();
        until(() -> shadowOf(app.getApplication()).peekNextStartedActivity() != null);
        NSResetPassView reset = next(NSResetPassView.class);
        type(reset, R.id.new_pwd_txt, "fresh42");
        type(reset, R.id.confirm_new_pwd_txt, "fresh42");
        reset.findViewById(R.id.ret_pwd_button).performClick();
        // Setting the new password logs the user in and replaces the password stored on the
        // server.
        assertEquals(user.userId, result("login").getAsJsonObject("data").get("userId").getAsString());
        assertEquals("fresh42", user.password);
    }

    @Test
    public void wrongCodeToastsTheServersMessage() throws Exception {
        server.addUser("ann@mail.com", "abc123", 2);
        NSSignInView signIn = signIn();
        signIn.findViewById(R.id.forgot_pwd_txt).performClick();
        NSFindPassView find = next(NSFindPassView.class);
        type(find, R.id.email_txt, "ann@mail.com");
        find.findViewById(R.id.send_button).performClick();
        type(find, R.id.code_txt, "000000");
        find.findViewById(R.id.confirm_button).performClick();
        // A wrong code shows only the server's toast, and no reset screen is started.
        until(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app.getApplication()).getNextStartedActivity());
    }

    private NSAccountView accountCenter() {
        call("switchAccount", "", 0, "");
        return next(NSAccountView.class);
    }

    @Test
    public void accountCenterSwitchesToAnotherCachedAccount() throws Exception {
        SdkServer.User ann = server.addUser("ann@mail.com", "abc123", 2);
        SdkServer.User bob = server.addUser("bob@mail.com", "abc123", 2);
        cache(ann, bob);
        initSdk();
        call("login", "", 0, "");
        assertResult("login", "loginSuccess");
        NSAccountView center = accountCenter();
        assertEquals("ann@mail.com", text(center, R.id.user_name));
        // The account row opens the private accountPopup, which the test reaches by reflection.
        // Item 1 is the second cached account: picking it changes the shown name, play logs that
        // account in, and logout goes back to the main view.
        center.findViewById(R.id.account_layout).performClick();
        Field field = NSAccountView.class.getDeclaredField("accountPopup");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(center);
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.account_list_view);
        list.performItemClick(null, 1, 1);
        assertEquals("bob@mail.com", text(center, R.id.user_name));
        center.findViewById(R.id.play_button).performClick();
        assertEquals(bob.userId, result("login").getAsJsonObject("data").get("userId").getAsString());
        center.findViewById(R.id.logout_button).performClick();
        next(NSMainView.class);
    }

    @Test
    public void guestBindsAnEmailAndBecomesABoundAccount() throws Exception {
        SdkServer.User guest = server.addUser("g1@game01.com", "abc123", 1);
        loggedIn(guest);
        NSAccountView center = accountCenter();
        // A guest sees the bind button. Binding sets status 2 and the new email on the server and
        // clears the guest mark in the cache. A reopened center then shows reset-password in place
        // of bind.
        assertEquals(View.VISIBLE, center.findViewById(R.id.bind_button).getVisibility());
        center.findViewById(R.id.bind_button).performClick();
        NSConnectView connect = next(NSConnectView.class);
        type(connect, R.id.email_txt, "gil@mail.com");
        type(connect, R.id.new_pwd_txt, "bound1");
        type(connect, R.id.confirm_new_pwd_txt, "bound1");
        connect.findViewById(R.id.bind_button).performClick();
        until(connect::isFinishing);
        assertEquals(2, guest.status);
        assertEquals("gil@mail.com", guest.email);
        assertFalse(UserCache.getInstance().isGuest(guest.userId));
        center = accountCenter();
        assertEquals(View.VISIBLE, center.findViewById(R.id.reset_pwd_button).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.bind_button).getVisibility());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        loggedIn(user);
        accountCenter().findViewById(R.id.reset_pwd_button).performClick();
        NSChangePassView change = next(NSChangePassView.class);
        type(change, R.id.old_pwd_txt, "abc123");
        type(change, R.id.new_pwd_txt, "new456");
        type(change, R.id.confirm_new_pwd_txt, "new456");
        change.findViewById(R.id.ret_pwd_button).performClick();
        until(change::isFinishing);
        // After the change, two fresh email logins run in order: the old password must fail and
        // the new one must succeed.
        JsonObject[] outcome = new JsonObject[2];
        String[] passwords = {"abc123", "new456"};
        for (int i = 0; i < 2; i++) {
            new EmailLogin(app, LoginManager.getInstance().getLoginListener()).loginWithEmail("ann@mail.com", passwords[i]);
            outcome[i] = result("login");
        }
        assertEquals("loginFail", outcome[0].get("result").getAsString());
        assertEquals("loginSuccess", outcome[1].get("result").getAsString());
    }

    @Test
    public void guestIsToldItCannotChangeThePassword() throws Exception {
        loggedIn(server.addUser("g1@game01.com", "abc123", 1));
        accountCenter().findViewById(R.id.reset_pwd_button).performClick();
        // For a guest, the reset-password button shows the toast saying guests cannot change the
        // password.
        assertEquals(app.getString(R.string.ns_txt_guest_user_cannot_change_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsLinkOpensThePolicyAndSupportSendsAMail() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        cache(user);
        initSdk();
        NSMainView main = org.robolectric.Robolectric.buildActivity(NSMainView.class).setup().get();
        // The terms text carries a ClickableSpan over "Terms and Policies". Clicking it opens the
        // policy view, which loads /policy.html from the server host.
        Spanned terms = (Spanned) ((TextView) main.findViewById(R.id.check_txt)).getText();
        ClickableSpan link = terms.getSpans(0, terms.length(), ClickableSpan.class)[0];
        assertEquals("Terms and Policies", terms.subSequence(terms.getSpanStart(link), terms.getSpanEnd(link)).toString());
        link.onClick(main.findViewById(R.id.check_txt));
        NSPolicyView policy = next(NSPolicyView.class);
        assertEquals("https://" + SdkServer.HOST + "/policy.html",
                shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview_center)).getLastLoadedUrl());
        // Support starts a SENDTO mail. Its decoded URI holds the support address from the app
        // config, the user's UID line and the Package line built by DeviceInfo.
        main.findViewById(R.id.support_txt).performClick();
        Intent mail = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = Uri.decode(mail.getDataString());
        assertTrue(uri, uri.contains("support@game01.com"));
        assertTrue(uri, uri.contains("UID: " + user.userId));
        assertTrue(uri, uri.contains("Package: com.draverex.sdk"));
    }

    @Test
    public void floatMenuOpensAccountSupportAndWebsiteAndBadgesAnUnboundUser() throws Exception {
        loggedIn(server.addUser("g1@game01.com", "abc123", 1));
        // The main looper is idled for one second before the float menu view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bar's first child toggles a row of three items. The first item's third child is a
        // badge that reads "1" for this guest. The items open the account center, a support mail
        // and the website, in that order.
        ViewGroup bar = (ViewGroup) ((ViewGroup) floatMenu()).getChildAt(0);
        bar.getChildAt(0).performClick();
        ViewGroup row = (ViewGroup) bar.getChildAt(1);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(3, row.getChildCount());
        assertEquals("1", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(2)).getText().toString());
        row.getChildAt(0).performClick();
        next(NSAccountView.class);
        row.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app.getApplication()).getNextStartedActivity().getAction());
        row.getChildAt(2).performClick();
        assertEquals("https://game01.com", shadowOf(app.getApplication()).getNextStartedActivity().getDataString());
    }
}
