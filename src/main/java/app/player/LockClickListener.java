/*
 * Locks the player controls: hides the header and content controls, shows only the unlock button,
 * then tells the user through overlay text.
 */
package app.player;

import android.view.View;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.PlayerActivity;

public final class LockClickListener implements View.OnClickListener
{
	public final PlayerControlFragment controller;

	public LockClickListener(final PlayerControlFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v)
	{
		// Skipped until a video view exists.
		if(this.controller.videoView == null) return;
		// INVISIBLE keeps the hidden views' layout space. UnlockClickListener reverses these three
		// calls.
		this.controller.unlockButton.setVisibility(View.VISIBLE);
		this.controller.headerView.setVisibility(View.INVISIBLE);
		this.controller.contentControlsView.setVisibility(View.INVISIBLE);

		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).scheduleHideOverlay();
		((PlayerActivity) Objects.requireNonNull(this.controller.getActivity())).showOverlayText(this.controller.getString(R.string.locked));

	}
}
