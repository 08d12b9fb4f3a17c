/*
 * Combines the host lifecycle state with the container's visibility into one visible flag and a
 * visibility percentage, and tells the Listener only when either changes. Each setter stores its
 * input and calls update, so the three inputs may arrive in any order. onPause and onResume are
 * shortcuts for setWorkState. destroy and setListener only swap the listener and keep the stored
 * state.
 */
package com.ixridor.sdk.controllers;

import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

public class VisibilityStateController implements Serializable {

    private transient Listener listener;

    /**
     * UNDEFINED counts as not resumed, so nothing is reported visible until onResume.
     */
    private WorldState workState = WorldState.UNDEFINED;

    private float lastVisibilityPercent;

    private boolean containerVisibility = false;

    private float containerVisibilityPercent;

    private boolean visibility;

    public VisibilityStateController(Listener listener) {
        this.listener = listener;
    }

    /**
     * Visible only when resumed and the container is visible. For example, a visible container
     * while paused gives false, and a later onResume flips it to true with one
     * onVisibilityChange(true).
     */
    private void update() {
        boolean newVisibility = workState == WorldState.ON_RESUME &&
                containerVisibility;

        if (visibility != newVisibility) {
            visibility = newVisibility;

            // With no listener, as after destroy, state is still tracked but changes go
            // unreported.
            if (listener != null)
                listener.onVisibilityChange(visibility);
        }

        // The stored percent itself is zeroed, not just the reported one. Example: 0.6 reported,
        // then onPause reports 0, and onResume reports nothing until setContainerVisibilityPercent
        // is called again.
        if (workState != WorldState.ON_RESUME)
            containerVisibilityPercent = 0;

        // Exact float comparison, so setting the same percent again sends nothing.
        if (lastVisibilityPercent != containerVisibilityPercent) {
            lastVisibilityPercent = containerVisibilityPercent;

            if (listener != null)
                listener.onVisibilityPercentageChange(lastVisibilityPercent);
        }
    }

    public void setContainerVisibility(boolean containerVisibility) {
        this.containerVisibility = containerVisibility;

        update();
    }

    public void setContainerVisibilityPercent(float containerVisibilityPercent) {
        this.containerVisibilityPercent = containerVisibilityPercent;

        update();
    }

    public void setWorkState(WorldState workState) {
        this.workState = workState;

        update();
    }

    /**
     * Destroy controller, remove listener
     */
    public void destroy() {
        this.listener = null;
    }

    public boolean getVisibilityState() {
        return visibility;
    }

    public void onPause() {
        setWorkState(WorldState.ON_PAUSE);
    }

    public void onResume() {
        setWorkState(WorldState.ON_RESUME);
    }

    /**
     * Set listener for current visibility state
     * @param listener listener for events
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public enum WorldState {
        UNDEFINED(-1),
        ON_RESUME(0),
        ON_PAUSE(1);

        private int value;

        WorldState(int value) {
            this.value = value;
        }

        /**
         * Codes other than 0 and 1, including -1, give UNDEFINED.
         */
        public static WorldState parseType(int value) {
            switch (value) {
                case 0:
                    return ON_RESUME;

                case 1:
                    return ON_PAUSE;

            }

            return UNDEFINED;
        }

        public int getValue() {
            return value;
        }

    }

    public interface VisibilityParamsListener {
        View getView();

        Dimen screenSize();
    }

    public interface Listener {
        /**
         * Update current visibility
         * @param isVisible true if the view is visible
         */
        void onVisibilityChange(boolean isVisible);

        /**
         * Called when visibility percentage changed
         */
        void onVisibilityPercentageChange(float percentage);
    }

}
