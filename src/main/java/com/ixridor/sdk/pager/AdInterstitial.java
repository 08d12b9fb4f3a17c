package com.ixridor.sdk.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlinePager;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.SmartAdSize;

import java.util.HashMap;

/**
 * Interstitial ad view, implementing special intersitial ad behaviour, including ViewPager usage
 * for ad display.
 */

public class AdInterstitial extends RelativeLayout implements TouchHandler {
    transient AdListener adListener;
    transient AdInterstitialStateListener adStateListener;
    SwipeAnimationController swipeAnimationController;
    DisplayController displayController;
    GestureDetectorCompat pagerGestureDetector;
    GestureDetectorCompat adGestureDetector;

    SwipeAnimationController.Listener animationListener = new SwipeAnimationController.Listener() {
        @Override
        public void onSwipeAnimEnd(View hiddenView, View visibleView) {
          // Once the slide ends, the state becomes BANNER if the ad page is now showing and NORMAL
          // if the pager is. The ad gesture handlers act only in BANNER.
          displayController.setState(visibleView instanceof AdInlinePager ? DisplayController.State
              .BANNER : DisplayController.State.NORMAL);
        }

        @Override
        public void onSwipeAnimStart(View hiddenView, View visibleView) {
          // During the slide the state is neither BANNER nor NORMAL, so ad swipes and onAdClose do
          // nothing until onSwipeAnimEnd runs.
          displayController.setState(DisplayController.State.ANIMATING);
        }
    };

    SwipeGestureController.Listener pagerGestureListener = new SwipeGestureController.Listener() {
        @Override
        public void onSwipeUp() {
        }

        @Override
        public void onSwipeDown() {
        }

        @Override
        public void onSwipeLeft() {
          // A swipe on the pager brings the ad in only when one is ready. Otherwise the gesture is
          // ignored and the pager scrolls as usual.
          if (displayController.isAdReady()) {
            // The direction is stored before the slide starts, so it is already set when the
            // animation callbacks fire.
            displayController.setLastSwipeDirection(SwipeAnimationController.Direction.LEFT);
            // Either swipe direction slides the pager out and the ad in, over the full width of
            // this view.
            swipeAnimationController.slideView(displayController.getPagerView(),
                displayController.getAdView(), AdInterstitial.this.getWidth(),
                SwipeAnimationController.Direction.LEFT);
          }
        }

        @Override
        public void onSwipeRight() {
          if (displayController.isAdReady()) {
            displayController.setLastSwipeDirection(SwipeAnimationController.Direction.RIGHT);
            swipeAnimationController.slideView(displayController.getPagerView(),
                displayController.getAdView(), AdInterstitial.this.getWidth(),
                SwipeAnimationController.Direction.RIGHT);
          }

        }

        @Override
        public void onTap(MotionEvent event) {
        }
    };

    SwipeGestureController.Listener adGestureListener = new SwipeGestureController.Listener() {
        @Override
        public void onSwipeUp() {

        }

        @Override
        public void onSwipeDown() {

        }

        @Override
        public void onSwipeLeft() {
          // Swipes on the ad count only while the ad is fully shown. This ignores them during an
          // animation or while the pager is visible.
          if (displayController.getState() != DisplayController.State.BANNER) {
            return;
          }
          // The pager index is updated before the ad slides away, so the pager is already on its
          // new page when it comes back into view.
          displayController.updatePagerIndex(SwipeAnimationController.Direction.LEFT);
          swipeAnimationController.slideView(displayController.getAdView(),
                                             displayController.getPagerView(),
                                             AdInterstitial.this.getWidth(),
                                             SwipeAnimationController.Direction.LEFT);
        }

        @Override
        public void onSwipeRight() {
          if (displayController.getState() != DisplayController.State.BANNER) {
            return;
          }
          displayController.updatePagerIndex(SwipeAnimationController.Direction.RIGHT);
          swipeAnimationController.slideView(displayController.getAdView(),
                                             displayController.getPagerView(),
                                             AdInterstitial.this.getWidth(),
                                             SwipeAnimationController.Direction.RIGHT);
        }

        @Override
        public void onTap(MotionEvent event) {
          // Taps seen by this detector are sent on to the ad view through forceTap. Nothing
          // happens while there is no ad view.
          if (displayController.getAdView() != null) {
            displayController.getAdView().forceTap(event);
          }
        }
    };

