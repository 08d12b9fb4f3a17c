package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.LogUtils;

/**
 * Base class for all custom animators.
 *
 * Tracks animation state, cleans scrap views and provides callbacks for newly added views.
 */
public abstract class BaseAnimator extends ViewAnimator {

    /**
     * Both values are milliseconds. They are used as Animation durations and offsets here and as
     * long values in AnimationUtils.
     */
    public static final int ANIM_DURATION = 500;

    public static final int SHOW_DELAY = 500;

    // Default animation type
    protected AdformEnum.AnimationType animationType = AdformEnum.AnimationType.SLIDE;

    /**
     * The current view just before the last show. It is passed to the listener and the clean-up,
     * and cleared only after a hide.
     */
    protected View scrapView;

    protected Animation showInAnimation;
    protected Animation showOutAnimation;
    protected Animation hideInAnimation;
    protected Animation hideOutAnimation;

    /**
     * Only the animation listeners change this, so unanimated shows and hides never set it.
     */
    private boolean animating = false;

    protected Listener listener;

    /**
     * Base class constructor.
     *
     * @param context Context
     * @param animationType default animation type override
     */
    public BaseAnimator(Context context
            , AdformEnum.AnimationType animationType) {
        super(context);

        if (animationType != null) {
            this.animationType = animationType;
        }

        // The first child added appears without an in-animation.
        setAnimateFirstView(false);

        // Runs from the base constructor before subclass fields are assigned, so implementations
        // must cope with those still unset.
        initAnimations();
    }

    /**
     * Init all animation objects.
     */
    protected abstract void initAnimations();

    /**
     * Called during {@link BaseAnimator#show(View, ViewGroup.LayoutParams, boolean)}
     * right after all animations are finished and new view is shown.
     *
     * @param currentView current shown AdObject
     * @param scrapView {@link BaseAnimator#getCurrentView()} before new view has been added
     */
    protected abstract void cleanUpAfterShow(View currentView, View scrapView);

    /**
     * Called during {@link BaseAnimator#hide(boolean)}
     * right after all animations are finished and a blank view is shown.
     *
     * @param currentView current shown AdObject
     * @param scrapView {@link BaseAnimator#getCurrentView()} before {@link BaseAnimator#hide(boolean)}} has been called
     */
    protected abstract void cleanUpAfterHide(View currentView, View scrapView);

