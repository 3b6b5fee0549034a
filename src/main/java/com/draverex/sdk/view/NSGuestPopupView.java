/*
 * Shows a guest's generated email and password, then saves a picture of that screen to storage so
 * the credentials are kept. The values arrive as Intent extras in onCreate and are shown by
 * initViews, which then either asks for storage permission or goes straight to captureScreenshot.
 * The permission callback and the capture step both report through showTip, whose type decides the
 * message, colour and button: a saved capture closes the screen after three seconds, while refused
 * permission offers a retry or a confirm-and-close button. finish is overridden so every close
 * plays the same exit animation.
 */
package com.draverex.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.draverex.sdk.R;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.ScreenshotSaver;

import java.util.List;

public class NSGuestPopupView extends Activity {

    /**
     * Credentials read from the "email" and "password" extras before initViews uses them.
     */
    private String email, password;
    /**
     * Set once the capture has run, so later runs of the capture step no longer wait for window
     * focus.
     */
    private boolean screenshotSaved;
    private TextView tipText;
    private Button tipButton;
    private void initViews() {
        ((TextView)findViewById(R.id.email_txt)).setText(email);
        ((TextView)findViewById(R.id.password_txt)).setText(password);
        if (!SdkManager.getInstance().isSupportMailRequired()){
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.support_txt)).setText(SdkManager.getInstance().getAppInfo().getSupportMail());
        }

        tipText = findViewById(R.id.tip_txt);
        tipButton = findViewById(R.id.tip_button);
        // Storage permission is only asked below Android Q (API 29); on Q and later, or when both
        // permissions are already granted, the capture runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                !XXPermissions.isGranted(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        } else {
            captureScreenshot(true);
        }
    }

    /**
     * Type -1 means permission was refused for good, 0 means it is still needed, 1 means the
     * capture was saved; any other value changes nothing.
     */
    private void showTip(int type) {
        switch (type) {
            case -1:
                tipText.setVisibility(View.VISIBLE);
                tipButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.ns_txt_tip_save_screenshots);
                setTextColorRes(tipText, R.color.ns_color_loginout);
                tipButton.setText(R.string.ns_btn_confim_and_save);
                setButtonBackground(tipButton, R.drawable.ns_selector_signin);
                // Here the button only closes the screen, since no request can succeed after a
                // permanent refusal.
                tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case 0:
                tipText.setVisibility(View.VISIBLE);
                tipButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.ns_txt_need_store_permission);
                setTextColorRes(tipText, R.color.ns_color_signin);
                tipButton.setText(R.string.ns_btn_save);
                setButtonBackground(tipButton, R.drawable.ns_selector_signup);
                tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks again, which leads back into the same callbacks and so into this
                        // method.
                        requestStoragePermission();
                    }
                });
                break;
            case 1:
                tipText.setVisibility(View.VISIBLE);
                tipButton.setVisibility(View.GONE);
                tipText.setText(R.string.ns_txt_account_save_tip);
                setTextColorRes(tipText, R.color.ns_color_playgame);
                // With no button, the screen closes by itself 3000 ms after the success message.
                SdkManager.getInstance().runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                break;
            default:
                break;
        }
    }

    private void setButtonBackground(Button view, int resId) {
        Drawable bg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bg = getDrawable(resId);
        } else {
            bg = getResources().getDrawable(resId);
        }
        view.setBackground(bg);
    }

    private void setTextColorRes(TextView view, int resId) {
        int color;
        // Context.getColor exists from API 23; older devices use the Resources variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getColor(resId);
        } else {
            color = getResources().getColor(resId);
        }
        view.setTextColor(color);
    }

    /**
     * Runs on SdkManager's delayed runner, first after 5 ms and then every 5 ms until focus;
     * showTip decides whether the success message follows the save.
     */
    private void captureScreenshot(boolean showTip) {
        SdkManager.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                // Retry until the window has focus so the layout is drawn
                if (!screenshotSaved && !hasWindowFocus()) {
                    SdkManager.getInstance().runDelayed(this, 5);
                    return;
                }
                screenshotSaved = true;

                LinearLayout view = findViewById(R.id.guestpopup_root);
                // The bitmap takes the root layout's current size, so the layout must be measured
                // before this point; ARGB_8888 keeps four bytes per pixel.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                // The file name is the current user id plus ".jpg", so a later save for the same
                // user uses the same name.
                ScreenshotSaver.saveBitmap(NSGuestPopupView.this, bitmap,
                        UserCache.getInstance().getCurrentUserId() + ".jpg");
                if (showTip)
                    showTip(1);
            }
        }, 5);

    }

    private void requestStoragePermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Capture goes ahead when every permission was granted or at least
                        // WRITE_EXTERNAL_STORAGE was; a grant without write shows tip 0.
                        if (all || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            captureScreenshot(true);
                        } else {
                            showTip(0);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A permanent refusal shows tip -1; a plain refusal shows tip 0 only when
                        // write is among the refused permissions, otherwise nothing changes.
                        if (never) {
                            showTip(-1);
                        } else {
                            if (!permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                return;
                            }
                            showTip(0);
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation (0) and left_bottom_out as the exit, so every finish path, including
        // the timed one, leaves the same way.
        overridePendingTransition(0, R.anim.left_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ns_layout_guestpopup);
        // getStringExtra returns null when an extra is absent, and that null is what initViews
        // puts into the text views.
        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is returned as unhandled without calling super, so the screen closes only through
        // finish from the tip flow.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
