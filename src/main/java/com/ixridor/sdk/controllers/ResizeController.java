/*
 * Moves an inline ad container into the root view at its old place, animates it to a computed
 * resized rectangle, and reports the new size, position and RESIZED state through the MRAID
 * bridge. A touch anywhere on the root view, or the close control, runs the reverse animation back
 * to the inline rectangle, after which the container is removed from the root and handed to
 * ResizeListener.onResizeEnd. finishResizeClose then resets the container to DEFAULT and clears
 * the resize state. The resizing flag stops a close from starting while one is already running.
 */
package com.ixridor.sdk.controllers;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.animators.AnimationUtils;
import com.ixridor.sdk.containers.ResizeContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ResizeProperties;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.ResizeUtils;

import java.io.Serializable;

public class ResizeController implements Serializable {

    /**
     * Tag on a container that is already placed in the root view as resized; showResizedAd
     * reattaches the container only when this tag is absent, and finishResizeClose clears it.
     */
    public static final String KEY_RESIZED_CONTAINER = "resized_container";

    public static interface ResizeListener {
        public View getRootView();

        public int getWidth();

        public int getHeight();

        public Rect getRootViewRectInScreen();

        public Rect getViewRect();

        public boolean isStatusBarVisible();

        public int getStatusBarHeight();

        public void onResizeEnd(SingleInnerContainer container);
    }

    /**
     * Only stored and read here, through setNeedToResize and isNeedToResize.
     */
    protected boolean needToResize = false;
    private ResizeProperties resizeProperties;

    /**
     * Set when the close animation starts and cleared on cancel or in finishResizeClose; close
     * returns early while it is true.
     */
    private boolean resizing = false;

    /**
     * Transient, so after deserialization both are null and the listener must be set again through
     * setListener.
     */
    private transient ResizeListener resizeListener;
    private transient ResizeContainer resizeContainer;

