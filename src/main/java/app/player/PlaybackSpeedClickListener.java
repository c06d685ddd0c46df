package app.player;

import android.view.View;

import java.util.Arrays;
import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

/**
 * Advances playback to the next speed in playbackSpeeds and updates the icon and overlay.
 */
public final class PlaybackSpeedClickListener implements View.OnClickListener
{
	public final PlayerControlFragment controller;

	public PlaybackSpeedClickListener(final PlayerControlFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v)
	{
		if(this.controller.videoView == null) return;
		// Taps while paused are ignored entirely.
		if(!this.controller.videoView.isPlaying()) return;
		final float curr_speed = this.controller.videoView.getPlaybackSpeed();
		LogUtils.d("mPlayerController","curr_speed =>"+ String.valueOf(curr_speed));
		// binarySearch needs playbackSpeeds sorted ascending and finds only an exact float match
		// of the current speed. A rate between two listed speeds counts as the lower one, so the
		// next is the higher one (below the first speed it is the first).
		int idx = Arrays.binarySearch(this.controller.playbackSpeeds, curr_speed);
		if (idx < 0) idx = -idx - 2;
		// After the last entry it wraps to index 0. With six speeds, index 5 goes to 0.
		final int next_idx = idx >= this.controller.playbackSpeeds.length - 1 ? 0 : idx + 1;
		final float next_speed = this.controller.playbackSpeeds[next_idx];

		// The rate is only applied while the player can take it.
		if (this.controller.videoView.vlcPlayer.hasMediaPlayer() && this.controller.videoView.vlcPlayer.prepared)
		{
			// The speed is stored along with the rate it sets.
			this.controller.videoView.vlcPlayer.speed = next_speed;
			this.controller.videoView.vlcPlayer.mediaPlayer.setRate(next_speed);
		}

		// Icons cover indices 0 to 5 only. Other indices keep the previous icon.
		switch (next_idx)
		{
			case 0:
				this.controller.speedButton.setImageResource(R.drawable.ic_play_control_speed05);
				break;
			case 1:
				this.controller.speedButton.setImageResource(R.drawable.ic_play_control_speed10);
				break;
			case 2:
				this.controller.speedButton.setImageResource(R.drawable.ic_play_control_speed12);
				break;
			case 3:
				this.controller.speedButton.setImageResource(R.drawable.ic_play_control_speed14);
				break;
			case 4:
				this.controller.speedButton.setImageResource(R.drawable.ic_play_control_speed16);
				break;
			case 5:
				this.controller.speedButton.setImageResource(R.drawable.ic_play_control_speed20);
				break;
		}

		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).scheduleHideOverlay();
		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showOverlayText(this.controller.playbackSpeeds[next_idx] + " " + this.controller.getString(R.string.speedrate));

	}
}
