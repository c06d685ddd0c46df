/*
 * Tests the preference screen. It checks the shown notification-time summary, the time picker that
 * stores setHour and setMin and moves the alarm, and the isFortune box that cancels or restores
 * the alarm. It also checks the toasts of the mobile-data download box and the broadcasts sent to
 * the main screen when the screen is destroyed. The static flags on Const and StorageUtils are set
 * before the activity is built because the screen reads them at creation. The card test resets its
 * flag in finally so later tests start from the default.
 */
package com.norraria.mobile4v4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.preference.PreferenceManager;

import com.norraria.mDownload.utils.Const;
import com.norraria.mDownload.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The close report writes its auto-login cookie for this domain, and the first test reads
        // the cookie back from it.
        Const.BASESITE = "127.0.0.1";
        CookieSyncManager.createInstance(app); // the main screen does this before Setting can open
    }

    /**
     * Returns the earliest pending alarm, or null once the fortune alarm has been cancelled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /**
     * Collects every broadcast sent so far whose action names the main activity, in send order, so
     * tests can count the reports and index them.
     */
    private List<Intent> toMainScreen() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.norraria.mobile4v4M.NorrariaMainActivity".equals(i.getAction()))
                sent.add(i);
        return sent;
    }

    @Test
    public void settingsStoreTimeMoveAlarmToastAndReportOnClose() {
        StorageUtils.isExSdCard = false;
        ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
        Setting s = c.get();
        // With isExSdCard false the external-card preference is removed from the screen, while
        // autoLogin stays.
        assertNull(s.findPreference("extenalCard"));
        assertNotNull(s.findPreference("autoLogin"));
        Preference timer = s.findPreference("timer");
        // With no stored time the summary shows the default 8:05 in the Korean morning form.
        assertEquals(" 알림 설정 시간 : 오전 8시 5분", timer.getSummary());

        timer.getOnPreferenceClickListener().onPreferenceClick(timer);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 15:07 in 24-hour form. The summary shows it as afternoon 3:07, and the alarm time is
        // compared as minutes since midnight, 15*60+7 = 907.
        picker.updateTime(15, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(15, sp.getInt("setHour", 0));
        assertEquals(7, sp.getInt("setMin", 0));
        assertEquals(" 알림 설정 시간 : 오후 3시 7분", timer.getSummary());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm().getTriggerAtMs());
        assertEquals(15 * 60 + 7, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        ((CheckBoxPreference) s.findPreference("isFortune")).setChecked(false);
        // Unchecking isFortune cancels the alarm outright, and checking it again schedules a new
        // one.
        assertNull(alarm());
        ((CheckBoxPreference) s.findPreference("isFortune")).setChecked(true);
        assertNotNull(alarm());

        ((CheckBoxPreference) s.findPreference("lte3gAble")).setChecked(true);
        assertEquals("WI-FI가 연결되지 않았을 경우 3G/LTE/5G로 다운로드 합니다.", ShadowToast.getTextOfLatestToast());
        ((CheckBoxPreference) s.findPreference("lte3gAble")).setChecked(false);
        assertEquals("3G/LTE/5G 다운로드 사용설정이 OFF 되었습니다. ", ShadowToast.getTextOfLatestToast());

        ((CheckBoxPreference) s.findPreference("autoLogin")).setChecked(false);
        // Destroying the screen sends the report. autoLogin was unchecked, so the cookie gets
        // isAutolog=n, and exactly one broadcast of type 50 goes out.
        c.pause().stop().destroy();
        assertTrue(CookieManager.getInstance().getCookie(Const.BASESITE).contains("isAutolog=n"));
        List<Intent> sent = toMainScreen();
        assertEquals(1, sent.size());
        assertEquals(50, sent.get(0).getIntExtra("type", 0));
    }

    @Test
    public void changedCardChoiceAlsoSends70() {
        StorageUtils.isExSdCard = true;
        try {
            ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
            ((CheckBoxPreference) c.get().findPreference("extenalCard")).setChecked(true);
            c.pause().stop().destroy();
        } finally {
            StorageUtils.isExSdCard = false;
        }
        List<Intent> sent = toMainScreen();
        // Changing the card box adds a second broadcast after the type-50 report: type 70, with
        // isExternalCard true.
        assertEquals(2, sent.size());
        assertEquals(70, sent.get(1).getIntExtra("type", 0));
        assertTrue(sent.get(1).getBooleanExtra("isExternalCard", false));
    }
}
