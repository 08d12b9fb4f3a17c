package com.ixridor.sdk.controllers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.PlaceholderInnerContainer;

/**
 * Controller that shows a screenshot placeholder behind the base container content
 * and clears it shortly after a regular container is handled.
 */
public class PlaceholderController {

    /**
     * Clears the placeholder image; posted with a delay.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            if (placeholder != null)
                placeholder.setImageBitmap(null);
        }
    };
    private ImageView placeholder;
    private Handler handler;

    /**
     * Shows a screenshot behind the content while a placeholder container is active.
     */
    public PlaceholderController(ViewGroup baseContainer) {
        if (baseContainer == null) {
            throw new IllegalArgumentException("Base container must be provided when using a placeholder controller.");
        }

        // The handler binds to the constructing thread's looper, so construct on the UI thread.
        handler = new Handler();
        placeholder = new ImageView(baseContainer.getContext());

        // Index 0 puts the placeholder beneath the existing children until it is brought to front.
        // The layout params assume a RelativeLayout parent.
        baseContainer.addView(placeholder, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        );
    }

    public void destroy() {
        if (handler != null)
            handler.removeCallbacks(hideRunnable);
        // The handler is gone after this, so handle() must not be called again with regular
        // content.
        handler = null;
        if(placeholder != null)
            placeholder.setImageBitmap(null);
    }

    public void handle(BaseInnerContainer view) {

        if (view == null) {
            return;
        }

        if ((view instanceof PlaceholderInnerContainer)) {
            Bitmap screenshot = ((PlaceholderInnerContainer)view).getScreenshot();
            // A clear still pending from regular content would erase this screenshot.
            handler.removeCallbacks(hideRunnable);

            placeholder.setImageBitmap(screenshot);
            placeholder.bringToFront();
        } else {
            // The image is cleared 500 ms later so the new content can draw first. Repeated calls
            // queue several clears, which do no harm.
            handler.postDelayed(hideRunnable, 500);
        }
    }
}
