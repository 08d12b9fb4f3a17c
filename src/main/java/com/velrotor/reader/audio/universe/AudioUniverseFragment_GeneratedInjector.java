/*
 * Declares the call through which an AudioUniverseFragment gets its fields injected.
 */
package com.velrotor.reader.audio.universe;

public interface AudioUniverseFragment_GeneratedInjector {
    void injectAudioUniverseFragment(AudioUniverseFragment audioUniverseFragment);
}
