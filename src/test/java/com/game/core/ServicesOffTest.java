/*
 * Starts the game with the AppsFlyer key and the OneSignal app id removed from the manifest
 * metadata and Firebase switched off. It then checks that sign-up and custom events and a login
 * reach neither the AppsFlyer nor the Firebase Analytics stub, and that push reports itself
 * disabled, has an empty id and stores no tag.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.draverex.sdk.NSSdk;
import com.draverex.sdk.NSSdkEvents;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import org.junit.Test;

import java.util.HashMap;

/** The game started without an AppsFlyer key, a OneSignal app id or Firebase. */
public class ServicesOffTest extends AppTestBase {
    @Override
    protected void editMetaData(Bundle meta) {
        meta.remove("ns_appsflyer_key");
        meta.remove("ns_onesignal_app_id");
        // Firebase is turned off by an explicit false flag rather than by dropping a key.
        meta.putBoolean("ns_firebase_enable", false);
    }

    @Test
    public void eventsAndPushAreOffAndEmpty() throws Exception {
        NSSdkEvents.trackSignup(app);
        NSSdkEvents.trackEvent(app, "open_shop", new HashMap<>());
        loggedIn(server.addUser("ann@mail.com", "abc123", 2));
        assertTrue(AppsFlyerLib.getInstance().events.isEmpty());
        assertTrue(FirebaseAnalytics.getInstance(app).events.isEmpty());
        assertNull(AppsFlyerLib.getInstance().customerUserId);
        assertNull(FirebaseAnalytics.getInstance(app).userId);
        NSSdk sdk = NSSdk.getInstance();
        assertFalse(sdk.isPushNotificationEnable());
        // Push gives an empty string, not null, when it is off.
        assertEquals("", sdk.getPushUid());
        sdk.sendPushTag("off", "1");
        assertFalse(OneSignal.tags.containsKey("off"));
    }
}
