/*
 * Supplies drawable resource ids for each state of a video overlay's buttons, so each skin can
 * bring its own icon set.
 */
package com.ixridor.sdk.components;

/**
 * Drawables of a video overlay's buttons.
 */
public interface OverlayDrawableLocator {
  int audioOffDrawableId();

  int audioOnDrawableId();

  int fullscreenOffDrawableId();

  int fullscreenOnDrawableId();

  int pauseDrawableId();

  int playDrawableId();

  int repeatDrawableId();
}
