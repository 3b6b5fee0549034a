/*
 * Builds and controls the floating logo menu shown over the game activity. The constructor builds
 * matching lists of titles and icons: account always, support when SdkManager requires support
 * mail, and a website entry when the app has a website and store status is not 2. It then turns
 * them into FloatItems. show creates the FloatLogoMenu on its first call and re-shows it on later
 * calls. Every call also schedules a badge refresh on the account item one second later. destroy
 * drops both the menu and the activity references.
 */
package com.draverex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.draverex.sdk.R;
import com.draverex.sdk.data.model.AppInfo;
import com.draverex.sdk.data.model.UserInfo;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;
import com.draverex.sdk.view.NSAccountView;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatMenuManager {
    private Activity activity;
    private FloatLogoMenu floatMenu;

    /**
     * Item order matters: the click handler treats position 0 as account, 1 as support mail or
     * website, and 2 as website.
     */
    private final ArrayList<FloatItem> items = new ArrayList<>();

    public FloatMenuManager(Activity activity) {
        int i;
        this.activity = activity;
        ArrayList<String> titles = new ArrayList<>();
        titles.add(activity.getString(R.string.ns_txt_uc_account));
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.ns_icon_account);
        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        if (SdkManager.getInstance().isSupportMailRequired()) {
            titles.add(activity.getString(R.string.ns_txt_uc_support));
            icons.add(R.drawable.ns_icon_support);
        }
        // The website entry is appended after support, so it sits at index 1 when support is
        // absent and at index 2 when present.
        if (!StringUtils.isEmpty(appInfo.getWebsite()) && appInfo.getStoreStatus() != 2) {
            titles.add(activity.getString(R.string.ns_txt_uc_discord));
            icons.add(R.drawable.ns_icon_discord);
        }
        // Titles and icons were appended in pairs, so the same index matches each title with its
        // icon.
        for (i = 0; i < titles.size(); i++) {
            // Icons are decoded from SdkManager's activity resources, not from the activity passed
            // to this constructor.
            this.items.add(new FloatItem(titles.get(i), -1728053248, -1728053248, BitmapFactory.decodeResource(SdkManager.getInstance().activity.getResources(), icons.get(i))));
        }
    }

    /**
     * The account badge becomes "1" when the current user's bind status is 0 and "0" otherwise.
     * With no current user it is left unchanged. items always holds the account entry first, so
     * index 0 exists.
     */
    private void updateDotNum() {
        FloatItem floatItem = items.get(0);
        if (floatItem != null) {
            UserInfo userInfo = UserCache.getInstance().getCurrentUser();
            if (userInfo != null) {
                floatItem.dotNum = String.valueOf(userInfo.getBindStatus() == 0 ? 1 : 0);
            }
        }
    }

    public void destroy() {
        if (this.floatMenu != null) {
            this.floatMenu.destoryFloat();
        }
        this.floatMenu = null;
        this.activity = null;
    }

    public void hide() {
        if (this.floatMenu != null) {
            this.floatMenu.hide();
        }
    }

    public void show() {
        FloatLogoMenu floatLogoMenu = this.floatMenu;
        // On later calls, the else branch only re-shows the menu that already exists.
        if (floatLogoMenu == null) {
            this.floatMenu = new FloatLogoMenu.Builder()
                    .withActivity(this.activity)
                    .logo(BitmapFactory.decodeResource(SdkManager.getInstance().activity.getResources(), R.drawable.ns_icon_float))
                    .drawCicleMenuBg(true)
                    .backMenuColor(-1776671)
                    .setBgDrawable(SdkManager.getInstance().activity.getResources().getDrawable(R.drawable.ns_shape_float))
                    .setFloatItems(this.items)
                    .defaultLocation(0)
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        public void onItemClick(int position, String name) {
                            // Position 0 opens NSAccountView. Position 1 sends a support mail when
                            // an address is set, otherwise falls through to the website, or does
                            // nothing when there is no website either. Position 2 goes straight to
                            // the website, and any other position is ignored.
                            if (position == 0) {
                                SdkManager.getInstance().activity.startActivity(new Intent(SdkManager.getInstance().activity, NSAccountView.class));
                                return;
                            } else if (position == 1) {
                                // Support mail first, website as fallback
                                if (StringUtils.isEmpty(SdkManager.getInstance().getAppInfo().getSupportMail())) {
                                    if (TextUtils.isEmpty(SdkManager.getInstance().getAppInfo().getWebsite())) {
                                        return;
                                    }
                                } else {
                                    IntentUtils.sendSupportEmail(FloatMenuManager.this.activity);
                                    return;
                                }
                            } else if (position != 2) {
                                return;
                            }
                            // Reached from position 2, or from position 1 when there is no support
                            // mail but there is a website.
                            IntentUtils.openUrl(SdkManager.getInstance().activity, SdkManager.getInstance().getAppInfo().getWebsite());
                        }

                        public void dismiss() {
                        }
                    });
        } else {
            floatLogoMenu.show();
        }
        // Posted to the main looper with a one second delay, then the badge is recomputed from the
        // cached current user.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                FloatMenuManager.this.updateDotNum();
            }
        }, 1 * 1000);
    }
}