    DisplayController.Listener displayListener = new DisplayController.Listener() {
      @Override
      public void onPagerTouchEvent(MotionEvent event) {
        // Raw touch events from the controller go to the gesture detectors. The detectors call the
        // swipe and tap listeners above.
        pagerGestureDetector.onTouchEvent(event);
      }

      @Override
      public void onAdTouchEvent(MotionEvent event) {
        adGestureDetector.onTouchEvent(event);
      }

    @Override
      public void onAdHide(AdInline ad) {
          if (adStateListener != null) {
              adStateListener.onAdClose();
          }
      }

      @Override
      public void onAdShow(AdInline ad) {
          if (adStateListener != null) {
              adStateListener.onAdShown();
          }
      }

      @Override
      public void onLoadFail(AdInline ad, String msg) {
          if (null != adListener) {
              adListener.onAdLoadFail(ad, msg);
          }
      }

      @Override
      public void onLoadSuccess(AdInline ad) {
          if (null != adListener) {
              adListener.onAdLoadSuccess(ad);
          }
      }

      @Override
      public View getView() {
        return AdInterstitial.this;
      }

      @Override
      public void onAdClose(SwipeAnimationController.Direction direction) {
        // A close request is honoured only while the ad is fully shown. The ad then slides out in
        // the direction given.
        if (displayController.getState() != DisplayController.State.BANNER) {
          return;
        }
        swipeAnimationController.slideView(displayController.getAdView(),
                                           displayController.getPagerView(),
                                           AdInterstitial.this.getWidth(),
                                           direction);
      }
    };

    /**
     * Only direct children are searched, and the first ViewPager found wins. Returns null if no
     * child is a ViewPager.
     */
    private ViewPager findPagerView() {
        for (int i = 0, childCount = this.getChildCount(); i < childCount; i++) {
            View view = this.getChildAt(i);
            if (view instanceof ViewPager) {
                return (ViewPager) this.getChildAt(i);
            }
        }

        return null;
    }

    public AdInterstitial(Context context) {
        super(context);
        init();
    }

