/*
 * Launches NorrariaMainActivity under Robolectric against a WebHost on a temporary folder. It
 * checks that the activity POSTs to /mobileApp/startUrl.php, loads the host's start URL in
 * webViewMain and Const.TABSITE in tapView, and starts norraria_ver over itself.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norraria.mDownload.utils.Const;
import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.norraria.mobile4v4M.norraria_ver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import webhost.WebHost;

/** The launch as the start command runs it: the main page comes from the host's start URL. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchLoadsTheHostsStartUrlAndTheTab() throws Exception {
        try (WebHost host = WebHost.start(Files.createTempDirectory("webhost").toFile())) {
            host.setStartUrl("mobileApp/main.php");
            // Set before buildActivity, since setup() runs the activity's creation, which must
            // already find these hosts.
            Const.MOBILEHOME = Const.DEVHOME = host.url();
            Const.BASESITE = "127.0.0.1";
            NorrariaMainActivity main = Robolectric.buildActivity(NorrariaMainActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            // Runs the tasks queued on the main looper during setup, so loads posted there are
            // done before the asserts read them.
            shadowOf(Looper.getMainLooper()).idle();

            // The start URL is given without a leading slash but is expected after host.url() plus
            // "/": mobileApp/main.php becomes host.url() + "/mobileApp/main.php".
            assertEquals(host.url() + "/mobileApp/main.php", shadowOf(main.webViewMain).getLastLoadedUrl());
            assertEquals(host.url() + Const.TABSITE, shadowOf(main.tapView).getLastLoadedUrl());
            assertTrue(host.requests().contains("POST /mobileApp/startUrl.php"));
            // If nothing was started this gives null, so the test fails with a
            // NullPointerException rather than an assertion.
            assertEquals(norraria_ver.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
