/*
 * Declares a WebChromeClient that only stores a Context and overrides nothing, so it behaves like
 * the default.
 */
package com.norraria.mobile4v4M;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * 탭 WebView 의 WebChromeClient.
 */
public class myWebChromeClient extends WebChromeClient {

    private Context mContext;

    public myWebChromeClient(Context context) {
        this.mContext = context;
    }
}
