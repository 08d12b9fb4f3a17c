/*
 * Full-screen black dimming layer: show(boolean) adds the single dimmingView child and fades it up
 * to TO_ALPHA, and hide removes it. Its own isShown flag replaces the base child-count check;
 * show(boolean) sets it and hide clears it. Callers must use show(boolean), because the
 * three-argument base show is overridden to only log an error.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

public class FadeAnimator extends BaseAnimator {

    public static final float FROM_ALPHA = 0.0f;
    /**
     * Peak dim opacity; FROM_ALPHA is fully transparent.
     */
    public static final float TO_ALPHA = 0.44f;
    protected View dimmingView;
    private final FrameLayout.LayoutParams dimmLayoutParams;
    private boolean isShown = false;

    public FadeAnimator(Context context) {
        super(context, AdformEnum.AnimationType.FADE);
        // Overrides the base constructor's false so the first child added also plays the
        // in-animation.
        setAnimateFirstView(true);

        dimmingView = new View(context);
        dimmingView.setBackgroundColor(Color.BLACK);
        dimmingView.setVisibility(VISIBLE);
        dimmLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void hide(boolean shouldAnimate) {
        super.hide(shouldAnimate);

        // Cleared even when the base hide returned early because there were no children.
        isShown = false;
    }

    @Override
    protected void hideAnimated() {
        // View alpha multiplies the animation's alpha, so resetting it to 1 lets hideInAnimation
        // run from 0.44 to 0. A view left at 0.44 by showUnanimated would instead start at 0.44 ×
        // 0.44 ≈ 0.19.
        dimmingView.setAlpha(1);
        super.hideAnimated();
    }

    @Override
    protected void initAnimations() {
        // Show dialog animation
        showInAnimation = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
        showInAnimation.setDuration(ANIM_DURATION);
        showInAnimation.setStartOffset(SHOW_DELAY);
        // Fill-before holds alpha at 0 during the 500 ms start offset, and fill-after keeps it at
        // 0.44 once the fade ends, about 1000 ms after the call.
        showInAnimation.setFillBefore(true);
        showInAnimation.setFillAfter(true);
        showInAnimation.setAnimationListener(showAnimationListener);

        showOutAnimation = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
        showOutAnimation.setStartOffset(SHOW_DELAY);
        showOutAnimation.setFillBefore(true);
        showOutAnimation.setFillAfter(true);
        showOutAnimation.setDuration(ANIM_DURATION);

        // Hide dialog animation
        hideInAnimation = new AlphaAnimation(TO_ALPHA, FROM_ALPHA);
        hideInAnimation.setDuration(ANIM_DURATION);
        hideInAnimation.setAnimationListener(hideAnimationListener);

        hideOutAnimation = new AlphaAnimation(TO_ALPHA, FROM_ALPHA);
        hideOutAnimation.setDuration(ANIM_DURATION);
    }

    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Recalculating factual width and height for scaling.
     * During turns width and height swap places.
     */
    public void onRotate() {
        if (isShown()) {
            dimmingView.setAlpha(TO_ALPHA);
        }

        Dimen screenSize = Utils.pullScreenSize(getContext());

        // Sized to the screen dimensions that Utils.pullScreenSize reports after the turn.
        setLayoutParams(new RelativeLayout.LayoutParams(screenSize.width, screenSize.height));

        requestLayout();
    }

    public void show(boolean animate) {
        if (animate) {
            showAnimated(dimmingView, dimmLayoutParams);
        } else {
            showUnanimated(dimmingView, dimmLayoutParams);
        }

        isShown = true;
    }

    @Override
    protected void showUnanimated(View viewToShow, ViewGroup.LayoutParams params) {
        // No animation applies on this path, so the view's own alpha must carry the 0.44 dim
        // level.
        dimmingView.setAlpha(TO_ALPHA);
        super.showUnanimated(viewToShow, params);
    }

    @Override
    public void show(View viewToShow, ViewGroup.LayoutParams params, boolean animate) {
        // Use show(boolean) instead
        LogUtils.e("Method not avaibale. Use show(boolean) instead!");
    }

    @Override
    protected void cleanUpAfterHide(View currentView, View scrapView) {
        removeAllViews();
    }

    @Override
    protected void cleanUpAfterShow(View currentView, View scrapView) {
        destroyAllExcept(currentView);
    }
}
