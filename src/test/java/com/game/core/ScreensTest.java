/*
 * Checks that the game runs under NSSdkApplication and that each of the twelve SDK screens starts
 * with its layout. After a bound account is logged in, the loop drives every screen activity
 * through Robolectric's full start-up and expects exactly one view under the content frame, which
 * is what a single setContentView leaves there.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.draverex.sdk.NSSdkApplication;

import com.draverex.sdk.view.NSAccountView;
import com.draverex.sdk.view.NSChangePassView;
import com.draverex.sdk.view.NSConnectView;
import com.draverex.sdk.view.NSFindPassView;
import com.draverex.sdk.view.NSGuestPopupView;
import com.draverex.sdk.view.NSMainView;
import com.draverex.sdk.view.NSOpView;
import com.draverex.sdk.view.NSPolicyView;
import com.draverex.sdk.view.NSResetPassView;
import com.draverex.sdk.view.NSSignInView;
import com.draverex.sdk.view.NSSignupView;
import com.draverex.sdk.view.NSWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The game starts under NSSdkApplication, and every screen of the SDK builds with its layout. */
public class ScreensTest extends AppTestBase {
    @Test
    public void everyScreenBuildsWithItsLayout() throws Exception {
        assertTrue(app.getApplication() instanceof NSSdkApplication);
        // Status 2 makes the account bound rather than a guest, and addUser logs it in on the
        // server once, so it already holds a token.
        loggedIn(server.addUser("ann@mail.com", "abc123", 2));
        Class<?>[] screens = {NSMainView.class, NSSignInView.class, NSSignupView.class, NSFindPassView.class,
                NSResetPassView.class, NSChangePassView.class, NSConnectView.class, NSAccountView.class,
                NSGuestPopupView.class, NSOpView.class, NSPolicyView.class, NSWebView.class};
        for (Class<?> screen : screens) {
            // setup() runs create, start, postCreate, resume and visible, and asSubclass fails the
            // test with a ClassCastException if a listed class is not an Activity.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent()).setup().get();
            // The class name is the failure message, so a screen that set no layout (zero
            // children) is named in the report.
            assertEquals(screen.getName(), 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }
}
