// Stand-in for the push SDK's FingerNotification (the SDK can't be had here).
// Builds the notification of one push message from what the app set on it and posts it:
// the app's name as title, the message's "data.message" as (big) text, the given content intent.
package com.belnovex.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class FingerNotification {

    private final Context context;
    private int identifier;
    private int icon;
    private Bitmap largeIcon;
    private Integer color;
    private String channelId;
    private long[] vibrate;
    private int lightArgb;
    private int lightOnMs;
    private int lightOffMs;
    private boolean lights;

    public FingerNotification(Context context) {
        this.context = context;
    }

    public void setNotificationIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setVibrate(long[] vibrate) {
        this.vibrate = vibrate;
    }

    public void setLights(int argb, int onMs, int offMs) {
        this.lightArgb = argb;
        this.lightOnMs = onMs;
        this.lightOffMs = offMs;
        this.lights = true;
    }

    /** Creates (or keeps) the notification channel and posts the next notifications on it. */
    public void createChannel(String id, String name) {
        channelId = id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void showNotification(Bundle data, PendingIntent intent) {
        String message = data.getString("data.message");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (largeIcon != null)
            builder.setLargeIcon(largeIcon);
        if (color != null)
            builder.setColor(color);
        if (vibrate != null)
            builder.setVibrate(vibrate);
        if (lights)
            builder.setLights(lightArgb, lightOnMs, lightOffMs);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(identifier, builder.build());
    }
}
