/*
 * Loads the page named by the "webviewurl" extra into a JavaScript-enabled WebView and puts the
 * loaded page's title into the header, while the back button goes through onBackPressed.
 */
package com.evtelor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;

/**
 * 广告/外链网页，地址由 webviewurl 传入；返回即关闭。
 */
public class AdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        final TextView title = (TextView) findViewById(R.id.title);
        WebView webView = (WebView) findViewById(R.id.ad_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a client keeps link navigation inside this WebView, and each finished load,
        // including pages reached by links, replaces the header text with that page's title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                title.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("webviewurl"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
