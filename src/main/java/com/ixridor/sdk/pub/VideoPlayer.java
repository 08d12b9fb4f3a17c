/*
 * Plays a content video and VAST ad rolls (pre-roll, mid-roll, post-roll) inside a caller-supplied
 * container, using either an internal content player built from a URL or an external
 * ContentPlayback. PlayTimeChecker polls the content position through a data listener and asks for
 * mid-roll and other preloads; VideoPlayerLoaderController fetches VAST, and loadListener then
 * shows the ad, holds it in loadedAd, or resumes the content. The listeners share playerState,
 * activeRoll, loadedAd and showingAd to decide what happens next. Hosts call
 * onRestoreInstanceState before onResume, pair onResume with onPause, and call onSaveInstanceState
 * before onDestroy so players survive recreation through the retain controllers.
 */
package com.ixridor.sdk.pub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InnerParamListener;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.RetainController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.VideoPlayerLoaderController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.CuePoint;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.PlayTimeChecker;
import com.ixridor.sdk.utils.Utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Video player class responsible for both content and ad video playing
 */
public class VideoPlayer implements PlayerEvents, SurfaceController.MandatoryViewEvents {

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState, one key
     * per saved field; both methods use the constant names, so the string values only need to be
     * distinct.
     */
    private static final String ADFORM_ACTIVE_ROLL = "adform_active_roll";
    private static final String ADFORM_AD_RETAIN_CONTROLLER = "adform_content_retain_controller";
    private static final String ADFORM_CONTENT_RETAIN_CONTROLLER = "adform_ad_retain_controller";
    private static final String ADFORM_CUE_POINTS = "adform_cue_points";
    private static final String ADFORM_IS_FULLSCREEN = "adform_is_fullscreen";
    private static final String ADFORM_PLAYER_STATE = "adform_player_state";
    private static final String ADFORM_SCHEDULE = "adform_schedule";
    private static final String ADFORM_SDK_LOADED_AD = "adform_loaded_ad";
    private static final String ADFORM_SDK_SHOW_POSTROLL = "adform_show_postroll";
    private static final String ADFORM_SDK_SHOW_PREROLL = "adform_show_preroll";
    /**
     * Progress spinner edge length in dp, turned into pixels with the display density in init.
     */
    private static final int PROGRESS_BAR_SIZE = 45;
    /**
     * View tags let init find and remove the players container and spinner that an earlier
     * VideoPlayer left in the same container.
     */
    private static final String TAG_PLAYERS_CONTAINER = "players_container";
    private static final String TAG_PROGRESS_BAR = "progress_bar";
    /**
     * Roll last requested through tryToShowAd; loadListener uses it to retry the waiting roll, and
     * resumeContentPlayer reads it to skip restarting content after a post-roll.
     */
    private RollType activeRoll;
    private VideoInnerContainer adPlayer;
    private RetainController adRetainController;
    private VideoSettings adVideoSettings;
    /**
     * Asked before every mid-roll is shown; BaseBuilder supplies one that always answers true when
     * none is set.
     */
    private final MidRollShowControl midRollShowControl;
    private AdformEnum.VideoPlayerSkinType skinType;
    private final Context context;
    private final ViewGroup container;
    private VideoInnerContainer contentPlayer;
    /**
     * Each retain controller carries a player across recreation: onSaveInstanceState stores the
     * player, onResume takes it back, and onDestroy skips destroying a player that is stored.
     */
    private RetainController contentRetainController;
    private VideoSettings contentVideoSettings;
    /**
     * Non-null only on the ExternalBuilder path; then no internal content player is created, and
     * content is paused and played through this interface instead.
     */
    private ContentPlayback contentPlayback;
    private String videoUrl;
    private ContentPlayerPreparedListener contentPlayerPreparedListener;
    private FullscreenController fullscreenController;
    private boolean isFullscreen;
    /**
     * At most one fetched ad, keyed by the roll it was loaded for; loadAd refuses to start a new
     * load while this is non-null, so it must be cleared before another roll can load.
     */
    private AbstractMap.SimpleEntry<RollType, VASTRoot> loadedAd;
    private Handler mHandler;
    /**
     * A master tag of -1 means that roll is disabled; loadAd and the show methods skip it.
     */
    private final int midRollMasterTag;
    private LinkedList<CuePoint> cuePoints;
    private final int postRollMasterTag;
    private final int preRollMasterTag;
    private final boolean preloadAds;
    private PlayerState playerState = PlayerState.INITIAL;
    private PlayTimeChecker playTimeChecker;
    private FrameLayout playersContainer;
    private ProgressBar progressBar;
    /**
     * does not have to be saved - only schedule must be saved
     */
    private VideoPlayerLoaderController scheduleController;
    private VideoPlayerLoaderController videoPlayerLoaderController;
    private VASTMidRollSchedule schedule;
    /**
     * One-shot flags so each of pre-roll and post-roll is requested once per video; cleared when
     * requested, set again by reset and restored from saved state.
     */
    private boolean showPreRoll = true;
    private boolean showPostRoll = true;
    /**
     * Set when playContent runs before a content player exists; onResume plays the content once
     * the player is built and clears it.
     */
    private boolean forcePlayContent = false;
    /**
     * True from the ad player's playback start to its completion; every show method returns early
     * while it is set, so two ads never overlap.
     */
    private boolean showingAd = false;