    public ResizeController(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    /**
     * Reverse of showResizedAd: the viewport is reported back at the inline size, the
     * outside-touch closer is removed, and the container is animated to viewRect's top-left
     * corner.
     */
    private void close(final SingleInnerContainer container, final Rect viewRect) {
        if (isResizing()) {
            return;
        }
        updatePortViewSize(container, resizeListener.getWidth(), resizeListener.getHeight());
        resizeListener.getRootView().setOnTouchListener(null);
        AnimationUtils.animateMargins(viewRect.left, viewRect.top, container, false, true, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Flagging here, not before the call, means close still passes its guard until the
                // animation actually starts.
                setResizing(true);
                AnimationUtils.resizeView(resizeListener.getWidth(), resizeListener.getHeight(), container, false, true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If the root view is gone, the container is neither removed nor handed on, and
                // resizing stays true.
                if (resizeListener.getRootView() == null) {
                    return;
                }
                ViewGroup root = (ViewGroup) resizeListener.getRootView();
                root.removeView(container);
                // When onResizeEnd throws, the container is sized back to the inline width and
                // height again, with a different last argument than in onAnimationStart.
                try {
                    resizeListener.onResizeEnd(container);
                }catch (Exception e){
                    e.printStackTrace();
                    AnimationUtils.resizeView(resizeListener.getWidth(), resizeListener.getHeight(), container, false, false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                setResizing(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Web view viewport sizes are given in density-independent units, so the pixel size is
     * converted with the display density.
     */
    private void updatePortViewSize(SingleInnerContainer container, int width, int height) {
        float density = container.getContext().getResources().getDisplayMetrics().density;
        container.getWebView().updateViewPortSize(CoreUtils.pxToDp(width, density), CoreUtils.pxToDp(height, density));
    }

    /**
     * Does nothing unless a resize is showing, since resizeContainer is set in show and
     * showResizedAd and cleared in finishResizeClose.
     */
    public void closeResizedAd() {
        if (resizeContainer != null && resizeListener != null) {
            close(resizeContainer.getSingleInnerContainer(), resizeListener.getViewRect());
        }
    }

    /**
     * Meant for after the close animation: resets MRAID state to DEFAULT, restores the loader
     * listener and clears the resized tag, so the next showResizedAd attaches the container to the
     * root view again.
     */
    public void finishResizeClose(SingleInnerContainer container, InnerLoaderListener innerLoaderListener) {
        resetResize();
        setResizing(false);

        container.resetWebViewLayoutParams();
        container.setForcedState(AdformEnum.State.DEFAULT);
        container.updateParams(MraidBridge.UPDATE_STATE);
        container.setLoaderListener(innerLoaderListener);
        container.setTag(null);

        container.removeClose();

        resizeListener.getRootView().setOnTouchListener(null);

        resizeContainer = null;
    }

    public boolean hasResizeProperties() {
        return resizeProperties != null;
    }

    public boolean isNeedToResize() {
        return needToResize;
    }

    public boolean isResizing() {
        return resizing;
    }

    public void resetResize() {
        resizeProperties = null;
    }

    public void setListener(ResizeListener listener) {
        this.resizeListener = listener;
    }

    public void setNeedToResize(boolean needToResize) {
        this.needToResize = needToResize;
    }

    public void setResizeProperties(ResizeProperties resizeProperties) {
        this.resizeProperties = resizeProperties;
    }

    public void setResizing(boolean resizing) {
        this.resizing = resizing;
    }

    public ResizeProperties getResizeProperties() {
        return resizeProperties;
    }

    /**
     * Resize properties must already be set, because their close position rules are read without a
     * null check.
     */
    public void show(SingleInnerContainer container) {
        resizeContainer = new ResizeContainer(container);

        Rect currentRect = resizeListener.getViewRect();
        Rect maxRect = resizeListener.getRootViewRectInScreen();

        // The target rectangle is derived from the properties, limited by the root view's screen
        // rectangle and based on the ad's current rectangle.
        Rect finalRect = ResizeUtils.calculateResizeRect(getResizeProperties(), maxRect, currentRect, false);

        Rect closeBounds = container.getCloseBounds(getResizeProperties().getClosePositionRules(), finalRect);

        // When the close control would fall outside the root view, the resized rectangle is
        // shifted so the control stays reachable.
        if (closeBounds != null && !maxRect.contains(closeBounds)) {
            finalRect = ResizeUtils.moveResizeRectByClosePosition(finalRect, closeBounds, maxRect);
        }

        showResizedAd(container, finalRect, getResizeProperties(), false, true);
    }

    public void showResizedAd(final SingleInnerContainer container, Rect resizeRect,
                              ResizeProperties properties, boolean fromTop, boolean firstStart) {

        if (container == null || resizeRect == null || properties == null) {
            LogUtils.e("show resized ad unexpected error");
            return;
        }
        resizeContainer = new ResizeContainer(container);
        final Rect currentRect = resizeListener.getViewRect();
        // The container is (re)attached to the root view unless it is already shown there as resized
        if (firstStart || container.getTag() == null || !container.getTag().equals(KEY_RESIZED_CONTAINER)) {
            if (container.getParent() != null) {
                ViewGroup parent = (ViewGroup) container.getParent();
                parent.removeView(container);
            }
            // Starting at the inline size and position makes the following animation grow from
            // where the ad was shown.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(resizeListener.getWidth(), resizeListener.getHeight());
            params.gravity = Gravity.TOP;
            params.leftMargin = currentRect.left;
            params.topMargin = currentRect.top;
            ((ViewGroup) resizeListener.getRootView()).addView(container, params);
        }
        // The web view gets the target size at once, while the container animates to it.
        container.resizeWebView(resizeRect.width(), resizeRect.height());
        AnimationUtils.resizeViewWithMargins(resizeRect.width(),
                resizeRect.height(),
                resizeRect.left,
                resizeRect.top, container, false, fromTop, null);
        container.setSize(new Dimen(resizeRect.width(), resizeRect.height()));
        container.updateParams(MraidBridge.UPDATE_SIZE);
        // The reported position is relative to the area below a visible status bar: a top of 300
        // with a 60-pixel status bar is reported as 240.
        container.setCurrentPosition(new Point(resizeRect.left, resizeListener.isStatusBarVisible()
                ? resizeRect.top - resizeListener.getStatusBarHeight()
                : resizeRect.top));
        container.updateParams(MraidBridge.UPDATE_CUR_POS);
        container.setForcedState(AdformEnum.State.RESIZED);
        container.updateParams(MraidBridge.UPDATE_STATE);
        container.setTag(KEY_RESIZED_CONTAINER);

        updatePortViewSize(container, resizeRect.width(), resizeRect.height());

        // Any touch on the root view closes the resized ad, and returning true consumes the event.
        resizeListener.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeResizedAd();
                return true;
            }
        });
        container.addClose(properties.getClosePositionRules(), true);
        // The close control animates back to currentRect, the inline rectangle captured when this
        // resize was shown.
        container.setCloseListener(new SingleInnerContainer.CloseListener() {
            @Override
            public void onCloseClick(final SingleInnerContainer container) {
                close(container, currentRect);
            }
        });
    }
}
