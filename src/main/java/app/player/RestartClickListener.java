/*
 * Dialog button handler that restarts playback from the beginning by clearing the item's start
 * position before preparePlayer.
 */
package app.player;

import android.content.DialogInterface;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public final class RestartClickListener implements DialogInterface.OnClickListener
{
	public final PlayerActivity activity;


	public RestartClickListener(final PlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		// Order matters: preparePlayer must see StartPlayPos as 0, and the log then records the
		// cleared value.
		this.activity.playerItem.StartPlayPos = 0;
		LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 처음 "+this.activity.playerItem.StartPlayPos);
		this.activity.preparePlayer(activity.playerItem);
	}
}
