/*
 * Full-screen page that shows the policy document from a remote host in a WebView, with a close
 * button that leads back to NSMainView. The WebView comes from the layout and is configured and
 * loaded in onCreate, then detached and destroyed in onDestroy.
 */
package com.draverex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.draverex.sdk.R;
import com.draverex.sdk.util.StringUtils;

public class NSPolicyView extends Activity
{
    /**
     * Kept only so onDestroy can detach and destroy the WebView; it is set to null afterwards.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.ns_layout_webview);
        
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new NSMainView is started because NSMainView finished itself when it opened
                // this page.
                Intent intent = new Intent(NSPolicyView.this, NSMainView.class);
                startActivity(intent);
                NSPolicyView.this.finish();  
            }
        });

        webView = findViewById(R.id.webview_center);
        
        ((TextView)findViewById(R.id.title_txt)).setText(getString(R.string.ns_txt_term_tip));
        
        WebSettings settings = webView.getSettings();
        
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        
        settings.setUseWideViewPort(true);  
        settings.setLoadWithOverviewMode(true);  
        settings.setSupportZoom(false);  
        // LOAD_NO_CACHE makes each load fetch the page from the network, even though DOM storage
        // and app cache are switched on above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        // setAcceptThirdPartyCookies exists only from Lollipop on; older versions use the global
        // cookie switch instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        
        // The URL is https, then the host from StringUtils.decode, then /policy.html.
        webView.loadUrl("https://" + StringUtils.decode("t92YuUWbhdWevpGc15iblB3b") + "/policy.html");
    }
    
    @Override
    protected void onDestroy() {
        // The WebView is taken out of its parent before destroy so it is no longer attached when
        // destroyed; the cast expects that parent to be a ViewGroup.
        if(webView != null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // As on the other screens, back is not passed on, so leaving goes through the close
        // button.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
