/*
 * Landing screen of the login flow. It offers sign-in, sign-up and guest quick start, and each of
 * these is gated by a terms checkbox. It also links to the policy page and to optional support
 * mail. initViews wires every control once in onCreate, then calls updateButtonStates, which reads
 * the guest count and the checkbox and enables or disables the three action buttons; each checkbox
 * tap reruns it. Sign-in, sign-up, the back arrow and the policy link each start the next activity
 * and finish this one, so these screens replace one another instead of stacking.
 */
package com.draverex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.R;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.manager.UserCache;
import com.draverex.sdk.util.DeviceInfo;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;

public class NSMainView extends Activity
{	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // requestWindowFeature has to run before setContentView, because window features cannot be
        // requested once content has been added; the same order is kept in every screen here.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        setContentView( R.layout.ns_layout_main );
        
        initViews();
    }
    
    private void initViews() {
        // A non-empty id means a user is already signed in. In that case the terms checkbox is
        // locked and a back arrow to NSAccountView appears. With no user, the checkbox can be
        // changed and the arrow is hidden.
        String passportName = UserCache.getInstance().getCurrentUserId();
        
        if(!StringUtils.isEmpty(passportName)) {
            findViewById(R.id.check_btn).setEnabled(false);
            findViewById(R.id.back_img).setVisibility(View.VISIBLE);
            findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NSMainView.this, NSAccountView.class);
                    startActivity(intent);
                    finish();        
                }
            });
        } else {
            findViewById(R.id.check_btn).setEnabled(true);
            findViewById(R.id.back_img).setVisibility(View.GONE);
        }
        
        findViewById(R.id.check_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonStates();   
            }
        });
        
        // This first pass makes the buttons match the checkbox before any tap. It also shows the
        // terms tip toast when the box starts unchecked, because isTermsChecked toasts whenever it
        // returns false.
        updateButtonStates();
        
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are already disabled while the box is unchecked, but each handler
                // checks again and shows the tip instead of navigating.
                if(isTermsChecked()) {
                    Intent intent = new Intent(NSMainView.this, NSSignInView.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        
        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTermsChecked()) {
                    Intent intent = new Intent(NSMainView.this, NSSignupView.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        
        findViewById(R.id.quickstart_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTermsChecked()) {
                    // guestLogin receives this activity and handles the outcome itself; unlike the
                    // other two actions, this screen is not finished here.
                    LoginManager.getInstance().guestLogin(NSMainView.this, true);
                }
            }
        });
        
        // The support link is hidden when the app config does not require support mail; otherwise
        // a tap opens the support email through IntentUtils.
        if(!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);   
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendSupportEmail(NSMainView.this);     
                }
            });
        }
        
        // Position of the clickable terms link inside the localized text
        int startIndex = 0;
        int endIndex   = 0;
        
        String language = DeviceInfo.getLanguage();
        
        // The device language is matched by prefix to pick link offsets for each translation of
        // ns_txt_terms_and_policy. Any other language, such as "de", falls to the 25..43 default.
        if(language.startsWith("fr")) { 
            startIndex = 21;
            endIndex   = 58;
        } else if(language.startsWith("pt")) {
            startIndex = 21;
            endIndex   = 39;
        } else if(language.startsWith("ru")) {
            startIndex = 27;
            endIndex   = 48;
        } else if(language.startsWith("in")) {
            startIndex = 33;
            endIndex   = 54;
        } else if(language.startsWith("zh")) {
            startIndex = 8;
            endIndex   = 17;
        } else {
            startIndex = 25;
            endIndex   = 43;
        }
        
        TextView tv = findViewById(R.id.check_txt);
        String terms = getString(R.string.ns_txt_terms_and_policy);
        
        // Only the end is clamped: with the default 25..43 and a 40-character string, the span
        // becomes 25..40. startIndex must still be no larger than the string length, since setSpan
        // only accepts spans inside the text.
        if(endIndex > terms.length()) {
            endIndex = terms.length();
        }
        
        SpannableString ss = new SpannableString(terms);
        
        ClickableSpan termsClickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link replaces this screen with the policy page, whose close button
                // starts this screen again.
                Intent intent = new Intent(NSMainView.this, NSPolicyView.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colours the link with ns_color_signup and removes the underline a ClickableSpan
                // draws by default.
                ds.setColor(getResources().getColor(R.color.ns_color_signup));
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(termsClickable, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        // A transparent highlight hides the tap background that LinkMovementMethod would otherwise
        // paint over the link.
        tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tv.setText(ss);
        // The ClickableSpan only receives taps once LinkMovementMethod is set on the TextView.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * Reads the checkbox on each call and shows the terms tip toast when it is unchecked, so every
     * caller that gets false has already shown the tip.
     */
    private boolean isTermsChecked() {
        boolean isChecked = ((CheckBox)findViewById(R.id.check_btn)).isChecked();
        if(!isChecked) {
            ToastUtils.show(R.string.ns_txt_terms_and_policy_tip);
        }
        return isChecked;

    }
    
    private void updateButtonStates() {        
        boolean isGuestLimited = false;
        // isGuestLimited is true when no guest account exists or the count is below
        // getEnableMultiGuestAccount. With a limit of 3, counts 0 and 2 give true: guest_limited
        // is hidden and quick start can be enabled. A count of 3 gives false, which shows
        // guest_limited and disables quick start. With a limit of 0, a count of 0 still gives
        // true.
        int guestCount = UserCache.getInstance().getGuestCount();
        if(guestCount == 0 || guestCount < SdkManager.getInstance().getAppInfo().getEnableMultiGuestAccount()) {
            isGuestLimited = true;
        }
        
        if(isGuestLimited) {
            findViewById(R.id.guest_limited).setVisibility(View.GONE);
        } else {
            findViewById(R.id.guest_limited).setVisibility(View.VISIBLE);
        }
        
        // Sign-in and sign-up depend only on the checkbox, while quick start needs both the
        // checkbox and isGuestLimited.
        if(isTermsChecked()) {
            findViewById(R.id.login_button).setEnabled(true);
            findViewById(R.id.signup_button).setEnabled(true);
            if(isGuestLimited) {
                findViewById(R.id.quickstart_button).setEnabled(true);
            } else {
                findViewById(R.id.quickstart_button).setEnabled(false);
            }   
        } else {
            findViewById(R.id.login_button).setEnabled(false);
            findViewById(R.id.signup_button).setEnabled(false);
            findViewById(R.id.quickstart_button).setEnabled(false);  
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is not passed to the superclass, so the default back handling started in
        // Activity.onKeyDown does not run; the user leaves through the screen's own buttons.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
