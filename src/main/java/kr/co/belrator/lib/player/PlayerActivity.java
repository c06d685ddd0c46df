/*
 * Plays one video full screen. onCreate sets up PlayerHandler on the main looper, takes the video
 * and control fragments from the layout, and registers a receiver for the picture-in-picture
 * button and a call-state listener. It then either hands a GridFileInfo to GridPlayHelper or
 * passes a PlayerItem to startPlayback, which reads a saved position through PlayerPreference and
 * either asks whether to resume or goes on to preparePlayer. UI timing runs as numbered codes on
 * handler: 1 hides the controls, 2 shows them, 11 follows overlay text and 12 follows the start of
 * playback from a saved position. onStop saves the position and pauses; onDestroy releases the
 * receiver, the listener and any pending codes.
 */
package kr.co.belrator.lib.player;

import android.Manifest;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Collections;

import app.player.BackKeyListener;
import app.player.CallStateListener;
import app.player.PlayerControlFragment;
import app.player.PlayerFragment;
import app.player.PlayerHandler;
import app.player.PlayerPreference;
import app.player.RestartClickListener;
import app.player.ResumeClickListener;
import kr.co.belrator.lib.R;
import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.grid.GridPlayHelper;

/**
 * Plays a PlayerItem (ACTION_PLAY) or a grid file that GridPlayHelper streams (ACTION_GRID):
 * PlayerFragment shows the video, PlayerControlFragment the controls over it, and PlayerHandler
 * runs their UI actions by code.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Broadcast action of the picture-in-picture play/pause button. pipParams addresses it to this
     * package, and onCreate registers pipReceiver for it.
     */
    private static final String ACTION_PIP_PLAY_PAUSE = "kr.co.belrator.lib.player.PIP_PLAY_PAUSE";
    /**
     * Matched in onRequestPermissionsResult to tell the phone-state request apart from any other
     * request.
     */
    private static final int REQUEST_PHONE_STATE = 1;

    /**
     * Points at the most recently created player. onDestroy clears it only while it still points
     * at the activity being destroyed, so an older player that finishes late does not wipe out a
     * newer one.
     */
    public static PlayerActivity instance;

    public PlayerItem playerItem;
    /**
     * Built on the main looper, so every delayed code sent to it runs on the UI thread.
     */
    public PlayerHandler handler;
    public PlayerControlFragment controlFragment;
    public PlayerFragment playerFragment;
    public View containerView;
    /**
     * Set only for ACTION_GRID; onDestroy uses it to decide whether the grid player must be
     * stopped.
     */
    public GridPlayHelper gridHelper;
    // A player.log file in the app's external files folder turns on the debug text.
    public boolean logFileExists;

    /**
     * Stays null until startPlayback, so onStop saves no position for grid playback or for an
     * intent that carries no item.
     */
    private PlayerPreference preference;
    /**
     * Kept so onStop can tell whether the resume question is still on screen.
     */
    private AlertDialog resumeDialog;
    /**
     * The same instance is registered in listenCallState and removed with LISTEN_NONE in
     * onDestroy.
     */
    private final CallStateListener callStateListener = new CallStateListener(this);

    // The play/pause action of the picture-in-picture window.
    private final BroadcastReceiver pipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through the control fragment's own play-button handler, so the icon and the
            // video state change exactly as they would after a tap.
            controlFragment.playListener.onClick(controlFragment.playButton);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The player starts over from its intent: restored fragments would come back without a video.
        super.onCreate(null);
        instance = this;
        handler = new PlayerHandler(this, Looper.getMainLooper());
        File externalDir = getExternalFilesDir(null);
        logFileExists = externalDir != null && new File(externalDir, "player.log").exists();

        // The layout's fragments make their views here, and PlayerFragment reads logFileExists.
        setContentView(R.layout.activity_player);
        containerView = findViewById(R.id.player_container);
        playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_fragment);
        controlFragment = (PlayerControlFragment) getSupportFragmentManager().findFragmentById(R.id.player_control_fragment);
        // Both fragments exist only after setContentView. From here the control fragment drives
        // the same video view that PlayerFragment shows.
        controlFragment.videoView = playerFragment.videoView;

        // From Android 13 a runtime receiver can be marked not exported, so only broadcasts from
        // inside the app reach it; older versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pipReceiver, new IntentFilter(ACTION_PIP_PLAY_PAUSE), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pipReceiver, new IntentFilter(ACTION_PIP_PLAY_PAUSE));
        }
        // May ask for the permission; playback below starts without waiting for the answer.
        listenCallState();

        Intent intent = getIntent();
        // Any other action, including null, is treated as a play request carrying a PlayerItem.
        if (PlayerIntentService.ACTION_GRID.equals(intent.getAction())) {
            GridFileInfo info = (GridFileInfo) intent.getSerializableExtra(PlayerIntentService.GRID_ITEM);
            // The receiver and the call listener are already registered at this point. Finishing
            // still leads to onDestroy, which releases them.
            if (info == null) {
                finish();
                return;
            }
            gridHelper = new GridPlayHelper(this, info);
            gridHelper.launchGridPlayer();
        } else {
            PlayerItem item = (PlayerItem) intent.getSerializableExtra(PlayerIntentService.PLAY_ITEM);
            if (item == null) {
                finish();
                return;
            }
            startPlayback(item);
        }
    }

    /**
     * Shows the item and asks whether to resume when a position is saved for it, else plays it.
     */
    public void startPlayback(PlayerItem item) {
        LogUtils.i("mPlayerActivity", "startPlayback", item);
        playerItem = item;
        item.initTime();
        item.StartTime = System.currentTimeMillis();
        controlFragment.setPlayItem(item);

        // Saved positions are keyed by the video URI, so the same file keeps its place across
        // launches.
        preference = new PlayerPreference(this, item.getVideoURI());
        long position = preference.getPosition();
        // If nothing is saved, or the record is older than 72 hours (as PlayerRulesTest shows),
        // the result is 0 and the video plays from the start. A saved 125000 ms instead asks to
        // resume at "2:05".
        if (position > 0) {
            // Stored in the item before the question, so whichever button is chosen, the item
            // already carries the saved position.
            item.StartPlayPos = position;
            // The dialog cannot be cancelled: only resume, restart or back closes it. Back is
            // handled by BackKeyListener, which PlayerTest shows restarting playback.
            resumeDialog = new AlertDialog.Builder(this)
                    .setTitle(item.Title)
                    .setMessage(getString(R.string.resume_message, PlayerUtils.millisToString(position)))
                    .setPositiveButton(R.string.resume, new ResumeClickListener(this))
                    .setNegativeButton(R.string.restart, new RestartClickListener(this))
                    .setOnKeyListener(new BackKeyListener(this))
                    .setCancelable(false)
                    .show();
        } else {
            preparePlayer(item);
        }
    }

    /** Plays the item; a StartPlayPos is sought once it plays (see updatePipActions). */
    public void preparePlayer(PlayerItem item) {
        LogUtils.i("mPlayerActivity", "preparePlayer", item);
        playerItem = item;
        playerFragment.playVideo(item, false);
        // The controls shown at start hide after four seconds unless something reschedules the
        // hide.
        scheduleHideOverlay();
    }

    public void scheduleHideOverlay() {
        // Removing any pending hide first makes each call restart the countdown. For example,
        // calls at 0 s and 3 s hide the controls at 7 s, not at 4 s.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 4000);
    }

    public void showOverlayText(String text) {
        playerFragment.infoText.setText(text);
        playerFragment.infoLayer.setVisibility(View.VISIBLE);
        // Code 11 follows the same restart rule. PlayerTest shows infoLayer turning invisible one
        // second after the last text.
        handler.removeMessages(11);
        handler.sendEmptyMessageDelayed(11, 1000);
    }

    public void showOverlayControls(boolean show) {
        // A pending hide is cancelled so an older timer cannot undo a show; a hide request sends
        // code 1 at once.
        handler.removeMessages(1);
        handler.sendEmptyMessage(show ? 2 : 1);
    }

    public void showPreviewControls(boolean show) {
        // Codes 75 (show) and 74 (hide) go out only for preview items; for other items the call
        // does nothing.
        if (playerItem != null && playerItem.getIsPreview()) {
            handler.sendEmptyMessage(show ? 75 : 74);
        }
    }

    /** A tap on the video shows the hidden controls, or hides the shown ones. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only lifting the finger toggles the controls, so one tap toggles once rather than on
        // both down and up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (controlFragment.controlsVisible) {
                showOverlayControls(false);
            } else {
                // Controls that were just shown get their own four-second hide; the hide branch
                // needs no timer.
                showOverlayControls(true);
                scheduleHideOverlay();
            }
        }
        return true;
    }

    public void enterPipMode() {
        // Picture-in-picture arrived in Android 8.0, so on older systems this call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The controls are hidden first so they do not shrink into the small window.
        showOverlayControls(false);
        enterPictureInPictureMode(pipParams(playerFragment.videoView.isPlaying()));
    }

    /**
     * PlayerFragment calls this on each Playing (true) and Paused (false) event: the picture-in-picture
     * window offers the other action, and a start position waiting in playerItem is sought.
     */
    public void updatePipActions(boolean playing) {
        // Code 12 is sent on every Playing event while StartPlayPos stays above zero, so the seek
        // waits until the player has actually started.
        if (playing && playerItem.StartPlayPos > 0) {
            handler.sendEmptyMessage(12);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Also updated outside picture-in-picture, so a later entry into the small window
            // shows the current action.
            setPictureInPictureParams(pipParams(playing));
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private PictureInPictureParams pipParams(boolean playing) {
        Intent intent = new Intent(ACTION_PIP_PLAY_PAUSE).setPackage(getPackageName());
        // Request code 0 with the same intent yields one PendingIntent for every call. Android 12
        // and later require a mutability flag here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // While the video plays the window offers pause; while it is paused the window offers
        // play.
        String title = getString(playing ? R.string.pause : R.string.play);
        Icon icon = Icon.createWithResource(this, playing ? R.drawable.ic_play_control_pause : R.drawable.ic_play_circle_normal_o);
        return new PictureInPictureParams.Builder()
                .setActions(Collections.singletonList(new RemoteAction(icon, title, title, pendingIntent)))
                .build();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // On return from the small window the controls show, then hide after four seconds.
        if (!isInPictureInPictureMode) {
            showOverlayControls(true);
            scheduleHideOverlay();
        }
    }

    private void listenCallState() {
        // Without the permission, a request goes out and onRequestPermissionsResult calls back
        // here once it is granted. A refusal leaves no listener and nothing is asked again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as after an interrupted request, is ignored just like a refusal.
        if (requestCode == REQUEST_PHONE_STATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listenCallState();
        }
    }

    /** Playback stops with the activity: its position is saved, unless the resume question is still open. */
    @Override
    protected void onStop() {
        // While the question is open no video has started. Saving then would replace the stored
        // position with the position of a video that never played.
        if (preference != null && (resumeDialog == null || !resumeDialog.isShowing())) {
            preference.savePosition(playerFragment.videoView.getCurrentPosition());
        }
        // Paused only after the position is read, so the saved value is where viewing stopped.
        playerFragment.videoView.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (gridHelper != null) {
            // Called only for grid sessions, through GridPlayHelper's static method.
            GridPlayHelper.stopPlayer();
        }
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(pipReceiver);
        // Drops every pending code (hides, overlay text, seeks) so none of them runs on the
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
