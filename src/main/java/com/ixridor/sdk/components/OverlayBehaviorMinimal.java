/*
 * Drives the minimal video overlay. initComponents finds the audio, fullscreen, play and seek
 * controls in the inflated layout, keeps the skip button passed in, and wires them all to two
 * shared listeners. User clicks and drags go out through the inherited overlayListener. The handle
 * methods work the other way, turning player state into icons from componentLocator and a seekbar
 * position. initComponents must run before any handle method, because those methods use the view
 * fields it fills.
 */
package com.ixridor.sdk.components;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.AbsOverlayController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.VideoOverlayController;
import com.ixridor.sdk.network.entities.AdformEnum;

public class OverlayBehaviorMinimal extends AbsOverlayBehavior {

  public OverlayBehaviorMinimal(AdformEnum.VideoPlayerType playerType) {
    super(playerType);
  }

  private ImageButton overlayAudioBtn;
  private ImageButton overlayFullscreenBtn;
  private ImageButton overlayPlayBtn;
  private SeekBar overlaySeekBar;
  private Button overlaySkipBtn;

  /**
   * One listener serves all four buttons by switching on the view id. Clicks are dropped while no
   * overlayListener is set, and any other id does nothing.
   */
  final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (overlayListener == null) {
        return;
      }
      int viewId = view.getId();
      if (viewId == R.id.player_overlay_fullscreen) {
        overlayListener.onFullscreen();
      } else if (viewId == R.id.player_overlay_play) {
        overlayListener.onPlayPauseToggle();
      } else if (viewId == R.id.player_overlay_audio) {
        overlayListener.onAudioToggle();
      } else if (viewId == R.id.player_overlay_button_skip) {
        overlayListener.onSkipPress();
      }
    }
  };

  final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // The field is read once into a local, so the null check and the call act on the same
      // listener.
      VideoOverlayController.Listener temp = overlayListener;
      // Only user drags are forwarded, because the setProgress call in handleTime reports fromUser
      // as false. Playback updates therefore never echo back as seeks.
      if (temp != null && fromUser) {
        temp.onSeekbarChange(progress);
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  };

  @Override
  public void handleAudio(boolean audio) {
    overlayAudioBtn.setBackgroundResource(audio ? componentLocator.audioOnDrawableId() : componentLocator.audioOffDrawableId());
  }

  @Override
  public void handleFullscreen(boolean fullscreen) {
    // The mapping is inverted here: while fullscreen is active the button shows the fullscreen-off
    // icon, otherwise the on icon.
    overlayFullscreenBtn.setBackgroundResource(fullscreen ? componentLocator.fullscreenOffDrawableId() : componentLocator.fullscreenOnDrawableId());
  }

  @Override
  public void handleMediaControllerState(MediaPlayerController.MPState state) {
    // A state without a case leaves the icon unchanged. After playback completes, the button shows
    // repeat instead of play.
    switch (state) {
      case PREPARED:
        overlayPlayBtn.setBackgroundResource(componentLocator.playDrawableId());
        break;
      case PLAYING:
        overlayPlayBtn.setBackgroundResource(componentLocator.pauseDrawableId());
        break;
      case PAUSED:
        overlayPlayBtn.setBackgroundResource(componentLocator.playDrawableId());
        break;
      case PLAYBACK_COMPLETE:
        overlayPlayBtn.setBackgroundResource(componentLocator.repeatDrawableId());
        break;
    }
  }

  @Override
  public void handleTime(long position, long duration) {
    // Position becomes a whole percent of duration, multiplied before dividing to keep integer
    // precision: 30000 of 120000 gives 100*30000/120000 = 25. A zero or negative duration gives 0
    // instead of dividing by zero.
    long percent = duration > 0 ? 100 * position / duration : 0;
    overlaySeekBar.setProgress((int) percent);
  }

  @Override
  public void initComponents(ViewGroup contentView, final Button overlaySkipBtn) {
    this.overlaySkipBtn = overlaySkipBtn;
    overlayAudioBtn = contentView.findViewById(R.id.player_overlay_audio);
    overlayFullscreenBtn = contentView.findViewById(R.id.player_overlay_fullscreen);
    overlayPlayBtn = contentView.findViewById(R.id.player_overlay_play);
    overlaySeekBar = contentView.findViewById(R.id.player_overlay_seekbar);

    this.overlaySkipBtn.setOnClickListener(clickListener);
    overlayAudioBtn.setOnClickListener(clickListener);
    overlayFullscreenBtn.setOnClickListener(clickListener);
    overlayPlayBtn.setOnClickListener(clickListener);
    overlaySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    overlaySeekBar.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Every seekbar touch reaches optionalEventListener when one is set, whatever the player
        // type.
        if (optionalEventListener != null) {
          optionalEventListener.onTouchEvent(event);
        }
        //the ad player consumes the touch, so its seekbar can't be dragged
        return playerType == AdformEnum.VideoPlayerType.AD_PLAYER;
      }
    });
    // Holds the five controls in a fixed order, including the skip button handed in;
    // getComponentList returns this array as is.
    componentList = new View[] {overlayPlayBtn, overlayFullscreenBtn, overlaySeekBar, overlayAudioBtn,
            overlaySkipBtn};

    // The base class is called last, once every field, listener and the component list here are
    // set.
    super.initComponents(contentView, overlaySkipBtn);
  }

  @Override
  public void initShowRules(SparseArray<AbsOverlayController.ViewShowRule> showRulesSparseArray) {
    // Each rule is keyed by the same view id its control is looked up with, one entry per control.
    showRulesSparseArray.put(R.id.player_overlay_audio, AbsOverlayController.ViewShowRule.AUDIO);
    showRulesSparseArray.put(R.id.player_overlay_fullscreen, AbsOverlayController.ViewShowRule.FULLSCREEN);
    showRulesSparseArray.put(R.id.player_overlay_seekbar, AbsOverlayController.ViewShowRule.SEEK);
    showRulesSparseArray.put(R.id.player_overlay_play, AbsOverlayController.ViewShowRule.PLAY);
    showRulesSparseArray.put(R.id.player_overlay_button_skip, AbsOverlayController.ViewShowRule.SKIP);
  }

  @Override
  public View[] getComponentList() {
    return componentList;
  }

  @Override
  public int getOverlayLayout() {
    return R.layout.min_video_media_overlay;
  }

  @Override
  protected OverlayDrawableLocator initComponentDrawableLocator() {
    return new OverlayDrawableMinimal();
  }
}
