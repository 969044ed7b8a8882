/*
 * Shows the web page whose URL arrives in the WEB_URL extra, in a WebView with JavaScript on.
 * Links are opened inside the same view, and the Back key moves back through the view's history
 * before it closes the screen.
 */
package com.zalvavia.intouch.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvavia.intouch.R;
import com.zalvavia.intouch.constant.AppConstant;

public class TermsAndPrivacyActivity extends AppCompatActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy);
        if (getIntent().getExtras() != null) {
            // Stays null when no extras are passed; LoginActivity puts the URL under the
            // same WEB_URL key.
            url = getIntent().getExtras().getString(AppConstant.WEB_URL);
        }
        initViews();
        setUpViews();
    }

    private void initViews() {
        webView = findViewById(R.id.web_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Returning false lets the WebView load each clicked link itself, rather than handing it to
     * another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back while the view has history; on the first page it falls through
        // to the default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
