/*
 * Email sign-in screen. It checks the email and password fields in order when the button is tapped
 * and passes them to EmailLogin with the shared login listener. The other controls lead back to
 * NSMainView, to password recovery or to support mail, and each navigation finishes this screen.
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
import com.draverex.sdk.account.EmailLogin;
import com.draverex.sdk.manager.LoginManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;

public class NSSignInView extends Activity 
{
    private TextView emailText;
    private TextView passwordText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        setContentView( R.layout.ns_layout_signin );

        initViews();
    }
    private void initViews() {
        emailText = findViewById(R.id.email_txt);
        passwordText = findViewById(R.id.password_txt);
        Typeface typeface = Typeface.DEFAULT;
        passwordText.setTypeface(typeface);
        // Masks the password as it is typed, with the default typeface.
        passwordText.setTransformationMethod(new PasswordTransformationMethod());
        
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NSSignInView.this, NSMainView.class);
                startActivity(intent);
                NSSignInView.this.finish();  
            }
        });
        
        if(!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);   
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.sendSupportEmail(NSSignInView.this);    
                }
            });
        }
        
        // Opens password recovery in NSFindPassView and closes this screen.
        findViewById(R.id.forgot_pwd_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NSSignInView.this, NSFindPassView.class);
                startActivity(intent);
                NSSignInView.this.finish();
            }
        });
        
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failure and shows only that failure's toast.
                if(StringUtils.isEmpty(emailText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_email_is_empty);
                    return;
                }
                
                if(!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) { 
                    ToastUtils.show(R.string.ns_txt_email_error);
                    return;
                }
                
                // Sign-in only requires a non-empty password; the 6-20 letters-and-digits pattern
                // is applied on the sign-up and reset screens, not here.
                if(StringUtils.isEmpty(passwordText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_passwrod_is_empty);
                    return;
                }
                
                // A new EmailLogin is created per tap, and the result goes to LoginManager's
                // listener rather than to this activity.
                EmailLogin emailLogin = new EmailLogin(NSSignInView.this, LoginManager.getInstance().getLoginListener());
                emailLogin.loginWithEmail(emailText.getText().toString(), passwordText.getText().toString());
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is not passed on, so leaving goes through the back arrow.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
