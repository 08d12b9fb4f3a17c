/*
 * Two callbacks: content playback started, and content playback finished.
 */
package com.ixridor.sdk.pub;

/**
 * Events an outside content player reports to {@link VideoPlayer}.
 */
public interface PlayerEvents {
    void onPlayStart();

    void onVideoPlaybackCompleted();
}
