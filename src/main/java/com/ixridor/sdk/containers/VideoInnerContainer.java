/*
 * Plays a queue of video media inside a black container view and reports playback and VAST
 * tracking events. showContent (from a VAST root) or showVideo (from one URL) builds and prepares
 * the queue. startPlaying or onShowAnimationEnd then attaches the surface, has initPlayer take the
 * next player controller from the queue, and calls play. When a player reaches PLAYBACK_COMPLETE,
 * the next queued item is started; once the queue is empty, onPlaybackComplete is reported a
 * single time. The overlay, close button and surface size follow each player state change through
 * the listener fields. setFullscreenController must be called before a player exists or fullscreen
 * or close is used, because those paths dereference it without a check.
 */
package com.ixridor.sdk.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.controllers.AbsOverlayController;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.MediaQueueController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.VASTConfigController;
import com.ixridor.sdk.controllers.VASTTrackingEventHelper;
import com.ixridor.sdk.controllers.VASTTrackingProgressEventHelper;
import com.ixridor.sdk.controllers.VideoOverlayController;
import com.ixridor.sdk.controllers.VideoOverlayStateController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

import java.util.EnumSet;

/**
 * Builds the surface, overlay, queue and close controllers in the constructor. The player
 * controller and VAST config are replaced as media changes, and the fullscreen controller is
 * injected later, so those three fields can be null.
 */
public class VideoInnerContainer extends BaseInnerContainer implements SurfaceController.OptionalCallbackEvents, SurfaceController.MandatoryViewEvents, CloseController.Listener {

  /**
   * Host callbacks for load success or failure, player prepared, playing and start, queue
   * exhaustion, close clicks, and readiness reported from updateParams.
   */
  public interface InnerListener {
    void onPlaying();

    void onPlaybackStart();

    /**
     * closeOnComplete is read from the current VideoSettings at the moment the queue runs out.
     */
    void onPlaybackComplete(boolean closeOnComplete);

    void onPrepared();

    void onReady(BaseInnerContainer container);

    void onLoadComplete(BaseInnerContainer container);

    void onLoadFail(BaseInnerContainer container, String message);

    void onCloseClick(BaseInnerContainer container);
  }

  /**
   * Called directly from onTimerUpdate on the thread that delivers it, unlike the overlay time
   * update, which is posted to this view.
   */
  public interface PlayTimeListener {
    void onPlayTimeUpdated(long currentTime, long totalTime);
  }

  InnerListener innerListener;
  InnerParamListener paramListener;
  private PlayTimeListener playTimeListener;

  /**
   * Only AD_PLAYER gets the VAST tracking helpers; the type is also passed to the surface and
   * overlay controllers.
   */
  private final AdformEnum.VideoPlayerType type;
  private Button skipButton;

  final VideoOverlayController overlayController;
  final MediaQueueController queueController;
  final SurfaceController surfaceController;
  final CloseController closeController;

  FullscreenController fullscreenController;
  VideoSettings videoSettings;
  VASTConfigController adController;
  MediaPlayerController mediaPlayerController;

  /**
   * Both helpers are null for any type other than AD_PLAYER, so each direct use in this class is
   * guarded by a null check.
   */
  final VASTTrackingEventHelper trackingEventHelper;
  final VASTTrackingProgressEventHelper progressEventHelper;

  final VideoOverlayStateController overlayStateController;

  /**
   * X position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a horizontal
   * drag.
   */
  private float lastClickX = 0;
  /**
   * Set when play/pause rebuilds the player, so that the next PREPARED state does not report
   * onPrepared again.
   */
  private boolean wasPrepared = false;

