package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixridor.sdk.components.AbsOverlayBehavior;
import com.ixridor.sdk.components.OverlayBehaviorDefault;
import com.ixridor.sdk.components.OverlayBehaviorMinimal;
import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * Passes player state, time, audio and fullscreen updates
 * to the overlay behavior chosen for the video player skin.
 *
 * Whats is does not do:
 * <ul>
 *     <li>layout inflate or creation</li>
 * </ul>
 *
 */
public class VideoOverlayController extends AbsOverlayController {
    public VideoOverlayController(Context context,
                                  ViewGroup interactiveOverlay,
                                  Listener listener,
                                  AdformEnum.VideoPlayerSkinType videoPlayerSkinType,
                                  AdformEnum.VideoPlayerType videoPlayerType,
                                  Button skipButton) {
        super(context, interactiveOverlay, listener, videoPlayerSkinType, videoPlayerType, skipButton);
    }

    //==============================================================================================
    //  OVERRIDDEN
    //==============================================================================================

    @Override
    protected AbsOverlayBehavior initBehavior() {
        AbsOverlayBehavior behavior = null;
        // Skin types other than MINIMAL, including ones added later, get the default behavior.
        switch (videoPlayerSkinType) {
            case DEFAULT:
                behavior = new OverlayBehaviorDefault(playerType);
                break;
            case MINIMAL:
                behavior = new OverlayBehaviorMinimal(playerType);
                break;
            default:
                behavior = new OverlayBehaviorDefault(playerType);
                break;
        }

        return behavior;
    }

    @Override
    public void restoreInstance(Bundle savedInstanceState) {
        super.restoreInstance(savedInstanceState);

        // Checked after the superclass has restored its state, so the overlay is shown again only
        // if showing is still set.
        if (showing) {
            show();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // The behavior gets the same listener, so user actions from the overlay reach the new
        // listener too.
        overlayBehavior.setOverlayListener(listener);
    }

    /**
     * If state is lock, we don't need to update anything, just listen to user events
     *
     * @param state current state of mediaPlayer
     */
    public void updateState(MediaPlayerController.MPState state) {
        // The lock holds back only player state; time, audio and fullscreen updates still reach
        // the behavior.
        if(lock)
            return;
        
        overlayBehavior.handleMediaControllerState(state);
    }

    /**
     * Sends data to particular behavior to manage changes
     *
     * @param totalTime     total time user have watched so far
     * @param totalDuration total duration of the video
     */
    @Override
    public void updateTime(long totalTime, long totalDuration) {
        // The superclass handles the time first, then the chosen behavior gets the same values.
        super.updateTime(totalTime, totalDuration);

        overlayBehavior.handleTime(totalTime, totalDuration);
    }

    public void updateAudio(boolean isMute) {
        overlayBehavior.handleAudio(isMute);
    }

    public void updateFullscreen(boolean fullscreen) {
        overlayBehavior.handleFullscreen(fullscreen);
    }

    public static interface Listener {
        /** Triggered when UI wants to have video state like this */
        void onPlayPauseToggle();

        void onAudioToggle();

        void onSeekbarChange(int progress);

        void onSkipPress();

        void onFullscreen();
    }
}
