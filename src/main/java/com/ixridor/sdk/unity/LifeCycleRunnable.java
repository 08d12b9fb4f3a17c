/*
 * Wraps one lifecycle call on an Ad as a Runnable, so it can be posted to the main thread.
 */
package com.ixridor.sdk.unity;

import com.ixridor.sdk.interfaces.Ad;

/**
 * Passes one lifecycle event to an ad on the main thread; an ad not created yet is skipped.
 */
public class LifeCycleRunnable implements Runnable {

    public enum LifeCycleEvent {
        DESTROY, PAUSE, RESUME
    }

    /**
     * Both fields are fixed at construction, so an instance always replays the same call on the
     * same ad.
     */
    private final LifeCycleEvent event;
    private final Ad ad;

    public LifeCycleRunnable(LifeCycleEvent event, Ad ad) {
        this.event = event;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (ad == null) {
            return;
        }
        switch (event) {
            case DESTROY:
                // DESTROY goes to destroy(), while PAUSE and RESUME go to onPause() and
                // onResume().
                ad.destroy();
                break;
            case PAUSE:
                ad.onPause();
                break;
            case RESUME:
                ad.onResume();
                break;
        }
    }
}
