/*
 * Shows the network error layout with two buttons. Each button stores a result string in the
 * shared Global object and finishes the screen.
 */
package com.norraria.mobile4v4M;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norraria.mDownload.utils.Const;

/**
 * 웹페이지 로딩 에러 화면. "다시 시도"는 메인 페이지 주소를, "다운로드 페이지"는 "3"을
 * Global.m_strResult 로 메인 화면에 넘기고 닫는다 (메인 화면 onRestart 가 처리).
 */
public class netErrIntroPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_err_intro);

        findViewById(R.id.net_err_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The retry address depends on NorrariaMainActivity's static isDev: DEV_CODE picks
                // Const.DEVHOME, and any other value picks Const.MOBILEHOME.
                if (NorrariaMainActivity.isDev == NorrariaMainActivity.DEV_CODE) {
                    setResultAndFinish(Const.DEVHOME);
                } else {
                    setResultAndFinish(Const.MOBILEHOME);
                }
            }
        });

        findViewById(R.id.net_err_downpage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultAndFinish("3");
            }
        });
    }

    private void setResultAndFinish(String result) {
        ((Global) getApplication()).m_strResult = result;
        finish();
    }
}
