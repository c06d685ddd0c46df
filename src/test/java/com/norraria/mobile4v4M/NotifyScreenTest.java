/*
 * Robolectric tests build the popup activity from an Intent that carries a message, an image URL
 * and a target URL. They then check the posted notification through the shadowed
 * NotificationManager and the activities the popup starts. Each test gets a fresh activity from
 * open. Its setup() call runs create, start and resume, so the text view and the notification
 * already exist when the assertions run. The image test serves a real file from a local WebHost
 * and pumps the main looper until the picture notification appears. The timeout test waits on
 * wall-clock time because the popup closes itself on a real delay.
 */
package com.norraria.mobile4v4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class NotifyScreenTest {
    /**
     * Base64 text whose decoded bytes are written to p.png, so the popup has real image bytes to
     * fetch from the local host.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * An empty img takes the path without a picture. The target URL is the same in every test, so
     * each one can check that it reaches the main screen unchanged.
     */
    private NotifyScreen open(String img) {
        Intent i = new Intent(app, NotifyScreen.class).putExtra("msg", "새 소식")
                .putExtra("img", img).putExtra("target_url", "web/news.html");
        return Robolectric.buildActivity(NotifyScreen.class, i).setup().get();
    }

    @Test
    public void popupShowsMessagePostsBigTextAndViewOpensTheUrl() {
        NotifyScreen s = open("");
        assertEquals("새 소식", ((TextView) s.findViewById(R.id.textView1)).getText().toString());
        // The popup posts under id 0. Without an image the notification uses big-text style, with
        // the message as the big text and the target URL in the tap intent.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("새 소식", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("web/news.html", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));

        // Pressing view must start the main activity with the same url extra and also finish the
        // popup.
        s.findViewById(R.id.gcmpop_btn_view).performClick();
        Intent main = shadowOf(s).getNextStartedActivity();
        assertEquals(NorrariaMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("web/news.html", main.getStringExtra("url"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void everyNotificationGoesToAChannelThatExists() {
        open("");
        assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(0).getChannelId()));
        // A direct call to the static generateNotification must also leave notification 0 on a
        // channel the manager knows. On Android 8 and later a notification on an unknown channel
        // is not shown.
        NotifyScreen.generateNotification(app, "알림", 3, null, "web/news.html");
        assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(0).getChannelId()));
    }

    @Test
    public void anImagePostsTheBigPictureOnceLoaded() throws Exception {
        File root = Files.createTempDirectory("img").toFile();
        Files.write(new File(root, "p.png").toPath(), Base64.getDecoder().decode(PNG));
        try (WebHost host = WebHost.start(root)) {
            open(host.url() + "/p.png");
            // The deadline is ten seconds in nanoseconds. Each round sleeps 50 ms so the
            // background fetch can finish, then idles the main looper so the posting callback
            // runs.
            long end = System.nanoTime() + 10_000_000_000L;
            while (shadowOf(nm).getNotification(0) == null && System.nanoTime() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // With a picture the message moves from the big text to the summary text of the
        // big-picture style.
        assertEquals("새 소식", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void closeAndTheTenSecondTimeoutFinishThePopup() throws Exception {
        NotifyScreen closed = open("");
        closed.findViewById(R.id.gcmpop_btn_close).performClick();
        assertTrue(closed.isFinishing());

        NotifyScreen left = open("");
        // The loop allows up to 12 s, and the last check requires more than 9 s, so a popup that
        // finishes too early also fails.
        long start = System.nanoTime();
        while (!left.isFinishing() && System.nanoTime() - start < 12_000_000_000L)
            Thread.sleep(100);
        assertTrue(left.isFinishing());
        assertTrue(System.nanoTime() - start > 9_000_000_000L);
    }
}
