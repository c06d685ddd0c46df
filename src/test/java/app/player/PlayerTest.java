/*
 * Robolectric tests that drive PlayerActivity end to end. Requests go through PlayerIntentService,
 * videos are small MP4 headers written to the app's files, and the main looper is idled or its
 * clock advanced so the player's timed codes run. The static helpers build headers, wait on
 * conditions, fetch started intents and open players, and other test classes can reuse them. The
 * tests cover opening with resume or restart, every control button, subtitles, picture-in-picture,
 * and pausing on a ringing call.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.norraria.mDownload.utils.Const;
import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.vlc.lib.VlcVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerIntentService;
import kr.co.belrator.lib.player.PlayerItem;
import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The head of an MP4 as the VLC stand-in reads it: length, a 1280x720 picture, avc1 and mp4a. */
    public static byte[] mp4(int millis) {
        // The boxes add up to 144 bytes: ftyp 16, mvhd 28, tkhd 92, plus the two 4-byte codec
        // names. Each box starts with its own size.
        ByteBuffer b = ByteBuffer.allocate(144);
        b.putInt(16).put(ascii("ftypisom")).putInt(0);
        // After version/flags and the creation and modification times, a timescale of 1000 makes
        // the duration field count milliseconds.
        b.putInt(28).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
        // The 76 bytes fill tkhd up to width and height, which MP4 stores as 16.16 fixed point;
        // hence the shift by 16.
        b.putInt(92).put(ascii("tkhd")).put(new byte[76]).putInt(1280 << 16).putInt(720 << 16);
        return b.put(ascii("avc1mp4a")).array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls in real time up to 2000 times at 10 ms each (about 20 s), running queued
        // main-looper work each round. The final assert fails the test on timeout.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock, running the delayed messages that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next intent the app started for the class (the service or an activity). */
    public static Intent next(Class<?> c) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        // Started intents are drained in order and non-matching ones are dropped, so a later call
        // cannot find them.
        while ((i = c == PlayerIntentService.class ? app.getNextStartedService() : app.getNextStartedActivity()) != null) {
            if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + c);
    }

    /** Runs PlayerIntentService on the request and opens the PlayerActivity it starts. */
    public static ActivityController<PlayerActivity> player(Intent request) {
        // startId 1 is the value that stopSelf receives.
        Robolectric.buildService(PlayerIntentService.class, request).create().startCommand(0, 1);
        // setup takes the activity through create, start and resume, so onCreate has already read
        // the intent.
        return Robolectric.buildActivity(PlayerActivity.class, next(PlayerActivity.class)).setup();
    }

    /**
     * Shared by the helpers below for files and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<PlayerActivity> play(String title, String subtitle) throws Exception {
        // A 90000 ms header gives a length of "1:30".
        File movie = new File(app.getFilesDir(), title + ".mp4");
        Files.write(movie.toPath(), mp4(90000));
        PlayerItem item = new PlayerItem();
        item.Title = title;
        item.setVideoURI(movie.getPath());
        item.setSubtitleURI(subtitle);
        ActivityController<PlayerActivity> c = player(new Intent(app, PlayerIntentService.class)
                .setAction(PlayerIntentService.ACTION_PLAY).putExtra(PlayerIntentService.PLAY_ITEM, item));
        // Returns only once the video is playing.
        waitFor(c.get().playerFragment.videoView::isPlaying);
        return c;
    }

    @Test
    public void videoOpensWithTitleAndAsksResumeOrRestart() throws Exception {
        File movie = new File(app.getFilesDir(), "movie.mp4");
        Files.write(movie.toPath(), mp4(60000));
        // The host is closed after setup; the play request it led to is already queued as a
        // started service.
        try (WebHost host = WebHost.start(app.getCacheDir())) {
            // Points the main activity's pages at the local host.
            Const.MOBILEHOME = Const.DEVHOME = host.url();
            Const.BASESITE = "127.0.0.1";
            Robolectric.buildActivity(NorrariaMainActivity.class, new Intent(Intent.ACTION_VIEW)
                    .setType("video/*").putExtra("file_path", movie.getPath())).setup();
        }
        // The main activity's ACTION_VIEW for a video file must have started PlayerIntentService.
        // The same request is reused three times below.
        Intent request = next(PlayerIntentService.class);
        ActivityController<PlayerActivity> c = player(request);
        VlcVideoView video = c.get().playerFragment.videoView;
        waitFor(video::isPlaying);
        assertEquals("movie.mp4", c.get().controlFragment.titleText.getText().toString());
        // After five seconds of play, destroy saves a position near 5000 ms, so the next open asks
        // the question.
        idleFor(5000);
        c.pause().stop().destroy();

        // Back in the question means restart.
        c = player(request);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        VlcVideoView restarted = c.get().playerFragment.videoView;
        waitFor(restarted::isPlaying);
        // Restart plays from the beginning, not from the saved 5 s.
        assertTrue(restarted.getCurrentPosition() < 1000);
        // Two seconds after the restart, this destroy saves about 2000 ms over the earlier 5000.
        idleFor(2000);
        c.pause().stop().destroy();

        c = player(request);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VlcVideoView resumed = c.get().playerFragment.videoView;
        // Resume seeks to the saved position, so playback starts from at least 2000 ms.
        waitFor(() -> resumed.getCurrentPosition() >= 2000);
    }

    @Test
    public void controls() throws Exception {
        String srt = new File(app.getFilesDir(), "clip.srt").getPath();
        ActivityController<PlayerActivity> c = play("clip", srt);
        PlayerActivity p = c.get();
        PlayerControlFragment f = p.controlFragment;
        VlcVideoView video = p.playerFragment.videoView;
        assertEquals("1:30", f.lengthText.getText().toString());
        idleFor(1000);
        assertEquals("0:01", f.timeText.getText().toString());

        // Start and stop of tracking around setProgress seek once, when the thumb is released.
        f.seekListener.onStartTrackingTouch(f.seekBar);
        f.seekBar.setProgress(30000);
        f.seekListener.onStopTrackingTouch(f.seekBar);
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("0:30", f.timeText.getText().toString());

        f.playButton.performClick();
        assertFalse(video.isPlaying());
        assertIcon(R.drawable.ic_play_circle_normal_o, f.playButton);
        f.playButton.performClick();
        assertTrue(video.isPlaying());
        assertIcon(R.drawable.ic_play_control_pause, f.playButton);

        f.speedButton.performClick();
        // From normal speed, the first press gives 1.2.
        assertEquals(1.2f, video.getPlaybackSpeed(), 0);
        assertIcon(R.drawable.ic_play_control_speed12, f.speedButton);
        assertOverlay(p, "1.2 " + p.getString(R.string.speedrate));
        // A rate between the listed speeds goes on to the next one.
        video.vlcPlayer.mediaPlayer.setRate(1.3f);
        f.speedButton.performClick();
        assertEquals(1.4f, video.getPlaybackSpeed(), 0);
        idleFor(1000);
        // The speed text is gone one second after it was shown.
        assertEquals(View.INVISIBLE, p.playerFragment.infoLayer.getVisibility());

        // Sizes cycle in this order from the starting size, each with its own icon and overlay
        // text.
        int[] icons = {R.drawable.ic_play_control_screen_crop, R.drawable.ic_play_control_screen_full, R.drawable.ic_play_control_screen_fit};
        int[] texts = {R.string.surface_fit_screen, R.string.surface_full, R.string.surface_best_fit};
        for (int i = 0; i < 3; i++) {
            f.sizeButton.performClick();
            assertIcon(icons[i], f.sizeButton);
            assertOverlay(p, p.getString(texts[i]));
        }

        f.rootView.findViewById(R.id.player_overlay_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());

        f.rootView.findViewById(R.id.lock_overlay_button).performClick();
        assertEquals(View.VISIBLE, f.unlockButton.getVisibility());
        assertEquals(View.INVISIBLE, f.contentControlsView.getVisibility());
        assertOverlay(p, p.getString(R.string.locked));
        f.unlockButton.performClick();
        assertEquals(View.VISIBLE, f.contentControlsView.getVisibility());
        assertEquals(View.INVISIBLE, f.unlockButton.getVisibility());

        // Four seconds without a touch hide the controls.
        idleFor(4000);
        assertFalse(f.controlsVisible);
        // A bare ACTION_UP is enough to show them again.
        p.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(10);
        assertTrue(f.controlsVisible);

        Menu menu = f.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.media_cc_show).isVisible());
        // Showing captions writes cc.vtt with a WEBVTT header into the files folder and makes it
        // the player's subtitle; hiding puts the item's srt back.
        menu.performIdentifierAction(R.id.media_cc_show, 0);
        File vtt = new File(p.getFilesDir(), "cc.vtt");
        assertTrue(new String(Files.readAllBytes(vtt.toPath())).startsWith("WEBVTT"));
        assertEquals(vtt.getPath(), video.vlcPlayer.subtitle);
        assertTrue(menu.findItem(R.id.media_cc_hide).isVisible());
        menu.performIdentifierAction(R.id.media_cc_hide, 0);
        assertEquals(srt, video.vlcPlayer.subtitle);
        // The blank subtitle file cannot be opened (a folder holds its name): the player goes on.
        assertTrue(vtt.delete() && vtt.mkdir());
        // Must not throw when the file cannot be written.
        menu.performIdentifierAction(R.id.media_cc_show, 0);

        menu.performIdentifierAction(R.id.media_PIP, 0);
        assertTrue(p.isInPictureInPictureMode());

        // Code 13 hides the controls fragment.
        p.handler.sendEmptyMessage(13);
        idleFor(10);
        assertTrue(f.isHidden());
    }

    private static void assertIcon(int id, ImageButton button) {
        assertEquals(id, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private static void assertOverlay(PlayerActivity p, String text) {
        assertEquals(View.VISIBLE, p.playerFragment.infoLayer.getVisibility());
        assertEquals(text, p.playerFragment.infoText.getText().toString());
    }

    @Test
    public void ringingCallPausesAndIdleGoesOn() throws Exception {
        // Granted before play, so onCreate registers the listener directly instead of asking for
        // the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VlcVideoView video = play("call", "").get().playerFragment.videoView;
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        // Ringing pauses the video and going idle resumes it; each change needs a short idle to
        // reach the listener.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleFor(10);
        assertFalse(video.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(10);
        assertTrue(video.isPlaying());
    }
}
