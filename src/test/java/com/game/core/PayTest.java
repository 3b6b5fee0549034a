/*
 * Plays the game's role report and pay calls through AppActivity and checks what the SDK test
 * server records and what the game gets under the "pay" hook. Static fields on BillingClient
 * decide which SKUs the store knows, whether the next purchase is paid and which purchases are
 * still owned; the server's per-app czmethods and tpOpen settings decide which pay channels are
 * offered. Orders are read by the ids the server hands out in turn within a test, NS1001 for the
 * first registered order and NS1002 for the second, since launch resets the server.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.billingclient.api.BillingClient;
import com.draverex.sdk.R;
import com.draverex.sdk.account.ServerApi;
import com.draverex.sdk.view.NSOpView;
import com.draverex.sdk.view.NSWebView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** Role report and pay, from AppActivity's hooks as the game calls them. */
public class PayTest extends AppTestBase {
    /**
     * The role as the game reports it; the server is expected to store roleName and roleLevel, the
     * latter under "level".
     */
    private static final String ROLE = "{\"roleId\":\"r7\",\"roleName\":\"Knight\",\"zoneId\":\"z1\","
            + "\"zoneName\":\"North\",\"roleLevel\":\"12\",\"roleVipLevel\":\"2\"}";

    /**
     * goodsId fills both gameGoodsId and cpOrderId (gem_100 gives "cp-gem_100"); sku is the store
     * product id, and every other field is fixed.
     */
    private static String order(String goodsId, String sku) {
        return "{\"uid\":\"u1\",\"serverId\":\"s1\",\"cpOrderId\":\"cp-" + goodsId + "\",\"gameGoodsId\":\"" + goodsId
                + "\",\"googleGoodsId\":\"" + sku + "\",\"goodsPrice\":0.99,\"extData\":\"ext\"}";
    }

