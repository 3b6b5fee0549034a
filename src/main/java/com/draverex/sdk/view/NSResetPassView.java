/*
 * Last step of password recovery. It takes the email and refresh token from the starting intent,
 * collects a new password twice, validates it and passes it to ResetPassword along with the shared
 * login listener. The fields are read only when the button is tapped, and the outcome goes to that
 * listener rather than to this screen.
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
import com.draverex.sdk.account.ResetPassword;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;

public class NSResetPassView extends Activity
{    
    /**
     * Read from the "refreshtoken" extra; it is null when the starting intent lacks that extra,
     * and it is passed unchanged to ResetPassword.
     */
    private String refreshToken;
    /**
     * Read from the "mail" extra, with the same null rule.
     */
    private String email;
    
    private TextView newPwdText;
    private TextView confirmPwdText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        setContentView( R.layout.ns_layout_resetpass );
        
        email = getIntent().getStringExtra("mail");
        refreshToken = getIntent().getStringExtra("refreshtoken");

        initViews();
    }

    private void initViews() {
        newPwdText = findViewById(R.id.new_pwd_txt);
        Typeface typeface = Typeface.DEFAULT; 
        newPwdText.setTypeface(typeface);
        
        // PasswordTransformationMethod masks the typed characters, and the typeface set just
        // before applies to the masked text.
        newPwdText.setTransformationMethod(new PasswordTransformationMethod());
        
        confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
        confirmPwdText.setTypeface(typeface);
        
        confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());
        
        findViewById(R.id.ret_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with its own toast, so a tap
                // shows at most one message.
                if(StringUtils.isEmpty(newPwdText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_new_password_is_empty);
                    return;
                }
                
                // Only 6 to 20 ASCII letters or digits are accepted: "abc123" passes, "abc12" is
                // too short and "abc_123" fails on the underscore.
                if (!newPwdText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    ToastUtils.show(R.string.ns_txt_password_tip);
                    return;
                } 
                
                // The two fields are compared as exact strings, so letter case counts.
                if(!newPwdText.getText().toString().equals(confirmPwdText.getText().toString())) {
                    ToastUtils.show( R.string.ns_txt_password_not_same_tip );
                    return;
                }
                
                if(StringUtils.isEmpty(confirmPwdText.getText().toString())) {
                    ToastUtils.show( R.string.ns_txt_confirm_password_is_empty );
                    return;
                }

                // A new ResetPassword is created for each valid tap; the result goes to
                // LoginManager's listener, and this screen stays open.
                ResetPassword resetPassword = new ResetPassword(NSResetPassView.this, LoginManager.getInstance().getLoginListener());
                resetPassword.resetPassword(email, refreshToken, newPwdText.getText().toString());
            }
        });
        
        if(!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);   
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendSupportEmail(NSResetPassView.this);    
                }
            });
        }
        
        // Back starts NSFindPassView afresh and closes this screen, matching how the other screens
        // in this flow navigate.
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NSResetPassView.this, NSFindPassView.class);
                startActivity(intent);
                NSResetPassView.this.finish();  
            }
        });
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
