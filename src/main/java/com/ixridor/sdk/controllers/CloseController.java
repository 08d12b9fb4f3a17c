/*
 * Owns a close button for a host view and passes the button's clicks to that view, which must
 * implement Listener. The enabled flag sets the button's view visibility, while the image is drawn
 * only when enabled and custom close is off; setVisible is the inverse of setUseCustomClose. The
 * layout helpers size the button to 32 dp plus 18 dp in pixels, and measureCloseBounds computes a
 * 50-unit hit rectangle. destroy detaches the button and drops the listener, after which
 * getCloseView returns null.
 */
package com.ixridor.sdk.controllers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.utils.Utils;

public class CloseController {
    public interface Listener {
        void onCloseClick();
    }

    private CloseImageButton closeView;
    private Listener listener;

    /**
     * These defaults make the button start out gone, with its image hidden.
     */
    private boolean enabled = false;
    private boolean useCustomClose = true;

    public CloseController(View view) {
        if (view == null) {
            throw new IllegalArgumentException("Error initializing close controller. View cannot be null!");
        }

        if (!(view instanceof Listener)) {
            throw new IllegalArgumentException("Error initializing close controller. View must implement CloseController.Listener!");
        }

        // The host view itself becomes the click listener, so clicks reach the view that owns this
        // controller.
        this.listener = (Listener) view;

        if (this.closeView == null) {
            this.closeView = new CloseImageButton(view.getContext());
            this.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            });
            this.closeView.getBitmapByDensity(view.getContext()); // Pre initialize

            // Update visibility
            setEnabled(this.enabled);
        }
    }

    // =========== PUBLIC ===========


    public void destroy() {
        // The listener is cleared first so a click arriving during teardown does nothing.
        this.listener = null;

        // The button is removed only if attached; its parent is assumed to be a ViewGroup.
        if (closeView != null && closeView.getParent() != null) {
            ((ViewGroup) closeView.getParent()).removeView(closeView);
        }

        this.closeView = null;
    }

    /**
     * Each rule constant is added with TRUE; calling it with no rules gives sized params with no
     * alignment.
     */
    public RelativeLayout.LayoutParams getCustomLayoutParams(int... ruleConstants) {
        int surfaceSize = Utils.dpToPx(32);
        int buttonSize = Utils.dpToPx(18);
        int resultSize = surfaceSize + buttonSize;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                resultSize,
                resultSize);

        for (int rule : ruleConstants) {
            params.addRule(rule, RelativeLayout.TRUE);
        }

        return params;
    }

    public RelativeLayout.LayoutParams getStandardLayoutParams() {
        int surfaceSize = Utils.dpToPx(32);
        int buttonSize = Utils.dpToPx(18);
        int resultSize = surfaceSize + buttonSize;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                resultSize,
                resultSize);
        // The standard position is the parent's top-right corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return params;
    }

    /**
     * Vertical and horizontal placement are chosen by two separate switches; 50 is in the frame's
     * own units, with no dp conversion. Example: TOP_RIGHT in frame (0,0,400,300) gives
     * (350,0,400,50), and CENTER gives (175,125,225,175). A null position returns all -1.
     */
    public Rect measureCloseBounds(ClosePositionRules closePosition, Rect viewFrame) {
        Rect buttonBounds = new Rect(-1, -1, -1, -1);

        if (closePosition == null) {
            return buttonBounds;
        }

        switch (closePosition) {
            case TOP_LEFT:
            case TOP_CENTER:
            case TOP_RIGHT:
                buttonBounds.top = viewFrame.top;
                buttonBounds.bottom = viewFrame.top + 50;
                break;
            case BOTTOM_LEFT:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                buttonBounds.top = viewFrame.bottom - 50;
                buttonBounds.bottom = viewFrame.bottom;
                break;
            case CENTER:
                buttonBounds.top = viewFrame.centerY() - 25;
                buttonBounds.bottom = viewFrame.centerY() + 25;
                break;
        }
        switch (closePosition) {
            case TOP_LEFT:
            case BOTTOM_LEFT:
                buttonBounds.left = viewFrame.left;
                buttonBounds.right = viewFrame.left + 50;
                break;
            case CENTER:
            case TOP_CENTER:
            case BOTTOM_CENTER:
                buttonBounds.left = viewFrame.centerX() - 25;
                buttonBounds.right = viewFrame.centerX() + 25;
                break;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                buttonBounds.left = viewFrame.right - 50;
                buttonBounds.right = viewFrame.right;
                break;
        }

        return buttonBounds;
    }

    // =========== SETTERS ==========

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // GONE takes the button out of layout while disabled, not just hides it.
        closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        changeVisibility();
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;

        changeVisibility();
    }

    private void changeVisibility() {
        // The image is shown only when enabled and custom close is off.
        closeView.setShowImage(enabled && !useCustomClose);
    }

    // ============ GETTERS ============

    /**
     * Get close button view
     *
     * @return null after the controller is destroyed
     */
    public CloseImageButton getCloseView() {
        return closeView;
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.closeView.setLayoutParams(layoutParams);
    }

    public void setVisible(boolean visible) {
        // visible true turns custom close off, so the image shows if the controller is also
        // enabled.
        setUseCustomClose(!visible);
    }
}
