/*
 * Cycles the video surface through three sizing modes on each click of the size button, kept in
 * the controller's mode field as 0, 1, 2 and back to 0. When the media player and its current
 * video track are available, the new mode is applied through the player's scale and aspect ratio.
 * The button icon and overlay text then follow the mode even when no track is known, and every
 * click reschedules the overlay hiding on PlayerActivity.
 */
package app.player;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

import org.videolan.libvlc.interfaces.IMedia;

public final class AspectRatioClickListener implements View.OnClickListener
{
	public final PlayerControlFragment controller;

	public AspectRatioClickListener(final PlayerControlFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick( final View v )
	{
		// Nothing changes, not even the mode, until the video view exists.
		if(this.controller.videoView == null) return;
		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).scheduleHideOverlay();

		// Advance with wrap-around: 2 goes back to 0, so mode stays within 0 to 2.
		if( this.controller.mode < 2 )
			this.controller.mode++;
		else
			this.controller.mode = 0;

		if (controller.videoView.getMediaPlayer() != null)
		{
			final IMedia.VideoTrack vt = controller.videoView.getMediaPlayer().getCurrentVideoTrack();
			if (vt != null)
			{
				int sw = vt.width;
				int sh = vt.height;
				// Orientations 5 and 6 are rotated by 90 degrees.
				final boolean swapSides = vt.orientation == 5 ||
						vt.orientation == 6;
				switch (this.controller.mode)
				{
					case 0: // Best fit
					{
						// A null aspect ratio with scale 0 lets the player fit the video to the
						// surface itself.
						controller.videoView.getMediaPlayer().setAspectRatio(null);
						controller.videoView.getMediaPlayer().setScale(0);
						break;
					}
					case 1: // Fit screen
					{
						// For a rotated track the displayed width is the stored height, e.g. a
						// 1920x1080 track at orientation 6 is treated as 1080 wide and 1920 tall.
						if (swapSides)
						{
							sw = vt.height;
							sh = vt.width;
						}

						final float videoWidth;
						if (vt.sarNum != vt.sarDen)
							videoWidth = sw * vt.sarNum / vt.sarDen;
						else
							videoWidth = sw;
						final float videoHeight = sh;
						final float videoAR = videoWidth / videoHeight;

						final float screenAR = (float) controller.videoView.getWidth() / controller.videoView.getHeight();
						float scale;
						// The limiting side sets the scale: on a 2000x1000 view (ratio 2.0) with a
						// 1280x720 video (ratio about 1.78), screenAR >= videoAR, so scale = 2000
						// / 1280 = 1.5625.
						if (screenAR >= videoAR) scale = controller.videoView.getWidth() / videoWidth; /* horizontal */
						else scale = controller.videoView.getHeight() / videoHeight; /* vertical */

						final int finalWidth = (int) (controller.videoView.getWidth() * scale);
						final int finalHeight = (int) (controller.videoView.getHeight() * scale);

						controller.videoView.getMediaPlayer().setScale(scale);
						controller.videoView.getMediaPlayer().setAspectRatio(null);
						break;
					}
					case 2: // Full screen
					{
						controller.videoView.getMediaPlayer().setScale(0);
						// Uses the view's own width:height as the aspect ratio, swapped for
						// rotated tracks, with scale 0, so the picture takes the view's
						// proportions.
						controller.videoView.getMediaPlayer().setAspectRatio(swapSides ? "" + controller.videoView.getHeight() + ":" + controller.videoView.getWidth() :"" + controller.videoView.getWidth() + ":" + controller.videoView.getHeight());
						break;
					}
					case 3: // 16/9
					{
						controller.videoView.getMediaPlayer().setAspectRatio("16:9");
						controller.videoView.getMediaPlayer().setScale(0);
						break;
					}
					case 4: // 4/3
					{
						controller.videoView.getMediaPlayer().setAspectRatio("4:3");
						controller.videoView.getMediaPlayer().setScale(0);
						break;
					}
					case 5: // Original
					{
						controller.videoView.getMediaPlayer().setAspectRatio(null);
						controller.videoView.getMediaPlayer().setScale(1);
						break;
					}
				}
			}
		}

		// Only modes 0 to 2 have an icon and a label, and this runs whether or not a track was
		// found.
		switch (this.controller.mode)
		{
			case 1:
				this.controller.sizeButton.setImageResource(R.drawable.ic_play_control_screen_crop);
				((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showOverlayText( this.controller.getString(R.string.surface_fit_screen));
				break;
			case 2:
				this.controller.sizeButton.setImageResource(R.drawable.ic_play_control_screen_full);
				((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showOverlayText(this.controller.getString(R.string.surface_full));
				break;
			case 0:
				this.controller.sizeButton.setImageResource(R.drawable.ic_play_control_screen_fit);
				((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showOverlayText( this.controller.getString(R.string.surface_best_fit));
				break;
		}

	}
}
