/*
 * Lets a user change their password by entering the old one and the new one twice. The submit
 * handler checks the fields in a fixed order and stops at the first failure with a toast; only
 * when every check passes does it hand the old and new values to ChangePassword, whose result goes
 * to the shared listener from LoginManager. The back icon returns to the account screen when
 * logged in, or to the main screen otherwise.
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
import com.draverex.sdk.account.ChangePassword;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;

public class NSChangePassView extends Activity {

    /**
     * Fields for the three password inputs; all are masked in initViews.
     */
    private TextView oldPwdText;
    private TextView newPwdText;
    private TextView confirmPwdText;

    private void initViews() {
        oldPwdText =  findViewById(R.id.old_pwd_txt);
        // The default typeface is set before the masking transformation, so the hidden text uses
        // the normal font and not the monospace font a password input type can bring.
        oldPwdText.setTypeface(Typeface.DEFAULT);
        oldPwdText.setTransformationMethod(new PasswordTransformationMethod());
        newPwdText =  findViewById(R.id.new_pwd_txt);
        newPwdText.setTypeface(Typeface.DEFAULT);
        newPwdText.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwdText =  findViewById(R.id.confirm_new_pwd_txt);
        confirmPwdText.setTypeface(Typeface.DEFAULT);
        confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.ret_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: old empty, new empty, new format, new equals confirm,
                // confirm empty; for example an empty old password shows its toast even if the
                // rest is wrong too.
                if (StringUtils.isEmpty(oldPwdText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_old_password_is_empty);
                    return;
                }
                if (StringUtils.isEmpty(newPwdText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_new_password_is_empty);
                    return;
                }
                // The new password must be 6 to 20 ASCII letters or digits: "abc12" fails on
                // length and "abc_123" on the underscore, while "abc123" passes.
                if (!newPwdText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    ToastUtils.show(R.string.ns_txt_password_tip);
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
                // This screen stays open after the request; leaving it depends on the back icon or
                // on code outside this class.
                new ChangePassword(NSChangePassView.this, LoginManager.getInstance().getLoginListener()).changePassword(oldPwdText.getText().toString(), newPwdText.getText().toString());
            }
        });

        if (!SdkManager.getInstance().isSupportMailRequired()){
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendSupportEmail(NSChangePassView.this);
                }
            });
        }

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The back target depends on login state: NSAccountView when SdkManager reports a
                // login, NSMainView otherwise.
                if (SdkManager.getInstance().isLoggedIn()){
                    intent= new Intent(NSChangePassView.this, NSAccountView.class);
                } else {
                    intent= new Intent(NSChangePassView.this, NSMainView.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ns_layout_changepass);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is returned as unhandled without calling super, so only the back icon leaves this
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
           return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
