/*
 * Robolectric tests of the JavaScript bridge that the main screen registers on its WebView. Each
 * test posts JSON messages as the page would and reads back the last script the WebView evaluated.
 * A local WebHost in a temp folder serves the pages, Const points the app at it, and tearDown
 * closes it. Getter events answer by calling the page function named in fnc with one JSON string
 * argument.
 */
package com.belnovex.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.norraria.mDownload.utils.Const;
import com.norraria.mobile4v4M.NorrariaMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class BelnoVexWebInterfaceTest {
    private WebHost host;
    private NorrariaMainActivity main;
    private WebView page;
    private BelnoVexWebInterface bridge;

    /** The main screen's WebView and the FingerHandler interface it registers. */
    @Before
    public void setUp() throws Exception {
        host = WebHost.start(Files.createTempDirectory("webhost").toFile());
        Const.MOBILEHOME = Const.DEVHOME = host.url();
        Const.BASESITE = "127.0.0.1";
        main = Robolectric.buildActivity(NorrariaMainActivity.class).setup().get();
        page = main.webViewMain;
        // The bridge is looked up by the name it registered under, so the test calls the same
        // object the page would.
        bridge = (BelnoVexWebInterface) shadowOf(page).getJavascriptInterface(BelnoVexWebInterface.NAME);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String post(String key, String param) {
        // param is inserted into the JSON unquoted, so callers pass an already quoted string or an
        // object.
        bridge.postMessage("{\"FingerHandlerEventKey\":\"" + key + "\",\"FingerHandlerParamKey\":" + param + "}");
        // Runs the work the bridge queued on the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void eventsReachTheManagerAndGettersCallThePageBack() {
        post("setDevice", "\"\"");
        post("addTag", "{\"tags\":\"sports,news\"}");
        post("removeTag", "{\"tags\":\"sports\"}");
        // After removeTag, only "news" remains in the device tags.
        assertEquals("onTags(\"{\\\"tags\\\":[\\\"news\\\"]}\")", post("getDeviceTag", "{\"fnc\":\"onTags\"}"));
        // getAllTag still lists "sports" after its removal, in the order the tags were added.
        assertEquals("onAll(\"{\\\"tags\\\":[\\\"sports\\\",\\\"news\\\"]}\")", post("getAllTag", "{\"fnc\":\"onAll\"}"));
        post("setIdentity", "{\"id\":\"user7\"}");
        post("setPushEnable", "{\"enable\":false}");
        String info = post("getDeviceInfo", "{\"fnc\":\"onInfo\"}");
        // The identity and push switch set earlier show up in the device info.
        assertTrue(info.contains("\\\"identity\\\":\\\"user7\\\"") && info.contains("\\\"pushEnable\\\":false"));
    }

    @Test
    public void aCampaignThatFailsCallsThePageNothing() {
        // The list callback is taken first, so the check below can see whether anything was
        // evaluated since.
        String list = post("getPushList", "{\"fnc\":\"onList\"}");
        post("showInAppPush", "{\"fnc\":\"onCampaign\"}");
        // The failing campaign request evaluates nothing, so the last script is still the list
        // callback.
        assertEquals(list, shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void theClientRunsItsAssetAfterAPageLoads() throws Exception {
        // A finished page load makes the client evaluate the bundled asset script.
        shadowOf(page).getWebViewClient().onPageFinished(page, host.url() + "/");
        try (InputStream in = main.getAssets().open("fingeWebInerface.js")) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The evaluated script is expected to end in exactly one line break, whether or not
            // the asset has one.
            assertEquals(script.endsWith("\n") ? script : script + "\n", shadowOf(page).getLastEvaluatedJavascript());
        }
    }
}
