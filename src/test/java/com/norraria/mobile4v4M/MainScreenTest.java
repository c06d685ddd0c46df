/*
 * Exercises the main activity under Robolectric with its pages served by a local web host. It
 * covers the start pages, the JavaScript bridge registered as "Mondisk" and what each bridge call
 * does to the web views, page switching and the back key, and push identity storage. It also
 * covers the screens the bridge starts, the app upgrade download, deep links, toasts and
 * snackbars, and the answers to permission requests. The static helpers are shared with
 * FileManagerTest, and every activity is built through launch so that storage and FileProvider
 * state are reset first. Most bridge calls post their work to the main looper, so tests call idle
 * before checking.
 */
package com.norraria.mobile4v4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mypack.utils.GetCookie;
import com.norraria.mDownload.utils.Const;

import kr.co.belrator.lib.player.PlayerIntentService;
import kr.co.belrator.lib.player.PlayerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    WebHost host;
    File docRoot;

    @Before
    public void setUp() throws Exception {
        docRoot = Files.createTempDirectory("main").toFile();
        host = WebHost.start(docRoot);
        // Relative start page the host reports; the first test expects the main web view to load
        // host.url() + "/mobileApp/main.php".
        host.setStartUrl("mobileApp/main.php");
        Const.MOBILEHOME = Const.DEVHOME = host.url();
        Const.BASESITE = "127.0.0.1";
    }

    @After
    public void tearDown() {
        host.close();
    }

    static ActivityController<NorrariaMainActivity> launch(Intent intent) {
        // storage laid out as on a device: the public Downloads folder inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it read first, which were another test's storage
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setup() runs the activity through create, start and resume; idle then runs the work
        // those steps posted.
        ActivityController<NorrariaMainActivity> c = Robolectric.buildActivity(NorrariaMainActivity.class, intent).setup();
        idle();
        return c;
    }

    static NorrariaMainActivity start() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    static void idle() {
        // Runs every task already due on the paused main looper without moving the clock; idleFor
        // is used where delayed tasks must run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AndroidBridge bridge(NorrariaMainActivity a) {
        // The same bridge object the page would call, fetched from the main web view by its
        // interface name.
        return (AndroidBridge) shadowOf(a.webViewMain).getJavascriptInterface("Mondisk");
    }

    static String url(android.webkit.WebView w) {
        // The last URL passed to loadUrl, including javascript: URLs, so script calls can be
        // checked as strings.
        return shadowOf(w).getLastLoadedUrl();
    }

    /** The next activity started whose class or action is {@code what}; the ones before it are dropped. */
    static Intent started(Activity a, String what) {
        ShadowActivity s = shadowOf(a);
        // Consumes started intents in order, discarding non-matching ones, e.g. "Setting" matches
        // a component class name ending in Setting. Returns null once the queue is empty.
        for (Intent i; (i = s.getNextStartedActivity()) != null; ) {
            if (what.equals(i.getAction()) || (i.getComponent() != null && i.getComponent().getClassName().endsWith(what)))
                return i;
        }
        return null;
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A back press, apart from any earlier one (two within 500 ms ask to end the app). */
    static void back(NorrariaMainActivity a) {
        // Resets the static timestamp so this press is never read as the second of a pair.
        ReflectionHelpers.setStaticField(NorrariaMainActivity.class, "back_pressed", 0L);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String dialogMessage() {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void click(int button) {
        // Presses a button of the latest alert dialog, then runs what its listener posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void launchLoadsTheStartPagesAndTheIntroClosesOnceThePageHasLoaded() {
        NorrariaMainActivity a = start();

        // The main view loads the host's start page and the tab view loads tab.php, both under the
        // host URL.
        assertEquals(host.url() + "/mobileApp/main.php", url(a.webViewMain));
        assertEquals(host.url() + "/mobileApp/tab.php", url(a.tapView));
        assertNotNull(bridge(a));
        assertNotNull(shadowOf(a.tapView).getJavascriptInterface("Mondisk"));
        assertTrue(a.webViewMain.getSettings().getUserAgentString().endsWith(" AppVersion/A_5.0.5M"));
        // Launch sets this cookie for the base site.
        assertEquals("y", new GetCookie().getGetCoookieOfName(Const.BASESITE, "isAdult"));

        // The intro screen is only recorded as started, so it is built by hand to observe when it
        // finishes.
        Intent intro = started(a, "norraria_ver");
        norraria_ver ver = Robolectric.buildActivity(norraria_ver.class, intro).setup().get();
        // A second passes without the page finishing, and the intro stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ver.isFinishing());
        // Reporting the page as loaded through the web view client closes the intro within 200 ms.
        shadowOf(a.webViewMain).getWebViewClient().onPageFinished(a.webViewMain, url(a.webViewMain));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ver.isFinishing());
    }

    @Test
    public void startUrlExtraWinsOverTheUrlExtraWhichWinsOverTheHostStartUrl() {
        // The intent carries no action; with both extras the start_url page loads, and with only
        // url that page loads.
        NorrariaMainActivity a = launch(new Intent().putExtra("url", "u.php").putExtra("start_url", "s.php")).get();
        assertEquals(host.url() + "/s.php", url(a.webViewMain));
        a = launch(new Intent().putExtra("url", "u.php")).get();
        assertEquals(host.url() + "/u.php", url(a.webViewMain));
    }

    @Test
    public void pageControlSwitchesThePagesAndBackWalksThePageHistory() {
        NorrariaMainActivity a = start();
        AndroidBridge b = bridge(a);

        // Page 2 shows only the file manager views; page 3 shows only the download list.
        b.pageControl(2);
        idle();
        assertTrue(shown(a, R.id._fileManagerList) && shown(a, R.id.filemanagetap) && shown(a, R.id.filemanage_top));
        assertFalse(shown(a, R.id.webview) || shown(a, R.id.DownList));

        b.pageControl(3);
        idle();
        assertTrue(shown(a, R.id.DownList) && shown(a, R.id.downpage_top));
        assertFalse(shown(a, R.id._fileManagerList) || shown(a, R.id.filemanagetap) || shown(a, R.id.webview));

        // Each back press returns to the page shown before, 3 then 2 then the web view, whose main
        // page is not reloaded.
        back(a);
        assertTrue(shown(a, R.id._fileManagerList));
        back(a);
        assertTrue(shown(a, R.id.webview));
        assertFalse(shown(a, R.id._fileManagerList) || shown(a, R.id.filemanagetap));
        assertEquals(host.url() + "/mobileApp/main.php", url(a.webViewMain));
        // asked for the web page while on it: the main page again
        b.pageControl(0);
        idle();
        assertEquals(host.url(), url(a.webViewMain));

        // Page 4 starts the settings screen and leaves the web view shown.
        b.pageControl(4);
        idle();
        assertNotNull(started(a, "Setting"));
        assertTrue(shown(a, R.id.webview));
    }

    @Test
    public void webViewCallsMoveTheWebViews() {
        NorrariaMainActivity a = start();
        AndroidBridge b = bridge(a);

        b.loadPage_WebViewMain(host.url() + "/detail.php");
        idle();
        assertEquals(host.url() + "/detail.php", url(a.webViewMain));

        // Web_Load also clears the main view's history, which loadPage_WebViewMain is not checked
        // for.
        b.Web_Load(host.url() + "/login.php");
        idle();
        assertEquals(host.url() + "/login.php", url(a.webViewMain));
        assertTrue(shadowOf(a.webViewMain).wasClearHistoryCalled());

        // tabBtnSwap reaches the tab view as a tabBtnSwapweb script call with the same index.
        b.tabBtnSwap(1);
        idle();
        assertEquals("javascript:tabBtnSwapweb(1)", url(a.tapView));
        b.tabBtnSwap(0);
        idle();
        assertEquals("javascript:tabBtnSwapweb(0)", url(a.tapView));
        // After tabBtnSwap(1) followed by tabBtnSwapweb(1), the last script the tab view receives
        // carries index 0.
        b.tabBtnSwap(1);
        b.tabBtnSwapweb(1);
        idle();
        assertEquals("javascript:tabBtnSwapweb(0)", url(a.tapView));

        // tabBtnBack loads DEVHOME in the main view.
        b.tabBtnBack();
        idle();
        assertEquals(Const.DEVHOME, url(a.webViewMain));

        // 1 turns webBackKeyAble on and 0 turns it off.
        b.detailBackAble(1);
        idle();
        assertTrue(a.webBackKeyAble);
        b.detailBackAble(0);
        idle();
        assertFalse(a.webBackKeyAble);
    }

    @Test
    public void webLoginRegistersForPushWithTheUserAndTagsReachThePushManager() {
        NorrariaMainActivity a = start();
        AndroidBridge b = bridge(a);
        // Preferences file where the push identity is read back.
        android.content.SharedPreferences push = a.getSharedPreferences("belnovex_push", 0);

        // A join call stores no identity; only a login call stores the user as the identity.
        b.webFunction(AndroidBridge.WEB_JOIN, "nobody");
        idle();
        assertNull(push.getString("identity", null));

        b.webFunction(AndroidBridge.WEB_LOGIN, "user7");
        idle();
        assertEquals("user7", push.getString("identity", null));

        // setIdenty replaces the stored identity; the tag is only checked to appear somewhere in
        // the same preferences.
        b.setIdenty("user8");
        b.setTag("vip");
        idle();
        assertEquals("user8", push.getString("identity", null));
        assertTrue(String.valueOf(push.getAll()).contains("vip"));
    }

    @Test
    public void pageCallsOpenTheOtherScreens() {
        NorrariaMainActivity a = start();
        AndroidBridge b = bridge(a);
        ShadowActivity s = shadowOf(a);
        s.clearNextStartedActivities();

        b.openBrowser("www.example.com/event");
        idle();
        Intent i = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.example.com/event", i.getDataString());
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));

        b.openPaymentApp(host.url() + "/pay.php?id=3");
        idle();
        i = s.getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(host.url() + "/pay.php?id=3", i.getStringExtra("url"));

        // With one argument, the query is split off: the part before "?" becomes the url extra and
        // "a=1&b=2" becomes data, and the popup is started for a result.
        b.windowOpen(host.url() + "/pop.php?a=1&b=2");
        idle();
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(host.url() + "/pop.php", r.intent.getStringExtra("url"));
        assertEquals("a=1&b=2", r.intent.getStringExtra("data"));

        // With a second argument the popup gets it as the kind extra and no data extra.
        b.windowOpen(host.url() + "/pop.php", "notice");
        idle();
        i = s.getNextStartedActivity();
        assertEquals(host.url() + "/pop.php", i.getStringExtra("url"));
        assertNull(i.getStringExtra("data"));
        assertEquals("notice", i.getStringExtra("kind"));

        b.displayCast();
        idle();
        assertEquals("android.settings.CAST_SETTINGS", s.getNextStartedActivity().getAction());

        // The post data is sent as "data=" followed by the given value, e.g. "abc" gives
        // "data=abc".
        b.onWebGridMoviePlayer(host.url() + "/grid.php", "abc");
        idle();
        i = s.getNextStartedActivity();
        assertEquals(GridWebviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(host.url() + "/grid.php", i.getStringExtra("PostUrl"));
        assertEquals("data=abc", i.getStringExtra("PostData"));

        // Type B opens the given URL as a view intent bound to the app's own package.
        b.setUpgrade("B", host.url() + "/update.php", "");
        idle();
        i = s.getNextStartedActivity();
        assertEquals(host.url() + "/update.php", i.getDataString());
        assertEquals("com.norraria.mobile4v4M", i.getPackage());
    }

    @Test
    public void upgradeTypeADownloadsTheApkFromTheHostAndOpensTheInstaller() throws Exception {
        // A 3000-byte file on the host, so the saved file's length shows the whole download
        // arrived.
        Files.write(new File(docRoot, "new.apk").toPath(), new byte[3000]);
        NorrariaMainActivity a = start();
        shadowOf(a).clearNextStartedActivities();

        bridge(a).setUpgrade("A", host.url() + "/new.apk", "new.apk");
        Intent install = null;
        // The download runs off the main thread; polls up to 100 times at 50 ms (about 5 s) for
        // the installer intent.
        for (int n = 0; n < 100 && install == null; n++) {
            Thread.sleep(50);
            idle();
            install = shadowOf(a).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The download is saved under the public Downloads folder in NorraRia, using the name
        // passed to setUp.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NorraRia/new.apk");
        assertEquals(3000, apk.length());
    }

    @Test
    public void upgradeTypeAThatFailsToDownloadOpensNoInstaller() throws Exception {
        NorrariaMainActivity a = start();
        shadowOf(a).clearNextStartedActivities();

        bridge(a).setUpgrade("A", host.url() + "/gone.apk", "gone.apk");
        idle();
        // The latest dialog is the download progress dialog; the loop waits up to 30 s for it to
        // close.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        for (long end = System.nanoTime() + 30_000_000_000L; progress.isShowing() && System.nanoTime() < end; idle())
            Thread.sleep(50);
        assertFalse(progress.isShowing());
        // A download that fails closes the progress dialog and starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deepLinksRunThePagesResultFunctionsAndVideoViewsGoToThePlayer() {
        ActivityController<NorrariaMainActivity> c = launch(new Intent(Intent.ACTION_MAIN));
        NorrariaMainActivity a = c.get();

        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("norraria://pay?result=success")));
        assertEquals("javascript:doPostProcess();", url(a.webViewMain));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("norraria://pay?result=cancel")));
        assertEquals("javascript:doCancelProcess();", url(a.webViewMain));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("norraria://pay?result=fail")));
        assertEquals("javascript:doNoteProcess();", url(a.webViewMain));

        // A video intent is played from its file_path extra, not from its content URI.
        Intent video = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://x/a.mp4"), "video/*")
                .putExtra("file_path", "/sdcard/Norraria/a.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        c.newIntent(video);
        assertPlays(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), "/sdcard/Norraria/a.mp4");

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The same intent used as the launch intent plays too, so both onCreate and onNewIntent
        // handle it.
        launch(video);
        assertPlays(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), "/sdcard/Norraria/a.mp4");
    }

    @Test
    public void brokenGridLinksAreIgnored() {
        // Neither the launch link nor the later malformed links may start the player service.
        ActivityController<NorrariaMainActivity> c = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("norraria://belrator/no-grid")));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example/coxs/e30=")));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example/coxs/belrator/e30=")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Checks the player service, the ACTION_PLAY action and the PLAY_ITEM path; the title is the
     * last path segment, e.g. "/sdcard/Norraria/a.mp4" gives "a.mp4".
     */
    static void assertPlays(Intent service, String path) {
        assertEquals(PlayerIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_PLAY", service.getAction());
        PlayerItem item = (PlayerItem) service.getSerializableExtra("PLAY_ITEM");
        assertEquals(path, item.getVideoURI());
        assertEquals(path.substring(path.lastIndexOf('/') + 1), item.Title);
    }

    @Test
    public void toastSnackbarAndChattingPermissionCalls() {
        NorrariaMainActivity a = start();
        AndroidBridge b = bridge(a);

        b.Toast_String("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        b.Snackbar_String("saved");
        idle();
        // The snackbar view is looked up in the window's decor view, where its text appears.
        TextView text = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("saved", text.getText().toString());

        b.CheckPermissions_Chatting();
        idle();
        // The chatting check requests camera, audio settings and microphone access under its own
        // request code.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(NorrariaMainActivity.REQUEST_ID_CHATTING_PERMISSIONS, req.requestCode);
        assertEquals(java.util.Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO), java.util.Arrays.asList(req.requestedPermissions));
    }

    @Test
    public void chattingPermissionAnswers() {
        NorrariaMainActivity a = start();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};
        // -1 is PackageManager.PERMISSION_DENIED for all three permissions.
        int[] denied = {-1, -1, -1};
        int code = NorrariaMainActivity.REQUEST_ID_CHATTING_PERMISSIONS;

        // denied for good: the app's settings page, and asking again when back from it
        a.onRequestPermissionsResult(code, perms, denied);
        assertEquals(a.getString(R.string.chatting_message_2), dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, r.intent.getAction());
        assertEquals("package:" + a.getPackageName(), r.intent.getDataString());
        // Returning from the settings screen triggers a new request with the chatting code.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals(code, shadowOf(a).getLastRequestedPermission().requestCode);

        // denied once: explain and ask again
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a.onRequestPermissionsResult(code, perms, denied);
        assertEquals(a.getString(R.string.chatting_message_1), dialogMessage());
        // Kept to prove the positive button made a new request and did not just leave the old one.
        Object before = shadowOf(a).getLastRequestedPermission();
        click(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(before, shadowOf(a).getLastRequestedPermission());
        assertEquals(code, shadowOf(a).getLastRequestedPermission().requestCode);

        // Empty arrays, as for an interrupted request, show the third message.
        a.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertEquals(a.getString(R.string.chatting_message_3), dialogMessage());

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // All granted shows no new dialog, so the latest dialog stays the same.
        a.onRequestPermissionsResult(code, perms, new int[]{0, 0, 0});
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startPermissionAnswers() {
        NorrariaMainActivity a = start();
        String[] perms = {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA};
        int code = NorrariaMainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS;
        int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;

        // Cleared so the null checks prove no toast was shown.
        ShadowToast.reset();
        a.onRequestPermissionsResult(code, perms, new int[]{g, g, g, g, g});
        assertNull(ShadowToast.getLatestToast());
        // only what was not granted before is asked for
        a.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{g});
        assertNull(ShadowToast.getLatestToast());

        // A denial without a rationale only shows a toast pointing to the settings.
        a.onRequestPermissionsResult(code, perms, new int[]{g, g, g, g, d});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        // With a rationale the denial shows an explaining dialog, and its positive button asks
        // again with the same code.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a.onRequestPermissionsResult(code, perms, new int[]{g, g, g, g, d});
        assertEquals("STORAGE and CAMERA Services Permission required for this app", dialogMessage());
        Object before = shadowOf(a).getLastRequestedPermission();
        click(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(before, shadowOf(a).getLastRequestedPermission());
        assertEquals(code, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
