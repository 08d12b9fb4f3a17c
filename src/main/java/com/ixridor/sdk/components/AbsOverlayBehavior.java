/*
 * Defines a video overlay skin. A subclass names its layout and its drawable locator, wires its
 * views in initComponents, and updates them as the controller reports audio, fullscreen, player
 * state and playback time. The overlay listener and the optional touch listener are set through
 * setters after construction, and they stay null until then. Subclasses also fill the show rules
 * that decide which of their views appear.
 */
package com.ixridor.sdk.components;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixridor.sdk.controllers.AbsOverlayController;
import com.ixridor.sdk.controllers.MediaPlayerController;
import com.ixridor.sdk.controllers.VideoOverlayController;
import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * The views of a video overlay skin: its layout, its buttons' show rules and icons, and the user
 * input it passes on.
 */
public abstract class AbsOverlayBehavior {

  public interface OptionalEventListener {
    void onTouchEvent(MotionEvent event);
  }

  protected final AdformEnum.VideoPlayerType playerType;
  protected final OverlayDrawableLocator componentLocator;
  protected VideoOverlayController.Listener overlayListener;
  protected OptionalEventListener optionalEventListener;
  protected View[] componentList;

  public AbsOverlayBehavior(AdformEnum.VideoPlayerType playerType) {
    this.playerType = playerType;
    // Called from the constructor, so a subclass override runs before that subclass's own field
    // initialisers. It must not rely on them.
    componentLocator = initComponentDrawableLocator();
  }

  public abstract void handleAudio(boolean audio);

  public abstract void handleFullscreen(boolean fullscreen);

  public abstract void handleMediaControllerState(MediaPlayerController.MPState state);

  public abstract void handleTime(long position, long duration);

  /**
   * Fills the given int-keyed array with this skin's view show rules.
   */
  public abstract void initShowRules(SparseArray<AbsOverlayController.ViewShowRule> showRulesSparseArray);

  public abstract View[] getComponentList();

  /**
   * @return the overlay's layout resource
   */
  public abstract int getOverlayLayout();

  protected abstract OverlayDrawableLocator initComponentDrawableLocator();

  /**
   * Subclasses find and wire their views in the inflated layout, then call this. The layouts
   * give the buttons their first icons.
   */
  public void initComponents(ViewGroup contentView, Button skipButton) {
  }

  public void setOverlayListener(VideoOverlayController.Listener overlayListener) {
    this.overlayListener = overlayListener;
  }

  public void setOptionalEventListener(OptionalEventListener optionalEventListener) {
    this.optionalEventListener = optionalEventListener;
  }
}
