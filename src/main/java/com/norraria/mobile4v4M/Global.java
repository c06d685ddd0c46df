/*
 * Keeps one result string in the Application object. An empty string means no result is pending.
 */
package com.norraria.mobile4v4M;

import android.app.Application;

/**
 * 앱 전역 값. 다른 화면이 메인 화면에 돌려줄 결과를 m_strResult 에 남긴다.
 * 메인 화면 onRestart 가 읽고 비운다 ("3": 다운로드 페이지, URL: 그 주소를 로드).
 */
public class Global extends Application {

    public String m_strResult = "";
}
