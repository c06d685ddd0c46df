/*
 * Dialog button handler that prepares the player with the item as it is, keeping its StartPlayPos.
 * RestartClickListener instead clears it first.
 */
package app.player;

import android.content.DialogInterface;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public final class ResumeClickListener implements DialogInterface.OnClickListener
{
	public final PlayerActivity activity;

	public ResumeClickListener(final PlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		LogUtils.d("mPlayerActivity", "onMediaPlayingEvent createMonitor: 이어보기 "+this.activity.playerItem.StartPlayPos);
		this.activity.preparePlayer(this.activity.playerItem);
	}
}
