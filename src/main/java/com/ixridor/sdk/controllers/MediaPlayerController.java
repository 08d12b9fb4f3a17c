/*
 * Drives one Android MediaPlayer for a VAST media file through the MPState machine. Every state
 * change goes through setState, which notifies the Listener and the seek updater, and entering
 * ERROR releases the player. forcePlay records that playback was requested, so playback starts
 * once the player is PREPARED and the SurfaceListener reports a CREATED surface, whichever comes
 * last. onSurfaceStateChange pauses, resumes or releases the player as the surface comes and goes.
 * While PLAYING, MediaPlayerSeekUpdater reports position and duration about once a second.
 */
package com.ixridor.sdk.controllers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.utils.LogUtils;

import java.io.IOException;
import java.io.Serializable;

public class MediaPlayerController implements Serializable, Comparable<MediaPlayerController> {

    /**
     * Enables the debug logs in setState, destroy and play.
     */
    public final static boolean DEBUG = true;

    /**
     * Set by freeze() and cleared by play(); read only through isFreezed().
     */
    private boolean freezed;

    transient MediaPlayer mediaPlayer;
    /**
     * 1 means full volume and 0 mute; isAudio() is true only for 1.
     */
    private int vol = 1;
    /**
     * Kept so onSurfaceStateChange can prepare the same file again when a surface appears in IDLE
     * or ERROR.
     */
    VASTMediaObject mediaObject;
    transient Listener listener;
    MPState state = MPState.IDLE;
    /**
     * True after play() and false after pause(); preparedListener and a CREATED surface start
     * playback only while it is set.
     */
    private boolean forcePlay;

    transient SurfaceListener surfaceListener;

    private void setState(MPState stateNew) {
        // Repeated states are dropped, so listeners hear each change once. With a player present,
        // setState(ERROR) ends with state at PLAYBACK_COMPLETE: the nested destroy() sets and
        // reports PLAYBACK_COMPLETE first, then this call reports ERROR to the listener and the
        // seek updater.
        if (state != stateNew) {

            state = stateNew;

            if (state == MPState.ERROR){
                destroy();
            }

            if (listener != null){
                listener.onStateChange(stateNew);
            }

            seekUpdater.setState(stateNew);

            if (DEBUG){
                LogUtils.d("Change state: " + stateNew.name());
            }
        }
    }

    //<editor-fold desc="Player actions">
    public void changeProgress(int progress) {
        /*
        progress is a percentage from 0 to 100:
        0 seeks back to the start
        other values seek only while playing
         */
        if (mediaPlayer == null) {
            return;
        }

        if (progress == 0) {
            mediaPlayer.seekTo(0);
        } else if(state == MPState.PLAYING) {
            // Example: duration 30000 ms and progress 50 give 30000 * 50 / 100 = 15000 ms. The
            // product is an int, so at progress 100 it stays in range for durations up to about
            // 21,474,836 ms.
            int newProgress = (mediaPlayer.getDuration() * progress) / 100;
            mediaPlayer.seekTo(newProgress);
        }
    }

    MediaPlayer createMediaPlayer() {
        // Any previous player is released before PREPARING is entered, so when one existed the
        // listener sees PLAYBACK_COMPLETE and then PREPARING.
        destroy();
        setState(MPState.PREPARING);

        try {
            // Kept in the field at once, so the destroy() that a failed setup reaches releases it.
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // mediaObject must be set by now; prepare() assigns it before calling here.
            mediaPlayer.setDataSource(mediaObject.getUrl());
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangeListener);
            // Preparation runs asynchronously; preparedListener moves to PREPARED when it finishes
            // and errorListener handles a failure reported later.
            mediaPlayer.prepareAsync();

            return mediaPlayer;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Reached only when a setup call threw. ERROR releases the player, which then reports
        // PLAYBACK_COMPLETE as a player that failed later does, and the caller stores null.
        setState(MPState.ERROR);

        return null;
    }

    public void destroy() {
        if (DEBUG) {
            LogUtils.d("video destroy");
        }
        // Without a player nothing happens, not even a state change. The seek timer, whose ticks
        // query the player, is cancelled before the player is reset and released.
        if (mediaPlayer != null) {
            seekUpdater.destroy();
            mediaPlayer.setDisplay(null);

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            setState(MPState.PLAYBACK_COMPLETE);
        }
    }

