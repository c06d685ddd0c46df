/*
 * Tests the push service. Each test starts it with a messaging-event intent whose data.* extras
 * carry the message, weblink, tag and an optional badge. It then reads the posted notifications
 * and the badgeCount preference. The isNotification preference gates everything: when it is false,
 * nothing is posted and the count does not change.
 */
package com.norraria.mobile4v4M.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.norraria.mobile4v4M.NorrariaMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Creates and runs the service once per call and returns every notification posted so far.
     * Calls within one test add to the same manager and the same count.
     */
    private List<Notification> push(String message, String badge) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("data.message", message).putExtra("data.weblink", "web/event.html")
                .putExtra("data.msgTag", "m1");
        if (badge != null)
            intent.putExtra("data.badge", badge);
        Robolectric.buildService(IntentService.class, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushPostsDecodedMessageThatOpensItsWeblink() {
        sp.edit().putBoolean("isNotification", true).commit();
        // The message is URL-decoded, so percent escapes become UTF-8 text and + becomes a space.
        // Then <br> becomes a newline and <quat> a double quote, which gives the text checked
        // below.
        List<Notification> posted = push("%EC%95%88%EB%85%95<br>a+b<quat>", null);

        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("안녕\na b\"", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NorrariaMainActivity.class.getName(), open.getComponent().getClassName());
        // Tapping opens the main activity with the weblink as start_url. With no badge extra, the
        // count goes from 0 to 1.
        assertEquals("web/event.html", open.getStringExtra("start_url"));
        assertEquals(1, sp.getInt("badgeCount", 0));
    }

    @Test
    public void badgeAddsThePushCountOrOneWhenMissingOrUnreadable() {
        sp.edit().putBoolean("isNotification", true).putInt("badgeCount", 2).commit();
        // 2 stored plus badge 3 gives 5. Then the unreadable badge "x" counts as 1, which gives 6.
        push("a", "3");
        assertEquals(5, sp.getInt("badgeCount", 0));
        push("b", "x");
        assertEquals(6, sp.getInt("badgeCount", 0));
    }

    @Test
    public void pushWithNotificationsOffDoesNothing() {
        sp.edit().putBoolean("isNotification", false).commit();
        assertTrue(push("a", "3").isEmpty());
        assertEquals(0, sp.getInt("badgeCount", 0));
    }
}
