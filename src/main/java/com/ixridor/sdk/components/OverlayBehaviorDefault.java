/*
 * Reuses the minimal skin's behaviour and only swaps in the larger video_media_overlay layout and
 * the default icon set from OverlayDrawableDefault.
 */
package com.ixridor.sdk.components;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * Overlay behaviour for the default skin: the minimal one's buttons in the larger default layout
 * with the default icons.
 */
public class OverlayBehaviorDefault extends OverlayBehaviorMinimal {

  public OverlayBehaviorDefault(AdformEnum.VideoPlayerType playerType) {
    super(playerType);
  }

  @Override
  public int getOverlayLayout() {
    return R.layout.video_media_overlay;
  }

  @Override
  protected OverlayDrawableLocator initComponentDrawableLocator() {
    // Called from the base constructor, before this class's fields are set.
    return new OverlayDrawableDefault();
  }
}
