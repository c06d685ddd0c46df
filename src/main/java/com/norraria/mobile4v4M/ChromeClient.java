/*
 * Base WebChromeClient for the main WebView that keeps the hosting Activity for subclasses. Its
 * file-chooser hook answers null at once, so a page's upload request is never left pending.
 */
package com.norraria.mobile4v4M;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 메인 WebView 의 WebChromeClient. 파일 선택(openFileChooser)은 화면이 재정의하며,
 * 재정의하지 않으면 선택 없음으로 응답한다.
 */
public class ChromeClient extends WebChromeClient {

    protected Activity activity;

    public ChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        valueCallback.onReceiveValue(null);
    }
}
