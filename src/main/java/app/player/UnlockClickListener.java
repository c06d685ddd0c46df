/*
 * Reverses LockClickListener. It shows the header and content controls again, hides the unlock
 * button, reschedules the overlay hide and announces the unlock in overlay text.
 */
package app.player;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

public final class UnlockClickListener implements View.OnClickListener
{
	public final PlayerControlFragment controller;

	public UnlockClickListener(final PlayerControlFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v)
	{
		// Ignored until a video view exists, as in the lock listener.
		if(this.controller.videoView == null) return;
		this.controller.headerView.setVisibility(View.VISIBLE);
		this.controller.contentControlsView.setVisibility(View.VISIBLE);
		// The unlock button is hidden only after the controls it restores are visible again.
		this.controller.unlockButton.setVisibility(View.INVISIBLE);
		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).scheduleHideOverlay();
		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showOverlayText(this.controller.getString(R.string.unlocked));

	}
}
