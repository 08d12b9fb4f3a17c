/*
 * Hosts one AdInline child pinned to the top or bottom of this full-size layout and forwards the
 * ad settings and lifecycle calls to it. When hide-on-swipe is on, touch events also feed a
 * GestureDetector whose onScroll callback reacts to a vertical drag beyond SWIPE_MIN_DISTANCE.
 * Such a drag slides the child out by animating its top or bottom margin to minus its measured
 * height. Each finished hide posts a ShowRunnable that animates both margins back to zero after
 * ANIMATION_DELAY, and the hidden flag tracks the state between the two. The child's generated
 * view id is kept across instance-state save and restore.
 */
package com.ixridor.sdk.pub.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.ViewObjectAnimator;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ad view pinned to the top or bottom of its parent that can hide itself on swipe.
 */
public class AdHesion extends RelativeLayout
        implements GestureDetector.OnGestureListener, Ad {

    /**
     * Times are in milliseconds: each hide or show slide takes 400 ms, and the ad stays hidden
     * 2000 ms after a hide finishes or after the last qualifying drag before sliding back.
     */
    private static final long ANIMATION_DURATION = 400;
    /**
     * Vertical distance, in raw pixels from MotionEvent coordinates, between the down event and
     * the current move event that counts as a swipe; no density conversion is applied.
     */
    public static final int SWIPE_MIN_DISTANCE = 80;
    public static final int ANIMATION_DELAY = 2000;
    /**
     * Off until setHideOnSwipe is called; while off, touches take the normal path and onScroll
     * ignores drags.
     */
    private boolean hideOnSwipe;
    private boolean showCloseButton;
    private GestureDetector gestureDetector;
    private Handler handler;
    /**
     * Generated in init and stored in SavedState, so a recreated view gives its child the same id
     * as before.
     */
    private int adViewId;
    private AdInline adInline;
    private AdformEnum.AdPositionType adPositionType;
    /**
     * Holds whichever hide or show animation started last, so destroy can cancel the one in
     * progress.
     */
    private ObjectAnimator mAdhesionAnimation;
    /**
     * Set when a hide starts and cleared when the show animation ends or is cancelled; while it is
     * set, further drags only postpone the show.
     */
    private boolean hidden;
    /**
     * Set after this view passes an event to an ancestor, so the nested call that reaches this
     * view again goes to onTouchEvent once instead of being re-dispatched again.
     */
    private boolean dispatched = false;

    public AdHesion(Context context) {
        super(context);
        init(context, null);
    }

    public AdHesion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdHesion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdHesion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Full size and centred horizontally, aligned to the parent's top only for TOP and to its
     * bottom for BOTTOM and any other type.
     */
    static RelativeLayout.LayoutParams defineLayoutParams(AdformEnum.AdPositionType type) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        switch (type) {
            case BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            case TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return layoutParams;
    }

    private void handleScroll() {
        // A drag while hidden restarts the show timer: all pending callbacks are removed and a new
        // ShowRunnable is posted, so the ad reappears 2000 ms after the last qualifying drag.
        // Otherwise the hide direction follows the position type, and every type other than BOTTOM
        // uses the top margin.
        if (hidden) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
        } else {
            if (adPositionType == AdformEnum.AdPositionType.BOTTOM) {
                hideAdHesionBottom();
            } else {
                hideAdHesionTop();
            }
        }
    }

    private void hideAdHesionBottom() {
        if (adInline == null) { return; }
        // hidden is set before the height check, so with a measured height of zero no animation
        // runs and no show is posted; the next qualifying drag then takes the hidden branch and
        // schedules the show.
        hidden = true;
        int bottomMargin;
        // handleScroll calls this only for BOTTOM, so the height is negated: a child measured at
        // 150 px gets its bottom margin animated to -150, pushing it below the lower edge.
        int height = adInline.getMeasuredHeight();
        if (adPositionType == AdformEnum.AdPositionType.BOTTOM) {
            height = -height;
        }
        bottomMargin = height;

        if (bottomMargin != 0) {
            mAdhesionAnimation = ViewObjectAnimator.animate(adInline)
                    .bottomMargin(bottomMargin)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            adInline.positionController.positionUpdate();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Posting the show from the end callback makes the 2000 ms wait start
                            // after the 400 ms slide rather than when the drag began.
                            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
                            adInline.positionController.positionUpdateWithDelay();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    })
                    .get()
                    .setDuration(ANIMATION_DURATION);
            mAdhesionAnimation.start();
        }
    }

    private void hideAdHesionTop() {
        if (adInline == null) { return; }
        hidden = true;
        int topMargin;
        // Used for TOP and any type other than BOTTOM: a 150 px child gets its top margin animated
        // to -150, above the upper edge.
        topMargin = -adInline.getMeasuredHeight();

        if (topMargin != 0) {
            mAdhesionAnimation = ViewObjectAnimator.animate(adInline)
                    .topMargin(topMargin)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            adInline.positionController.positionUpdate();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            handler.postDelayed(new ShowRunnable(), ANIMATION_DELAY);
                            adInline.positionController.positionUpdateWithDelay();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    })
                    .get()
                    .setDuration(ANIMATION_DURATION);
            mAdhesionAnimation.start();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        gestureDetector = new GestureDetector(context, this);
        // new Handler() binds to the looper of the thread constructing the view, so the delayed
        // shows run on that thread.
        handler = new Handler();
        // A fresh id for each construction; onRestoreInstanceState replaces it with the saved one.
        adViewId = Utils.generateViewId();

        HashMap<String, String> parameterMap = AdvertisingParameterController.parseXmlLayoutParameters(attrs);
        // The position type comes from the ad_position XML attribute and also decides the hide
        // direction in handleScroll; the whole parsed map is handed to the child.
        adPositionType = AdformEnum.AdPositionType.parseType(parameterMap.get("ad_position"));
        adInline = new AdInline(getContext(), parameterMap);
        adInline.setId(adViewId);
        addView(adInline, defineLayoutParams(adPositionType));
    }

    @Override
    public void destroy() {
        // The running hide or show animation is cancelled and pending show callbacks are removed
        // (also the one a cancelled hide posts), so the ad does not animate back after being
        // destroyed. The ad itself goes last, since a cancelled hide still updates its position.
        if (mAdhesionAnimation != null) {
            mAdhesionAnimation.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        adInline.destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With hide-on-swipe off, the gesture detector is never fed and no re-dispatch happens.
        if (!hideOnSwipe) {
            return super.dispatchTouchEvent(ev);
        }

        // Nested pass of a re-dispatched event: it goes to this view's own onTouchEvent, bypassing
        // the children and the detector. The flag is cleared so the following event is handled
        // normally.
        if (dispatched) {
            dispatched = false;
            return super.onTouchEvent(ev);
        }

        // Children see the event first, then the detector runs on the same event.
        boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);

        // If swipe is detected, redispatch it to the parent.
        if (gestureDetector.onTouchEvent(ev)) {
            // A handled event is reported as consumed and passed to the grandparent, or to the
            // parent when there is no grandparent; when the ancestor routes it back here, the
            // dispatched flag stops a second re-dispatch.
            dispatchTouchEvent = true;
            dispatched = true;
            ViewGroup parent = (ViewGroup)getParent().getParent();
            if (parent != null) {
                parent.dispatchTouchEvent(ev);
            } else {
                // scrollView or other wrapping that leads to parent, may be not wrapped
                ((ViewGroup)getParent()).dispatchTouchEvent(ev);
            }
        }
        return dispatchTouchEvent;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not saved by this class is passed to the base implementation unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Setting the saved id on the child here, before the framework restores child views, lets
        // the child's own saved state, which is keyed by view id, find it again.
        adViewId = ss.adViewId;
        adInline.setId(adViewId);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.adViewId = adViewId;

        return ss;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!hideOnSwipe) { return false; }
        // swipe up
        if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
            handleScroll();
        }
        // swipe down
        else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
            handleScroll();
        }
        // Returning false keeps the detector from reporting moves as handled, so drags are not
        // re-dispatched to the ancestor.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes the detector report every down event as handled, which sends down
        // events through the re-dispatch branch in dispatchTouchEvent.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void setAdPositionType(AdformEnum.AdPositionType type) {
        // Changes the child's alignment and the direction used by later hides; a hide already in
        // progress keeps the margin it is animating.
        adPositionType = type;
        adInline.setLayoutParams(defineLayoutParams(type));
    }

    @Deprecated
    public void setBannerType(AdformEnum.BannerType typeDef) {
        // ignore setBannerType params on AdHesion
    }

    public void setHideOnSwipe(boolean hideOnSwipe) {
        this.hideOnSwipe = hideOnSwipe;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            // AdHesion doesn't have auto width & height
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.setLayoutParams(params);
    }

    public void setShowCloseButton(boolean showCloseButton) {
        // The flag is kept here for isShowCloseButton as well as passed to the child.
        this.showCloseButton = showCloseButton;
        adInline.setShowCloseButton(showCloseButton);
    }

    public boolean isHideOnSwipe() {
        return hideOnSwipe;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    /**
     * Carries only the child's view id on top of the base view state.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public int adViewId;

        /**
         * Constructor used when saving state
         *
         * @param superState super state
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor to be used when reconstructing from a Parcel
         *
         * @param source parcel
         */
        public SavedState(Parcel source) {
            super(source);

            // Read in the same order writeToParcel writes: base state first, then the id.
            adViewId = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(adViewId);
        }
    }

    private class ShowRunnable implements Runnable {
        @Override
        public void run() {
            // Both margins return to zero, which undoes either kind of hide whatever the current
            // position type is.
            mAdhesionAnimation = ViewObjectAnimator.animate(adInline)
                    .topMargin(0)
                    .bottomMargin(0)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if(adInline != null && adInline.positionController != null)
                                adInline.positionController.positionUpdateWithDelay();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // hidden clears only when this slide ends or is cancelled, so drags
                            // during the show animation still take the hidden branch and schedule
                            // another show.
                            hidden = false;
                            if(adInline != null && adInline.positionController != null)
                                adInline.positionController.positionUpdateWithDelay();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hidden = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .get()
                    .setDuration(ANIMATION_DURATION);
            mAdhesionAnimation.start();
        }
    }
    // region Delegates
    @Override
    public void loadAd() {
        // Every method in this region forwards to the child created in init; of the child's
        // settings, only the close-button flag is also kept by this wrapper.
        adInline.loadAd();
    }

    public void setAdClickListener(AdClickListener adClickListener) {
        adInline.setAdClickListener(adClickListener);
    }

    @Override
    public void onPause() {
        adInline.onPause();
    }

    @Override
    public void onResume() {
        adInline.onResume();
    }

    @Override
    public void setAdSize(AdSize adSize) {
        adInline.setAdSize(adSize);
    }

    @Override
    public void setAdTag(String adTag) {
        adInline.setAdTag(adTag);
    }

    @Override
    public void setBannerAnimationType(AdformEnum.AnimationType animationType) {
        adInline.setBannerAnimationType(animationType);
    }

    public void setCustomData(HashMap<String, String> data) {
        adInline.setCustomData(data);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        adInline.setDebugMode(debugMode);
    }

    @Override
    public void setMasterTagId(int masterTagId) {
        adInline.setMasterTagId(masterTagId);
    }

    public void setPrice(Double price) {
        adInline.setPrice(price);
    }

    @Override
    public void setFallbackMasterTagId(int fallbackMasterTagId) {
        adInline.setFallbackMasterTagId(fallbackMasterTagId);
    }

    @Override
    public int getFallbackMasterTagId() {
        return adInline.getFallbackMasterTagId();
    }

    @Override
    public void setListener(AdListener listener) {
        adInline.setListener(listener);
    }

    @Override
    public void setModalPresentationStyle(AdformEnum.AnimationType animationType) {
        adInline.setModalPresentationStyle(animationType);
    }

    @Override
    public void setStateListener(AdStateListener adStateListener) {
        adInline.setStateListener(adStateListener);
    }

    public void addKeyword(String keyword) {
        adInline.addKeyword(keyword);
    }

    @Override
    public void addKeyValue(String key, String value) {
        adInline.addKeyValue(key, value);
    }

    @Override
    public void addSearchWord(String key, String value) {
        adInline.addSearchWord(key, value);
    }

    @Override
    public void clearKeywords() {
        adInline.clearKeywords();
    }

    @Override
    public void clearKeyValues() {
        adInline.clearKeyValues();
    }

    @Override
    public void clearSearchWords() {
        adInline.clearSearchWords();
    }

    @Override
    public void setKeywords(ArrayList<String> keywords) {
        adInline.setKeywords(keywords);
    }

    @Override
    public void setKeyValues(HashMap<String, String> keyValues) {
        adInline.setKeyValues(keyValues);
    }

    @Override
    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior) {
        adInline.setVideoCloseButtonShowBehavior(closeButtonShowBehavior);
    }

    @Override
    public void setVideoCloseOnComplete(boolean isEnabled) {
        adInline.setVideoCloseOnComplete(isEnabled);
    }

    @Override
    public void setVideoMuteOnInit(boolean isEnabled) {
        adInline.setVideoMuteOnInit(isEnabled);
    }

    @Override
    public void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        adInline.setVideoPlayerSkinType(videoPlayerSkinType);
    }

    @Override
    public void setDimOverlayEnabled(boolean enableDimOverlay) {
        adInline.setDimOverlayEnabled(enableDimOverlay);
    }

    @Override
    public void setSupportedSizes(AdSize... supportedSizes) {
        adInline.setSupportedSizes(supportedSizes);
    }

    @Override
    public AdSize[] getAdSupportedSizes() {
        return adInline.getAdSupportedSizes();
    }

    @Override
    public boolean isEnabledAdditionalDimensions() {
        return adInline.isEnabledAdditionalDimensions();
    }

    @Override
    public void setEnabledAdditionalDimensions(boolean enabledAdditionalDimensions) {
        adInline.setEnabledAdditionalDimensions(enabledAdditionalDimensions);
    }

    @Override
    public boolean isCloseOnComplete() {
        return adInline.isCloseOnComplete();
    }

    @Override
    public boolean isMuteOnInit() {
        return adInline.isMuteOnInit();
    }

    @Override
    public VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return adInline.getCloseButtonShowBehavior();
    }

    @Override
    public AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType() {
        return adInline.getVideoPlayerSkinType();
    }

    @Override
    public boolean isDimOverlayEnabled() {
        return adInline.isDimOverlayEnabled();
    }
    // endregion
}
