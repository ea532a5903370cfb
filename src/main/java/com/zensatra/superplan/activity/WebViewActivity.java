/*
 * Loads one URL into a WebView with JavaScript enabled and keeps link navigation inside the view.
 * The back key steps back through the page history before it closes the screen.
 */
package com.zensatra.superplan.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;

/**
 * Shows the page whose address Navigator.openWebView passes as "linkUrl" (help, privacy policy).
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.web_view);
        // Without a WebViewClient, clicked links would be handed to an outside browser instead of
        // loading here.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initData() {
        webView.loadUrl(pageUrl());
    }

    /**
     * Subclasses can override this to supply a different address.
     */
    protected String pageUrl() {
        return getIntent().getStringExtra("linkUrl");
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the screen closes only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
