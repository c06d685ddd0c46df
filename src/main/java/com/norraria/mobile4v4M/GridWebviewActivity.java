/*
 * Opens a single WebView that POSTs the PostData extra, as bytes, to PostUrl, with scripts and DOM
 * storage enabled.
 */
package com.norraria.mobile4v4M;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 웹 그리드 재생 페이지. PostData 를 PostUrl 로 POST 하여 연다.
 */
public class GridWebviewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());

        webView.postUrl(getIntent().getStringExtra("PostUrl"),
                getIntent().getStringExtra("PostData").getBytes());
    }
}
