/*
 * Called by a pager with touch events, together with a check of whether the ad is ready.
 */
package com.ixridor.sdk.pager;

import android.view.MotionEvent;

/**
 * Takes the pager's touches once an ad is ready.
 */
public interface TouchHandler {
    boolean handleTouch(MotionEvent event);

    boolean isAdReady();
}
