/*
 * Shows a fixed daily-fortune notification when a broadcast arrives and the "isFortune" preference
 * is true. Tapping it opens NorrariaMainActivity at the fortune page through "start_url". The
 * channel id given to the builder and the one created on API 26+ must stay identical, or the
 * notification has no channel there.
 */
package com.norraria.mobile4v4M.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.norraria.mobile4v4M.R;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 노티바 팝업 만드는 부분
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is false, so no notification is shown until the preference has been stored
        // as true.
        if(sp.getBoolean("isFortune", false)) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NORRARIA-Market-Forthune");

            //시스템을 실행
            Intent newIntent = new Intent(context, NorrariaMainActivity.class);
            newIntent.putExtra("start_url", "web/fortune/fortune_zodiac.html");
            // NEW_TASK is needed because the activity is started from a receiver, not from an
            // activity.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = null ;
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every fortune
            // notification.
            if( Build.VERSION.SDK_INT >= 31 ){
                //api31
                pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("케이디스크")
                    .setContentText("오늘의 운세를 알려드립니다.")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)  //true로 설정시 알람터치하는순간 알람제거
                    .setVibrate(new long[]{0,500,600,1000});


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {    // SDK version이 26이상에 대해서 channel 설정
                NotificationChannel notificationChannel = new NotificationChannel("NORRARIA-Market-Forthune", "norraria human resource", NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel that already exists with this id does nothing, so this is
                // repeated on every broadcast.
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The fixed id 40 makes each new fortune notification replace the previous one.
            notificationManager.notify(40, builder.build());
            // 40번 알람으로 동작하게 됩니다. 다른 알람과 중복되지 않도록 작업하셔야 됩니다.

        }

    }
}
