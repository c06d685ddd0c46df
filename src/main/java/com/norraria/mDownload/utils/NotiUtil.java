/*
 * Builds and posts notifications. myNotification posts under the fixed id 1234 and keeps its
 * manager in nNM, which notiCancel needs, so notiCancel does nothing until myNotification has run
 * once. Notification posts under id 0 and looks up its own manager, so notiCancel never removes
 * it. From API 26 both methods register the same channel id before posting, but under different
 * display names.
 */
package com.norraria.mDownload.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.norraria.mobile4v4M.R;

/**
 * Posts download notifications that reopen NorrariaMainActivity when tapped.
 */
public class NotiUtil {
    Context context;
    /**
     * Assigned only by myNotification; notiCancel reads it to cancel id 1234.
     */
    private NotificationManager nNM = null;
    private Notification noti = null;

    public NotiUtil(Context context) {
        this.context = context;
    }


    public void myNotification(String strNotiMsg) {
        Intent notifyIntent = new Intent(context, NorrariaMainActivity.class);
        notifyIntent.putExtra("start_url", "");
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent notifyPendingIntent;
        NotificationChannel notificationChannel;
        String channelId = "norraria_market_02"; // The id of the channel.
        CharSequence name = "norraria market file download"; // The user-visible name of the channel.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Notification channels exist only from API 26 (O); on older releases the builder is
        // created without a channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, name, importance);

            // From API 31 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with an intent that differs only in extras and flags matches an
                // existing PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras, so a later
                // call here or in Notification changes what an earlier notification delivers.
                notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else {
                notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Creating an existing channel id again only updates its name. Both methods therefore
            // share one channel, and whichever method runs last sets the name shown.
            nNM.createNotificationChannel(notificationChannel);
            noti = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle("케이디스크")
                    .setContentText(strNotiMsg)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(strNotiMsg)
                    .setAutoCancel(true)
                    .setContentIntent(notifyPendingIntent)
                    .build();
            // setAutoCancel already set this flag; ORing it in again has the same effect, so a tap
            // dismisses the notification either way.
            noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
            // The fixed id makes each call replace the previous notification instead of adding
            // one, and it is the id notiCancel removes.
            nNM.notify(1234, noti);
        } else {
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            noti = new NotificationCompat.Builder(context)
                    .setContentTitle("케이디스크")
                    .setContentText(strNotiMsg)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(strNotiMsg)
                    .setAutoCancel(true)
                    .setContentIntent(notifyPendingIntent)
                    .build();
            noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
            nNM.notify(1234, noti);

        }
    }

    public void notiCancel() {
        if (nNM != null) nNM.cancel(1234);
    }

    /**
     * Uses the Context passed in rather than the field and posts under id 0, which is separate
     * from myNotification's 1234.
     */
    public void Notification(Context context, String message) {
        // Prepare intent which is triggered if the
        // notification is selected

        Intent intent = new Intent(context, NorrariaMainActivity.class);
        intent.putExtra("title", "ww sfdsaf : ");
        intent.putExtra("text", message);
        PendingIntent pIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder;
            String CHANNEL_ID = "norraria_market_02";// The id of the channel.
            CharSequence name = "Channel human readable title";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.btn_star)
                    .setTicker(message)
                    .setContentTitle(context.getString(R.string.notificationtitle))
                    .setContentText(message)
                    .addAction(R.drawable.ic_launcher, "Action Button", pIntent)
                    .setContentIntent(pIntent).setAutoCancel(true);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);
            mNotificationManager.notify(0, builder.build());
        } else {
            // Build notification
            Notification noti = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.btn_star)
                    .setTicker(message)
                    .setContentTitle(context.getString(R.string.notificationtitle))
                    .setContentText(message)
                    .addAction(R.drawable.ic_launcher, "Action Button", pIntent)
                    .setContentIntent(pIntent).setAutoCancel(true).build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, noti);
        }
    }
}
