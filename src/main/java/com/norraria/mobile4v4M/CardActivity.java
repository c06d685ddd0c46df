/*
 * Shows a payment page in a WebView and sends every non-web link out of it. http and https load in
 * place. intent: URIs are parsed into intents, limited to browsable activities and launched, with
 * a store page as fallback when the target app is missing. Any other scheme is handed to the
 * system as ACTION_VIEW.
 */
package com.norraria.mobile4v4M;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * 결제 페이지("url")를 자체 WebView 로 연다. 카드사 앱 호출(intent:, 앱 스킴)과
 * 결제 후 돌아오는 norraria: 링크는 시스템으로 넘긴다.
 */
public class CardActivity extends Activity {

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
        webView.setWebViewClient(new CardWebViewClient());

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private class CardWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // false lets the WebView load web pages itself.
                return false;
            }
            if (url.startsWith("intent:")) {
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    // A malformed intent: URI is dropped, and true keeps the WebView from trying
                    // to load it.
                    return true;
                }
                // Adding CATEGORY_BROWSABLE and clearing the component restrict the launch to
                // activities that accept browsable intents, so the URI cannot name a specific
                // component.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 카드사 앱이 없으면 마켓의 설치 페이지로.
                    if (intent.getPackage() != null) {
                        // Uses the package named in the intent: URI. When none is named, nothing
                        // is opened.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + intent.getPackage())));
                    }
                }
                // Returns true in every non-web branch, so the WebView never tries to render a
                // custom scheme.
                return true;
            }
            // 카드사 앱 스킴과 결제 결과의 norraria: 링크 (메인 화면이 onNewIntent 로 받는다).
            try {
                // An unhandled scheme is ignored and the WebView stays on its current page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }
    }
}
