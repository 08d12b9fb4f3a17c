/*
 * Maps the same seven overlay icon roles as the default locator to the minimal drawable set. It
 * keeps no state, and OverlayBehaviorMinimal creates it as its locator.
 */
package com.ixridor.sdk.components;

import com.ixridor.adform_advertising_sdk.R;

/**
 * Drawable locator for minimal overlay
 */
public class OverlayDrawableMinimal implements OverlayDrawableLocator {

  @Override
  public int audioOffDrawableId() {
    return R.drawable.min_audio_off_circle;
  }

  @Override
  public int audioOnDrawableId() {
    return R.drawable.min_audio_on_circle;
  }

  @Override
  public int fullscreenOffDrawableId() {
    return R.drawable.min_fullscreen_off_circle;
  }

  @Override
  public int fullscreenOnDrawableId() {
    return R.drawable.min_fullscreen_on_circle;
  }

  @Override
  public int pauseDrawableId() {
    return R.drawable.min_pause_circle;
  }

  @Override
  public int playDrawableId() {
    return R.drawable.min_play_circle;
  }

  @Override
  public int repeatDrawableId() {
    return R.drawable.min_repeat_circle;
  }

}
