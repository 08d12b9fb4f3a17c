/*
 * Times are in milliseconds. The fullscreen getter and setter let VideoPlayer read and change the
 * player's fullscreen state.
 */
package com.ixridor.sdk.pub;

/**
 * An outside content player that {@link VideoPlayer} pauses and resumes around its ads.
 */
public interface ContentPlayback {
    /**
     * @return content duration in milliseconds
     */
    long getContentDuration();

    /**
     * @return current playback position in milliseconds
     */
    long getCurrentTimePosition();

    void pauseContent();

    void playContent();

    boolean isFullscreen();

    void setFullscreen(boolean fullscreen);
}
