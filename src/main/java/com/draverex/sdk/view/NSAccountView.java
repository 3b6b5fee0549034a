/*
 * Shows the signed-in account screen: the current user's display name, a drop-down list of saved
 * accounts, and buttons to play, connect an email, change the password or log out. initViews wires
 * every control and builds the account popup, then calls refreshUserInfo, which reads the current
 * user from UserCache and chooses which buttons are visible. Choosing an account in the popup
 * calls back into onSelected, which collapses the list and runs refreshUserInfo again. Each
 * navigation button starts another screen and finishes this one, so only one of these screens
 * stays on the back stack.
 */
package com.draverex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.R;
import com.draverex.sdk.account.TokenLogin;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.ui.AccountPopupWindow;
import com.draverex.sdk.ui.UserListAdapter;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.data.model.UserInfo;

public class NSAccountView extends Activity implements UserListAdapter.OnAccountSelectedListener {

    /**
     * True while the account list is shown as open; clicking the account row flips it through
     * setExpanded.
     */
    private boolean expanded = false;

    private ImageView arrowIcon;

    private RelativeLayout accountLayout;

    private AccountPopupWindow accountPopup;

    private void initViews() {
        arrowIcon = findViewById(R.id.arrow_down);

        // The support link is hidden unless SdkManager requires a support mail; otherwise a click
        // opens the support email through IntentUtils.
        if (!SdkManager.getInstance().isSupportMailRequired()){
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendSupportEmail(NSAccountView.this);
                }
            });
        }

        findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login result is delivered to the shared listener from LoginManager, so this
                // screen can close right after starting the request.
                new TokenLogin(NSAccountView.this, LoginManager.getInstance().getLoginListener()).loginWithToken();
                finish();
            }
        });
        accountLayout = findViewById(R.id.account_layout);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });

        findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(NSAccountView.this, NSConnectView.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.reset_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a toast and stay on this screen; only non-guest users are sent on to
                // the change-password screen.
                if (UserCache.getInstance().isGuest(UserCache.getInstance().getCurrentUserId())) {
                    ToastUtils.show(R.string.ns_txt_guest_user_cannot_change_pwd);
                } else {
                    Intent intent = new Intent(NSAccountView.this, NSChangePassView.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(NSAccountView.this, NSMainView.class);
                startActivity(intent);
                finish();
            }
        });
        ((TextView)findViewById(R.id.logout_button)).getPaint().setUnderlineText(true);

        // The popup gets its adapter and this Activity as its selection listener before being
        // sized; WRAP_CONTENT on both sides lets it fit the account list.
        UserListAdapter userListAdapter = new UserListAdapter(this);
        accountPopup = new AccountPopupWindow(this);
        accountPopup.setAdapter(userListAdapter);
        accountPopup.setOnSelectedListener(this);
        accountPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        accountPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // getDrawable(int) on the Activity exists from API 21; older devices use the Resources
        // variant, and the same split recurs in setExpanded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            accountPopup.setBackgroundDrawable(getDrawable(R.drawable.ns_shape_bg));
        } else {
            accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ns_shape_bg));
        }
        accountPopup.update();
        // Runs last because it may start NSMainView and finish this Activity when there is no
        // current user.
        refreshUserInfo();
    }

    /**
     * Expanding swaps to the up arrow, gives the row the popup's background and shows the popup
     * under it, 2 pixels up so the two touch; collapsing only restores the down arrow and the
     * selector background.
     */
    private void setExpanded(boolean expand) {
        expanded = expand;
        if (expand) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                arrowIcon.setImageDrawable(getDrawable(R.drawable.ns_icon_up));
            } else {
                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ns_icon_up));
            }
            accountLayout.setBackgroundResource(R.drawable.ns_shape_bg);
            accountPopup.showAsDropDown(accountLayout,0, -2);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                arrowIcon.setImageDrawable(getDrawable(R.drawable.ns_icon_down));
            } else {
                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ns_icon_down));
            }
            accountLayout.setBackgroundResource(R.drawable.ns_selector_bg);
        }
    }

    private void refreshUserInfo() {
        UserInfo currentUserInfo = UserCache.getInstance().getCurrentUser();
        // With no current user the screen has nothing to show, so it returns to NSMainView and
        // stops here.
        if (currentUserInfo == null) {
            startActivity(new Intent(this, NSMainView.class));
            finish();
            return;
        }
        int bindType = currentUserInfo.getBindStatus();
        String userName = UserCache.getInstance().getCurrentUser().getShowName();
        // Bind status 0 or 1 shows the connect-email button and hides password reset; any other
        // value, for example 2, does the reverse.
        if (bindType == 0 || bindType == 1) {
            findViewById(R.id.bind_button).setVisibility(View.VISIBLE);
            findViewById(R.id.reset_pwd_button).setVisibility(View.GONE);
        } else {
            String connectedText = getString(R.string.ns_txt_already_conect_email);
            if (bindType == 2)
                connectedText = UserCache.getInstance().getCurrentUser().getEmail();
            findViewById(R.id.bind_button).setVisibility(View.GONE);
            findViewById(R.id.reset_pwd_button).setVisibility(View.VISIBLE);

        }
        ((TextView)findViewById(R.id.user_name)).setText(userName);
    }

    /**
     * The position is not read; the refreshed name and buttons come from UserCache.
     */
    @Override
    public void onSelected(int position) {
        setExpanded(false);
        refreshUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ns_layout_accountlist);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is returned as unhandled without calling super, so the Activity's default back
        // handling there is skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
           return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