  public VideoInnerContainer(final Context context, InnerListener listener, InnerParamListener paramListener, AdformEnum.VideoPlayerSkinType videoPlayerSkinType, AdformEnum.VideoPlayerType type, boolean fullscreenButton) {
    super(context);

    this.paramListener = paramListener;
    this.innerListener = listener;

    setBackgroundColor(Color.BLACK);

    this.type = type;

    // The DEFAULT skin gets the video_container_size dimension, and every other skin gets
    // min_video_container_size.
    float maxSize = getContext().getResources().getDimension(videoPlayerSkinType == AdformEnum.VideoPlayerSkinType.DEFAULT ? R.dimen.video_container_size : R.dimen.min_video_container_size);

    surfaceController = new SurfaceController(this, maxSize, type);
    surfaceController.setOptionalCallbackEvents(this);

    videoSettings = new VideoSettings();
    queueController = new MediaQueueController();

    if (type == AdformEnum.VideoPlayerType.AD_PLAYER) {
      trackingEventHelper = new VASTTrackingEventHelper(trackingEventListener);
      progressEventHelper = new VASTTrackingProgressEventHelper(progressEventListener);
    } else {
      trackingEventHelper = null;
      progressEventHelper = null;
    }

    // The skip button must exist first because it is handed to the overlay controller's
    // constructor.
    createSkipButton();
    overlayController = new VideoOverlayController(getContext(), this, overlayListener, videoPlayerSkinType, type, skipButton);
    overlayController.setLock(false);

    // ACTION_DOWN only records X and is consumed without reaching the overlay. On ACTION_UP,
    // horizontal travel under 25 px counts as a tap: down at 100 and up at 120 gives 20, which
    // calls clickOnVideo, while up at 130 gives 30, which does not. Every non-DOWN event is then
    // passed to the overlay.
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          lastClickX = motionEvent.getX();
          return true;
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP && Math.abs(motionEvent.getX() - lastClickX) < 25) {
          clickOnVideo();
        }
        overlayController.touchEventHandling(motionEvent);
        return true;
      }
    });

    // The container starts in NO_VIDEO until content is supplied.
    overlayStateController = new VideoOverlayStateController(overlayStateUpdater);
    overlayStateController.handle(videoSettings, VideoOverlayStateController.State.NO_VIDEO);
    overlayStateController.setShowFullScreenButton(fullscreenButton);

    closeController = new CloseController(this);

    addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
    closeController.setEnabled(true);
  }

  /**
   * Called after resume, surface changes and player setup. bringToFront moves a child to the end
   * of the drawing order, so the close and skip buttons draw above the video surface.
   */
  private void bringOverlayButtonsToFront() {
    if (closeController.getCloseView() != null)
      closeController.getCloseView().bringToFront();

    if (skipButton != null)
      skipButton.bringToFront();
  }

  /**
   * The button is inflated without a parent, which is why the lint warning is suppressed. It is
   * anchored bottom-right, and its bottom margin is taken from the video_container_size dimension.
   */
  @SuppressLint("InflateParams")
  private void createSkipButton() {
    skipButton = (Button) RelativeLayout.inflate(getContext(), R.layout.skip_button, null);
    int width = getResources().getDimensionPixelSize(R.dimen.skip_button_width);
    int height = getResources().getDimensionPixelSize(R.dimen.skip_button_height);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.video_container_size);
    skipButton.setLayoutParams(layoutParams);
    addView(skipButton);
  }

  /**
   * Turns progress-helper events into tracking-helper events. This listener is only registered
   * with progressEventHelper, which exists only alongside trackingEventHelper, so the calls inside
   * reach a non-null helper.
   */
  final VASTTrackingProgressEventHelper.EventListener progressEventListener = new VASTTrackingProgressEventHelper.EventListener() {
    @Override
    public void onEventSend(VASTTrackingProgressEventHelper.Event event) {
      // Only the exact values 25, 50 and 75 become quartile events. Every other percent, and every
      // non-percent event, is forwarded as a plain progress event.
      if (event.getType() == VASTTrackingProgressEventHelper.EventType.PERCENT) {
        if (event.getVariable() == 25L) {
          trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.FIRST_QUARTILE);
        } else if (event.getVariable() == 50L) {
          trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.MIDPOINT);
        } else if (event.getVariable() == 75L) {
          trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.THIRD_QUARTILE);
        } else {
          trackingEventHelper.sendProgressEvent(event);
        }
      } else {
        trackingEventHelper.sendProgressEvent(event);
      }
    }
  };

  /**
   * Fires the VAST tracking URLs for the current media's URL. An event is dropped without effect
   * when there is no config, no tracking controller or no player.
   */
  final VASTTrackingEventHelper.EventListener trackingEventListener = new VASTTrackingEventHelper.EventListener() {
    @Override
    public void onEventSend(VASTTrackingEventHelper.Event event) {
      if (adController == null)
        return;

      if (adController.getTrackingController() == null)
        return;

      if (mediaPlayerController == null)
        return;

      // Impressions are fired together with START, which is requested each time the player enters
      // PLAYING. How often START arrives here is up to the helper, which registerTrackingEvents
      // resets for each media item.
      if (event == VASTTrackingEventHelper.Event.START)
        adController.getTrackingController().fireImpressions();

      adController.getTrackingController().fireTrackingEvents(mediaPlayerController.getMediaObject().getUrl(), event.toString());
    }

    @Override
    public void onProgressEventSend(String event) {
      if (adController == null)
        return;

      if (adController.getTrackingController() == null)
        return;

      if (mediaPlayerController == null)
        return;

      adController.getTrackingController().fireTrackingEvents(mediaPlayerController.getMediaObject().getUrl(), event);
    }
  };

  @Override
  protected void initView() {
  }

  @Override
  public void onShowAnimationStart() {
    super.onShowAnimationStart();
  }

  /**
   * The surface is attached before a player is created, so the surface listener can hand it a
   * view. An existing player is kept rather than replaced, so showing the view again resumes the
   * current item.
   */
  @Override
  public void onShowAnimationEnd() {
    super.onShowAnimationEnd();
    attachSurface();
    if (mediaPlayerController == null)
      initPlayer();
    play();
  }

  /**
   * The surface is torn down as soon as hiding begins; the player itself is not paused here.
   */
  @Override
  public void onHideAnimationStart() {
    super.onHideAnimationStart();
    surfaceController.destroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // After the surface resumes, the size is recomputed and the overlay buttons are raised again.
    surfaceController.onResume();
    calcSurface();
    bringOverlayButtonsToFront();
  }

  @Override
  public void onPause() {
    super.onPause();
    surfaceController.onPause();
  }

  @Override
  public void destroy() {
    super.destroy();
    // The current player is released without telling this container, which would move on to
    // the next media.
    if (mediaPlayerController != null) {
      mediaPlayerController.setListener(null);
      mediaPlayerController.destroy();
    }
  }

  @Override
  public void onRetain() {
    super.onRetain();
  }

  // Inner view listeners

  final MediaPlayerController.Listener mpListener = new MediaPlayerController.Listener() {
    // The overlay receives every state first. ERROR, IDLE, PREPARING and PAUSED need nothing more
    // here.
    @Override
    public void onStateChange(MediaPlayerController.MPState state) {
      overlayController.updateState(state);

      LogUtils.d("Video player state: " + state + " " + type.toString());

      switch (state) {
        case ERROR:
        case IDLE:
        case PREPARING:
          break;
        case PREPARED:
          // A play/pause restart sets wasPrepared to suppress exactly one report; the flag is then
          // cleared.
          if (innerListener != null && !wasPrepared)
            innerListener.onPrepared();
          wasPrepared = false;
          break;
        case PAUSED:
          break;
        // The surface is resized from the player's current width and height when playback begins.
        case PLAYING:
          if (innerListener != null)
            innerListener.onPlaying();
          calcSurface();
          if (trackingEventHelper != null) {
            trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.START);
          }
          break;
        // COMPLETE is tracked, then initPlayer releases this player and takes the next one. If the
        // queue is empty, initPlayer reports completion and play returns at once because the
        // controller is null.
        case PLAYBACK_COMPLETE:
          if (trackingEventHelper != null) {
            trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.COMPLETE);
          }
          initPlayer();
          play();
          break;
      }
    }

    @Override
    public void onTimerUpdate(final long current, final long max) {
      if (progressEventHelper != null)
        progressEventHelper.handle(current, max);

      if (playTimeListener != null)
        playTimeListener.onPlayTimeUpdated(current, max);

      post(new Runnable() {
        @Override
        public void run() {
          if (isDestroyed())
            return;

          overlayController.updateTime(current, max);
        }
      });
    }

    @Override
    public void onAudioUpdate(final boolean on) {
      post(new Runnable() {
        @Override
        public void run() {
          overlayController.updateAudio(on);
        }
      });
    }

    @Override
    public void onVideoSizeUpdate(int mpWidth, int mpHeight) {
      calcSurface();
    }
  };

  final VideoOverlayController.Listener overlayListener = new VideoOverlayController.Listener() {
    @Override
    public void onPlayPauseToggle() {
      // With no player (for example after the queue ran out) or a frozen one, playback restarts
      // from the first queued item. wasPrepared suppresses one onPrepared report.
      // playbackCompleted is left set, so finishing the replay does not report onPlaybackComplete
      // again.
      if (mediaPlayerController == null || mediaPlayerController.isFreezed()) {
        wasPrepared = true;
        attachSurface();
        queueController.reset();
        initPlayer();
        play();

      } else if (mediaPlayerController.getState() == MediaPlayerController.MPState.PLAYING) {
        mediaPlayerController.pause();
        if (trackingEventHelper != null)
          trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.PAUSE);

      } else if (mediaPlayerController.getState() == MediaPlayerController.MPState.PAUSED) {
        play();
        if (trackingEventHelper != null)
          trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.RESUME);

      } else if (mediaPlayerController.getState() == MediaPlayerController.MPState.PREPARED) {
        play();
        if (trackingEventHelper != null)
          trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.RESUME);

      } else if (mediaPlayerController.getState() == MediaPlayerController.MPState.PREPARING) {
        play();
        if (trackingEventHelper != null)
          trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.RESUME);
      }
    }

    @Override
    public void onSkipPress() {
      if (mediaPlayerController == null)
        return;

      initPlayer();
      play();
    }

    @Override
    public void onAudioToggle() {
      if (mediaPlayerController == null)
        return;

      // The audio is toggled before isAudio is read, so the tracked event reflects the new state:
      // audio now on sends UNMUTE.
      mediaPlayerController.toggleAudio();

      if (trackingEventHelper != null) {
        trackingEventHelper.sendEvent(mediaPlayerController.isAudio() ? VASTTrackingEventHelper.Event.UNMUTE : VASTTrackingEventHelper.Event.MUTE);
      }

      overlayController.show();
    }

    @Override
    public void onFullscreen() {
      toggleFullscreen();
    }

    @Override
    public void onSeekbarChange(int percent) {
      if (mediaPlayerController != null)
        mediaPlayerController.changeProgress(percent);
    }
  };

  /**
   * Applies the decisions of the overlay state controller: show rules with their timer go to the
   * overlay, and the close flag drives both the enabled state and the visibility of the close
   * button.
   */
  final VideoOverlayStateController.Updater overlayStateUpdater = new VideoOverlayStateController.Updater() {
    @Override
    public void onRuleUpdate(EnumSet<AbsOverlayController.ViewShowRule> rules, long timer) {
      overlayController.setShowRules(rules, timer);
    }

    @Override
    public void onCloseUpdate(boolean active) {
      // Needed because the constructor calls overlayStateController.handle before closeController
      // has been assigned.
      if (closeController != null) {
        closeController.setEnabled(active);
        closeController.setVisible(active);
      }
    }
  };

  void clickOnVideo() {
    if (mediaPlayerController == null)
      return;

    if (mediaPlayerController.getMediaObject() == null)
      return;

    if (adController != null && adController.getTrackingController() != null)
      adController.getTrackingController().fireClickEvents(mediaPlayerController.getMediaObject().getUrl());

    String url = mediaPlayerController.getMediaObject().getClickThrough();

    try {
      if (!url.startsWith("http://") && !url.startsWith("https://"))
        url = "http://" + url;

      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      getContext().startActivity(i);

    } catch (Exception e) {
      LogUtils.e("Error opening link: " + url, e);
    }
  }

  /**
   * The target box is paramListener.getMaxSize() in fullscreen and the banner size from the
   * settings otherwise. Nothing happens without settings, a param listener or a player.
   */
  void calcSurface() {
    if (videoSettings == null)
      return;

    if (paramListener == null)
      return;

    if (mediaPlayerController == null)
      return;

    Dimen result = calcSurfaceSize(fullscreenController.isFullscreen() ? paramListener.getMaxSize() : videoSettings.getBannerSize(), new Dimen(mediaPlayerController.getWidth(), mediaPlayerController.getHeight()));

    if (result != null)
      surfaceController.updateSize(result.width, result.height);
  }

  /**
   * Fits the media's aspect ratio inside src. With src 1000x500 (ratio 2.0) and media 1920x1080
   * (about 1.78), height is kept and the result is 888x500. Media of 1920x800 (2.4) keeps the
   * width instead, giving 1000x416. A media height of 0 gives an infinite ratio and a result of
   * src.width by 0; a 0x0 media gives NaN and a result of 0 by src.height.
   */
  Dimen calcSurfaceSize(Dimen src, Dimen media) {
    if (src == null)
      return null;

    if (media == null)
      return null;

    float mediaRatio = media.width / (float) media.height;
    float rootRatio = src.width / (float) src.height;

    if (mediaRatio > rootRatio) {
      return new Dimen(src.width, (int) ((float) src.width / mediaRatio));
    }

    return new Dimen((int) ((float) src.height * mediaRatio), src.height);
  }

  public void setVideoSettings(VideoSettings videoSettings) {
    // The new settings may change the banner size, so the surface is refitted.
    this.videoSettings = videoSettings;
    calcSurface();
  }

  /**
   * Returns without any callback if there is no listener or no settings. The overlay enters
   * PREPARING before the media is validated. When no valid media object exists, onLoadFail is
   * reported and no queue is built.
   */
  public void showContent(VideoSettings videoSettings, VASTRoot adRoot) {
    if (innerListener == null)
      return;

    if (videoSettings == null)
      return;

    this.videoSettings = videoSettings;
    overlayStateController.handle(videoSettings, VideoOverlayStateController.State.PREPARING);

    // The screen size is passed so the config can select media items when pickItems runs.
    adController = new VASTConfigController(getContext(), Utils.pullScreenSize(getContext()), adRoot);
    adController.pickItems();

    if (!adController.isMediaObjectValid()) {
      innerListener.onLoadFail(this, "Failed to find a valid media object to load!");
      return;
    }

    queueController.createQue(adController.getMediaObjects());
    queueController.prepareQue();

    innerListener.onLoadComplete(this);
  }

  /**
   * Unlike showContent, this builds a config from one URL, does no validity check and does not
   * enter the PREPARING overlay state.
   */
  public void showVideo(VideoSettings videoSettings, String videoUrl) {
    if (innerListener == null)
      return;

    if (videoSettings == null)
      return;

    this.videoSettings = videoSettings;

    adController = new VASTConfigController(getContext(), videoUrl);

    queueController.createQue(adController.getMediaObjects());
    queueController.prepareQue();

    innerListener.onLoadComplete(this);
  }

  /**
   * Unlike onShowAnimationEnd, this replaces any current player with the next queued item.
   */
  public void startPlaying() {
    attachSurface();
    initPlayer();
    play();
  }

  /**
   * Latches the first time the queue runs out, so onPlaybackComplete is reported once; nothing in
   * this class clears it.
   */
  private boolean playbackCompleted;

  /**
   * The current player is released before the next is taken. The recursion below keeps skipping
   * completed entries until it finds a usable item or the queue returns null.
   */
  public void initPlayer() {
    if (mediaPlayerController != null)
      mediaPlayerController.destroy();

    mediaPlayerController = queueController.next();

    // A media file that failed while it waited here (its player already released) is passed over.
    if (mediaPlayerController != null && mediaPlayerController.getState() == MediaPlayerController.MPState.PLAYBACK_COMPLETE) {
      initPlayer();
      return;
    }

    // Each item gets its own listeners, skip settings, mute-on-init handling, overlay reset to
    // PAUSED, and tracking registration.
    if (mediaPlayerController != null) {
      mediaPlayerController.setSurfaceListener(surfaceListener);
      mediaPlayerController.setListener(mpListener);

      overlayStateController.setSkip(mediaPlayerController.getMediaObject().isSkipEnabled());

      if (mediaPlayerController.getMediaObject().getLinear() != null)
        overlayStateController.setSkipSeconds(mediaPlayerController.getMediaObject().getLinear().getSkipOffsetSeconds());

      overlayStateController.handle(videoSettings, VideoOverlayStateController.State.PAUSED);

      if (videoSettings.isMuteOnInit())
        mediaPlayerController.toggleOff();

      if (mediaPlayerController.getMediaObject().getLinear() != null)
        overlayController.setSkipOffsetSeconds(mediaPlayerController.getMediaObject().getLinear().getSkipOffsetSeconds());

      overlayController.show();

      registerTrackingEvents();
      calcSurface();
      bringOverlayButtonsToFront();

    } else {
      overlayStateController.handle(videoSettings, VideoOverlayStateController.State.PLAYBACK_COMPLETE);

      if (innerListener != null && !playbackCompleted) {
        playbackCompleted = true;
        innerListener.onPlaybackComplete(videoSettings.isCloseOnComplete());
      }
    }
  }

  public void attachSurface() {
    surfaceController.reAttach();
  }

  /**
   * The state is read before play() so that onPlaybackStart is reported only when starting from
   * PREPARING or PREPARED, not when resuming from PAUSED. The overlay moves to PLAYING before the
   * player is asked to play.
   */
  public void play() {
    LogUtils.d("play: " + type.toString());

    if (mediaPlayerController == null)
      return;

    overlayStateController.handle(videoSettings, VideoOverlayStateController.State.PLAYING);

    MediaPlayerController.MPState state = mediaPlayerController.getState();
    mediaPlayerController.play();

    if (state == MediaPlayerController.MPState.PREPARING || state == MediaPlayerController.MPState.PREPARED) {
      if (innerListener != null) {
        innerListener.onPlaybackStart();
      }
    }
  }

  public void pause() {
    if (mediaPlayerController != null)
      mediaPlayerController.pause();
  }

  /**
   * Both helpers are reset for each media item even when a later guard returns, so events from the
   * previous item do not carry over. Progress events are registered against the current media URL.
   */
  void registerTrackingEvents() {
    if (trackingEventHelper != null && progressEventHelper != null) {
      trackingEventHelper.reset();
      progressEventHelper.reset();

      if (adController == null)
        return;

      if (adController.getTrackingController() == null)
        return;

      if (mediaPlayerController == null)
        return;

      if (mediaPlayerController.getMediaObject() == null)
        return;

      progressEventHelper.registerProgressEvents(adController.getTrackingController().getTrackingEvents(), mediaPlayerController.getMediaObject().getUrl());
    }
  }

  /**
   * Lets the player pull the surface from the surface controller. The holder is null while no
   * surface view exists.
   */
  final MediaPlayerController.SurfaceListener surfaceListener = new MediaPlayerController.SurfaceListener() {
    @Override
    public SurfaceHolder getSurfaceHolder() {
      return surfaceController.getSurfaceView() != null ? surfaceController.getSurfaceView().getHolder() : null;
    }

    @Override
    public SurfaceView getSurfaceView() {
      return surfaceController.getSurfaceView();
    }

    @Override
    public SurfaceState getSurfaceState() {
      return surfaceController.getMediaSurfaceState();
    }
  };

  @Override
  public void onSurfaceStateChange(SurfaceState state) {
    LogUtils.d(state.toString() + " " + type.toString());

    if (mediaPlayerController != null)
      mediaPlayerController.onSurfaceStateChange(state);

    calcSurface();
    bringOverlayButtonsToFront();
  }

  /**
   * The event is chosen from the state before the toggle: already fullscreen sends
   * EXIT_FULLSCREEN.
   */
  public void toggleFullscreen() {
    if (trackingEventHelper != null) {
      trackingEventHelper.sendEvent(fullscreenController.isFullscreen() ? VASTTrackingEventHelper.Event.EXIT_FULLSCREEN : VASTTrackingEventHelper.Event.FULLSCREEN);
    }

    fullscreenController.toggle();
    overlayController.updateFullscreen(fullscreenController.isFullscreen());
    overlayController.show();
    calcSurface();
  }

  @Override
  public void onCloseClick() {
    if (trackingEventHelper != null) {
      trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.CLOSE);
      trackingEventHelper.sendEvent(VASTTrackingEventHelper.Event.CLOSELINEAR);
    }

    if (fullscreenController.isFullscreen())
      fullscreenController.toggle();

    if (innerListener != null)
      innerListener.onCloseClick(this);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable parcelable = super.onSaveInstanceState();
    return new SavedState(parcelable);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // State that did not come from this class goes to the superclass unchanged.
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
  }

  @Override
  public void updateParams(int... states) {
    if (innerListener != null)
      innerListener.onReady(this);
  }

  /**
   * The parcel layout is the super state, an int marker (1 or 0), then the string only when the
   * marker is 1.
   */
  private static class SavedState extends BaseSavedState {
    public String uniqueId;

    public SavedState(Parcelable parcelable) {
      super(parcelable);
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    public SavedState(Parcel parcel) {
      super(parcel);
      if (parcel.readInt() == 1)
        uniqueId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      // Presence marker read back by the Parcel constructor
      if (uniqueId != null) {
        parcel.writeInt(1);
        parcel.writeString(uniqueId);
      } else {
        parcel.writeInt(0);
      }
    }

    /**
     * Used by the framework to rebuild SavedState from a parcel when the view state is restored.
     */
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel parcel) {
        return new SavedState(parcel);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }

  public void setInnerListener(InnerListener innerListener) {
    this.innerListener = innerListener;
  }

  public void setParamListener(InnerParamListener paramListener) {
    this.paramListener = paramListener;
  }

  /**
   * Must be set before calcSurface runs with a player, and before toggleFullscreen or
   * onCloseClick.
   */
  public void setFullscreenController(FullscreenController fullscreenController) {
    this.fullscreenController = fullscreenController;
  }

  public void setPlayTimeListener(PlayTimeListener playTimeListener) {
    this.playTimeListener = playTimeListener;
  }

  /**
   * Returns null before the first initPlayer call and after the queue has run out.
   */
  public MediaPlayerController getMediaPlayerController() {
    return mediaPlayerController;
  }

}
