/*
 * Toggles the requested screen orientation between sensor landscape and user portrait from the
 * current configuration, then reschedules the overlay hiding.
 */
package app.player;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.player.PlayerActivity;

public final class OrientationClickListener implements View.OnClickListener
{
	public final PlayerControlFragment controller;

	public OrientationClickListener(final PlayerControlFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v)
	{
		if(this.controller.videoView == null) return;
		// Change the requested Activity orientation.
		try
		{
			final android.content.res.Configuration conf = this.controller.rootView.getResources().getConfiguration();
			final int newOrientation;

			// A portrait configuration asks for sensor landscape. Any other value, landscape or
			// undefined, asks for user portrait.
			switch (conf.orientation)
			{
				case android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
				case android.content.res.Configuration.ORIENTATION_PORTRAIT:
					newOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					break;
				default:
					newOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
					break;
			}
			// If getActivity returns null, requireNonNull throws. The catch below prints the
			// exception, and the overlay hide is not rescheduled.
			Objects.requireNonNull(this.controller.getActivity()).setRequestedOrientation(newOrientation);
			((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).scheduleHideOverlay();
		}
		catch (final Exception e) { e.printStackTrace(); }
	}
}
