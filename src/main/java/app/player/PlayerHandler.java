/*
 * Runs the player's UI work on the looper it is given, chosen by msg.what. It hides or shows the
 * controls with the system bars, fades out the info layer, starts or stops loading and hides or
 * shows the preview. It also seeks by the saved start position, plays the item again after
 * MobileCheckRunnable posts 900, and hides the control fragment. Any exception while handling,
 * including the one thrown for an unlisted code, is caught and dropped, so a failed message has no
 * further effect.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;

public final class PlayerHandler extends Handler
{
	public final PlayerActivity activity;

	public PlayerHandler(final PlayerActivity activity, final Looper looper)
	{
		super(looper);
		this.activity = activity;
	}

	@Override
	public final void handleMessage( final Message msg )
	{
		try
		{
			switch (msg.what)
			{
				case 1:
				{
					this.activity.controlFragment.hideControls();
					// Hiding the controls also enters sticky immersive mode, hiding the status and
					// navigation bars. Case 2 drops these flags so the bars come back while the
					// layout stays fullscreen.
					this.activity.containerView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LOW_PROFILE );
				} break;

				case 2:
				{
					this.activity.controlFragment.showControls();
					this.activity.containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
				} break;

				case 11:
				{
					// Fade the overlay out if it is currently shown.
					if (this.activity.playerFragment.infoLayer.getVisibility() == View.VISIBLE)
					{
						this.activity.playerFragment.infoLayer.startAnimation(AnimationUtils.loadAnimation(this.activity.playerFragment.getActivity(), android.R.anim.fade_out));
					}
					// Set INVISIBLE even when the layer wasn't visible, so it always ends up
					// hidden.
					this.activity.playerFragment.infoLayer.setVisibility(View.INVISIBLE);
				} break;

				case 8:
				{
					this.activity.playerFragment.startLoading(true);
				} break;

				case 9:
				{
					this.activity.playerFragment.stopLoading();
				} break;

				case 74:
				{
					this.activity.playerFragment.showPreview(false);
				} break;
				case 75:
				{
					this.activity.playerFragment.showPreview(true);
				} break;

				case 12:
				{
					LogUtils.d("mPlayerActivity","@@@@@@@@@ SEEK_PLAY @@@@@@@@@@");
					// Passes the saved start position to seekBy, then clears it so a later message
					// or restart doesn't apply it again.
					this.activity.playerFragment.seekBy( this.activity.playerItem.StartPlayPos );
					this.activity.playerItem.StartPlayPos = 0;
				} break;
				case 900:
				{
					LogUtils.i("mPlayerActivity", "LOAD_MOBILE",activity.playerItem.getMobileURI());
					this.activity.gridHelper.stopPlayer();
					this.activity.playerFragment.playVideo(activity.playerItem,true);
				} break;
				// Hides the controls fragment.
				case 13:
					final androidx.fragment.app.FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
					ft.hide(this.activity.controlFragment);
					ft.commit();
					break;
				default:
					throw new IllegalStateException("Unexpected value: " + msg.what);
			}
		}
		catch(final Exception ignored){}
	}
}
