/*
 * Finds one named cookie for a site by splitting the WebView cookie string on ";" and each entry
 * on its first "=".
 */
package com.mypack.utils;

import android.webkit.CookieManager;

/**
 * WebView 쿠키 저장소에서 사이트의 쿠키 값을 읽는다.
 */
public class GetCookie {

    /**
     * site 의 쿠키 중 name 의 값. 없으면 null.
     */
    public String getGetCoookieOfName(String site, String name) {
        String cookies = CookieManager.getInstance().getCookie(site);
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            // The split limit of 2 keeps later "=" inside the value, so "t=a=b" gives "a=b", and a
            // bare "t" gives an empty value.
            String[] pair = cookie.trim().split("=", 2);
            if (pair[0].equals(name)) {
                return pair.length > 1 ? pair[1] : "";
            }
        }
        return null;
    }
}