    /** A logged-in player whose role the game has reported. */
    private SdkServer.User payer() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        loggedIn(user);
        call("submitExtraData", ROLE, 0, "");
        // The report is sent off the test thread, so the role must be on the server before any pay
        // call.
        until(() -> server.roles.containsKey(user.userId));
        return user;
    }

    /**
     * Reads under the server's monitor, as count() does, so the read does not overlap an update of
     * the order map.
     */
    private String status(String orderId) {
        synchronized (server) {
            return server.orders.get(orderId).get("status");
        }
    }

    @Test
    public void roleReportReachesTheServerOnlyAfterLogin() throws Exception {
        SdkServer.User user = server.addUser("ann@mail.com", "abc123", 2);
        cache(user);
        initSdk();
        // This report comes before login.
        call("submitExtraData", ROLE, 0, "");
        call("login", "", 0, "");
        assertResult("login", "loginSuccess");
        // No extdata request at all means the early report was dropped, not queued and sent on
        // login.
        assertEquals(0, count("/v1/user/extdata"));
        call("submitExtraData", ROLE, 0, "");
        until(() -> server.roles.containsKey(user.userId));
        assertEquals("Knight", server.roles.get(user.userId).get("roleName"));
        assertEquals("12", server.roles.get(user.userId).get("level"));
    }

    @Test
    public void googlePlayPayIsConfirmedAndConsumedOnlyWhenPaid() throws Exception {
        // With payNextPurchase false the store flow closes unpaid: the order is registered but
        // stays "registered" and the game gets payClose.
        payer();
        BillingClient.storeSkus.add("sku_gem_100");
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        assertResult("pay", "payClose");
        assertEquals("registered", status("NS1001"));
        // The second pay registers NS1002; this time the purchase is paid, confirmed on the
        // server, then consumed, which until() waits for.
        BillingClient.payNextPurchase = true;
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        assertResult("pay", "paySuccess");
        assertEquals("paid", status("NS1002"));
        until(BillingClient.ownedPurchases::isEmpty);
    }

    @Test
    public void otherMethodsAnsweredByTheServerOpenThePaymentPage() throws Exception {
        payer();
        call("pay", order("gem_500", "sku_gem_500"), 0, "");
        // peekNextStartedActivity waits without taking the intent, so next() can still check and
        // build it.
        until(() -> shadowOf(app.getApplication()).peekNextStartedActivity() != null);
        NSWebView web = next(NSWebView.class);
        String data = web.getIntent().getStringExtra("data");
        assertTrue(data, data.contains("czmethod=9") && data.contains("productId=gem_500"));
        // The page loads the server's order URL with the intent's data string as its query.
        assertEquals(ServerApi.getServerOrderUrl() + "?" + data,
                shadowOf((WebView) web.findViewById(R.id.webview_center)).getLastLoadedUrl());
        // These goods come back with channel 17, which opens an external ACTION_VIEW instead of
        // NSWebView.
        call("pay", order("gem_1000", "sku_gem_1000"), 0, "");
        until(() -> shadowOf(app.getApplication()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(ServerApi.getServerOrderUrl() + "?"));
        assertTrue(browser.getDataString().contains("czmethod=17"));
    }

    @Test
    public void aChannelOtherThan18PaysOnThePageWithoutAnOrder() throws Exception {
        // With channel 9 alone the page opens straight away and no order is registered.
        server.apps.get(SdkServer.APP_ID).put("czmethods", new int[]{9});
        payer();
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        assertTrue(next(NSWebView.class).getIntent().getStringExtra("data").contains("czmethod=9"));
        assertEquals(0, count("/v1/order/regorder"));
    }

    @Test
    public void channelPickerShowsOneImagePerChannelAndPaysByTheOneTapped() throws Exception {
        // tpOpen 1 with two channels shows the NSOpView picker, one table row per channel.
        server.apps.get(SdkServer.APP_ID).put("tpOpen", 1);
        server.apps.get(SdkServer.APP_ID).put("czmethods", new int[]{18, 9});
        payer();
        // The image loader outlives a test: forget what an earlier one loaded.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        NSOpView picker = next(NSOpView.class);
        TableLayout table = picker.findViewById(R.id.head_layout);
        assertEquals(2, table.getChildCount());
        // The image loader may open an image twice (bounds, then pixels).
        until(() -> count("/static/google2/18.png") > 0 && count("/static/google2/9.png") > 0);
        for (int row = 0; row < 2; row++) {
            ImageView image = (ImageView) ((TableRow) table.getChildAt(row)).getChildAt(0);
            // An image counts as loaded once its drawable is no longer the loading placeholder.
            until(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ns_icon_loading);
        }
        ((TableRow) table.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertTrue(next(NSWebView.class).getIntent().getStringExtra("data").contains("czmethod=9"));
    }

    @Test
    public void anUnfinishedPurchaseIsConfirmedWhenBillingStartsAfterTheNextLogin() throws Exception {
        payer();
        BillingClient.storeSkus.add("sku_gem_100");
        BillingClient.payNextPurchase = true;
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        until(() -> count("/v1/order/regorder") == 1);
        // The store has paid and NS1001 is registered; the server going down makes confirming
        // fail, so the game gets payError and the purchase stays owned.
        server.down = true;
        assertResult("pay", "payError");
        assertEquals(1, BillingClient.ownedPurchases.size());
        server.down = false;
        // relaunch keeps device data and the owned purchase; after login, billing starts, finds
        // it, marks NS1001 paid and consumes it.
        relaunch();
        initSdk();
        call("login", "", 0, "");
        assertResult("login", "loginSuccess");
        until(() -> "paid".equals(status("NS1001")) && BillingClient.ownedPurchases.isEmpty());
    }

    @Test
    public void anEmptyChannelListToasts() throws Exception {
        // An empty channel list only shows a toast; no pay result is checked.
        server.apps.get(SdkServer.APP_ID).put("czmethods", new int[0]);
        payer();
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        assertEquals(app.getString(R.string.ns_txt_product_id_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorsUnknownSkusAndNetworkFailuresReachTheGame() throws Exception {
        payer();
        // The server refuses these goods; its message reaches the game as "data" and is shown as a
        // toast.
        call("pay", order("gem_x", "sku_gem_x"), 0, "");
        JsonObject result = result("pay");
        assertEquals("payFail", result.get("result").getAsString());
        assertEquals("Unknown goods", result.get("data").getAsString());
        assertEquals("Unknown goods", ShadowToast.getTextOfLatestToast());
        // Known goods with a SKU the store lacks give payFail; a server that is down gives
        // payError instead.
        call("pay", order("gem_100", "sku_unknown"), 0, "");
        assertResult("pay", "payFail");
        server.down = true;
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        assertResult("pay", "payError");
    }

    @Test
    public void afterExitPayIsIgnoredUntilTheNextLoginStartsBillingAgain() throws Exception {
        payer();
        BillingClient.storeSkus.add("sku_gem_100");
        call("exit", "", 0, "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertResult("exit", "exitSuccess");
        // No result is awaited for this pay; the single regorder at the end shows it registered
        // nothing.
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        // Login after exit needs no new sdkInit to start billing again.
        call("login", "", 0, "");
        assertResult("login", "loginSuccess");
        BillingClient.payNextPurchase = true;
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        assertResult("pay", "paySuccess");
        assertEquals(1, count("/v1/order/regorder"));
    }

    @Test
    public void payBeforeInitOrLoginDoesNothing() throws Exception {
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        initSdk();
        call("pay", order("gem_100", "sku_gem_100"), 0, "");
        // Idling runs anything the two pay calls posted; received is empty because initSdk already
        // took the sdkInit result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        assertEquals(0, count("/v1/order/regorder"));
    }
}