    /**
     * Internal content player path; init runs last because it needs context and container already
     * assigned.
     */
    private VideoPlayer(Context context, ViewGroup container, String videoUrl,
                        AdformEnum.VideoPlayerSkinType skinType, int preRollMasterTag, int midRollMasterTag,
                        int postRollMasterTag, boolean preloadAds,
                        ContentPlayerPreparedListener contentPlayerPreparedListener, LinkedList<CuePoint> cuePoints,
                        MidRollShowControl midRollShowControl) {
        this.context = context;
        this.videoUrl = videoUrl;
        this.container = container;
        this.skinType = skinType;
        this.preRollMasterTag = preRollMasterTag;
        this.midRollMasterTag = midRollMasterTag;
        this.postRollMasterTag = postRollMasterTag;
        this.preloadAds = preloadAds;
        this.contentPlayerPreparedListener = contentPlayerPreparedListener;
        this.cuePoints = cuePoints;
        this.midRollShowControl = midRollShowControl;
        init();
    }

    /**
     * External playback path; videoUrl and skinType stay null here, so the ad player is built with
     * a null skin type.
     */
    private VideoPlayer(Context context, ViewGroup container, int preRollMasterTag, int midRollMasterTag,
                        int postRollMasterTag, boolean preloadAds, ContentPlayback contentPlayback,
                        LinkedList<CuePoint> cuePoints, MidRollShowControl midRollShowControl) {
        this.context = context;
        this.container = container;
        this.preRollMasterTag = preRollMasterTag;
        this.midRollMasterTag = midRollMasterTag;
        this.postRollMasterTag = postRollMasterTag;
        this.preloadAds = preloadAds;
        this.contentPlayback = contentPlayback;
        this.cuePoints = cuePoints;
        this.midRollShowControl = midRollShowControl;
        init();
    }

    /**
     * An index of -1 appends the player as the last child, which a FrameLayout draws on top; index
     * 0 sits under a player added at index 1.
     */
    private void addPlayerToView(VideoInnerContainer player, int index) {
        if (index == -1) {
            playersContainer.addView(player);
        }
        else {
            playersContainer.addView(player, index);
        }
    }

    /**
     * Compares every cue point with every cue point, itself included, so each count is at least 1
     * and a count above 1 means a duplicate. Example: identifiers 1, 2, 1 give a count of 2 for
     * the first entry and throw IllegalStateException. An empty list passes.
     */
    static void checkCuePoints(LinkedList<CuePoint> cuePoints) {
        for (CuePoint cuePoint : cuePoints) {
            int counter = 0;
            for (CuePoint point : cuePoints) {
                if (point.getIdentifier() == cuePoint.getIdentifier()) {
                    counter++;
                }
            }
            if (counter > 1) {
                throw new IllegalStateException("More than one cue point with the same identifier");
            }
        }
    }

    /**
     * The view is removed before destroy, and the ad retain controller is cleared so that neither
     * onResume nor onDestroy later touches the destroyed player. With resetToInial set, any held
     * ad is dropped and the state returns to INITIAL.
     */
    private void destroyAdPlayer(boolean resetToInial) {
        if (adPlayer != null) {
            playersContainer.removeView(adPlayer);
        }
        if (adPlayer != null) {
            adPlayer.destroy();
        }
        adRetainController.setInnerContainer(null);
        adPlayer = null;
        if (resetToInial) {
            loadedAd = null;
            playerState = PlayerState.INITIAL;
        }
    }