    public void freeze(){
        // Same as pause() apart from marking the controller frozen until the next play().
        freezed = true;
        pause();
    }

    /**
     * @return current position in milliseconds, -1 if undefined
     */
    public int getCurrentTimePosition() {
        int currentTimePosition = -1;

        // Only PLAYING and PAUSED count as defined, so a PREPARED player also returns -1.
        if(mediaPlayer != null && (state == MPState.PLAYING || state == MPState.PAUSED)) {
            currentTimePosition = mediaPlayer.getCurrentPosition();
        }

        return  currentTimePosition;
    }

    /**
     * @return media file duration in milliseconds, -1 if undefined
     */
    public int getDuration() {
        int duration = -1;

        if(mediaPlayer != null && (state == MPState.PLAYING || state == MPState.PAUSED)) {
            duration = mediaPlayer.getDuration();
        }

        return  duration;
    }

    public int getHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    public int getWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    public void onSurfaceStateChange(SurfaceState stateNew){
        switch (stateNew){
            case CREATED:{
                // A new surface resumes work by state: PREPARED plays only if playback was
                // requested, IDLE and ERROR prepare the stored media again, and PAUSED resumes
                // whatever forcePlay holds, since play() sets it anew.
                switch (state){
                    case PREPARED:
                        if (forcePlay){
                            play();
                        }
                        break;
                    case IDLE:
                    case ERROR:
                        if (mediaObject != null){
                            prepare(mediaObject);
                        }
                    break;
                    case PAUSED:
                        play();
                        break;
                    default:
                }
            }
            break;
            case DESTROYED:{
                // When the surface goes away a PLAYING player is paused and kept, PREPARED and
                // PAUSED players are left untouched, and in the other listed states the player is
                // released.
                switch (state){
                    case PLAYING:
                        pause();
                        break;
                    case PREPARING:
                    case PLAYBACK_COMPLETE:
                        destroy();
                        break;
                    case IDLE:
                    case ERROR:
                        destroy();
                        break;
                    default:
                }
            }
            break;
        }
    }

    public void pause() {
        // Cleared even with no player, so a player still preparing does not start on its own when
        // preparation ends.
        forcePlay = false;

        if  (mediaPlayer == null){
            return;
        }

        // Only a PLAYING player is paused, but any player past preparing becomes PAUSED here, which
        // play() accepts. A preparing player keeps its state, so play() waits for preparedListener.
        if (state == MPState.PLAYING){
            mediaPlayer.pause();
        }
        // The display is detached in every state, including the pause issued when the surface is
        // destroyed.
        mediaPlayer.setDisplay(null);
        if (state != MPState.PREPARING)
            setState(MPState.PAUSED);
    }

    public void onPause(){
    }

    public void onResume(){
    }

    public void play() {
        LogUtils.d("MediaPlayerController state: "+ state.toString());

        freezed = false;
        // Recorded before the checks below, so a call that cannot start now still lets
        // preparedListener or a later CREATED surface start playback.
        forcePlay = true;

        if (mediaPlayer == null) {
            return;
        }

        if (state == MPState.PAUSED || state == MPState.PREPARED) {
            // Requires setSurfaceListener to have been called, as surfaceListener is dereferenced
            // here without a check.
            if (surfaceListener.getSurfaceState() != SurfaceState.CREATED) {
                if (DEBUG)
                    LogUtils.d("MediaPlayerController surface error");
                return;
            }

            // The surface is attached only now, just before start(), and pause() detaches it
            // again.
            mediaPlayer.setDisplay(surfaceListener.getSurfaceHolder());
            mediaPlayer.start();
            setState(MPState.PLAYING);
        }
    }

    public void prepare(VASTMediaObject mediaObject) {
        // A null media object is ignored and the current player and media object stay as they
        // were.
        if (mediaObject == null) {
            return;
        }

        this.mediaObject = mediaObject;
        // createMediaPlayer returns null when setup threw, and that null is stored here.
        mediaPlayer = createMediaPlayer();
    }

    public void toggleAudio() {
        // vol is only ever 1 or 0, that is, full volume or mute. Without a player only vol
        // changes.
        vol = vol == 1 ? 0 : 1;

        if (mediaPlayer != null)
            mediaPlayer.setVolume(vol, vol);

        if (listener != null) {
            listener.onAudioUpdate(isAudio());
        }
    }

