/*
 * Launches other apps: a store page, any URL through ACTION_VIEW, and a prefilled e-mail to the
 * app's support address. The mail body holds the current user id, when one is set, followed by
 * device details from DeviceInfo.
 */
package com.draverex.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draverex.sdk.R;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;

import de.cketti.mailto.EmailIntentBuilder;

public class IntentUtils {

    public static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            // A device with no handler for market: links throws ActivityNotFoundException, and the
            // web store page is opened instead.
            openUrl(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id="
                    + packageName);
        }
    }

    /**
     * Throws ActivityNotFoundException when no installed app handles the URL.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendSupportEmail(Context context) {
        String currentUserId = UserCache.getInstance().getCurrentUserId();
        StringBuilder sb = new StringBuilder();
        // The uid line is skipped when the id is null or empty.
        if (currentUserId != null && !"".equals(currentUserId)) {
            sb.append(context.getString(R.string.ns_txt_uid)).append(currentUserId).append("\r\n");

        }
        sb.append(DeviceInfo.getDeviceInfo(context)).append("\r\n\r\n");
        // Any failure while building or starting the mail intent is ignored, so the tap does
        // nothing.
        try {
            Intent intent = EmailIntentBuilder.from(context)
                    .to(SdkManager.getInstance().getAppInfo().getSupportMail())
                    .body(sb.toString()).build();
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
