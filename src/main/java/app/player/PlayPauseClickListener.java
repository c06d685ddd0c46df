/*
 * Toggles play and pause on the video view and sets the play button icon to the action the next
 * click will take.
 */
package app.player;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

public final class PlayPauseClickListener implements View.OnClickListener
{
	public final PlayerControlFragment controller;


	public PlayPauseClickListener(final PlayerControlFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick( final View v )
	{
		if(this.controller.videoView == null) return;
		if(this.controller.videoView.isPlaying())
		{
			this.controller.videoView.pause();
			this.controller.playButton.setImageResource(R.drawable.ic_play_circle_normal_o);
		}
		else
		{
			this.controller.playButton.setImageResource(R.drawable.ic_play_control_pause);
			this.controller.videoView.start();
		}

		// Focus returns to the play button after each toggle, and the overlay hide is then
		// rescheduled.
		this.controller.playButton.requestFocus();

		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).scheduleHideOverlay();
	}
}
