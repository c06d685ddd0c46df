/*
 * Shows a push message as a popup activity that can appear over the lock screen, and posts a
 * matching system notification at the same time. onCreate reads the message, image URL and target
 * URL from the launching intent, wires the close and view buttons, and schedules a timer that
 * finishes the popup after ten seconds; onDestroy cancels that timer. With an empty image URL it
 * posts a big-text notification at once. Otherwise it configures the shared ImageLoader and posts
 * a big-picture notification once the image has loaded. The static generateNotification builds one
 * of four styles chosen by an integer and posts it under a fixed id, so each call replaces the
 * notification shown before.
 */
package com.norraria.mobile4v4M;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.belnovex.android.FingerNotification;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief 알림 팝업
 *
 */
public class NotifyScreen extends Activity {

    TextView mag_txt;
    Button btnclose;
    Button btnGo;
    ImageView imageView;
    /** The push channel, which the main screen also makes. */
    private static final String CHANNEL_ID = "bncp_channel";
    /**
     * Kept as a field so onDestroy can cancel the pending auto-close task.
     */
    Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.noti_popup );


        // Lets the popup turn the screen on and appear above the keyguard when a message arrives
        // on a locked device, and keeps the screen on while the popup is shown.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );

        final Intent intent = getIntent();
        // Expected extras: "msg" is the text, "img" is an image URL, and "target_url" is the page
        // handed on to NorrariaMainActivity.
        final String msg = intent.getStringExtra("msg");
        final String imageUrl = intent.getStringExtra("img");
        final String target_url = intent.getStringExtra("target_url");

        btnclose = (Button)findViewById(R.id.gcmpop_btn_close);

        btnclose.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });

        btnGo = (Button)findViewById(R.id.gcmpop_btn_view);

        btnGo.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Passes the target URL under "url", the same extra key the notification intent
                // uses, so both paths open the main screen the same way.
                Intent mainIntent = new Intent(NotifyScreen.this, NorrariaMainActivity.class);
                mainIntent.putExtra("url", target_url);
                startActivity(mainIntent);
                finish();
            }

        });

        mag_txt = (TextView)findViewById(R.id.textView1);
        mag_txt.setText(msg);



        // The popup finishes itself 10000 ms after creation unless it was closed before (onDestroy
        // cancels the timer).
        TimerTask task = new TimerTask() {
            // Runs on the Timer's own background thread, not the UI thread.
            public void run() {
                finish();
            }
        };

        timer = new Timer();
        timer.schedule(task, 10000); //10 sec delay


        // An empty image URL selects the text-only style 2 right away, with this activity as the
        // context.
        if(imageUrl.isEmpty()) {
            generateNotification(NotifyScreen.this,msg, 2, null, target_url);
        }else {

            // Configures the ImageLoader singleton before its first use.
            initImageLoader(NotifyScreen.this);
            ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs only when loading succeeds. On failure or cancellation,
                    // SimpleImageLoadingListener's other callbacks do nothing, so no notification
                    // is posted.
                    generateNotification(msg, 1, loadedImage, target_url);
                }

            });
        }

    }

    /** Notification 처리 */
    private void generateNotification(String sMessage, int nType, Bitmap bitmap, String target_url)
    {
        // Overload that uses this activity as the context for the static builder.
        generateNotification(NotifyScreen.this, sMessage, nType, bitmap, target_url);
    }


    @Override
    protected void onDestroy()
    {
        // Stops the ten-second task so it does not call finish on an activity that is already
        // destroyed. A cancelled Timer cannot schedule again, which is why onCreate makes a fresh
        // one.
        timer.cancel();
        super.onDestroy();

    }

    /**
     * Runs before each image load. ImageLoader keeps the configuration from its first successful
     * init and ignores later init calls, so only the first configuration takes effect. That
     * configuration uses lowered thread priority, one cached size per image in memory, MD5-named
     * disk files capped at 2 MiB, and newest-request-first ordering.
     */
    private void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(2 * 1024 * 1024) // 2 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /** Notification 처리 */
    public static void generateNotification(Context context, String sMessage, int nType, Bitmap bitmap, String target_url)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification without a channel is dropped: the push channel is made as the main screen makes it.
        new FingerNotification(context).createChannel(CHANNEL_ID, "kdiskmarket");

        // 본 앱을 실행할 수 있는 Intent를 설정한다.
        Intent intent = new Intent(context, NorrariaMainActivity.class);
        // Tapping the notification of every style opens NorrariaMainActivity with target_url under
        // "url".
        intent.putExtra("url", target_url);

        Notification noti = null;

        // nType picks the style. Type 1 is a big picture titled with the message, and type 2 is
        // big text titled with the app name. Type 3 is a compat notification on the push channel
        // that is dismissed when tapped. Type 4 is a fixed sample with a progress bar and an
        // action button.
        switch( nType )
        {
            case 1:

                PendingIntent pendingIntent2 = null;

                // From API 31 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE
                // is added there. FLAG_UPDATE_CURRENT makes this intent's extras replace those of
                // an existing pending intent with the same request code 0.
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent2 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
                }else{
                    pendingIntent2 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
                }

                // The collapsed view shows the message as its title. The expanded view shows the
                // app name as title, the loaded bitmap, and the message as summary.
                Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle(builder(context)
                        .setContentTitle(sMessage)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent2));
                pictureStyle.bigPicture(bitmap);
                pictureStyle.setBigContentTitle(context.getString(R.string.app_name));
                pictureStyle.setSummaryText(sMessage);
                noti = pictureStyle.build();
                break;
            case 2:
                PendingIntent pendingIntent = null;

                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
                }else{
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
                }

                // Built on the application context. The expanded view shows the whole message,
                // which the collapsed content text may cut short.
                Notification.BigTextStyle textStyle = new Notification.BigTextStyle(builder(context.getApplicationContext())
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(sMessage)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_launcher));
                textStyle.bigText(sMessage);
                noti = textStyle.build();
                break;
            case 3:
                // Uses only FLAG_IMMUTABLE, without FLAG_UPDATE_CURRENT, so an existing pending
                // intent with request code 0 keeps its earlier extras.
                PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE );

                // NotificationCompat takes the channel id directly on every release, so no SDK
                // check is made here. setAutoCancel removes the notification when it is tapped.
                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(sMessage)
                        .setContentIntent(pendingIntent4)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel( true );

                noti = notiBuilder.build();
                break;
            case 4:

                PendingIntent pendingIntent3 = null;
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent3 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
                }else{
                    pendingIntent3 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
                }

                // Uses fixed sample texts and a progress bar at 10 of 100. The bitmap becomes the
                // large icon, and the pending intent is attached to an action button rather than
                // to a tap on the body.
                noti = builder(context.getApplicationContext())
                        .setContentText("Normal notification")
                        .setContentTitle("Content title")
                        .setProgress(100, 10, false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(bitmap)
                        .setTicker("Normal notification")
                        .addAction(R.drawable.ic_launcher, "Action", pendingIntent3)
                        .build();

                break;
        }

        // The fixed id 0 means each new notification replaces the one already shown.
        notificationManager.notify(0, noti);
    }

    private static Notification.Builder builder(Context context)
    {
        // Notification channels exist from API 26 (O), so older releases use the constructor
        // without a channel.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
    }

}