    /**
     * Stops the internal content player while an ad is requested; with external playback
     * contentPlayer is null and nothing happens here.
     */
    private void freezeContentPlayer() {
        if (contentPlayer != null && contentPlayer.getMediaPlayerController() != null) {
            contentPlayer.getMediaPlayerController().freeze();
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Places a fresh ad player at index 0, beneath a content player added later at index 1.
     */
    private void iniAdPlayer() {
        preCreateAdPlayer();
        addPlayerToView(adPlayer, 0);
    }

    /**
     * Only playback start, playing and completion of the ad are acted on; the other callbacks are
     * ignored.
     */
    private final VideoInnerContainer.InnerListener adInnerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onCloseClick(BaseInnerContainer innerContainer) {
        }

        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {

        }

        @Override
        public void onLoadFail(BaseInnerContainer innerContainer, String error) {

        }

        @Override
        public void onPlaybackComplete(boolean closeOnComplete) {
            // Clears the ad flags before resuming, because resumeContentPlayer destroys this ad
            // player and rebuilds the view stack.
            LogUtils.d("onPlaybackComplete");
            showingAd = false;
            playerState = PlayerState.INITIAL;
            resumeContentPlayer(true);
        }

        @Override
        public void onPlaybackStart() {
            LogUtils.d("onPlaybackStart");
            showingAd = true;
            // The content view is taken out so the ad underneath becomes visible;
            // resumeContentPlayer puts it back after the ad.
            if (contentPlayer != null) {
                playersContainer.removeView(contentPlayer);
            }
        }

        @Override
        public void onPlaying() {
            hideProgress();
        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onReady(BaseInnerContainer baseInnerContainer) {

        }
    };
    /**
     * Hands playersContainer to the fullscreen controller, so both players and any added views go
     * fullscreen together.
     */
    private final FullscreenController.Listener fullscreenListener = new FullscreenController.Listener() {
        @Override
        public View getView() {
            return playersContainer;
        }
    };
    private final VideoPlayerLoaderController.LoadListener loadListener = new VideoPlayerLoaderController.LoadListener() {
        @Override
        public void onLoadFail(String error) {
            // A failed load for a waiting roll resumes content as if the ad had ended; a failed
            // preload only hides the spinner.
            if (playerState == PlayerState.WAITING_FOR_AD) {
                resumeContentPlayer(true);
            }
            else {
                hideProgress();
            }
        }

        @Override
        public void onVASTLoadSuccess(RollType rollType, VASTRoot root) {
            // The result is always kept. If no roll is waiting, this was a preload, and the ad
            // stays in loadedAd until tryToShowAd asks for the same roll type. A preload for
            // another roll than the waiting one is dropped, and the waiting roll loads its own.
            loadedAd = new AbstractMap.SimpleEntry<>(rollType, root);
            if (playerState == PlayerState.WAITING_FOR_AD && rollType != activeRoll) {
                // Picks the master tag of the waiting roll, e.g. activeRoll MIDROLL maps to
                // midRollMasterTag; tryToShowAd then drops the mismatched loadedAd and starts the
                // right load.
                tryToShowAd(activeRoll == RollType.PREROLL ? preRollMasterTag : activeRoll == RollType.MIDROLL ? midRollMasterTag : postRollMasterTag, activeRoll);
            }
            else if (playerState == PlayerState.WAITING_FOR_AD) {
                showAd(root);
            }
            else {
                hideProgress();
            }
        }
    };
    /**
     * Both players get the screen size as their fullscreen and maximum size, a VIDEO placement and
     * a DEFAULT state; visibility reports are ignored.
     */
    private final InnerParamListener innerParamListener = new InnerParamListener() {
        @Override
        public Dimen getFullScreenSize() {
            return Utils.pullScreenSize(context);
        }

        @Override
        public Dimen getMaxSize() {
            return Utils.pullScreenSize(context);
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.VIDEO;
        }

        @Override
        public AdformEnum.State getState() {
            return AdformEnum.State.DEFAULT;
        }

        @Override
        public void onVisibilityReport(boolean visible) {
        }
    };
    /**
     * The internal content player drives the rolls: its playback start asks for the pre-roll and
     * its completion asks for the post-roll.
     */
    private final VideoInnerContainer.InnerListener contentInnerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onCloseClick(BaseInnerContainer innerContainer) {

        }

        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {

        }

        @Override
        public void onLoadFail(BaseInnerContainer innerContainer, String error) {

        }

        @Override
        public void onPlaybackComplete(boolean closeOnComplete) {
            showPostRollAd();
        }

        @Override
        public void onPlaybackStart() {
            showPreRollAd();
        }

        @Override
        public void onPlaying() {
            // The spinner stays up while an ad load is in flight, since that load will show or
            // dismiss it.
            if (!videoPlayerLoaderController.isLoading()) {
                hideProgress();
            }
        }

        @Override
        public void onPrepared() {
            // Forwards preparation to the builder's listener before dealing with the spinner.
            if (contentPlayerPreparedListener != null) {
                contentPlayerPreparedListener.onPrepared();
            }
            if (!videoPlayerLoaderController.isLoading()) {
                hideProgress();
            }
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {

        }
    };

    /**
     * Builds the helper controllers, wires PlayTimeChecker to this player's state, and sets up the
     * view stack. The players container is added before the spinner, so the spinner draws above
     * the video.
     */
    private void init() {
        adRetainController = new RetainController();
        contentRetainController = new RetainController();
        mHandler = new Handler();
        playTimeChecker = new PlayTimeChecker();
        // Content timing prefers the internal player and falls back to the external playback; -1
        // is returned when neither is available.
        playTimeChecker.setDataListener(new PlayTimeChecker.DataListener() {
            @Override
            public long getContentDuration() {
                if (contentPlayer != null && contentPlayer.getMediaPlayerController() != null) {
                    return contentPlayer.getMediaPlayerController().getDuration();
                }
                if (contentPlayback != null) {
                    return contentPlayback.getContentDuration();
                }
                return -1;
            }

            @Override
            public long getCurrentTimePosition() {
                if (contentPlayer != null && contentPlayer.getMediaPlayerController() != null) {
                    return contentPlayer.getMediaPlayerController().getCurrentTimePosition();
                }
                if (contentPlayback != null) {
                    return contentPlayback.getCurrentTimePosition();
                }
                return -1;
            }

            @Override
            public LinkedList<CuePoint> getCuePoints() {
                // Returns the live list, so cue points added later through addCuePoint are seen by
                // the checker.
                return cuePoints;
            }

            @Override
            public VASTMidRollSchedule getSchedule() {
                return schedule;
            }

            @Override
            public boolean isPreloadAds() {
                return preloadAds;
            }
        });
        playTimeChecker.setRollPlayListener(new PlayTimeChecker.RollPlayListener() {
            @Override
            public void preloadAd(RollType rollType) {
                // Mid-roll preloads have no one-shot flag; pre-roll and post-roll preloads stop
                // once that roll has been requested.
                if (rollType == RollType.MIDROLL) {
                    loadAd(midRollMasterTag, RollType.MIDROLL);
                }
                else if (rollType == RollType.POSTROLL && showPostRoll) {
                    loadAd(postRollMasterTag, RollType.POSTROLL);
                }
                else if (rollType == RollType.PREROLL && showPreRoll) {
                    loadAd(preRollMasterTag, RollType.PREROLL);
                }
            }

            @Override
            public void playMidRoll() {

                // The mid-roll decision runs 50 ms later on the players container's queue. When
                // the control declines, the held ad is dropped so that loadAd can fetch again for
                // the next roll.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (midRollShowControl.showMidRoll()) {
                            showMidRollAd();
                        }
                        else {
                            loadedAd = null;
                        }
                    }
                }, 50);
            }
        });
        // Ads and the mid-roll schedule use separate loaders, so a schedule fetch never makes the
        // ad loader's isLoading check block an ad.
        videoPlayerLoaderController = new VideoPlayerLoaderController(context);
        videoPlayerLoaderController.setLoadListener(loadListener);
        scheduleController = new VideoPlayerLoaderController(context);
        fullscreenController = new FullscreenController(context, fullscreenListener, 0);
        this.playersContainer = new FrameLayout(context);
        playersContainer.setLayoutParams(new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        playersContainer.setTag(TAG_PLAYERS_CONTAINER);
        // Clears views left by an earlier VideoPlayer on this container before adding new ones, so
        // the container never holds two players containers.
        removeViewByTag(container, TAG_PLAYERS_CONTAINER);
        removeViewByTag(container, TAG_PROGRESS_BAR);
        container.addView(playersContainer);

        int size = CoreUtils.dpToPx(PROGRESS_BAR_SIZE, context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(context);
        progressBar.setTag(TAG_PROGRESS_BAR);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        container.addView(progressBar);
        // Runs once after the first layout: prepareVideoSettings reads the container's width and
        // height, which are only set after layout, and the listener then removes itself.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                //at this point, container size is already set

                contentVideoSettings = prepareVideoSettings(AdformEnum.VideoPlayerType.CONTENT_PLAYER);
                adVideoSettings = prepareVideoSettings(AdformEnum.VideoPlayerType.AD_PLAYER);
                if (contentPlayer != null) {
                    contentPlayer.setVideoSettings(contentVideoSettings);

                }
                if (adPlayer != null) {
                    adPlayer.setVideoSettings(adVideoSettings);
                }
                container.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Loads the URL, attaches the surface and initialises the player before adding it at index 1,
     * above the ad player at index 0.
     */
    private void initContentPlayer() {
        contentPlayer = new VideoInnerContainer(context, contentInnerListener, innerParamListener, skinType,
                AdformEnum.VideoPlayerType.CONTENT_PLAYER, true);
        contentPlayer.setFullscreenController(fullscreenController);
        contentPlayer.showVideo(prepareVideoSettings(AdformEnum.VideoPlayerType.CONTENT_PLAYER), videoUrl);
        contentPlayer.attachSurface();
        contentPlayer.initPlayer();
        contentPlayer.updateParams();
        addPlayerToView(contentPlayer, 1);
    }

    private void initProgressChecker() {
        if (playTimeChecker != null) {
            playTimeChecker.startChecking();
        }
    }

    /**
     * Keeps at most one load in flight and at most one held ad; a request made while either holds
     * is dropped, not queued.
     */
    private void loadAd(int masterTag, RollType rollType) {
        // if tag is not set - ie is -1 - do not load
        if (videoPlayerLoaderController.isLoading() || loadedAd != null || masterTag == -1) {
            return;
        }
        videoPlayerLoaderController.setLoadingTag(masterTag);
        videoPlayerLoaderController.setRollType(rollType);
        videoPlayerLoaderController.load();
    }

    /**
     * Fetches VAST from the mid-roll tag and turns it into the schedule that PlayTimeChecker
     * reads; a failure is only logged, and onResume tries again while schedule is null.
     */
    private void loadSchedule() {
        scheduleController.setLoadingTag(midRollMasterTag);
        scheduleController.setLoadListener(new VideoPlayerLoaderController.LoadListener() {
            @Override
            public void onLoadFail(String error) {
                LogUtils.e("Error when loading midroll schedule:" + error);
            }

            @Override
            public void onVASTLoadSuccess(RollType rollType, VASTRoot vastRoot) {
                schedule = Utils.pullSchedule(vastRoot);
            }
        });
        scheduleController.load();
    }

    /**
     * Pauses the external player 100 ms later through mHandler, which was created on the thread
     * that ran init.
     */
    private void pauseExternalPlayer() {
        if (contentPlayback == null) { // just to be sure..
            return;
        }
        LogUtils.d("pausing external player");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentPlayback.pauseContent();
            }
        }, 100);
    }

    /**
     * Creates the ad player without adding it to the view; callers add it when they need it
     * visible or ready.
     */
    private void preCreateAdPlayer() {
        adPlayer = new VideoInnerContainer(context, adInnerListener, innerParamListener, skinType,
                AdformEnum.VideoPlayerType.AD_PLAYER, true);
        adPlayer.setFullscreenController(fullscreenController);
        adPlayer.onResume();
    }

    /**
     * Ad settings close on completion and start muted, content settings do neither, and both hide
     * the close button. The banner size is the container's current size, which is 0 by 0 before
     * the first layout.
     */
    private VideoSettings prepareVideoSettings(AdformEnum.VideoPlayerType videoPlayerType) {
        VideoSettings videoSettings = new VideoSettings();
        if (videoPlayerType == AdformEnum.VideoPlayerType.AD_PLAYER) {
            videoSettings.setCloseOnComplete(true);
            videoSettings.setMuteOnInit(true);
        }
        else { // content player
            videoSettings.setCloseOnComplete(false);
            videoSettings.setMuteOnInit(false);
        }
        videoSettings.setCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.HIDE);
        videoSettings.setBannerSize(new Dimen(container.getWidth(), container.getHeight()));
        return videoSettings;
    }

    private void removeViewByTag(ViewGroup container, String tag) {
        View view = container.findViewWithTag(tag);
        if (view != null) {
            container.removeView(view);
        }
    }

    /**
     * Prepares for a new video: both one-shot rolls become available again and any held ad and
     * roll state are dropped.
     */
    private void reset() {
        showPreRoll = true;
        showPostRoll = true;
        activeRoll = null;
        loadedAd = null;
        playerState = PlayerState.INITIAL;
    }

    /**
     * Ends an ad or a skipped pre-roll by destroying the ad player, which also drops any held ad.
     * With the internal player it rebuilds the stack with a fresh ad player under the content, and
     * replays content after 100 ms only if restartContent is set and the roll was not a post-roll.
     * With external playback it resumes the content unless the roll was a post-roll, and passes on
     * the fullscreen state.
     */
    private void resumeContentPlayer(boolean restartContent) {
        hideProgress();
        // clean up ad player
        destroyAdPlayer(true);

        // Also removes the content player and any views added through addView; the players are
        // then added back in a fixed order.
        playersContainer.removeAllViews();
        if (contentPlayback == null) {
            preCreateAdPlayer();
            addPlayerToView(adPlayer, 0);
            addPlayerToView(contentPlayer, 1);
            if (activeRoll != RollType.POSTROLL && restartContent && (contentPlayer.getMediaPlayerController() != null)) {
                contentPlayer.attachSurface();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (contentPlayer.getMediaPlayerController() != null) {
                            contentPlayer.getMediaPlayerController().play();
                        }
                        else {
                            LogUtils.e("error when resuming player");
                        }
                    }
                }, 100);
            }
        }
        else {
            if (activeRoll != RollType.POSTROLL) {
                contentPlayback.playContent();
            }
            // Fullscreen is read from the controller, since the ad player may have toggled it
            // while the ad played.
            isFullscreen = fullscreenController.isFullscreen();
            contentPlayback.setFullscreen(isFullscreen);
        }

    }

    /**
     * Pauses external content, creates the ad settings and player if missing, adds the player on
     * top, matches the external fullscreen state, then loads the VAST and plays. playerState
     * becomes SHOWING_AD only after play starts.
     */
    private void showAd(VASTRoot root) {
        if (showingAd) {
            return;
        }
        pauseExternalPlayer();
        if (adVideoSettings == null) {
            adVideoSettings = prepareVideoSettings(AdformEnum.VideoPlayerType.AD_PLAYER);
        }
        if (adPlayer == null) {
            preCreateAdPlayer();
        }
        if (adPlayer.getParent() == null) {
            addPlayerToView(adPlayer, -1);
        }

        // Only the external player reports its own fullscreen; when it is fullscreen and ours is
        // not, the ad player toggles so the ad covers the same area.
        if (contentPlayback != null && contentPlayback.isFullscreen() && !fullscreenController.isFullscreen()) {
            adPlayer.toggleFullscreen();
        }

        showVAST(adPlayer, adVideoSettings, root);
        // An ad without media has already ended in showVAST, which resumed the content.
        if (loadedAd == null) {
            return;
        }
        adPlayer.play();
        playerState = PlayerState.SHOWING_AD;
    }

    /**
     * The tryToShowAd call only requests the ad; loadListener or showAd completes it.
     */
    private void showMidRollAd() {
        LogUtils.d("showMidRollAd");
        if (showingAd) {
            LogUtils.w("already showing ad");
            return;
        }
        // if mid-roll tag is set - try to show ad - actual show or resume will happen in listener
        if (midRollMasterTag != -1) {
            tryToShowAd(midRollMasterTag, RollType.MIDROLL);
            // Runs after the request, so the external player is also paused when the ad must first
            // be loaded.
            pauseExternalPlayer();
        }
    }

    /**
     * The post-roll is requested at most once per video, since showPostRoll is cleared right after
     * the request.
     */
    private void showPostRollAd() {
        LogUtils.d("showPostRollAd");
        if (showingAd) {
            LogUtils.w("already showing ad");
            return;
        }
        if (postRollMasterTag != -1 && showPostRoll) {
            tryToShowAd(postRollMasterTag, RollType.POSTROLL);
            showPostRoll = false;
        }
    }

    /**
     * When no pre-roll applies, the stack is rebuilt without restarting content, because the
     * content has just started on its own.
     */
    private void showPreRollAd() {
        LogUtils.d("showPreRollAd");
        if (showingAd) {
            LogUtils.w("already showing ad");
            return;
        }
        if (preRollMasterTag != -1 && showPreRoll) {
            // if videoPlayback is set, pause it before showing ad
            if (contentPlayback != null) {
                pauseExternalPlayer();
            }
            tryToShowAd(preRollMasterTag, RollType.PREROLL);
            showPreRoll = false;
        }
        else {
            resumeContentPlayer(false);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ad content must be set before initPlayer, which prepares playback for it.
     */
    private void showVAST(VideoInnerContainer player, VideoSettings settings, VASTRoot root) {
        player.showContent(settings, root);
        player.initPlayer();
    }

    private void stopProgressChecker() {
        if (playTimeChecker != null) {
            playTimeChecker.stopChecking();
        }
    }

    /**
     * Records the roll, shows the spinner and freezes content, then shows a held ad of the same
     * roll at once. Otherwise the held ad is dropped and a load starts for loadListener to finish.
     * Example: a held MIDROLL ad when the content ends and POSTROLL is requested is discarded and
     * a post-roll load begins.
     */
    private void tryToShowAd(int masterTag, RollType rollType) {
        LogUtils.d("tryToShowAd: " + rollType.toString());
        activeRoll = rollType;
        showProgress();
        // freeze content player
        freezeContentPlayer();

        if (loadedAd != null && loadedAd.getKey() == rollType) {
            showAd(loadedAd.getValue());
        }
        else {
            loadedAd = null;
            playerState = PlayerState.WAITING_FOR_AD;
            loadAd(masterTag, rollType);
        }
    }

    /**
     * Validates a copy with the new point added before changing the real list, so a duplicate
     * identifier throws and leaves cuePoints unchanged.
     */
    public void addCuePoint(CuePoint cuePoint) {
        LinkedList<CuePoint> tempList = new LinkedList<>(cuePoints);
        tempList.add(cuePoint);
        checkCuePoints(tempList);
        if (cuePoints != null) {
            cuePoints.add(cuePoint);
        }
    }

    /**
     * Views added by the surface controller go into playersContainer, so resumeContentPlayer and
     * onResume clear them together with the players.
     */
    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        playersContainer.addView(view, index, params);
    }

    /**
     * A player handed to a retain controller is left to it: the recreated screen plays it on, and
     * the retain fragment destroys it when the screen ends for good.
     */
    public void onDestroy() {
        stopProgressChecker();
        if (adPlayer != null && adRetainController.getInnerContainer() != adPlayer) {
            adPlayer.destroy();
        }
        if (contentPlayer != null && contentRetainController.getInnerContainer() != contentPlayer) {
            contentPlayer.destroy();
        }

    }

    /**
     * Pauses content and the ad player, stops position polling, then pauses both loaders.
     */
    public void onPause() {
        pauseContent();
        if (adPlayer != null) {
            adPlayer.onPause();
        }
        stopProgressChecker();
        videoPlayerLoaderController.onPause();
        scheduleController.onPause();

    }

    /**
     * Only used with external playback, whose start triggers the pre-roll and the position polling
     * that the internal player gets from its listener and onResume.
     */
    @Override
    public void onPlayStart() {
        if (contentPlayback != null) {
            showPreRollAd();
            initProgressChecker();
        }
    }

    /**
     * Has to run before onResume, which reads the retain controllers, playerState and the schedule
     * restored here. Fullscreen is re-entered only when the ad retain controller still holds a
     * player.
     */
    public void onRestoreInstanceState(Bundle savedState) {
        loadedAd = (AbstractMap.SimpleEntry<RollType, VASTRoot>) savedState.getSerializable(ADFORM_SDK_LOADED_AD);
        showPreRoll = savedState.getBoolean(ADFORM_SDK_SHOW_PREROLL);
        showPostRoll = savedState.getBoolean(ADFORM_SDK_SHOW_POSTROLL);
        contentRetainController = (RetainController) savedState.getSerializable(ADFORM_CONTENT_RETAIN_CONTROLLER);
        adRetainController = (RetainController) savedState.getSerializable(ADFORM_AD_RETAIN_CONTROLLER);
        isFullscreen = savedState.getBoolean(ADFORM_IS_FULLSCREEN);
        if (isFullscreen) {
            boolean hasPlayer = adRetainController.retainInnerView(context) != null;
            if (hasPlayer) {
                fullscreenController.toggle();
            }
        }
        playerState = (PlayerState) savedState.getSerializable(ADFORM_PLAYER_STATE);
        activeRoll = (RollType) savedState.getSerializable(ADFORM_ACTIVE_ROLL);
        schedule = (VASTMidRollSchedule) savedState.getSerializable(ADFORM_SCHEDULE);

        // Accepts the cue points back either as an ArrayList or as a LinkedList and always keeps a
        // LinkedList.
        if (savedState.getSerializable(ADFORM_CUE_POINTS) instanceof ArrayList) {
            cuePoints = new LinkedList<>((ArrayList<CuePoint>) savedState.getSerializable(ADFORM_CUE_POINTS));
        }
        else {
            cuePoints = (LinkedList<CuePoint>) savedState.getSerializable(ADFORM_CUE_POINTS);
        }
    }

    /**
     * Rebuilds the view stack from retained players where possible, or creates new ones. With
     * external playback only a detached ad player is prepared and no content player is made, and
     * the progress checker starts as it does for the content player.
     */
    public void onResume() {
        videoPlayerLoaderController.onResume();
        scheduleController.onResume();
        // Starts from an empty players container, since players are re-added below in a fixed
        // order.
        playersContainer.removeAllViews();

        // A retained ad player is reused and gets this instance's listeners and fullscreen
        // controller; otherwise a new one is made, added to the view only for the internal path.
        BaseInnerContainer innerContainer = adRetainController.retainInnerView(context);
        if (innerContainer != null) {
            adPlayer = (VideoInnerContainer) innerContainer;
            adPlayer.setInnerListener(adInnerListener);
            adPlayer.setParamListener(innerParamListener);
            adPlayer.setFullscreenController(fullscreenController);
            addPlayerToView(adPlayer, 0);
        }
        else {
            if (contentPlayback == null) {
                iniAdPlayer();
            }
            else {
                preCreateAdPlayer();
            }

        }

        innerContainer = contentRetainController.retainInnerView(context);
        if (innerContainer != null) {
            contentPlayer = (VideoInnerContainer) innerContainer;
            contentPlayer.setInnerListener(contentInnerListener);
            contentPlayer.setParamListener(innerParamListener);
            contentPlayer.setFullscreenController(fullscreenController);
            // A retained content player is shown only when no ad is pending or playing; otherwise
            // it would cover the ad, and it comes back when resumeContentPlayer runs.
            if (playerState == PlayerState.INITIAL) {
                addPlayerToView(contentPlayer, 1);
            }
        }
        else {
            if (contentPlayback == null) {
                initContentPlayer();
            }
        }
        if (contentPlayer != null) {
            contentPlayer.onResume();

            initProgressChecker();
            // Honours a playContent call made before the content player existed.
            if (forcePlayContent) {
                playContent();
                forcePlayContent = false;
            }
        }
        else if (contentPlayback != null) {
            initProgressChecker();
        }

        if (adPlayer != null) {
            adPlayer.onResume();
        }

        // Preloads the pre-roll only while it is still due and preloading is enabled.
        if (preloadAds && (preRollMasterTag != -1) && showPreRoll) {
            loadAd(preRollMasterTag, RollType.PREROLL);
        }
        // The schedule is loaded once; a restored or already loaded schedule skips the fetch.
        if ((schedule == null) && (midRollMasterTag != -1)) {
            loadSchedule();
        }
    }

    /**
     * Hands both players to the retain controllers so onDestroy keeps them alive, then stores the
     * ad, roll and display state under the keys above.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (contentPlayer != null) {
            contentRetainController.setInnerContainer(contentPlayer);
        }

        if (adPlayer != null) {
            adRetainController.setInnerContainer(adPlayer);
        }

        isFullscreen = fullscreenController.isFullscreen();

        outState.putSerializable(ADFORM_SDK_LOADED_AD, loadedAd);
        outState.putBoolean(ADFORM_SDK_SHOW_PREROLL, showPreRoll);
        outState.putBoolean(ADFORM_SDK_SHOW_POSTROLL, showPostRoll);
        outState.putSerializable(ADFORM_CONTENT_RETAIN_CONTROLLER, contentRetainController);
        outState.putSerializable(ADFORM_AD_RETAIN_CONTROLLER, adRetainController);
        outState.putBoolean(ADFORM_IS_FULLSCREEN, isFullscreen);
        outState.putSerializable(ADFORM_PLAYER_STATE, playerState);
        outState.putSerializable(ADFORM_ACTIVE_ROLL, activeRoll);
        outState.putSerializable(ADFORM_SCHEDULE, schedule);
        outState.putSerializable(ADFORM_CUE_POINTS, cuePoints);
    }

    /**
     * External playback's end triggers the post-roll and stops position polling.
     */
    @Override
    public void onVideoPlaybackCompleted() {
        if (contentPlayback != null) {
            showPostRollAd();
            stopProgressChecker();
        }
    }

    public void pauseContent() {
        if (contentPlayer != null) {
            contentPlayer.pause();
        }
    }

    /**
     * With no content player yet, the play request is deferred to the next onResume.
     */
    public void playContent() {
        if (contentPlayer != null) {
            contentPlayer.play();
        }
        else {
            forcePlayContent = true;
        }
    }

    /**
     * Loads the new URL in the existing content player and resets roll state, so both pre-roll and
     * post-roll can play for the new video.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        if (contentPlayer != null) {
            contentPlayer.showVideo(prepareVideoSettings(AdformEnum.VideoPlayerType.CONTENT_PLAYER), videoUrl);
        }
        reset();
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        playersContainer.addView(view, params);
    }

    public RollType getActiveRoll() {
        return activeRoll;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public int getMidRollMasterTag() {
        return midRollMasterTag;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public int getPostRollMasterTag() {
        return postRollMasterTag;
    }

    public int getPreRollMasterTag() {
        return preRollMasterTag;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Uses the players container's message queue for delayed work.
     */
    @Override
    public boolean postDelayed(Runnable runnable, long delay) {
        return playersContainer.postDelayed(runnable, delay);
    }

    @Override
    public boolean removeCallbacks(Runnable runnable) {
        return playersContainer.removeCallbacks(runnable);
    }

    @Override
    public void removeView(View view) {
        playersContainer.removeView(view);
    }

    public interface ContentPlayerPreparedListener {
        void onPrepared();
    }

    /**
     * Position of an ad relative to the content; also the key of a held ad in loadedAd.
     */
    public enum RollType {
        PREROLL, MIDROLL, POSTROLL
    }

    /**
     * INITIAL means no ad is involved, WAITING_FOR_AD means a load must finish before the ad
     * shows, and SHOWING_AD is set once the ad player has been told to play.
     */
    enum PlayerState {
        INITIAL, WAITING_FOR_AD, SHOWING_AD
    }

    /**
     * Builds the internal player path: videoUrl is required and skinType falls back to DEFAULT.
     */
    public static class Builder extends BaseBuilder<Builder> {
        private ContentPlayerPreparedListener contentPlayerPreparedListener;
        private AdformEnum.VideoPlayerSkinType skinType;
        private String videoUrl;

        @Override
        public VideoPlayer build() {

            baseBuild();
            // check if is ok
            if (videoUrl == null) {
                throw new IllegalArgumentException("videoUrl can not be null");
            }
            if (skinType == null) {
                skinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
            }
            return new VideoPlayer(context, container, videoUrl, skinType, preRollMasterTag, midRollMasterTag,
                    postRollMasterTag, preloadAds, contentPlayerPreparedListener, cuePoints, midRollShowControl);
        }

        public Builder setContentPlayerPreparedListener(ContentPlayerPreparedListener contentPlayerPreparedListener) {
            this.contentPlayerPreparedListener = contentPlayerPreparedListener;
            return this;
        }

        public Builder setSkinType(AdformEnum.VideoPlayerSkinType skinType) {
            this.skinType = skinType;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }
    }

    /**
     * Self-typed builder so that the shared setters return the concrete builder type; every roll
     * tag starts at -1, meaning disabled, and preloading is off.
     */
    private static abstract class BaseBuilder<T extends BaseBuilder> {
        protected ViewGroup container;
        protected Context context;
        protected int preRollMasterTag = -1;
        protected int midRollMasterTag = -1;
        protected int postRollMasterTag = -1;
        protected boolean preloadAds = false;
        protected LinkedList<CuePoint> cuePoints;
        protected MidRollShowControl midRollShowControl;

        protected T baseBuild() {
            // check if is ok
            if (context == null) {
                throw new IllegalArgumentException("context can not be null");
            }
            if (container == null) {
                throw new IllegalArgumentException("container can not be null");
            }
            // A missing cue point list becomes an empty one; a given list is checked for duplicate
            // identifiers and passed on as the same instance.
            if (cuePoints == null) {
                cuePoints = new LinkedList<>();
            }
            else {
                checkCuePoints(cuePoints);
            }
            if (midRollShowControl == null) {
                // The default control lets every mid-roll play.
                midRollShowControl = new MidRollShowControl() {
                    @Override
                    public boolean showMidRoll() {
                        return true;
                    }
                };
            }

            return (T) this;
        }

        abstract VideoPlayer build();

        public T setContainer(ViewGroup container) {
            this.container = container;
            return (T) this;
        }

        public T setContext(Context context) {
            this.context = context;
            return (T) this;
        }

        public T setCuePoints(LinkedList<CuePoint> cuePoints) {
            this.cuePoints = cuePoints;
            return (T) this;
        }

        public T setMidRollMasterTag(int midRollMasterTag) {
            this.midRollMasterTag = midRollMasterTag;
            return (T) this;
        }

        public T setMidRollShowControl(MidRollShowControl midRollShowControl) {
            this.midRollShowControl = midRollShowControl;
            return (T) this;
        }

        public T setPostRollMasterTag(int postRollMasterTag) {
            this.postRollMasterTag = postRollMasterTag;
            return (T) this;
        }

        public T setPreRollMasterTag(int preRollMasterTag) {
            this.preRollMasterTag = preRollMasterTag;
            return (T) this;
        }

        public T setPreloadAds(boolean preloadAds) {
            this.preloadAds = preloadAds;
            return (T) this;
        }
    }

    /**
     * Builds the external playback path; a ContentPlayback is required, either through the setter
     * or the public field.
     */
    public static class ExternalBuilder extends BaseBuilder<ExternalBuilder> {
        public ContentPlayback contentPlayback;

        @Override
        public VideoPlayer build() {
            baseBuild();
            if (contentPlayback == null) {
                throw new IllegalArgumentException("contentPlayback can not be null");
            }
            return new VideoPlayer(context, container, preRollMasterTag, midRollMasterTag,
                    postRollMasterTag, preloadAds, contentPlayback, cuePoints, midRollShowControl);
        }

        public ExternalBuilder setContentPlayback(ContentPlayback contentPlayback) {
            this.contentPlayback = contentPlayback;
            return this;
        }
    }


}
