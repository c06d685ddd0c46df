/*
 * Builds and drives the playback control overlay: onCreateView inflates the layout, looks up the
 * seek bar, time labels, title and buttons, hooks each button to a listener object built with this
 * fragment, and installs the toolbar as the activity's action bar. The fields are public, so those
 * listeners and the host PlayerActivity and PlayerFragment read and change them directly.
 * setPlayItem and onCreateOptionsMenu both adjust the subtitle menu items, so the state comes out
 * right whichever of the two runs first. Subtitles are toggled from the options menu by handing
 * the player fragment's video view either the item's subtitle URI or a freshly written placeholder
 * WebVTT file.
 */
package app.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.vlc.lib.VlcVideoView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;

public final class PlayerControlFragment extends Fragment {

  /**
   * Tracks the overlay state: showControls sets it true and hideControls sets it false.
   */
  public Boolean controlsVisible = true;
  public int mode;
  /**
   * Pixel height of the content controls. It is taken from a measure pass in onCreateView and
   * recomputed in onConfigurationChanged, where portrait also adds the navigation bar height.
   */
  public int controlsHeight = 0;

  public boolean dragging;

  public SeekBar seekBar;
  public TextView timeText;
  public TextView lengthText;
  public TextView titleText;

  public ImageButton unlockButton;
  public ImageButton playButton;
  public ImageButton sizeButton;
  public ImageButton speedButton;

  public Toolbar toolbar;
  public View headerView;
  public View contentControlsView;

  /**
   * Kept from onCreateOptionsMenu so that setPlayItem and menu selections can toggle the subtitle
   * items later. It stays null until the menu has been created.
   */
  public Menu optionsMenu;

  // 배속
  public final float[] playbackSpeeds = new float[]{0.5F, 1F, 1.2F, 1.4F, 1.6F, 2F};

  /**
   * Not assigned in this class; showControls and hideControls do nothing while it is null.
   */
  public VlcVideoView videoView;
  public PlayerItem playItem;

  public View rootView;

  /**
   * Each listener is built once with a reference to this fragment and attached to its button in
   * onCreateView.
   */
  public final SeekBarListener seekListener = new SeekBarListener(this);
  public final OrientationClickListener rotateListener = new OrientationClickListener(this);
  public final PlayPauseClickListener playListener = new PlayPauseClickListener(this);
  public final AspectRatioClickListener sizeListener = new AspectRatioClickListener(this);
  public final PlaybackSpeedClickListener speedListener = new PlaybackSpeedClickListener(this);
  public final LockClickListener lockListener = new LockClickListener(this);
  public final UnlockClickListener unlockListener = new UnlockClickListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onPause() {
    LogUtils.i("mPlayerController", "onPause");
    super.onPause();
  }

  @Override
  public void onResume() {
    LogUtils.i("mPlayerController", "onResume");
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LogUtils.i("mPlayerController", "onCreateView");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(R.layout.fragment_player_control, container, false);

    // Without this, onCreateOptionsMenu is never called and optionsMenu stays null.
    setHasOptionsMenu(true);

    View v = rootView;

    mode = 0;

    seekBar = v.findViewById(R.id.player_overlay_seekbar);
    seekBar.setOnSeekBarChangeListener(seekListener);
    seekBar.setProgress(1);
    timeText = v.findViewById(R.id.player_overlay_time);
    lengthText = v.findViewById(R.id.player_overlay_length);

    // Setup the rotate playback button.
    ImageButton rotateButton = v.findViewById(R.id.player_overlay_rotate);
    rotateButton.setOnClickListener(rotateListener);

    // Setup the play/pause button.
    playButton = v.findViewById(R.id.player_overlay_play);
    playButton.setOnClickListener(playListener);

    // Setup the video size button.
    sizeButton = v.findViewById(R.id.player_overlay_size);
    sizeButton.setOnClickListener(sizeListener);

    // Setup the playback speed button.
    speedButton = v.findViewById(R.id.player_overlay_speed);
    speedButton.setOnClickListener(speedListener);

    // Setup the lcok/unlock button.
    ImageButton lockButton = v.findViewById(R.id.lock_overlay_button);
    lockButton.setOnClickListener(lockListener);

    unlockButton = v.findViewById(R.id.unlock_overlay_button);
    unlockButton.setOnClickListener(unlockListener);

    // The unlock button starts invisible, and INVISIBLE still keeps its space in the layout.
    unlockButton.setVisibility(View.INVISIBLE);

    headerView = v.findViewById(R.id.player_overlay_header);
    contentControlsView = v.findViewById(R.id.view_content_controls);

    titleText = v.findViewById(R.id.player_overlay_title);

    toolbar = v.findViewById(R.id.toolbar2);
    // The toolbar title is cleared so the action bar shows no text; the media title goes into
    // titleText in setPlayItem. The cast on the next line requires an AppCompatActivity host, and
    // requireNonNull throws if the fragment is not attached.
    toolbar.setTitle("");
    ((AppCompatActivity) Objects.requireNonNull(this.getActivity())).setSupportActionBar(toolbar);

    // Measure the inital height of the contentControls view.
    v.measure(0, 0);
    // measure(0, 0) passes UNSPECIFIED specs, so this is the height the controls want with no
    // parent constraint, not their laid-out height.
    controlsHeight = contentControlsView.getMeasuredHeight();

    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The same Menu object is filled by the inflate call below, so later findItem calls on
    // optionsMenu see the inflated items.
    optionsMenu = menu;
    inflater.inflate(R.menu.browse, menu);
    LogUtils.i("mPlayerController", "setPlayItem 11111111");
    // CC 가 없는 상태에서 hide, show 는 hide
    menu.findItem(R.id.media_cc_show).setVisible(false);
    menu.findItem(R.id.media_cc_hide).setVisible(false);

    // Picture-in-picture needs API 26, so the item is hidden on older versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      menu.findItem(R.id.media_PIP).setVisible(false);
    }

