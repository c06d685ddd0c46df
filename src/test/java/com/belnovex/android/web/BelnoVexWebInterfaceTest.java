package com.belnovex.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BelnoVexWebInterfaceTest {
    private Activity activity;
    private WebView page;
    private BelnoVexWebInterface bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WebView(activity);
        activity.setContentView(page);
        bridge = new BelnoVexWebInterface(activity, page);
    }

    private String post(String key, String param) {
        bridge.postMessage("{\"FingerHandlerEventKey\":\"" + key + "\",\"FingerHandlerParamKey\":" + param + "}");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void eventsReachTheManagerAndGettersCallThePageBack() {
        post("setDevice", "\"\"");
        post("addTag", "{\"tags\":\"sports,news\"}");
        post("removeTag", "{\"tags\":\"sports\"}");
        assertEquals("onTags(\"{\\\"tags\\\":[\\\"news\\\"]}\")", post("getDeviceTag", "{\"fnc\":\"onTags\"}"));
        assertEquals("onAll(\"{\\\"tags\\\":[\\\"sports\\\",\\\"news\\\"]}\")", post("getAllTag", "{\"fnc\":\"onAll\"}"));
        post("setIdentity", "{\"id\":\"user7\"}");
        post("setPushEnable", "{\"enable\":false}");
        String info = post("getDeviceInfo", "{\"fnc\":\"onInfo\"}");
        assertTrue(info.contains("\\\"identity\\\":\\\"user7\\\"") && info.contains("\\\"pushEnable\\\":false"));
    }

    @Test
    public void getterBeforeRegistrationAnswersNullAndNoCampaignCallsNothing() {
        assertEquals("onList(\"null\")", post("getPushList", "{\"fnc\":\"onList\"}"));
        post("setDevice", "\"\"");
        assertEquals("onList(\"{\\\"list\\\":[]}\")", post("getPushList", "{\"fnc\":\"onList\"}"));
        post("showInAppPush", "{\"fnc\":\"onCampaign\"}");
        assertEquals("onList(\"{\\\"list\\\":[]}\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void theClientRunsItsAssetAfterAPageLoads() throws Exception {
        new FingerWebViewClient(activity).onPageFinished(page, "http://127.0.0.1/");
        try (InputStream in = activity.getAssets().open("fingeWebInerface.js")) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(script.endsWith("\n") ? script : script + "\n", shadowOf(page).getLastEvaluatedJavascript());
        }
    }
}
