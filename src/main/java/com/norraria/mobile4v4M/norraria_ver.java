/*
 * Builds a white, centred splash of the launcher icon and app name in code. It then polls
 * NorrariaMainActivity.isPageSetting every 100 ms through a Handler and finishes once the flag is
 * true. Nothing else ends the splash except leaving the screen.
 */
package com.norraria.mobile4v4M;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 인트로 화면. 메인 화면 위에 뜨고, 메인 페이지 로딩이 끝나면
 * (NorrariaMainActivity.isPageSetting) 닫힌다.
 */
public class norraria_ver extends Activity {

    private static final int CHECK_DELAY = 100;
    /**
     * Created during construction on the main thread, so it posts to the main looper.
     */
    private final Handler handler = new Handler();

    private final Runnable pageCheck = new Runnable() {
        public void run() {
            if (NorrariaMainActivity.isPageSetting) {
                finish();
            } else {
                // The runnable posts itself again, so the check repeats until the flag becomes
                // true.
                handler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.ic_launcher);
        layout.addView(logo);

        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        layout.addView(name);

        setContentView(layout);

        // The first check runs right after onCreate returns, so a page that is already set closes
        // the splash at once.
        handler.post(pageCheck);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable ends the polling when the screen is destroyed, for example
        // by Back, so it does not keep posting for a finished activity.
        handler.removeCallbacks(pageCheck);
        super.onDestroy();
    }
}
