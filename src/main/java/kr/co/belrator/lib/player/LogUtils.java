/*
 * Static logging helpers: i, d, e and w each join their parts into one message and pass it to the
 * matching android.util.Log level under the caller's tag.
 */
package kr.co.belrator.lib.player;

import android.util.Log;

/**
 * Logs the given parts joined by spaces under the tag.
 */
public final class LogUtils {

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // A space goes before every part except the first, so ("a", 1) gives "a 1" with no
            // space at either end. A null part prints as "null", and no parts give an empty
            // message.
            if (sb.length() > 0) sb.append(' ');
            sb.append(part);
        }
        return sb.toString();
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }
}
