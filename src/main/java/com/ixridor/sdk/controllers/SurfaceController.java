/*
 * Builds and tears down a SurfaceView for video playback inside a host view reached through
 * MandatoryViewEvents. create builds a RelativeLayout holding a centred surface container above a
 * spacer of bottomMargin height, adds it to the host, and registers a SurfaceHolder callback that
 * tracks the surface state. A posted runnable rebuilds the surface with growing delays until it
 * reports CREATED or MAX_RETRY attempts have run. onPause destroys the views, onResume and
 * reAttach reset the retry count and build them again, and each state change goes to an optional
 * listener.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.SurfaceState;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.Utils;

public class SurfaceController {
    /**
     * Limit on retry runs of reCreateRunnable before it stops rebuilding the surface.
     */
    public static final int MAX_RETRY = 20;
    int retryCount = 0;
    MandatoryViewEvents mandatoryViewEvents;

    Runnable reCreateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run that still sees no created surface rebuilds it. The rebuild posts the next
            // run with a delay of retryCount * 100 ms, read before the increment below, so the
            // delays go 0, 0, 100, 200 ms and so on. Once the surface is CREATED or retryCount
            // reaches MAX_RETRY, nothing more is posted and the chain stops.
            if (retryCount < MAX_RETRY && mediaSurfaceState != SurfaceState.CREATED) {
                destroy();
                // destroy nulled the old callback, so a new one has to exist before create
                // registers it with the holder.
                mediaSurfaceCallback = createSurfaceCallback();
                create();
            }
            retryCount++;
        }
    };

    SurfaceView surfaceView;
    RelativeLayout relativeLayout;
    SurfaceHolder.Callback mediaSurfaceCallback;
    /**
     * Null before the first callback and after destroy; otherwise CREATED or DESTROYED as set by
     * the holder callback.
     */
    SurfaceState mediaSurfaceState;
    OptionalCallbackEvents optionalCallbackEvents;
    private final AdformEnum.VideoPlayerType type;
    /**
     * Height of the spacer view under the surface container, truncated to int in create; 0 when
     * the two-argument constructor is used.
     */
    float bottomMargin;
    private RelativeLayout surfaceContainer;

    private SurfaceHolder.Callback createSurfaceCallback() {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setMediaSurfaceState(SurfaceState.CREATED);
                surfaceView.setZOrderOnTop(false);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                setMediaSurfaceState(SurfaceState.DESTROYED);
            }
        };
    }

    private void moveSurfaceToBackground() {
        surfaceView.setZOrderMediaOverlay(false);
    }

    private void moveSurfaceToForeground() {
        surfaceView.setZOrderMediaOverlay(true);
    }

    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    public SurfaceController(MandatoryViewEvents mandatoryViewEvents, AdformEnum.VideoPlayerType type) {
        this.mandatoryViewEvents = mandatoryViewEvents;
        this.type = type;
    }

    public SurfaceController(MandatoryViewEvents mandatoryViewEvents, float bottomMargin, AdformEnum.VideoPlayerType type) {
        this.bottomMargin = bottomMargin;
        this.mandatoryViewEvents = mandatoryViewEvents;
        this.type = type;
    }


    /**
     * Repeated values are dropped, so the listener only hears real changes. destroy clears the
     * field directly and sends no notice.
     */
    private void setMediaSurfaceState(SurfaceState mediaSurfaceState) {
        if (this.mediaSurfaceState == mediaSurfaceState) {
            return;
        }
        this.mediaSurfaceState = mediaSurfaceState;

        if (optionalCallbackEvents != null) {
            optionalCallbackEvents.onSurfaceStateChange(mediaSurfaceState);
        }
    }


    /**
     * Builds the view tree only when no surface exists, but always schedules reCreateRunnable,
     * which keeps the retry chain going.
     */
    private void create() {
        if (surfaceView == null) {
            relativeLayout = new RelativeLayout(mandatoryViewEvents.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            surfaceView = new SurfaceView(mandatoryViewEvents.getContext());
            View v = new View(mandatoryViewEvents.getContext());
            // The spacer needs an id so the surface container can be laid out ABOVE it.
            v.setId(Utils.generateViewId());

            relativeLayout.setBackgroundColor(getBackgroundColor());

            surfaceContainer = new RelativeLayout(mandatoryViewEvents.getContext());
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            surfaceContainer.addView(surfaceView, rl);

            rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.ABOVE, v.getId());
            relativeLayout.addView(surfaceContainer,rl);

            rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) bottomMargin);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(v, rl);


              mandatoryViewEvents.addView(relativeLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final SurfaceHolder holder = surfaceView.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // mediaSurfaceCallback has to be set before this point; onResume, reAttach and the
            // retry runnable each create it first.
            holder.addCallback(mediaSurfaceCallback);
        }
        mandatoryViewEvents.postDelayed(reCreateRunnable, retryCount * 100);

    }

    /**
     * Does nothing unless both the layout and the surface exist. Otherwise it unregisters the
     * callback, detaches the layout from the host, cancels pending retries and nulls every view
     * reference, so the next create builds everything from scratch.
     */
    public void destroy() {
        if (relativeLayout == null) {
            return;
        }
        if (surfaceView == null) {
            return;
        }

        relativeLayout.removeAllViews();

        surfaceView.getHolder().removeCallback(mediaSurfaceCallback);
        surfaceView = null;
        mediaSurfaceCallback = null;
        mediaSurfaceState = null;
        mandatoryViewEvents.removeView(relativeLayout);
        mandatoryViewEvents.removeCallbacks(reCreateRunnable);
        relativeLayout = null;
        surfaceContainer = null;
    }


    public void onPause() {
        destroy();
    }

    /**
     * Starts a new retry chain from zero. Unlike reAttach it does not destroy first, so if the
     * surface still exists, create only posts the runnable.
     */
    public void onResume() {
        retryCount = 0;
        mediaSurfaceCallback = createSurfaceCallback();
        create();
    }

    public void reAttach() {
        destroy();
        retryCount = 0;
        mediaSurfaceCallback = createSurfaceCallback();
        create();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Resizes only the surface inside its container, where the CENTER_IN_PARENT rule keeps a
     * smaller surface centred. It is ignored before create or after destroy.
     */
    public void updateSize(int width, int height) {
        if (surfaceView == null) {
            return;
        }
        if (surfaceView.getLayoutParams() == null) {
            return;
        }

        surfaceView.getLayoutParams().width = width;
        surfaceView.getLayoutParams().height = height;

        surfaceView.requestLayout();
    }

    public SurfaceState getMediaSurfaceState() {
        return mediaSurfaceState;
    }

    public void setOptionalCallbackEvents(OptionalCallbackEvents optionalCallbackEvents) {
        this.optionalCallbackEvents = optionalCallbackEvents;
    }

    /**
     * Host operations the controller relies on: a context, adding and removing child views, and
     * posting or cancelling the delayed retry runnable.
     */
    public interface MandatoryViewEvents {
        Context getContext();

        void addView(View childView, ViewGroup.LayoutParams params);

        void addView(View childView, int index, ViewGroup.LayoutParams params);

        void removeView(View childView);

        boolean postDelayed(Runnable runnable, long millis);

        boolean removeCallbacks(Runnable runnable);
    }

    public interface OptionalCallbackEvents {
        void onSurfaceStateChange(SurfaceState surfaceState);
    }
}
