/*
 * Launches NorrariaMainActivity as the launcher would, against a WebHost on a temporary folder,
 * and prints rather than asserts what the main screen holds once the main looper is idle. It
 * prints both WebViews' last URLs, which of seven views are visible, any dialog that is showing,
 * and the activity started over it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norraria.mDownload.utils.Const;
import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.norraria.mobile4v4M.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import webhost.WebHost;

/**
 * The start: Robolectric hosts NorrariaMainActivity, launched as the launcher does, with Const's hosts
 * pointed at the loopback web-host stand-in; then it prints what the main screen shows.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        try (WebHost host = WebHost.start(Files.createTempDirectory("webhost").toFile())) {
            // A -DstartUrl=<path> system property replaces the default path the host hands out.
            host.setStartUrl(System.getProperty("startUrl", "mobileApp/main.php"));
            Const.MOBILEHOME = Const.DEVHOME = host.url();
            Const.BASESITE = "127.0.0.1";
            NorrariaMainActivity main = Robolectric.buildActivity(NorrariaMainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            // Runs the tasks queued on the main looper during setup, so loads and dialogs posted
            // there are done before anything is read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== main screen ==");
            System.out.println("main WebView loaded: " + shadowOf(main.webViewMain).getLastLoadedUrl());
            System.out.println("tab WebView loaded:  " + shadowOf(main.tapView).getLastLoadedUrl());
            for (int id : new int[]{R.id.webview, R.id._tap, R.id.filemanage_top, R.id._fileManagerList,
                    R.id.filemanagetap, R.id.downpage_top, R.id.DownList}) {
                View view = main.findViewById(id);
                // Anything but VISIBLE, whether INVISIBLE or GONE, prints as hidden; an id absent
                // from the layout gives null and throws here.
                System.out.println("view " + main.getResources().getResourceEntryName(id) + ": "
                        + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // An AlertDialog prints its message; any other dialog prints its toString().
                System.out.println("dialog: " + (dialog == ShadowAlertDialog.getLatestAlertDialog()
                        ? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() : dialog));
            }
            // peek leaves the intent queued, unlike getNextStartedActivity.
            Intent next = shadowOf(main).peekNextStartedActivity();
            System.out.println("started over it: " + (next == null ? "nothing" : next.getComponent()));
        }
    }
}