    public AdInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdInterstitial(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * All constructors end here. The listener fields are instance initializers and run before the
     * constructor body, so they are non-null when the detectors and controllers are built.
     */
    private void init() {
        pagerGestureDetector = new GestureDetectorCompat(getContext(),
                                            new SwipeGestureController(getContext(), pagerGestureListener));
        adGestureDetector = new GestureDetectorCompat(getContext(),
                                                     new SwipeGestureController(getContext(),
                                                                                adGestureListener));
        swipeAnimationController = new SwipeAnimationController(animationListener);
        displayController = new DisplayController(displayListener);

        LogUtils.d("Initialized AdInterstitial, Adform Advertising SDK 2.19.1");
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        pagerGestureDetector.onTouchEvent(event);
        return !isAdReady();
    }

    @Override
    public boolean isAdReady() {
        return displayController.isAdReady();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Gets the list of supported ad sizes for the internal ad view.
     *
     * @return array of supported AdSize objects
     */
    public AdSize[] getAdSupportedSizes() {
        return displayController.getSupportedAdSizes();
    }

    /**
     * Sets the ad size for the internal ad view.
     *
     * @param size AdSize to be set
     * @throws IllegalArgumentException if size is a SmartAdSize
     */
    public void setAdSize(AdSize size) {
        // Smart sizes are rejected here, before anything reaches the display controller.
        if (size instanceof SmartAdSize) {
            throw new IllegalArgumentException("Smart Ad Size is not supported");
        }
        displayController.setAdSize(size);
    }

    /**
     * Sets a set of supported ad sizes.
     *
     * @param sizes AdSize to be set
     */
    public void setSupportedAdSizes(AdSize... sizes) {
        displayController.setSupportedAdSizes(sizes);
    }


    /**
     * Sets a set of additional parameters with key-value structure
     *
     * @param key key string
     * @param value value for the key string
     */
    public void addKeyValue(String key, String value) {
        displayController.addKeyValue(key, value);
    }

    /**
     * Sets a set of additional parameters as a word
     *
     * @param word word keyword
     */
    public void addKeyword(String word) {
        displayController.addKeyword(word);
    }


    /**
     * Sets a set of additional parameters
     *
     * @param key key string
     * @param value value for the key
     */
    public void addSearchWord(String key, String value) {
        displayController.addSearchWord(key, value);
    }

    /**
     * Set additional dimensions to {@code AdView}
     *
     * @param isEnable if true enable additional dimensions, else disable
     */
    public void setEnabledAdditionalDimensions(boolean isEnable) {
        displayController.setEnabledAdditionalDimensions(isEnable);
    }

    /**
     * Check if additional dimensions in additional are enabled
     *
     * @return true if additional dimensions are enabled , else return false
     */
    public boolean isEnableAdditionalDimensions() {
        return displayController.isEnabledAdditionalDimensions();
    }

    /**
     * Set {@code AdListener} for AdView which receives callbacks when ad request is finished
     *
     * @param listener an listener to be set
     */

    public void setListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Set {@code AdInterstitialStateListener} for AdInterstitialView which receives callbacks when
     * the ad is shown or closed
     *
     * @param stateListener an state listener to serve showing and closing events
     */
    public void setStateListener(AdInterstitialStateListener stateListener) {
        adStateListener = stateListener;
    }

    /**
     * Set master tag id for AdView
     *
     * @param masterTagId a master tag id from Adform
     */
    public void setMasterTagId(final int masterTagId) {
        displayController.getAdView().setMasterTagId(masterTagId);
    }

    /**
     * Sets debug mode for AdView
     *
     * @param debugMode boolean to determine whether AdView runs in debug mode
     */
    public void setDebugMode(boolean debugMode) {
        displayController.getAdView().setDebugMode(debugMode);
    }

    /**
     * Sets custom data for AdView
     */
    public void setCustomData(HashMap<String, String> customData) {
        displayController.getAdView().setCustomData(customData);
    }

    /**
     * Sets price
     */
    public void setPrice(Double price) {
        displayController.getAdView().setPrice(price);
    }

    /**
     * Tags the ad object in the request
     *
     * @param tag tag to apply for request
     */
    public void setAdTag(String tag) {
        displayController.getAdView().setAdTag(tag);
    }

    /**
     * Set whether internal {@link com.ixridor.sdk.pub.views.VideoAdView Media Player} should begin in mute mode
     *
     * @param muted if {@code true} than video ad will begin muted
     */
    public void setVideoMuteOnInit(boolean muted) {
        displayController.getAdView().setVideoMuteOnInit(muted);
    }

    /**
     * Set whether internal {@link com.ixridor.sdk.pub.views.VideoAdView Media Player} close button should
     * hide itself
     *
     * @param behavior the close button show behavior
     */
    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior behavior) {
        displayController.getAdView().setVideoCloseButtonShowBehavior(behavior);
    }

    /**
     * Set whether internal {@link com.ixridor.sdk.pub.views.VideoAdView Media Player} should closes after a
     * complete playback.
     *
     * @param close if {@code true} than video ad will hide after a complete playback
     */
    public void setVideoCloseOnComplete(boolean close) {
        displayController.getAdView().setVideoCloseOnComplete(close);
    }

    /**
     * Sets if custom listener will be used in ad
     *
     * @param overridePageChange - tells interstitial  if custom listener will be used in ad or not
     */
    public void setOverridePagerPageChangeListener(boolean overridePageChange) {
        displayController.setOverridePagerPageChangeListener(overridePageChange);
    }

    /**
     * Sets interval between ad displaying
     *
     * @param count - shown pages count, after which Ad will be changed
     */
    public void setMaxPageChange(int count) {
        displayController.setMaxPageChange(count);
    }

    /**
     * Increase Shown page count
     */
    public void increaseShownPageCount() {
        displayController.increaseShownPageCount();
    }

    /**
     * Reset Shown page count
     */
    public void resetShownPageCount() {
        displayController.resetShownPageCount();
    }

    /**
     * Show ad which is ready
     */
    public void showAd() {
        // The check ignores the page change count. The count is then set to its maximum so that
        // the isAdReady() check inside onSwipeLeft can pass. That is why the count is set before
        // the swipe is run.
        if (displayController.isAdReadyIgnoreChange()) {
            displayController.setPageChangeCount(displayController.getMaxPageChange());
            pagerGestureListener.onSwipeLeft();
        }
    }

    public void onResume() {
        displayController.onResume();
    }

    public void onPause() {
        displayController.onPause();
    }

    public void destroy() {
        displayController.destroy();
    }


    public static interface AdInterstitialStateListener {
        /**
         * fired when ad is closed
         */
        void onAdClose();

        /**
         * fired when ad shown
         */
        void onAdShown();

    }

    /**
     * The pager is looked up at attach time, when inflated children exist. It is handed to the
     * controller before loadAd. An ad load is started on every attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewPager pager = findPagerView();
        displayController.setPager(pager);
        // A pager that implements PageableAdHandler gets this view as its TouchHandler, so it can
        // pass touches back here.
        if (pager instanceof PageableAdHandler) {
            ((PageableAdHandler) pager).initAdContainer(this);
        }
        displayController.loadAd();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.displaySaveBundle = displayController.saveInstance();
        return savedState;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not written by this class goes straight to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The display listener is passed in again along with the saved bundle.
        displayController.loadInstance(savedState.displaySaveBundle, displayListener);
    }


    /**
     * The parcel layout is the superclass state, then a 1/0 int flag, then the bundle only if the
     * flag is 1. The reader and writer must keep this order.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        public Bundle displaySaveBundle;

        public SavedState(Parcelable superState) {
            super(superState);
        }
        public SavedState(Parcel in) {
            super(in);
            // Reading the 0 flag leaves displaySaveBundle null.
            if (in.readInt() == 1) {
                displaySaveBundle = in.readParcelable(Bundle.class.getClassLoader());
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(displaySaveBundle != null ? 1 : 0);
            if (displaySaveBundle != null) {
                out.writeParcelable(displaySaveBundle, flags);
            }
        }
    }
}
