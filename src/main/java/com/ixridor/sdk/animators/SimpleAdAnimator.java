/*
 * Builds the four show/hide animations for the SLIDE or FADE types. Slide distances come from
 * expandHeight, so setExpandHeight rebuilds them when the type is SLIDE. Only the in-animations
 * carry showAnimationListener or hideAnimationListener, so the base callbacks fire once per
 * transition.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Animator with slide and fade animations based on the given view dimensions.
 */
public abstract class SimpleAdAnimator extends BaseAnimator {

    // Expand animation height.
    private Dimen expandHeight;

    public SimpleAdAnimator(Context context
            , AdformEnum.AnimationType animationType
            , Dimen dimen
            , Listener listener) {

        // The base constructor calls initAnimations before expandHeight is assigned, so that first
        // pass meets null and builds with a zero height.
        super(context, animationType);

        this.listener = listener;

        // For SLIDE this rebuilds the animations with the real height; a null dimen is replaced by
        // 0 × 0 in initAnimations.
        setExpandHeight(dimen);
    }

    @Override
    protected void initAnimations() {
        // Init content not to break null checks
        if (expandHeight == null) {
            expandHeight = new Dimen(0, 0);
        }

        switch (animationType) {
        case SLIDE:
            // Show view animation
            showInAnimation = new TranslateAnimation(0, 0, expandHeight.height, 0);
            showInAnimation.setDuration(ANIM_DURATION);
            showInAnimation.setStartOffset(SHOW_DELAY);
            showInAnimation.setFillAfter(true);
            showInAnimation.setAnimationListener(showAnimationListener);

            showOutAnimation = new TranslateAnimation(0, 0, 0, -expandHeight.height);
            showOutAnimation.setStartOffset(SHOW_DELAY);
            showOutAnimation.setFillAfter(true);
            showOutAnimation.setDuration(ANIM_DURATION);

            // Hide view animation
            hideInAnimation = new TranslateAnimation(0, 0, 0, expandHeight.height);
            hideInAnimation.setDuration(ANIM_DURATION);
            hideInAnimation.setAnimationListener(hideAnimationListener);

            hideOutAnimation = new TranslateAnimation(0, 0, 0, expandHeight.height);
            hideOutAnimation.setDuration(ANIM_DURATION);
            break;

        case FADE:
            // Show dialog animation
            showInAnimation = new AlphaAnimation(0, 1);
            showInAnimation.setDuration(ANIM_DURATION);
            showInAnimation.setStartOffset(SHOW_DELAY);
            showInAnimation.setFillAfter(true);
            showInAnimation.setAnimationListener(showAnimationListener);

            showOutAnimation = new AlphaAnimation(1, 0);
            showOutAnimation.setStartOffset(SHOW_DELAY);
            showOutAnimation.setFillAfter(true);
            showOutAnimation.setDuration(ANIM_DURATION);

            // Hide dialog animation
            hideInAnimation = new AlphaAnimation(1, 0);
            hideInAnimation.setDuration(ANIM_DURATION);
            hideInAnimation.setAnimationListener(hideAnimationListener);

            hideOutAnimation = new AlphaAnimation(1, 0);
            hideOutAnimation.setDuration(ANIM_DURATION);

        // NO_ANIMATION lands here and keeps the previous animations; base show and hide never use
        // them because they force the unanimated path for that type.
        default:
            break;
        }
    }

    public void setExpandHeight(Dimen expandHeight) {
        this.expandHeight = expandHeight;
        // Only the slide animations depend on the dimensions
        if (animationType == AdformEnum.AnimationType.SLIDE) {
            initAnimations();
        }
    }
}
