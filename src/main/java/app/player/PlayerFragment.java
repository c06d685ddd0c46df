/*
 * Hosts the VlcVideoView and the overlays drawn over it: loading spinner, buffering percentage,
 * info layer, debug text and seek preview. The three stubs for these overlays are inflated in
 * onCreateView. The fragment registers itself as the view's media event listener, and its public
 * methods push duration and position into the PlayerControlFragment held by PlayerActivity, run
 * the loading animation, and finish the activity when playback ends. Most methods reach the
 * activity through getActivity cast to PlayerActivity, so they need the fragment attached to that
 * activity. playVideo starts either the main or the mobile URI, and onPlayEvent posts a delayed
 * handler message when the codec or frame-size checks fail.
 */
package app.player;

import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vlc.lib.VlcVideoView;

import java.util.Objects;

import kr.co.belrator.lib.R;
import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.lib.player.PlayerUtils;

import playback.VlcPlayer;
import events.MediaEventListener;

public final class PlayerFragment extends Fragment implements MediaEventListener {

  public VlcVideoView videoView;
  public View previewLayer;
  public ImageView previewImage;
  public ImageView loadingImage;
  /**
   * Guard flag: startLoading returns early while it is true and stopLoading while it is false, so
   * repeated calls neither restart nor double-clear the spinner.
   */
  public boolean loading = false;
  public View loadingLayer;
  public TextView loadingText;
  public TextView debugText;
  public View infoLayer;
  public TextView infoText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.d("mPlayerFragment", "onCreate");
  }

  @Override
  public void onPause() {
    super.onPause();
    LogUtils.d("mPlayerFragment", "onPause");
  }

  @Override
  public void onResume() {
    super.onResume();
    LogUtils.d("mPlayerFragment", "onResume");
  }

  @Override
  public void onStop() {
    LogUtils.d("mPlayerFragment", "onStop");
    super.onStop();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    LogUtils.d("mPlayerFragment", "onCreateView");

    View v = inflater.inflate(R.layout.fragment_player, container, false);

    videoView = v.findViewById(R.id.vlcVideoView);
    videoView.setKeepScreenOn(true);

    // Registers this fragment for the view's media events before playVideo sets any path.
    videoView.setMediaListenerEvent(this);
    videoView.setLoop(false);
    ViewStub stub = v.findViewById(R.id.stub_loading);
    // findViewById no longer finds a stub once it has been inflated. If a stub is absent, its
    // fields stay null, and later methods that use them require it to have been present.
    if (stub != null) {
      LogUtils.d("mPlayerFragment", "init_loadingView~~~~~~~~~~~~~~~~");
      stub.inflate();
      loadingLayer = v.findViewById(R.id.player_loading_layer);
      loadingImage = v.findViewById(R.id.player_overlay_loading);
      loadingText = v.findViewById(R.id.player_overlay_loading_text);
      loadingLayer.setVisibility(View.INVISIBLE);
    }
    stub = v.findViewById(R.id.stub_info);
    if (stub != null) {
      LogUtils.d("mPlayerFragment", "init_infoView : OK");
      stub.inflate();
      infoLayer = v.findViewById(R.id.player_overlay_info);
      infoText = v.findViewById(R.id.player_overlay_textinfo);
      infoLayer.setVisibility(View.INVISIBLE);
    }

    debugText = v.findViewById(R.id.debug_textView);

    // The debug text is visible only when the activity's logFileExists flag is true.
    if (((PlayerActivity) Objects.requireNonNull(this.getActivity())).logFileExists) {
      debugText.setVisibility(View.VISIBLE);
    } else {
      debugText.setVisibility(View.INVISIBLE);
    }

    LogUtils.i("mPlayerFragment", "oncreate2222222");
    stub = v.findViewById(R.id.stub_preview);
    if (stub != null) {
      LogUtils.d("mPlayerFragment", "init stub_preview~~~~~~~~~~~~~~~~");
      stub.inflate();
      previewLayer = v.findViewById(R.id.player_preview_layer);
      previewImage = v.findViewById(R.id.player_overlay_preview);
      // The preview is parked at (-1000, -1000) until updatePreviewPosition moves it;
      // showPreview(false) parks it there again.
      previewImage.setX(-1000);
      previewImage.setY(-1000);
      previewImage.setVisibility(View.VISIBLE);
    }

    return v;
  }

  /**
   * Moves the playhead by distanceMS from the current position. It does nothing unless a video is
   * playing with a positive duration. The target is clamped to [0, duration]: at position 30000
   * with duration 60000, a distance of 40000 gives 70000, which becomes 60000, and a distance of
   * -45000 gives -15000, which becomes 0. Any exception is swallowed.
   */
  public void seekBy(long distanceMS) {
    if (videoView == null) {
      return;
    }

    if (!videoView.isPlaying()) {
      return;
    }

    long duration = videoView.getDuration();
    if (duration <= 0) {
      return;
    }
    try {
      long position = videoView.getCurrentPosition() + distanceMS;

      if (position < 0) {
        position = 0;
      }

      // Seek directly on the player, skipping when it is not ready or already seeking.
      VlcPlayer player;
      // Both branches skip the seek when the player is unavailable, not seekable or already
      // seeking; only the target time differs.
      if (position >= duration) {
        player = videoView.vlcPlayer;
        if (!player.isAvailable() || !player.canSeek || player.seeking) {
          return;
        }
        player.seeking = true;
        // Forward seeks stop at the end.
        player.mediaPlayer.setTime(duration);
      } else {
        player = videoView.vlcPlayer;
        if (!player.isAvailable() || !player.canSeek || player.seeking) {
          return;
        }
        player.seeking = true;
        player.mediaPlayer.setTime(position);
      }
      player.seeking = false;
    } catch (Exception e) {
    }
  }

  @Override
  public void onDestroy() {
    // Playback stops before the fragment's own teardown. videoView must have been created in
    // onCreateView.
    videoView.vlcPlayer.stopPlay();
    super.onDestroy();
  }

  /** 업데이트 길이 */
  public void updateDuration() {
    // The same int duration sets the seek bar maximum and the length label, so progress values
    // from updateSeekProgress are in milliseconds on the same scale. Failures are logged instead
    // of thrown.
    try {
      PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
      int duration = videoView.getDuration();

      // 화면 관련 업뎃
      PlayerControlFragment playerController = parentActivity.controlFragment;
      playerController.seekBar.setMax(duration);
      playerController.lengthText.setText(PlayerUtils.millisToString(duration));

    } catch (Exception e) {
      LogUtils.e("mPlayerFragment", "onMediaVoutEvent:", e.getMessage());
    }
  }

  /** mediaStoped */
  public void onEndReached() {
    LogUtils.d("mPlayerFragment", "eventEndReached");
    // requireNonNull throws NullPointerException if the fragment is detached when this runs.
    PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
    // video 종료 되면, finish() 한다.
    parentActivity.finish();
  }

  /** seekbar 정보 설정 */
  public void updateSeekProgress(long seekTime) {
    PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
    // 화면 관련 업뎃
    PlayerControlFragment playerController = parentActivity.controlFragment;
    // The narrowing cast wraps for values above Integer.MAX_VALUE milliseconds, about 24.8 days;
    // below that, the value matches the maximum set in updateDuration.
    playerController.seekBar.setProgress((int) seekTime);

  }

  /** seekbar 프리뷰 정보 설정 */
  public void showPreview(boolean b) {

    LogUtils.d("mPlayerFragment", "showPreview ");

    // Hiding also parks the image back at (-1000, -1000), so it does not reappear at its old spot
    // before the next position update.
    if (b) {
      previewLayer.setVisibility(View.VISIBLE);
      previewImage.setVisibility(View.VISIBLE);
    } else {
      previewLayer.setVisibility(View.INVISIBLE);
      previewImage.setVisibility(View.INVISIBLE);
      previewImage.setX(-1000);
      previewImage.setY(-1000);
    }

  }
  /**
   * =======================================================================================
   * ui setting
   * =======================================================================================
   */
  /**
   * loading start
   */
  public void startLoading(boolean showText) {
    LogUtils.d("mPlayerFragment", "startLoading", "@@@@@@@@@ startLoading @@@@@@@@@@");
    if (loading) {
      LogUtils.d("mPlayerFragment", "startLoading", "load out~~");
      return;
    }
    // showText decides whether the percentage label appears alongside the spinner.
    if (showText) {
      loadingText.setVisibility(View.VISIBLE);
    } else {
      loadingText.setVisibility(View.INVISIBLE);
    }
    loading = true;
    // One full turn about the image centre every 1000 ms, decelerating within each turn and
    // repeating until stopLoading clears it.
    AnimationSet set = new AnimationSet(true);
    Animation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(1000);
    animation.setInterpolator(new DecelerateInterpolator());
    animation.setRepeatCount(Animation.INFINITE);
    set.addAnimation(animation);

    loadingLayer.setVisibility(View.VISIBLE);
    loadingImage.startAnimation(set);
  }

  /**
   * loading end
   */
  public void stopLoading() {
    LogUtils.d("mPlayerFragment", "stopLoading", "@@@@@@@@@ stop Loading @@@@@@@@@@");
    // The try catches failures such as loadingLayer being null when the loading stub was absent,
    // and logs them.
    try {
      if (!loading) {
        return;
      }
      loading = false;
      loadingLayer.setVisibility(View.INVISIBLE);
      loadingImage.clearAnimation();
    } catch (Exception e) {
      LogUtils.e("mPlayerFragment", "stopLoading:" + e.getMessage());
    }
  }

  /**
   * setBuffering
   */
  public void setBuffering(float per) {
    LogUtils.d("mPlayerFragment", "setBuffer", per);
    PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
    // Message 8 is posted to the activity handler 1200 ms later unless one is already queued, so a
    // stream of buffering updates keeps at most one pending. Reaching 100 removes it before it
    // fires.
    if (!parentActivity.handler.hasMessages(8)) {
      LogUtils.i("mPlayerActivity", "viewBuffering : " + per);
      parentActivity.handler.sendEmptyMessageDelayed(8, 1200);

    }

    if (per == 100) {
      LogUtils.i("mPlayerActivity", "viewBuffering LOADING_ANIMATION remove: " + per);

      parentActivity.handler.removeMessages(8);
    }

    // The value is rounded to a whole percent, so 47.6 shows "48%".
    loadingText.setText(String.valueOf(Math.round(per)) + "%");
    // Only a value of exactly 100 stops the spinner; lower values leave it running.
    if (per == 100) {
      stopLoading();
    }
  }

  public void playVideo(PlayerItem item, boolean mobile) {
    LogUtils.d("mPlayerFragment", "playVideo", item.toString());
    // Once an item has switched to its mobile URI, further calls return at once, so the switch
    // happens at most once per item.
    if (item.IsChangeMobile) {
      return;
    }
    videoView.isPlaying();
    // The current playback stops before the new path is set.
    videoView.vlcPlayer.stopPlay();
    if (mobile) {
      item.IsChangeMobile = true;
      // Mobile playback sets an empty slave, so no subtitle is attached. The main path attaches
      // the subtitle URI only when it is non-null and non-empty.
      videoView.setAddSlave("");
      videoView.setPath(item.getMobileURI());
    } else {
      if (item.getSubtitleURI() != null && !item.getSubtitleURI().isEmpty()) {
        videoView.setAddSlave(item.getSubtitleURI());
      }
      videoView.setPath(item.getVideoURI());
    }
    videoView.vlcPlayer.startPlay();
    // The spinner starts without percentage text; setBuffering later fills in the text and stops
    // the spinner.
    startLoading(false);
  }

  /**
   * eventPlay 발생하면
   */
  public void onPlayEvent(boolean start) {
    LogUtils.d("mPlayerFragment", "eventPlay ", start);
    // On a start event, three checks run in order, each returning early on failure: video codec,
    // audio codec, then frame size. A codec fails if its string is empty or contains any of the
    // five listed substrings. On any failure, unless the item has already switched to mobile,
    // message 900 is posted to the activity handler after 200 ms, and updatePipActions is not
    // called.
    if (start) {
      // VideoCodec
      VlcPlayer player = videoView.getVlcPlayer();
      String videoCodec = player.videoCodec;
      LogUtils.i("RedirectMobile Video", "checkAudioCodec", videoCodec);
      // Passing codecs fall through the empty branch to the next check.
      if (!videoCodec.isEmpty() && !videoCodec.contains("RealVideo") && !videoCodec.contains("VP7") && !videoCodec.contains("Indeo") && !videoCodec.contains("Windows Media") && !videoCodec.contains("Flash")) {
      } else {
        LogUtils.e("RedirectMobile Video", "checkVideoCodec", videoCodec);

        PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());

        PlayerItem playItem = parentActivity.playerItem;
        if (!playItem.IsChangeMobile) {
          LogUtils.i("mPlayerActivity", "MobileContentPlay()", playItem.getMobileURI());
          parentActivity.handler.sendEmptyMessageDelayed(900, 200);
        }

        return;
      }
      // AudioCodec
      String audioCodec = player.audioCodec;
      LogUtils.i("RedirectMobile Audio", "checkAudioCodec", audioCodec);
      // The audio codec is matched against the same five substrings as the video codec.
      if (!audioCodec.isEmpty() && !audioCodec.contains("RealVideo") && !audioCodec.contains("VP7") && !audioCodec.contains("Indeo") && !audioCodec.contains("Windows Media") && !audioCodec.contains("Flash")) {
      } else {
        LogUtils.e("RedirectMobile Audio", "checkAudioCodec", audioCodec);

        PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());

        PlayerItem playItem = parentActivity.playerItem;
        if (!playItem.IsChangeMobile) {
          LogUtils.i("mPlayerActivity", "MobileContentPlay()", playItem.getMobileURI());
          parentActivity.handler.sendEmptyMessageDelayed(900, 200);
        }
        return;
      }

      LogUtils.i("RedirectMobile W X H", "checkVideoCodec " + player.videoWidth + " " + player.videoHeight);
      // A reported width or height of 0 also counts as a failure.
      if (player.videoWidth == 0 || player.videoHeight == 0) {
        LogUtils.e("RedirectMobile W X H", "checkVideoCodec " + player.videoWidth + " " + player.videoHeight);

        PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());

        PlayerItem playItem = parentActivity.playerItem;
        if (!playItem.IsChangeMobile) {
          LogUtils.i("mPlayerActivity", "MobileContentPlay()", playItem.getMobileURI());
          parentActivity.handler.sendEmptyMessageDelayed(900, 200);
        }
        return;
      }

      PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());

      // A start event reaches updatePipActions only when all three checks pass; a stop event
      // always reaches it.
      parentActivity.updatePipActions(start);

    } else {
      PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
      parentActivity.updatePipActions(start);

    }
  }

  /**
   * Centres the preview horizontally on x, shifted right by the left display cutout inset on API
   * 28 and later, and keeps it 5 px from either screen edge. Example: with an image width of 200
   * and no cutout, x 500 gives 400; x 50 gives -50, which is replaced by 5; on a 1080-wide screen,
   * x 1050 gives 950, whose right edge 1150 overflows, so xPos becomes 875.
   */
  public void updatePreviewPosition(int x, int y) {

    // Positions are applied only after showPreview(true) has made the layer visible.
    if (previewLayer.getVisibility() != View.VISIBLE) {
      return;
    }

    View decorView = Objects.requireNonNull(this.getActivity()).getWindow().getDecorView();
    int screenWidth = decorView.getWidth();
    int screenHeight = decorView.getHeight();

    int notch = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      DisplayCutout dp = Objects.requireNonNull(this.getActivity()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
      if (dp != null) {
        notch = dp.getSafeInsetLeft();
      }
    }

    int xPos = (x - previewImage.getWidth() / 2) + notch;

    if (xPos < 0) {
      xPos = 5;
    } else if (xPos + previewImage.getWidth() > screenWidth) {
      xPos = screenWidth - previewImage.getWidth() - 5;
    }
    LogUtils.d("mPlayerFragment", "loadPreViewImage " + y);
    // The bottom edge sits y pixels above the bottom of the decor view. With a screen height of
    // 1920, y 300 and image height 150, the top lands at 1470.
    previewImage.setY(screenHeight - y - previewImage.getHeight());
    previewImage.setX(xPos);
  }

  public void setPlayStartTime() {
    PlayerActivity parentActivity = (PlayerActivity) Objects.requireNonNull(this.getActivity());
    LogUtils.i("mPlayerActivity", "openMedia ");
    PlayerItem item = parentActivity.playerItem;
    // Records the current wall-clock time in milliseconds on the activity's current item.
    item.PlayStartTime = System.currentTimeMillis();
  }
}
