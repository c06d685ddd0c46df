package app.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * Pauses the video when a call rings and starts it again when the line is idle.
 */
public final class CallStateListener extends PhoneStateListener
{
	public final PlayerActivity activity;
	// Set while a ringing call holds a pause of playing video.
	public boolean pausedByCall;

	public CallStateListener(final PlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(final int state, final String inNumber)
	{
		switch (state)
		{
			// Off-hook changes nothing about playback.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtils.i("mPlayerActivity", "CALL_STATE_IDLE");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtils.i("mPlayerActivity", "CALL_STATE_RINGING");
				if (this.activity.playerFragment.videoView.isPlaying()) pausedByCall = true;
				this.activity.playerFragment.videoView.pause();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				LogUtils.i("mPlayerActivity", "CALL_STATE_IDLE");
				// start() runs only when a ringing call paused the playing video, so a pause the
				// user made stays.
				if (pausedByCall) this.activity.playerFragment.videoView.start();
				pausedByCall = false;
				break;
		}
	}
}
