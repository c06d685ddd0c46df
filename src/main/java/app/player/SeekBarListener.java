/*
 * Connects the seek bar to playback. While the user drags, the overlay stays up and the preview
 * follows the thumb. The seek itself happens once, when the drag ends. The controller's dragging
 * flag is set in onStartTrackingTouch and cleared in onStopTrackingTouch, and it tells
 * onProgressChanged whether a drag is underway. Progress is shown as time text on every change.
 */
package app.player;

import android.widget.SeekBar;

import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerUtils;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final PlayerControlFragment controller;

	public SeekBarListener(final PlayerControlFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onProgressChanged( final SeekBar seekBar, final int progress, final boolean fromUser )
	{
		if(this.controller.videoView == null) return;
		if( fromUser )
		{
			((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).scheduleHideOverlay();

			// dragging is true only between the start and the end of a touch drag.
			if( this.controller.dragging )
			{
				// The thumb's center x within its bounds, together with the controls height,
				// positions the preview, and only for items marked as preview.
				final int margin = seekBar.getThumb().getBounds().centerX();
				final PlayerActivity activity = (PlayerActivity) Objects.requireNonNull(this.controller.getActivity());
				final int controlsheight = this.controller.controlsHeight;

				LogUtils.i("mPlayerActivity","setPreViewPosition "+progress);
				if(activity.playerItem.getIsPreview()) activity.playerFragment.updatePreviewPosition(margin, controlsheight);

				LogUtils.d("mPlayerController", "onProgressChanged~~ " + margin + " : " + progress);
			}
		}
		// The time text updates on every change, including programmatic ones where fromUser is
		// false.
		this.controller.timeText.setText(PlayerUtils.millisToString(progress));
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
		// Set before the controls are shown, so progress changes from this drag take the preview
		// path.
		this.controller.dragging = true;
		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showOverlayControls(true);

		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showPreviewControls(true);
		LogUtils.d("mPlayerController", "onStart TrackingTouch~~");
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		this.controller.dragging = false;
		LogUtils.d("mPlayerController", "onStop TrackingTouch~~");
		// Seeks only when the drag ends, not on each intermediate progress value, and only once a
		// video view exists.
		if(this.controller.videoView != null) this.controller.videoView.seekTo(seekBar.getProgress());
		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showPreviewControls(false);
	}
}