    public void toggleOff(){
        // Mutes whatever the current volume, unlike toggleAudio; the listener hears false.
        vol = 0;
        if (mediaPlayer != null)
            mediaPlayer.setVolume(vol, vol);
        if (listener != null) {
            listener.onAudioUpdate(isAudio());
        }
    }

    //</editor-fold>

    @Override
    public int compareTo(MediaPlayerController another) {
        // Every pair of controllers compares as equal.
        return 0;
    }

    //<editor-fold desc="Accessories">
    public VASTMediaObject getMediaObject() {
        return mediaObject;
    }

    public MPState getState() {
        return state;
    }

    public boolean isAudio() {
        return vol == 1;
    }

    public boolean isFreezed(){
        return freezed;
    }
    //</editor-fold>

    //<editor-fold desc="Listeners">
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSurfaceListener (SurfaceListener surfaceListener){
        this.surfaceListener = surfaceListener;
    }
    //</editor-fold>

    //<editor-fold desc="MP Listeners">
    transient MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mediaplayer) {
            // Playback starts here only if the surface already exists and play() was requested;
            // otherwise it waits for onSurfaceStateChange with CREATED.
            setState(MPState.PREPARED);
            if (surfaceListener!= null && surfaceListener.getSurfaceState() == SurfaceState.CREATED){
                if (forcePlay){
                    play();
                }
            }
        }
    };

    transient MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            setState(MPState.PLAYBACK_COMPLETE);
        }
    };

    transient MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Entering ERROR releases the player through setState; the what code is logged.
            setState(MPState.ERROR);
            LogUtils.e("Error: " + what);
            return false;
        }
    };

    transient MediaPlayer.OnVideoSizeChangedListener sizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            LogUtils.d("Video size changed: " + width + " / " + height);
            if (listener != null){
                listener.onVideoSizeUpdate(width, height);
            }
        }
    };

    transient MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LogUtils.d("Info: " + extra);
            return false;
        }
    };
    //</editor-fold>

    //<editor-fold desc="Enums">
    public enum MPState {

        ERROR(-1),
        IDLE(0),
        PREPARING(1),
        PREPARED(2),
        PLAYING(3),
        PAUSED(4),
        PLAYBACK_COMPLETE(5);
        private int value;

        private MPState(int inputValue) {
            this.value = inputValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue(): for example 3 gives PLAYING, and any value outside -1 to 5
         * returns defType.
         */
        public static MPState parseType(int type, MPState defType) {
            switch (type) {
                case 0:
                    return IDLE;
                case 1:
                    return PREPARING;
                case 2:
                    return PREPARED;
                case 3:
                    return PLAYING;
                case 4:
                    return PAUSED;
                case 5:
                    return PLAYBACK_COMPLETE;
                case -1:
                    return ERROR;
                default:
                    return defType;
            }
        }

    }
    //</editor-fold>

    //<editor-fold desc="Interfaces">

    final MediaPlayerSeekUpdater.Listener seekUpdateListener = new MediaPlayerSeekUpdater.Listener() {
        @Override
        public void onSeekUpdate() {
            // Runs on the timer thread, where the player may already have been released, so the
            // field is read once.
            MediaPlayer mediaPlayer = MediaPlayerController.this.mediaPlayer;
            if (mediaPlayer == null) {
                return;
            }

            if (listener != null){
                listener.onTimerUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        }
    };

    /**
     * Field initializers run in textual order, so seekUpdateListener, declared above, is already
     * set when passed here.
     */
    final transient MediaPlayerSeekUpdater seekUpdater = new MediaPlayerSeekUpdater(seekUpdateListener);


    public interface Listener{
        void onVideoSizeUpdate(int width, int height);
        void onAudioUpdate(boolean enabled);
        /**
         * Called on the seek timer's thread about once a second while PLAYING, with position and
         * duration in milliseconds.
         */
        void onTimerUpdate(long progress, long total);
        void onStateChange(MPState state);
    }

    public interface SurfaceListener{
        SurfaceHolder getSurfaceHolder();
        SurfaceView getSurfaceView();
        /**
         * play() and preparedListener compare this with CREATED before attaching the holder.
         */
        SurfaceState getSurfaceState();
    }
    //</editor-fold>
}
