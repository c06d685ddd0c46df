/*
 * Robolectric checks of PlayerPreference's saved positions, and of PlayerUtils' time text and
 * Base64 decoding.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import kr.co.belrator.lib.player.PlayerUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    @Test
    public void savedPositionExpiresAfter72Hours() {
        Application app = RuntimeEnvironment.getApplication();
        // PlayerPreference reads this file. Each entry is keyed by the md5 of the video path and
        // holds "position,savedAtMillis".
        SharedPreferences prefs = app.getSharedPreferences("player_pref", 0);
        long hour = 3600000L, now = System.currentTimeMillis();
        // Entries 73 and 71 hours old fall on either side of the 72-hour limit; "unreadable" has a
        // time that is not a number.
        prefs.edit().putString(PlayerUtils.md5("/old.mp4"), "90000," + (now - 73 * hour))
                .putString(PlayerUtils.md5("/movie.mp4"), "125000," + (now - 71 * hour))
                .putString("unreadable", "125000,x").commit();

        assertEquals(125000, new PlayerPreference(app, "/movie.mp4").getPosition());
        assertEquals(0, new PlayerPreference(app, "/old.mp4").getPosition());
        // Reading positions also removes an entry whose time cannot be parsed.
        assertFalse(prefs.contains("unreadable"));

        PlayerPreference saved = new PlayerPreference(app, "/new.mp4");
        saved.savePosition(5000);
        assertEquals(5000, new PlayerPreference(app, "/new.mp4").getPosition());
        // Only /movie.mp4 and /new.mp4 remain, so the expired /old.mp4 entry was removed as well.
        assertEquals(2, prefs.getAll().size());
    }

    @Test
    public void timeTextAndDecoding() throws Exception {
        // 5999 ms is cut down to 5 s, not rounded up.
        assertEquals("0:05", PlayerUtils.millisToString(5999));
        assertEquals("59:59", PlayerUtils.millisToString(3599000));
        // Hours appear only from one hour up: 3723000 ms is 1 h 2 min 3 s.
        assertEquals("1:02:03", PlayerUtils.millisToString(3723000));
        assertEquals("-1:05", PlayerUtils.millisToString(-65000));
        assertEquals("1h2min3s", PlayerUtils.millisToText(3723000));
        // With the flags true and false the text uses units, and the zero seconds of 120000 ms are
        // left out.
        assertEquals("2min", PlayerUtils.millisToString(120000, true, false));

        String text = "{\"title\":\"영화\"}";
        // Base64.DEFAULT output ends in a line break and still decodes back to the same non-ASCII
        // UTF-8 text.
        assertEquals(text, PlayerUtils.base64Decode(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
    }
}
