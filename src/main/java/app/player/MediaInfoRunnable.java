/*
 * Runnable that fills the player fragment's debug text with the video view's media info string, a
 * newline, then the grid state of the GridFileInfo it was given.
 */
package app.player;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.PlayerActivity;

public final class MediaInfoRunnable implements Runnable
{
	public final GridFileInfo info;
	public final PlayerActivity activity;

	public MediaInfoRunnable(final PlayerActivity activity, final GridFileInfo info)
	{
		this.activity = activity;
		this.info = info;
	}

	@Override
	public final void run()
	{
		this.activity.playerFragment.debugText.setText(this.activity.playerFragment.videoView.getMediaInfoString() + '\n' + this.info.mGridState.toString());
	}
}
