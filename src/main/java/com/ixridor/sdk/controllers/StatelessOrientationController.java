/*
 * On each configuration change, notifies the listener if the base class reports an orientation
 * change, then records the current orientation, whether or not a listener is set.
 */
package com.ixridor.sdk.controllers;

public class StatelessOrientationController extends AbsOrientationController {

    public StatelessOrientationController(Listener listener) {
        this.listener = listener;
    }

    public void onConfigurationChanged() {
        if (listener != null) {
            if (isOrientationChanging(listener.getContext())) {
                listener.onOrientationChange();
            }
        }
        lastOrientation = getCurrentOrientation();

    }


}
