package com.ixridor.sdk.controllers;

import android.view.View;

/**
 * General delay
 */
public class DelayUpdateController {

    public interface Listener {
        View getView();
    }

    /**
     * Only one pending action is held at a time.
     */
    private Runnable updateAction;
    private Listener listener;
    private int delayMillis = 100; // Delay by default

    // ============== INIT =============
    public DelayUpdateController(Listener listener) {
        this.listener = listener;
    }

    public void destroy() {
        // endUpdate needs the listener to reach the view, so it has to run before the listener is
        // cleared.
        endUpdate();
        listener = null;
    }

    /**
     * Specify delay time in millis
     *
     * @param delayMillis delay time
     */
    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    // ========== API ===========

    /**
     * Remove all cached update requests
     */
    public void endUpdate() {
        if (updateAction != null) {
            listener.getView().removeCallbacks(updateAction);
        }
        updateAction = null;
    }

    /**
     * Delay runnable execution.
     * Note! Set delay time using setDelayMillis() method
     * Note! Update will be re-registered if previous request makes an effect.
     *
     * @param runnable action
     */
    public void startUpdate(Runnable runnable) {
        startUpdate(runnable, delayMillis);
    }

    /**
     * Delay runnable execution.
     * Note! Update will be re-registered if previous request makes an effect.
     *
     * @param runnable    action
     * @param delayMillis delay time
     */
    public void startUpdate(Runnable runnable, int delayMillis) {
        if (this.listener == null) {
            return;
        }

        // The last call wins: any pending action is cancelled before the new one is posted, and a
        // null runnable only cancels.
        endUpdate();
        if (runnable != null) {
            updateAction = runnable;
            this.listener.getView().postDelayed(runnable, delayMillis);
        }
    }

}
