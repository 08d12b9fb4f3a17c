package com.ixridor.sdk.pager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Slides two views past each other horizontally by animating their x property together.
 */
public class SwipeAnimationController {

    /**
     * Used to provide animation events to listener
     */
    public interface Listener {
        void onSwipeAnimStart(View fromAnimation, View toAnimation);

        void onSwipeAnimEnd(View fromAnimation, View toAnimation);
    }

    public enum Direction {
        LEFT(0), RIGHT(1);

        private int value;

        Direction(int value) {
            this.value = value;
        }

        public static Direction parseType(int value) {
            switch (value) {
                case 0 : return LEFT;
                case 1 : return RIGHT;
                default : return RIGHT;
            }
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Milliseconds, shared by both animators so they finish together.
     */
    public static final int ANIM_DURATION = 500;

    private Listener listener;
    private boolean animating = false;

    public SwipeAnimationController(Listener listener) {
        this.listener = listener;
        if (listener == null)
            throw new IllegalArgumentException("Swipe animation controller must have a callback listener to work properly");
    }

    /**
     * Slide view from one animation to another based on direction
     *
     * @param outView   view that is currently visible
     * @param inView    view that is hidden under it
     * @param distance  distance views need to move from each other
     * @param direction direction to slide (left or right)
     */
    public void slideView(final View outView, final View inView, float distance, Direction direction) {

        // Null views or a slide already in progress make the call a no-op.
        if (outView == null || inView == null || animating) return;

        ObjectAnimator outAnimation = null;
        ObjectAnimator inAnimation = null;

        switch (direction) {
            case RIGHT: {
                // RIGHT moves both views toward +x. With distance 1080: outView goes 0→1080 and
                // inView goes -1080→0. LEFT is the mirror image.
                outAnimation = ObjectAnimator.ofFloat(outView, "x", 0, distance);
                inAnimation = ObjectAnimator.ofFloat(inView, "x", -distance, 0);
                break;
            }
            case LEFT: {
                outAnimation = ObjectAnimator.ofFloat(outView, "x", 0, -distance);
                inAnimation = ObjectAnimator.ofFloat(inView, "x", distance, 0);
                break;
            }
            default: return;
        }

        outAnimation.setDuration(ANIM_DURATION);
        outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Only outAnimation carries the listener; the equal durations let its start and end stand
        // for the whole slide.
        outAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                listener.onSwipeAnimEnd(outView, inView);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                listener.onSwipeAnimStart(outView, inView);
            }
        });

        inAnimation.setDuration(ANIM_DURATION);
        inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(outAnimation, inAnimation);
        set.start();
    }

}
