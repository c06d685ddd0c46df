/*
 * Shows one WebView that either POSTs the data extra to url or, without data, loads url by GET. It
 * finishes when the page closes its window.
 */
package com.norraria.mobile4v4M;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 팝업 WebView. "url" 을 열고, "data" 가 있으면 그 값을 POST 한다. 페이지의 window.close() 로 닫힌다.
 */
public class PopupActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // onCloseWindow is how a page's window.close() reaches this activity, and finishing
        // returns to the screen below.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        String data = getIntent().getStringExtra("data");
        // An empty data string is still sent as a POST with a zero-length body. Only a missing
        // extra means GET.
        if (data != null) {
            webView.postUrl(url, data.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }
}
