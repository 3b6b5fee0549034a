/*
 * Email sign-up screen. It validates an email, a password and its confirmation when the button is
 * tapped, then sends the email and password to PasswordLogin with the shared login listener. The
 * back arrow restarts NSMainView and closes this screen, and a support link appears only when the
 * app config requires support mail.
 */
package com.draverex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.R;
import com.draverex.sdk.account.PasswordLogin;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;

public class NSSignupView extends Activity
{
    private EditText emailText;
    private EditText passwordText;
    private EditText confirmPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN );

        setContentView( R.layout.ns_layout_signup );

        initViews();
    }

    private void initViews()
    {
        emailText = findViewById(R.id.email_txt);

        passwordText = findViewById(R.id.new_pwd_txt);
        Typeface typeface = Typeface.DEFAULT;
        passwordText.setTypeface(typeface);
        // Both password fields share the default typeface and mask their input.
        passwordText.setTransformationMethod(new PasswordTransformationMethod());

        confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
        confirmPasswordText.setTypeface(typeface);
        confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NSSignupView.this, NSMainView.class);
                startActivity(intent);
                NSSignupView.this.finish();
            }
        });

        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure; the email pattern is the same
                // one used on the sign-in screen.
                if(StringUtils.isEmpty(emailText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_email_is_empty);
                    return;
                }

                if(!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                    ToastUtils.show(R.string.ns_txt_email_error);
                    return;
                }

                // There is no separate empty check for the password: an empty value fails this
                // pattern and shows the password tip. "pass12" passes, while "pass 12" fails on
                // the space.
                if (!passwordText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    ToastUtils.show(R.string.ns_txt_password_tip);
                    return;
                }

                // An exact string compare, so a confirmation that differs only in case is
                // rejected.
                if(!passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_password_not_same_tip);
                    return;
                }

                if("".equals(confirmPasswordText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_confirm_password_is_empty);
                    return;
                }
   
                // Only the email and the first password are sent; the confirmation field serves
                // only the match check above. The result goes to LoginManager's listener.
                PasswordLogin passwordLogin = new PasswordLogin(NSSignupView.this, LoginManager.getInstance().getLoginListener());
                passwordLogin.loginWithPassword(emailText.getText().toString(), passwordText.getText().toString());
            }
        });

        if(!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendSupportEmail(NSSignupView.this);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is not passed on, so the user leaves through the back arrow.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
