/*
 * Connects an email address and a password to the current account. initViews masks the two
 * password fields, sets up the back icon and support link, and wires the connect button, which
 * validates the email format, checks that the password is filled in and matches its confirmation,
 * and only then passes both values to BindEmail. The binding result goes to the shared login
 * listener from LoginManager.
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
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.R;
import com.draverex.sdk.account.BindEmail;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;

public class NSConnectView extends Activity {

    /**
     * Input fields for the email to connect and the password entered twice.
     */
    private TextView emailText;
    private TextView newPwdText;
    private TextView confirmPwdText;

    private void initViews() {
        emailText =  findViewById(R.id.email_txt);
        newPwdText =  findViewById(R.id.new_pwd_txt);
        confirmPwdText =  findViewById(R.id.confirm_new_pwd_txt);

        // Only the password fields are masked; the email field keeps its plain display.
        newPwdText.setTypeface(Typeface.DEFAULT);
        newPwdText.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwdText.setTypeface(Typeface.DEFAULT);
        confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Returns to the account screen when logged in, otherwise to the main screen, and
                // finishes so this screen is not left under the next one.
                if (SdkManager.getInstance().isLoggedIn()){
                    intent= new Intent(NSConnectView.this, NSAccountView.class);
                } else {
                    intent= new Intent(NSConnectView.this, NSMainView.class);
                }
                startActivity(intent);
                finish();
            }
        });

        if (!SdkManager.getInstance().isSupportMailRequired()){
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendSupportEmail(NSConnectView.this);
                }
            });
        }
        findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first check that fails shows its toast and stops; the request is made only
                // after all of them pass.
                if (StringUtils.isEmpty(emailText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_email_is_empty);
                    return;
                }
                if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                    ToastUtils.show(R.string.ns_txt_email_error);
                    return;
                }
                // No length or character rule is applied to the password on this screen, only the
                // empty and match checks.
                if (StringUtils.isEmpty(newPwdText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_passwrod_is_empty);
                    return;
                }
                if (!newPwdText.getText().toString().equals(confirmPwdText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_password_not_same_tip);
                    return;
                }
                if (StringUtils.isEmpty(confirmPwdText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_confirm_password_is_empty);
                    return;
                }
                new BindEmail(NSConnectView.this, LoginManager.getInstance().getLoginListener()).bindEmail(emailText.getText().toString(),
                        newPwdText.getText().toString());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ns_layout_accountconnect);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is returned as unhandled without calling super, so the back icon is the way out.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
           return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
