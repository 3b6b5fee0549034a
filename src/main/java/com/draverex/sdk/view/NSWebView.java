/*
 * A full-screen activity without a title bar that loads the server's order page into a WebView,
 * with JavaScript and DOM storage on. The intent's "data" extra is appended after "?" as the query
 * string. A close image finishes the activity, and onDestroy detaches and destroys the WebView
 * before the superclass runs.
 */
package com.draverex.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draverex.sdk.R;
import com.draverex.sdk.account.ServerApi;

/**
 * Shows the server's payment page for the order whose query string arrives in the extra "data".
 */
public class NSWebView extends Activity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android refuses window
        // features once content has been added.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.ns_layout_webview);

        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NSWebView.this.finish();
            }
        });

        webView = findViewById(R.id.webview_center);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links of the payment page stay inside this view.
        webView.setWebViewClient(new WebViewClient());

        // The extra is used as it stands; for example "a=1&b=2" gives the order URL followed by
        // "?a=1&b=2".
        webView.loadUrl(ServerApi.getServerOrderUrl() + "?" + getIntent().getStringExtra("data"));
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its parent before destroy, and the field is cleared so that
        // a second pass skips it.
        if(webView != null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
