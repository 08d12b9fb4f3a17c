package com.ixridor.sdk.controllers;

public class StatefullOrientationController extends AbsOrientationController {

    public StatefullOrientationController(Listener listener) {
        this.listener = listener;
    }


    /**
     * notifies the listener if the device orientation has changed
     */
    public void onPause() {
        // Compares against the orientation remembered at the last onResume; without a listener
        // nothing happens.
        if (listener != null) {
            if (isOrientationChanging(listener.getContext())) {
                listener.onOrientationChange();
            }
        }
    }


    /**
     * remembers the current device orientation
     */

    public void onResume() {
        lastOrientation = getCurrentOrientation();
    }
}
