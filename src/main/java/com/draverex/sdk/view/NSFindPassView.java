/*
 * Starts password recovery by email: the user asks for a code sent to an address, then enters it
 * to log in with that code. The send button validates the address, locks itself for a 60-second
 * countdown and asks EmailCodeSender to mail the code. The confirm button passes address and code
 * to EmailCodeLogin with a listener of its own; on success it opens NSResetPassView carrying the
 * address and the reset token from the returned user. emailCountDownTimer is shared with
 * onDestroy, which cancels it.
 */
package com.draverex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.draverex.sdk.NSSdkListener;
import com.draverex.sdk.R;
import com.draverex.sdk.account.EmailCodeLogin;
import com.draverex.sdk.account.EmailCodeSender;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.IntentUtils;
import com.draverex.sdk.util.StringUtils;
import com.draverex.sdk.data.model.UserInfo;

public class NSFindPassView extends Activity {

    private Button sendButton;
    private TextView emailText;
    private TextView codeText;
    /**
     * Holds the most recent countdown so onDestroy can stop it.
     */
    private CountDownTimer emailCountDownTimer;

    private void initViews() {
        emailText =  findViewById(R.id.email_txt);
        codeText =  findViewById(R.id.code_txt);

        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(emailText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_email_is_empty);
                    return;
                }
                if (!emailText.getText().toString().matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                    ToastUtils.show(R.string.ns_txt_email_error);
                    return;
                }
                // Sixty seconds with one-second ticks; CountDownTimer calls onTick right after
                // start, so the button is disabled at once.
                emailCountDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        sendButton.setEnabled(false);
                        // Shows the whole seconds left, e.g. 59000 ms gives the send label
                        // followed by "(59)".
                        sendButton.setText(getString(R.string.ns_btn_send) + "(" + millisUntilFinished / 1000 + ")");
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setEnabled(true);
                        sendButton.setText(getString(R.string.ns_btn_send));
                    }
                };
                // The countdown starts before the code request is sent and runs regardless of its
                // outcome.
                emailCountDownTimer.start();

                new EmailCodeSender(NSFindPassView.this).sendEmailCode(emailText.getText().toString());
            }
        });

        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(codeText.getText().toString())) {
                    ToastUtils.show(R.string.ns_txt_enter_verify_code);
                    return;
                }
                // The listener here is local instead of LoginManager's, so a successful code login
                // moves to the reset screen instead of finishing the SDK login.
                new EmailCodeLogin(NSFindPassView.this, new NSSdkListener.ILoginListener() {
                    @Override
                    public void loginSuccess(UserInfo user) {
                        Intent intent = new Intent(NSFindPassView.this, NSResetPassView.class);
                        // NSResetPassView receives the address under "mail" and the token from
                        // getResetPwdToken under "refreshtoken".
                        intent.putExtra("mail", emailText.getText().toString());
                        intent.putExtra("refreshtoken", user.getResetPwdToken());
                        startActivity(intent);
                        finish();
                    }

                    // Failure and error callbacks do nothing, so the user stays here and can edit
                    // the code or resend it.
                    @Override
                    public void loginFail(UserInfo user) {
                    }

                    @Override
                    public void loginError() {

                    }
                }).loginWithEmailCode(emailText.getText().toString(), codeText.getText().toString());
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always leads to the sign-in screen, whatever the login state.
                Intent intent= new Intent(NSFindPassView.this, NSSignInView.class);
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
                    IntentUtils.sendSupportEmail(NSFindPassView.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ns_layout_findpass);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from changing the button after the Activity is
        // gone; it is null if no code was ever sent.
        if (emailCountDownTimer != null) {
            emailCountDownTimer.cancel();
        }
        super.onDestroy();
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