    /**
     * Destroy all child views, except the given one.
     *
     * @param exclude view that will not be removed.
     */
    protected void destroyAllExcept(View exclude) {
        // Walks backwards so a removal does not shift the indexes still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i) != null && getChildAt(i) != exclude) {
                removeViewAt(i);
            }
    }

    /**
     * Add child view with given layout parameters without animations.
     *
     * @param adobject view to be added to this ViewAnimator
     * @param params layout parameters for this view
     */
    public void forceShow(View adobject, ViewGroup.LayoutParams params) {
        if (adobject == null) {
            return;
        }

        if (params == null) {
            return;
        }

        // Unlike show(), a view with a parent is detached first, because addView rejects a child
        // that already has one. forceShow also ignores animationType and never animates.
        if (adobject.getParent() != null) {
            ((ViewGroup) adobject.getParent()).removeView(adobject);
        }

        showUnanimated(adobject, params);
    }

    /**
     * Return the shown child container. Might return null.
     * @return the first child view.
     */
    public View getShown() {
        if (getChildCount() == 0) {
            return null;
        }

        // New views are added at index 0 and the others are then removed, so index 0 holds the
        // view last shown.
        return getChildAt(0);
    }

    /**
     * Hides currently shown view leaving empty space.
     *
     * @param shouldAnimate defines if animation should be smooth or snappy
     */
    public void hide(boolean shouldAnimate) {
        // NO_ANIMATION overrides the caller's request on every hide.
        if (animationType == AdformEnum.AnimationType.NO_ANIMATION) {
            shouldAnimate = false;
        }

        // With no child nothing happens, and no listener callback fires.
        if (getChildCount() == 0) {
            return;
        }

        if (shouldAnimate) {
            hideAnimated();
        } else {
            hideUnanimated();
        }
    }

    /**
     * Animate hiding.
     */
    protected void hideAnimated() {
        // The hide-in animation is used for both directions
        setInAnimation(hideInAnimation);
        setOutAnimation(hideInAnimation);

        // showNext plays hideInAnimation on the displayed view. That animation carries
        // hideAnimationListener, whose end runs the hide clean-up.
        showNext();
    }

    /**
     * Hide without animations.
     */
    protected void hideUnanimated() {
        if (listener != null) {
            // onHideStart is never sent on this path. scrapView is whatever the last show left.
            listener.onHideEnd(getCurrentView(), scrapView);
        }

        cleanUpAfterHide(getCurrentView(), scrapView);
        scrapView = null;
    }

    /**
     * Set animation type
     *
     * @param animationType new animation type
     */
    public void setAnimationType(AdformEnum.AnimationType animationType) {
        this.animationType = animationType;
        // Rebuilt at once so the next show or hide uses the new type.
        initAnimations();
    }

    /**
     * Shows a view.
     *
     * @param adobject view to be added to this ViewAnimator
     * @param params layout params for this view
     * @param shouldAnimate if true, should animate during the transitioning
     */
    public void show(View adobject, ViewGroup.LayoutParams params, boolean shouldAnimate) {
        if (animationType == AdformEnum.AnimationType.NO_ANIMATION) {
            shouldAnimate = false;
        }

        if (adobject == null || params == null) {
            LogUtils.w("Tried to show an empty view or with empty layout parameters.");
            return;
        }

        // Such a view is rejected and reported through alreadyHasParent instead of being detached.
        if (adobject.getParent() != null) {
            LogUtils.w("View that was scheduled for animation already has a parent.");
            if (listener != null) {
                listener.alreadyHasParent(adobject);
            }

            return;
        }

        if (shouldAnimate) {
            showAnimated(adobject, params);
        } else {
            showUnanimated(adobject, params);
        }
    }

    /**
     * Animated show method. Takes given view and adds it to itself.
     *
     * @param adobject view to be added to this ViewAnimator
     * @param params layout parameters
     */
    protected void showAnimated(View adobject, ViewGroup.LayoutParams params) {
        // Save reference to the view that will be hidden
        scrapView = getCurrentView();
        if (listener != null) {
            // Fires before the view is added.
            listener.onShowStart(adobject, scrapView);
        }

        // Index 0 keeps the newest view where getShown() reads it.
        addView(adobject, 0, params);

        setInAnimation(showInAnimation);
        setOutAnimation(showOutAnimation);

        // onShowEnd and cleanUpAfterShow run later, when showInAnimation ends through
        // showAnimationListener.
        showNext();
    }

    /**
     * Unanimated version of {@link #showAnimated(View, ViewGroup.LayoutParams)}
     *
     * @param adobject view to be added to this ViewAnimator
     * @param params layout parameters
     */
    protected void showUnanimated(View adobject, ViewGroup.LayoutParams params) {
        // save reference to the view that will be hidden
        scrapView = getCurrentView();
        if (listener != null) {
            listener.onShowStart(adobject, scrapView);
        }

        // Clears the transitions so switching children here plays nothing that an earlier show or
        // hide set.
        setInAnimation(null);
        setOutAnimation(null);

        addView(adobject, 0, params);
        // Clean-up runs before onShowEnd, so the listener sees only the new view left.
        cleanUpAfterShow(adobject, scrapView);

        if (listener != null) {
            listener.onShowEnd(adobject, scrapView);
        }
    }

    /**
     * Getter for current animation type.
     *
     * @return current AnimationType
     */
    public AdformEnum.AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * Checks if there is an animation running.
     *
     * @return true if an animation is running
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * Checks whether any view is shown.
     *
     * @return is shown flag
     */
    @Override
    public boolean isShown() {
        // Means "has a child", not View visibility.
        return getChildCount() > 0;
    }

    /**
     * Animation start/end callbacks interface.
     */
    public interface Listener {
        void onShowStart(View newAdObject, View oldAdObject);

        void onShowEnd(View newAdObject, View oldAdObject);

        /**
         * Hide callbacks receive getCurrentView() first and scrapView second.
         */
        void onHideStart(View oldAdObject, View newAdObject);

        void onHideEnd(View oldAdObject, View newAdObject);

        void alreadyHasParent(View view);
    }

    /**
     * Animations listeners.
     */
    protected Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (listener != null) {
                // The listener is told before the clean-up removes the scrap view.
                listener.onShowEnd(getCurrentView(), scrapView);
            }

            cleanUpAfterShow(getCurrentView(), scrapView);

            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }
    };

    protected Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (listener != null) {
                listener.onHideEnd(getCurrentView(), scrapView);
            }

            cleanUpAfterHide(getCurrentView(), scrapView);

            scrapView = null;

            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Sent only on the animated hide path.
            if (listener != null) {
                listener.onHideStart(getCurrentView(), scrapView);
            }

            animating = true;
        }
    };
}
