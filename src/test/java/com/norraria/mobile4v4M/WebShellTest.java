/*
 * Tests the main activity's web shell against a local WebHost, whose URL replaces the home
 * constants before launch. The tests cover link routing in the WebViewClient, the network-error
 * screen and its two ways back, JS alert and confirm dialogs, window close, and the back-key
 * prompt on the fortune page. They also cover the payment, popup and grid activities and the
 * cookie lookup. Helpers from MainScreenTest launch the activity, idle the loopers, read dialog
 * text and click dialog buttons. setUp clears activities started during launch, so
 * getNextStartedActivity returns only what each test triggers.
 */
package com.norraria.mobile4v4M;

import static com.norraria.mobile4v4M.MainScreenTest.bridge;
import static com.norraria.mobile4v4M.MainScreenTest.click;
import static com.norraria.mobile4v4M.MainScreenTest.dialogMessage;
import static com.norraria.mobile4v4M.MainScreenTest.idle;
import static com.norraria.mobile4v4M.MainScreenTest.started;
import static com.norraria.mobile4v4M.MainScreenTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mypack.utils.GetCookie;
import com.norraria.mDownload.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.util.Map;

import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    WebHost host;
    ActivityController<NorrariaMainActivity> c;
    NorrariaMainActivity a;
    WebViewClient client;

    @Before
    public void setUp() throws Exception {
        host = WebHost.start(Files.createTempDirectory("shell").toFile());
        // Both home constants point at the host, so the home page and every reload are served by
        // it.
        Const.MOBILEHOME = Const.DEVHOME = host.url();
        Const.BASESITE = "127.0.0.1";
        c = MainScreenTest.launch(new Intent(Intent.ACTION_MAIN));
        a = c.get();
        // The client comes from the shadow, so tests call its callbacks directly instead of
        // driving real navigation.
        client = shadowOf(a.webViewMain).getWebViewClient();
        shadowOf(a).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds a request in which only the URL varies. It claims the main frame, a user gesture and
     * GET with no headers.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Holds the value a JsResult reported through its receiver; null means no button has answered
     * yet.
     */
    Boolean confirmed;

    /**
     * Clears confirmed, then returns a JsResult whose receiver stores getResult, so a confirming
     * click shows as true.
     */
    JsResult jsResult() {
        confirmed = null;
        return new JsResult(r -> confirmed = r.getResult());
    }

    @Test
    public void linksOfOtherSchemesGoToTheSystem() {
        // An http link on the host stays in the WebView (false). The tel, market and intent links
        // return true and start an activity instead.
        assertFalse(client.shouldOverrideUrlLoading(a.webViewMain, request(host.url() + "/list.php")));

        // A tel link opens the dialer through ACTION_DIAL, not a direct call.
        assertTrue(client.shouldOverrideUrlLoading(a.webViewMain, request("tel:0212345678")));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:0212345678", i.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(a.webViewMain, request("market://details?id=com.card.app")));
        assertEquals("market://details?id=com.card.app", shadowOf(a).getNextStartedActivity().getDataString());

        // an app that is not installed: its store search
        assertTrue(client.shouldOverrideUrlLoading(a.webViewMain,
                request("intent://pay#Intent;scheme=cardpay;package=com.card.app;end")));
        // Nothing is installed in the test package manager, so an intent link falls back to a
        // store search by package name.
        assertEquals("market://search?q=pname:com.card.app", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadErrorShowsTheErrorScreenWhoseWaysBackReachTheMainScreen() {
        // A host-lookup error shows a toast and opens the error activity; started returns that
        // intent for reuse below.
        client.onReceivedError(a.webViewMain, WebViewClient.ERROR_HOST_LOOKUP, "down", host.url() + "/main.php");
        assertEquals("인터넷 연결이 안됩니다.", ShadowToast.getTextOfLatestToast());
        Intent err = started(a, "netErrIntroPage");

        // try again: the main page
        netErrIntroPage page = Robolectric.buildActivity(netErrIntroPage.class, err).setup().get();
        // The main activity is stopped while the error page is on top and restarted after the page
        // finishes, so its resume path does the reload.
        c.pause().stop();
        page.findViewById(R.id.net_err_retry).performClick();
        assertTrue(page.isFinishing());
        // Blanking the WebView first proves that resume loads the home URL again rather than
        // keeping the old page.
        a.webViewMain.loadUrl("about:blank");
        c.restart().start().resume();
        assertEquals(host.url(), url(a.webViewMain));

        // the download page
        page = Robolectric.buildActivity(netErrIntroPage.class, err).setup().get();
        c.pause().stop();
        page.findViewById(R.id.net_err_downpage).performClick();
        assertTrue(page.isFinishing());
        c.restart().start().resume();
        // After the download button, resume shows the download list, hides the web view and leaves
        // m_strResult empty.
        assertTrue(MainScreenTest.shown(a, R.id.DownList));
        assertFalse(MainScreenTest.shown(a, R.id.webview));
        assertEquals("", ((Global) a.getApplication()).m_strResult);
    }

    @Test
    public void jsAlertConfirmAndWindowClose() {
        WebChromeClient chrome = shadowOf(a.webViewMain).getWebChromeClient();

        // onJsAlert returns true to show the shell's own dialog. The result is confirmed only when
        // the positive button is pressed.
        assertTrue(chrome.onJsAlert(a.webViewMain, host.url(), "saved", jsResult()));
        assertEquals("saved", dialogMessage());
        assertNull(confirmed);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed);

        JsResult answer = jsResult();
        assertTrue(chrome.onJsConfirm(a.webViewMain, host.url(), "delete?", answer));
        assertEquals("delete?", dialogMessage());
        // Negative on a confirm dialog cancels the result instead of confirming it.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(answer).wasCancelled());

        chrome.onJsConfirm(a.webViewMain, host.url(), "delete?", jsResult());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed);

        assertFalse(a.isFinishing());
        // A script closing the window finishes the whole activity.
        chrome.onCloseWindow(a.webViewMain);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnTheFortunePageAsksMainPageOrClose() {
        // The page is loaded through the bridge and then idled, so the fortune URL is current when
        // back is pressed.
        bridge(a).loadPage_WebViewMain(host.url() + "/fortune_zodiac.html");
        idle();
        MainScreenTest.back(a);
        assertEquals(a.getString(R.string.fortune_exit_message), dialogMessage());
        // Negative goes back to the home URL and keeps the activity open; positive, in the second
        // round, finishes it.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(host.url(), url(a.webViewMain));
        assertFalse(a.isFinishing());

        // The prompt depends on the current URL, so loading the page directly triggers it again.
        a.webViewMain.loadUrl(host.url() + "/fortune_zodiac.html");
        MainScreenTest.back(a);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void paymentPageOpensItsUrlAndHandsAppLinksToTheSystem() {
        // The payment activity loads its url extra. Host links stay inside it, while intent links
        // are turned into explicit app intents.
        CardActivity card = Robolectric.buildActivity(CardActivity.class,
                new Intent().putExtra("url", host.url() + "/pay.php")).setup().get();
        assertEquals(host.url() + "/pay.php", url(card.webView));
        WebViewClient cc = shadowOf(card.webView).getWebViewClient();

        assertFalse(cc.shouldOverrideUrlLoading(card.webView, request(host.url() + "/pay2.php")));
        assertTrue(cc.shouldOverrideUrlLoading(card.webView,
                request("intent://pay?x=1#Intent;scheme=cardpay;package=com.card.app;end")));
        Intent app = shadowOf(card).getNextStartedActivity();
        assertEquals("cardpay://pay?x=1", app.getDataString());
        assertEquals("com.card.app", app.getPackage());

        // The app's own callback scheme goes out unchanged as ACTION_VIEW.
        assertTrue(cc.shouldOverrideUrlLoading(card.webView, request("norraria://card?result=success")));
        Intent back = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        assertEquals("norraria://card?result=success", back.getDataString());

        // the card app is not installed: its page in the store
        shadowOf(card.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(card.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(card.getPackageManager()).addIntentFilterForActivity(store, market);
        assertTrue(cc.shouldOverrideUrlLoading(card.webView,
                request("intent://pay?x=1#Intent;scheme=cardpay;package=com.card.app;end")));
        assertEquals("market://details?id=com.card.app", shadowOf(card).getNextStartedActivity().getDataString());
    }

    /**
     * Replaces WebView.postUrl only in the test that names it in Config. It keeps the last URL and
     * body, joined by a space, in a static field, so that test resets the field first.
     */
    @Implements(WebView.class)
    public static class PostRecorder extends ShadowWebView {
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url + " " + new String(data);
        }
    }

    @Test
    @Config(shadows = PostRecorder.class)
    public void popupAndGridPagesPostTheirData() {
        PostRecorder.posted = null;
        PopupActivity pop = Robolectric.buildActivity(PopupActivity.class,
                new Intent().putExtra("url", host.url() + "/pop.php")).setup().get();
        assertEquals(host.url() + "/pop.php", url(pop.webView));
        // Without a data extra the popup loads by GET, and nothing is posted.
        assertNull(PostRecorder.posted);
        shadowOf(pop.webView).getWebChromeClient().onCloseWindow(pop.webView);
        assertTrue(pop.isFinishing());

        Robolectric.buildActivity(PopupActivity.class,
                new Intent().putExtra("url", host.url() + "/pop.php").putExtra("data", "a=1&b=2")).setup();
        // With a data extra the popup posts that body to its URL.
        assertEquals(host.url() + "/pop.php a=1&b=2", PostRecorder.posted);

        // The grid activity posts the same way, but reads the PostUrl and PostData extras.
        Robolectric.buildActivity(GridWebviewActivity.class,
                new Intent().putExtra("PostUrl", host.url() + "/grid.php").putExtra("PostData", "data=xyz")).setup();
        assertEquals(host.url() + "/grid.php data=xyz", PostRecorder.posted);
    }

    @Test
    public void getCookieReadsOneValueOfTheSite() {
        // Two setCookie calls add two separate cookies for one domain. Lookup returns one value by
        // exact name: "ID" gives null even though "UID" ends with it, and a domain with no cookies
        // gives null.
        CookieManager.getInstance().setCookie(Const.BASESITE, "UID=user7");
        CookieManager.getInstance().setCookie(Const.BASESITE, "M_ADID=ad-1");
        GetCookie cookies = new GetCookie();
        assertEquals("user7", cookies.getGetCoookieOfName(Const.BASESITE, "UID"));
        assertEquals("ad-1", cookies.getGetCoookieOfName(Const.BASESITE, "M_ADID"));
        assertNull(cookies.getGetCoookieOfName(Const.BASESITE, "ID"));
        assertNull(cookies.getGetCoookieOfName("other.example", "UID"));
    }
}
