/*
 * Runs a java.util.Timer that calls Listener.onSeekUpdate at once and then every 1000 ms while the
 * state is PLAYING, and cancels it on any other state or on destroy().
 */
package com.ixridor.sdk.controllers;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerSeekUpdater {

    MediaPlayerController.MPState state;
    private Listener listener;

    private Timer updateTimer;

    public MediaPlayerSeekUpdater(Listener listener){
        this.listener = listener;
    }

    public void destroy(){
        if (updateTimer != null){
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    public void setState(MediaPlayerController.MPState stateNew){
        if (stateNew == MediaPlayerController.MPState.PLAYING){
            // A repeated PLAYING cancels the old timer first, so at most one timer runs.
            destroy();
            updateTimer = new Timer();
            updateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // skip ticks that fire after the timer was cancelled
                    if (updateTimer == null){
                        return;
                    }
                    if (listener != null){
                        listener.onSeekUpdate();
                    }
                }
            }, 0, 1000);
        } else {
            if (updateTimer != null){
                updateTimer.cancel();
                updateTimer = null;
            }
        }
    }

    public interface Listener{
        void onSeekUpdate();
    }
}
