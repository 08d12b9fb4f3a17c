package com.ixridor.sdk.animators;

import android.animation.Animator;
import android.view.View;

/**
 * Static helpers that drive ViewObjectAnimator on a view's size and margins. With delay the start
 * waits SHOW_DELAY (500 ms), otherwise 0. With shouldAnimate false the duration is 0, so the
 * change still goes through the animator but lands at once.
 */
public class AnimationUtils {

    /**
     * Animate changes of view's margins
     *
     * @param leftMargin         left margin to animate
     * @param topMargin          top margin to animate
     * @param view               view to animate margins
     * @param delay              delay animation
     * @param shouldAnimate      defines if animation should be smooth or snappy
     * @param animationListener  listener to notify when animation ends or gets canceled
     */
    public static void animateMargins(int leftMargin, int topMargin, View view, boolean delay, boolean shouldAnimate
            , Animator.AnimatorListener animationListener) {
        // A null view is ignored and the listener is never called. The other helpers have no such
        // check and need a view with layout params.
        if (view == null) {
            return;
        }

        ViewObjectAnimator.animate(view).leftMargin(leftMargin).topMargin(topMargin)
                          .setStartDelay(delay ? BaseAnimator.SHOW_DELAY : 0L)
                          .setDuration(shouldAnimate ? BaseAnimator.ANIM_DURATION : 0L)
                          .addListener(animationListener)
                          .start();
    }

    /**
     * Animate view resize
     *
     * @param width        new view width
     * @param height       new view height
     * @param view         view to animate size
     * @param delay        delay animation
     * @param shouldAnimate defines if animation should be smooth or snappy
     */
    public static void resizeView(int width, int height, View view, boolean delay, boolean shouldAnimate) {
        // Runs only if width or height differs from the current layout params, so an unchanged
        // size starts no animator.
        if (view.getLayoutParams().height != height || view.getLayoutParams().width != width) {
            ViewObjectAnimator.animate(view).width(width).height(height)
                              .setStartDelay(delay ? BaseAnimator.SHOW_DELAY : 0L)
                              .setDuration(shouldAnimate ? BaseAnimator.ANIM_DURATION : 0L)
                              .start();
        }
    }

    /**
     * Animate view resize
     *
     * @param width             new view width
     * @param height            new view height
     * @param leftMargin        new view leftMargin
     * @param topMargin         new view topMargin
     * @param view              view to animate size
     * @param delay             delay animation
     * @param shouldAnimate     defines if animation should be smooth or snappy
     * @param animationListener listener to notify when animation ends or gets canceled
     */
    public static void resizeViewWithMargins(int width
            , int height
            , int leftMargin
            , int topMargin
            , View view
            , boolean delay
            , boolean shouldAnimate
            , Animator.AnimatorListener animationListener) {
        // Only the size is compared. When just the margins differ nothing runs, and
        // animationListener is never called.
        if (view.getLayoutParams().height != height || view.getLayoutParams().width != width) {

            ViewObjectAnimator.animate(view).width(width).height(height)
                              .leftMargin(leftMargin)
                              .topMargin(topMargin)
                              .setStartDelay(delay ? BaseAnimator.SHOW_DELAY : 0L)
                              .setDuration(shouldAnimate ? BaseAnimator.ANIM_DURATION : 0L)
                              .addListener(animationListener)
                              .start();
        }
    }

    /**
     * Animate view resize with width limitations.
     * View width will only be able to be increased but never decreased.
     *
     * @param width        new view width
     * @param height       new view height
     * @param view         view to animate size
     * @param delay        delay animation
     * @param shouldAnimate defines if animation should be smooth or snappy
     */
    public static void resizeViewWithWidthLimit(int width, int height, View view, boolean delay, boolean shouldAnimate) {
        if (view.getLayoutParams().height != height || view.getLayoutParams().width != width) {
            ViewObjectAnimator.animate(view)
                              .width(width > view.getLayoutParams().width ? width : view.getLayoutParams().width)
                              .height(height)
                              .setStartDelay(delay ? BaseAnimator.SHOW_DELAY : 0L)
                              .setDuration(shouldAnimate ? BaseAnimator.ANIM_DURATION : 0L)
                              .start();
        }
    }
}
