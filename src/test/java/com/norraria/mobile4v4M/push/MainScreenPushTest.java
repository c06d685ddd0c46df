/*
 * Tests what the main activity does about notifications at launch. It covers the one-time consent
 * dialog, storing the answer, and the daily alarm at the stored or default time. It checks that
 * the alarm's receiver posts the fortune notification only while the settings box is checked, and
 * that bridge calls send analytics events. The home constants point at a local WebHost, so the
 * launch page loads from it. Each start and each answer idles the main looper, so queued work such
 * as showing the dialog has run before the test looks.
 */
package com.norraria.mobile4v4M.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import androidx.preference.PreferenceManager;

import com.igaworks.v2.core.AdBrixRm;
import com.norraria.mDownload.utils.Const;
import com.norraria.mobile4v4M.AndroidBridge;
import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.norraria.mobile4v4M.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenPushTest {
    /**
     * The consent dialog is found by its exact message text, because other dialogs may also be
     * shown at launch.
     */
    private static final String CONSENT = "케이디스크의 최신 컨텐츠 소식과 이벤트 혜택 등을 알림으로 받아보시겠습니까?";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    private WebHost host;

    @Before
    public void setUp() throws Exception {
        host = WebHost.start(Files.createTempDirectory("push").toFile());
        Const.MOBILEHOME = Const.DEVHOME = host.url();
        Const.BASESITE = "127.0.0.1";
    }

    @After
    public void tearDown() {
        host.close();
    }

    private NorrariaMainActivity start() {
        NorrariaMainActivity a = Robolectric.buildActivity(NorrariaMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Clicks a button of the consent dialog, then runs the work that the answer queued on the main
     * thread.
     */
    private void answer(int button) {
        consentDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every dialog shown so far and returns the first AlertDialog with the consent message,
     * or null.
     */
    private AlertDialog consentDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && CONSENT.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return (AlertDialog) d;
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void firstLaunchAsksConsentAndSetsTheDailyAlarmAt0805() {
        start();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(sp.getBoolean("isNotification", false));
        assertTrue(sp.getBoolean("isFirst", false));
        assertEquals("모바일 앱 알림을 수신 동의 하셨습니다.", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // With no stored time the alarm fires at 08:05 and repeats daily. Its first trigger lies
        // in the future, so after 08:05 it is the next day.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void denyStoresItAndTheDialogIsNotAskedAgain() {
        // A stored 21:30 is used even when the user declines: the alarm is still set, at 21*60+30
        // = 1290 minutes.
        sp.edit().putInt("setHour", 21).putInt("setMin", 30).commit();
        start();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sp.getBoolean("isNotification", true));
        assertTrue(sp.getBoolean("isFirst", false));
        assertEquals("설정에서 모바일 앱 알림을 수신 동의를 수정 하실수 있습니다.", ShadowToast.getTextOfLatestToast());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm().getTriggerAtMs());
        assertEquals(21 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // reset forgets the recorded dialogs. isFirst is now stored, so the second launch must not
        // ask again.
        ShadowDialog.reset();
        start();
        assertNull(consentDialog());
    }

    @Test
    public void theAlarmPostsTheFortuneNotificationOnlyWhileItIsOn() {
        start();
        // The alarm's PendingIntent targets NotificationReceiver. The test calls onReceive with
        // the saved intent instead of waiting for the alarm.
        Intent fired = shadowOf(alarm().operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        new NotificationReceiver().onReceive(app, fired);
        // The fortune notification is posted with id 40, and tapping it opens the fortune page
        // through start_url.
        Notification n = shadowOf(nm).getNotification(40);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NorrariaMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("web/fortune/fortune_zodiac.html", open.getStringExtra("start_url"));

        // the settings box is the flag the receiver obeys
        nm.cancelAll();
        CheckBoxPreference box = (CheckBoxPreference) Robolectric.buildActivity(Setting.class).setup().get()
                .findPreference("isFortune");
        box.setChecked(false);
        new NotificationReceiver().onReceive(app, fired);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        box.setChecked(true);
        new NotificationReceiver().onReceive(app, fired);
        assertNotNull(shadowOf(nm).getNotification(40));
    }

    @Test
    public void thePageEventsReachTheAnalyticsSdk() {
        // The analytics class keeps recorded calls in a static list. The list is cleared before
        // launch and again before the bridge calls, so each check sees one phase only.
        AdBrixRm.events.clear();
        NorrariaMainActivity a = start();
        assertTrue(AdBrixRm.events.contains("setEventUploadCountInterval MIN"));
        AdBrixRm.events.clear();

        AndroidBridge bridge = new AndroidBridge(a);
        bridge.joinMember("u1");
        bridge.loginCheck("u1");
        bridge.logoutCheck();
        bridge.payment("o1", "p1", "Movie", "3000", "2", "PKT");
        shadowOf(Looper.getMainLooper()).idle();

        // Each bridge call records one event, in order. payment reads price "3000" as 3000.0 and
        // quantity "2" as 2, adds a zero discount and delivery fee, and puts the product type in
        // the attributes.
        assertEquals(Arrays.asList("signUp ETC {user_id=u1}", "login u1", "logout",
                "purchase o1 [p1 Movie price=3000.0 quantity=2 discount=0.0 KR_KRW 모바일 상품 {type=PKT}]"
                        + " discount=0.0 delivery=0.0 MobilePayment {}"), AdBrixRm.events);
    }
}
