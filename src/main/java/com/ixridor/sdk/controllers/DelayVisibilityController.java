package com.ixridor.sdk.controllers;

/**
 * Delays visibility callbacks
 */
public final class DelayVisibilityController extends DelayUpdateController {
    private int onResumeCount = 0;

    // ========= INIT ==========
    public DelayVisibilityController(Listener listener) {
        super(listener);
        // Visibility callbacks are delayed 500 ms instead of the default 100 ms.
        setDelayMillis(500);
    }

    // ========== TEMPLATES =========
    @Override
    @Deprecated
    public void startUpdate(Runnable runnable) {
        // Not allowed
    }

    /**
     * This and the startUpdate override above are no-ops, so callers cannot post or cancel updates
     * except through execOnResume and destroy.
     */
    @Override
    @Deprecated
    public void endUpdate() {
        // Not allowed
    }

    @Override
    public void destroy() {
        // The inherited destroy reaches only the no-op endUpdate above, so a delayed resume still
        // pending is cancelled here.
        super.endUpdate();
        super.destroy();
    }

    // ========== API ===========
    public void execOnResume(final VisibilityStateController visibilityStateController) {
        if (visibilityStateController == null) {
            return;
        }

        /*
         * If resume count is greater than 0 then it is not first resume and it does not have to be delayed
         */
        if (onResumeCount > 0) {
            // Only the first resume is delayed. Later ones run at once, and the counter is never
            // reset.
            visibilityStateController.onResume();
        } else {
            // Delay update
            super.startUpdate(new Runnable() {
                @Override
                public void run() {
                    visibilityStateController.onResume();
                }
            });
        }
        onResumeCount++;
    }

    public void execOnPause(VisibilityStateController visibilityStateController) {
        // Pause is never delayed.
        if (visibilityStateController != null) {
            visibilityStateController.onPause();
        }
    }
}
