package com.velrotor.reader.audio.universe;

/**
 * The audio universe's screen.
 */
public class AudioUniverseFragment extends Hilt_AudioUniverseFragment {
}