    // playItem is still null if setPlayItem has not run yet; setPlayItem then shows the subtitle
    // item once the menu exists.
    if (playItem != null) {
      // CC 사용하는 경우
      if (playItem.getIsViewCC() || !playItem.getSubtitleURI().isEmpty()) {
        LogUtils.i("mPlayerController", "mPlayItem.getIsViewCC is true");
        // Either the item's flag or a non-empty subtitle URI enables the show item. getSubtitleURI
        // is expected to be non-null here, because isEmpty is called on it directly.
        menu.findItem(R.id.media_cc_hide).setVisible(false);
        menu.findItem(R.id.media_cc_show).setVisible(true);
      }
    }
  }

  /**
   * Handles three menu items and returns true for every selection, recognised or not, so each one
   * is reported as consumed.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    if (item.getItemId() == R.id.media_PIP) {
      // fragment 에서 activity methoud 호출
      PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
      // The host must be PlayerActivity; any other host makes this cast throw ClassCastException.
      parentActivity.enterPipMode();
    } else if (item.getItemId() == R.id.media_cc_hide) {
      // Nothing happens without a subtitle URI, and playItem must already be set before this call.
      if (!playItem.getSubtitleURI().isEmpty()) {
        if (optionsMenu != null) {

          // cc 가 활성화 면 일정 시간 후 컨트롤 UI 를 hide 한다.
          PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
          parentActivity.scheduleHideOverlay();
          // CC hide
          optionsMenu.findItem(R.id.media_cc_hide).setVisible(false);
          // CC show
          optionsMenu.findItem(R.id.media_cc_show).setVisible(true);

          parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
          // playerFragment may be null; the menu items are still swapped in that case, but no
          // subtitle is set.
          PlayerFragment playerFragment = parentActivity.playerFragment;
          if (playerFragment != null) {
            // Points the video view at the real subtitle source.
            playerFragment.videoView.setCC(playItem.getSubtitleURI());
          }
        }
      }
    } else if (item.getItemId() == R.id.media_cc_show) {
      if (!playItem.getSubtitleURI().isEmpty()) {
        if (optionsMenu != null) {

          // cc 가 활성화 면 일정 시간 후 컨트롤 UI 를 hide 한다.
          PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
          parentActivity.scheduleHideOverlay();

          // CC hide
          optionsMenu.findItem(R.id.media_cc_hide).setVisible(true);
          // CC show
          optionsMenu.findItem(R.id.media_cc_show).setVisible(false);

          // 옵션 메뉴에서 자막 숨기기 요청 시, 빈 subtitle 파일을 지정하여 비 가시화 한다.
          parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
          PlayerFragment playerFragment = parentActivity.playerFragment;
          if (playerFragment != null) {

            // 임시 잠시 자막 활성화 ..
            File filesDir = parentActivity.getFilesDir();
            // writer and path are declared outside the try so that the close step below can see
            // them.
            FileWriter writer = null;
            String path = null;
            try {
              // The file lives in the app's private files directory. FileWriter truncates it, so
              // each selection rewrites the same file.
              path = filesDir.getAbsolutePath() + File.separator + "cc.vtt";
              writer = new FileWriter(path);
              // The content is a WebVTT header followed by one cue that shows "." from 0 ms to 1
              // ms, so no cue text is displayed after the first millisecond.
              writer.write("WEBVTT");
              writer.write(System.lineSeparator());
              writer.write(System.lineSeparator());
              writer.write(System.lineSeparator());
              writer.write("00:00:00.000 --> 00:00:00.001");
              writer.write(System.lineSeparator());
              writer.write(".");
              writer.write(System.lineSeparator());
              writer.write(System.lineSeparator());
            } catch (NullPointerException e) {
              e.getMessage();
            } catch (IOException e) {
              e.printStackTrace();
              // Clearing path stops the failed file from reaching setCC below.
              path = null;
            }
            // Closing runs in its own try after the write, so the file is released even when
            // writing failed. writer is null only if the FileWriter constructor itself threw.
            try {
              if (writer != null) writer.close();
            } catch (IOException e) {
              e.printStackTrace();
              path = null;
            }

            // A blank file that could not be written is not handed to the player.
            if (path != null) playerFragment.videoView.setCC(path);
          }
        }
      }
    }
    return true;
  }

  /**
   * Stores the item, shows its title, and updates the subtitle items only if the menu already
   * exists. A null item leaves the previous state untouched. onCreateView must have run first,
   * because titleText is dereferenced.
   */
  public void setPlayItem(PlayerItem item) {
    if (item == null) {
      return;
    }

    playItem = item;

    titleText.setText(item.Title);
    LogUtils.i("mPlayerController", "setPlayItem");
    // CC 상태를 여기에서 체크
    if (playItem.getIsViewCC() || !playItem.getSubtitleURI().isEmpty()) {
      LogUtils.i("mPlayerController", "setPlayItem cc true");

      if (optionsMenu != null) {

        LogUtils.i("mPlayerController", "setPlayItem 333");

        optionsMenu.findItem(R.id.media_cc_hide).setVisible(false);
        optionsMenu.findItem(R.id.media_cc_show).setVisible(true);

      }

    }

    // 미러링, setUseCast 체크
    if (playItem.getCastVideoURI().isEmpty()) {
      // An empty cast URI forces casting off; a non-empty one leaves the item's flag unchanged.
      playItem.setUseCast(false);
    }

    playItem.getUseCast().booleanValue();
  }

  /**
   * Returns early while videoView is null and leaves controlsVisible as it was.
   */
  public void showControls() {
    LogUtils.i("mPlayerController", "showControls");
    if (videoView == null) {
      return;
    }

    // The fade runs on the whole fragment view, and visibility is switched right away rather than
    // when the animation ends.
    Objects.requireNonNull(getView()).startAnimation(AnimationUtils.loadAnimation(this.getView().getContext(), android.R.anim.fade_in));
    getView().setVisibility(View.VISIBLE);

    controlsVisible = true;
  }

  public void hideControls() {
    LogUtils.i("mPlayerController", "hideControls");
    if (videoView == null) {
      return;
    }

    // INVISIBLE rather than GONE keeps the overlay's space in the layout while it is hidden.
    Objects.requireNonNull(getView()).startAnimation(AnimationUtils.loadAnimation(this.getView().getContext(), android.R.anim.fade_out));
    getView().setVisibility(View.INVISIBLE);

    controlsVisible = false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    LogUtils.i("mPlayerController", "onActivityResult" + requestCode + "  " + resultCode);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Re-measure the inital height of the contentControls view.
    controlsHeight = contentControlsView.getMeasuredHeight();
    // Account for any navigation bar at the bottom if, portrait mode.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      // The framework dimension is looked up by name. getIdentifier returns 0 when it does not
      // exist, and navHeight then stays 0.
      int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
      int navHeight = 0;
      if (resourceId > 0) {
        navHeight = getResources().getDimensionPixelSize(resourceId);
      }
      // The height comes from the last measure pass rather than a new one. For example, 120 px of
      // controls plus a 48 px bar gives 168 in portrait, while landscape keeps 120.
      controlsHeight += navHeight;
    }
  }
}
