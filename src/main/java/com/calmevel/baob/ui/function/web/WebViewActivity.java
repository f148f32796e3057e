/*
 * Loads the URL from the intent extra into a WebView with JavaScript and DOM storage on, and
 * copies each page title reported by WebChromeClient into the toolbar. Back steps through the
 * WebView's history before leaving; the close icon finishes the screen at once.
 */
package com.calmevel.baob.ui.function.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.views.SoleToolbar;

/**
 * In-app web screen: shows the page of Constants.INTENT_WEB_URL, its title in the toolbar; links
 * open in the same screen.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private SoleToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        toolbar = findViewById(R.id.web_view_toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });
        // Loaded after both clients are set, so the first page's title already reaches the
        // toolbar.
        webView.loadUrl(getIntent().getStringExtra(Constants.INTENT_WEB_URL));
    }

    /**
     * Back goes back in the page history first.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
