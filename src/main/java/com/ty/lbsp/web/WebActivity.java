/*
 * Displays one web page, with the title bar text taken from the starting intent.
 */
package com.ty.lbsp.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ty.lbsp.BaseActivity;
import com.ty.lbsp.R;

/**
 * Shows the "title" extra and loads the "url" extra.
 */
public class WebActivity extends BaseActivity {

    TextView txt_title;

    WebView webView;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    protected void init() {
        super.init();
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.webView);
        // Without a WebViewClient, following a link would hand the page to an external browser;
        // the default client keeps navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
