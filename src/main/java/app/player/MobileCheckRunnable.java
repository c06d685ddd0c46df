/*
 * Logs the elapsed play time and, unless the item has already changed to mobile, posts message 900
 * to the activity handler after 200 ms. There PlayerHandler stops the grid player and calls
 * playVideo with true.
 */
package app.player;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public final class MobileCheckRunnable implements Runnable
{
	public final PlayerActivity activity;

	public MobileCheckRunnable(final PlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		LogUtils.i("mPlayerActivity", "paintDebugView pass time", activity.playerItem.passTime());

		if( !this.activity.playerItem.IsChangeMobile )
		{
			LogUtils.i("mPlayerActivity", "MobileContentPlay()",activity.playerItem.getMobileURI());
			activity.handler.sendEmptyMessageDelayed(900,200);
		}
	}
}
