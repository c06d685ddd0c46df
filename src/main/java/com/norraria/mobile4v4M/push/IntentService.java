/*
 * Handles push messages from the BelnoVex listener. When the user has enabled "isNotification" in
 * the default preferences, it reads the payload fields, reports receipt through
 * BelnoVexManager.checkPush, decodes the message text in place in the Bundle, and adds to a
 * persisted badge count. It then shows a notification through createNotificationChannel. Tapping
 * that notification opens NorrariaMainActivity with the message's weblink as "start_url". Any
 * exception while handling is printed, and the message is dropped.
 */
package com.norraria.mobile4v4M.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.belnovex.android.FingerNotification;
import com.belnovex.android.BelnoVexFcmListener;
import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.norraria.mobile4v4M.R;

import java.net.URLDecoder;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class IntentService extends BelnoVexFcmListener {


    private static final String TAG = "IntentService";
    /**
     * Assigned on each handled message, not at construction.
     */
    BelnoVexManager manager;

    // 푸시를 처리합니다.
    @Override
    public void onMessage(Context context, Bundle data) {

        for (String key : data.keySet()) {
            // Logs every key and value before the preference check, so messages are logged even
            // when notifications are off.
            Log.d(TAG, "onMessage ::: " + "key:" + key + ", value:" + data.get(key).toString());
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is false, so nothing is shown until the preference has been stored as true.
        if (sp.getBoolean("isNotification", false)) {
            //만약 네티피케이션을 받겠다고 한 경우에만
            try {
                // 메시지
                String code = data.getString("data.code");
                String content = data.getString("data.message");
                String sound = data.getString("data.sound");
                String badge = data.getString("data.badge");
                String img = data.getString("data.img");
                String url = data.getString("data.imgUrl");
                String weblink = data.getString("data.weblink");
                String msgTag = data.getString("data.msgTag");

                // ProtocolType 을 가져온다.
                manager = BelnoVexManager.getInstance(context);
                // The protocol type is the "PT" field of the receive-code JSON; optString yields
                // an empty string when it is missing.
                JSONObject receiveCode = manager.getReceiveCode(code);
                String PUSH_PROTOCOL = receiveCode.optString("PT");

                String labelCode = data.getString("data.labelCode");

                // The result of the check is only logged; the badge and the notification below go
                // ahead whatever it returns.
                manager.checkPush(msgTag, PUSH_PROTOCOL, labelCode, new NetworkUtility.ObjectListener() {
                    @Override
                    public void onComplete(String code, String message, JSONObject object) {
                        Log.d(TAG, "onComplete : code : " + code + ", message : " + message);
                    }

                    @Override
                    public void onError(String code, String message) {
                        Log.d(TAG, "onError : code : " + code + ", message : " + message);
                    }
                });

                if (content != null) {
                    // Non-blank text is URL-decoded as UTF-8, then the markers <br>, <bs> and
                    // <quat> become newline, backslash and double quote, e.g. "a%20b<br>c" becomes
                    // "a b", newline, "c". It is written back into the Bundle so the notification
                    // shows the decoded text.
                    if (!content.trim().equals(""))
                        content = URLDecoder.decode(content, "UTF-8").replace("<br>", "\n").replace("<bs>", "\\").replace("<quat>", "\"");
                    data.putString("data.message", content);
                }

                // Missing, blank or non-numeric badges parse to 0, which becomes 1 below. With a
                // stored count of 2, a badge of "3" gives 5, and a missing badge gives 3.
                int ibadge = 0;
                if (badge != null) {
                    if (!badge.trim().equals("")) {
                        try {
                            ibadge = Integer.parseInt(badge);
                        } catch (Exception e) {
                            ibadge = 0;
                        }
                    }
                }

                // 배지 카운트가 없으면 기본값 1
                if (ibadge == 0)
                    ibadge = 1;

                // Since 0 was turned into 1, only a negative badge such as "-2" skips the update,
                // and it leaves the stored count as it was.
                if (ibadge >= 0) {
                    ibadge += sp.getInt("badgeCount", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("badgeCount", ibadge);
                    // commit writes synchronously, so the new total is saved before the launcher
                    // badge is set.
                    editor.commit();
                    ShortcutBadger.applyCount(context, ibadge);    // 뱃지카운트
                }
                createNotificationChannel(data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a notification on the "BNCP" channel. Its PendingIntent uses request code 0 with
     * FLAG_UPDATE_CURRENT, so each new one replaces the extras of the previous one.
     */
    private void setNotification(Bundle data, Context context) {
        //시스템을 실행
        Intent intent = new Intent(context, NorrariaMainActivity.class);
        intent.putExtra("start_url", data.getString("data.weblink"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = null ;
        // Android 12 (API 31) and above require an explicit mutability flag on a PendingIntent.
        if( Build.VERSION.SDK_INT >= 31 ){
            //api31 명시적 지정 플래그
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        FingerNotification noti;
        noti = new FingerNotification(context);

        //Notification ID 설정
        noti.setNotificationIdentifier((int) System.currentTimeMillis());


        //아이콘
        noti.setIcon(R.drawable.ic_launcher);


        //큰 아이콘 설정
        Bitmap picture = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        noti.setLargeIcon(picture);


        //색 설정
        noti.setColor(Color.parseColor("#7792a9"));


        //버전별 채널 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noti.createChannel("BNCP", "norraria");
        }

        // 진동
        noti.setVibrate(new long[]{0,500,600,1000});
        noti.setLights(Color.parseColor("#ffff00ff"), 500, 500);

        //만들어진 노티피게이션 시스템에 뿌린다.
        noti.showNotification(data, pendingIntent);

    }

    /**
     * Builds and shows the notification for a message on the "bncp_channel" channel, using the
     * service itself as the context.
     */
    private void createNotificationChannel(Bundle data) {

        String CHANNEL_ID = "bncp_channel";

        //시스템을 실행
        Intent intent = new Intent(this, NorrariaMainActivity.class);
        intent.putExtra("start_url", data.getString("data.weblink") );

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        PendingIntent pendingIntent = null ;
        if( Build.VERSION.SDK_INT >= 31 ){
            // A time-based request code makes each PendingIntent distinct, so every notification
            // keeps its own start_url. Below API 31, FLAG_CANCEL_CURRENT drops any matching
            // earlier intent.
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }

        FingerNotification noti = new FingerNotification(this);

        //Notification ID 설정
        noti.setNotificationIdentifier( (int)System.currentTimeMillis() );


        noti.setIcon(R.mipmap.ic_launcher);

        //아이콘 설정
        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        noti.setLargeIcon(picture);


       // 진동
        noti.setVibrate(new long[]{0,500,600,1000});
        noti.setLights(Color.parseColor("#ffff00ff"), 500, 500);

        //알림바 색 설정 . 0,114,162
        noti.setColor( Color.rgb(0,114,162) );

        //버전별 채널 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            noti.createChannel( CHANNEL_ID , "kdiskmarket" ) ;
        }

        //만들어진 노티피게이션 시스템에 뿌린다.
        noti.showNotification(data,pendingIntent );
    }

}
