/*
 * Handles the back key on a PlayerActivity dialog by restarting playback from the beginning.
 */
package app.player;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public final class BackKeyListener implements DialogInterface.OnKeyListener
{
	public final PlayerActivity activity;

	public BackKeyListener(final PlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onKey( final DialogInterface dialog, final int keyCode, final KeyEvent event )
	{
		// Only the back key is consumed. It clears the start position before preparePlayer so
		// playback starts at zero, and returning true stops further handling. Other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 처음 2"+this.activity.playerItem.StartPlayPos);
			this.activity.playerItem.StartPlayPos = 0;
			dialog.dismiss();
			this.activity.preparePlayer(activity.playerItem);
			return true;
		}
		return false;
	}
}
