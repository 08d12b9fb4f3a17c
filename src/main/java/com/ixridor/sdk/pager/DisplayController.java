package com.ixridor.sdk.pager;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixridor.sdk.controllers.AdSizeProvider;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlinePager;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

/**
 * Keeps one AdInlinePager inside the listener's view and tracks two things: the display State and
 * the BannerLoadState. It also counts page changes, so an ad counts as ready only after
 * maxPageChange pages.
 */
public class DisplayController {

    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final String INSTANCE_STATE = "INSTANCE_STATE";
    public static final String INSTANCE_BANNER_LOAD_STATE = "INSTANCE_BANNER_LOAD_STATE";
    public static final String INSTANCE_LAST_SWIPE = "INSTANCE_LAST_SWIPE";
    public static final String INSTANCE_MAX_PAGE_CHANGE = "INSTANCE_MAX_PAGE_CHANGE";
    public static final String INSTANCE_PAGE_CHANGE_COUNT = "INSTANCE_PAGE_CHANGE_COUNT";

    private transient AdInlinePager adInlinePager;
    private transient Listener listener;
    private transient ViewPager pager;
    private AdSize adSize;
    private boolean enabledAdditionalDimensions;
    private State state = State.NORMAL;
    private BannerLoadState bannerLoadState = BannerLoadState.EMPTY;
    private boolean overridePagerPageChangeListener = true;
    private AdSize[] supportedAdSizes;
    private SwipeAnimationController.Direction lastSwipeDirection = SwipeAnimationController.Direction.RIGHT;
    /**
     * Number of page changes before isAdReady can return true; setMaxPageChange ignores values
     * below 1.
     */
    private int maxPageChange = 3;
    private int pageChangeCount = 0;

    /**
     * Null and unchanged values are ignored, so the log line only records real transitions.
     */
    private void setBannerLoadState(BannerLoadState bannerLoadState) {
        if (bannerLoadState == null) return;
        if (this.bannerLoadState == bannerLoadState) return;
        this.bannerLoadState = bannerLoadState;
        LogUtils.d("BannerLoadState: " + this.bannerLoadState.name());
    }

    /**
     * The int values are what saveInstance writes to the Bundle; parseType maps any unknown int to
     * EMPTY, which leaves loadAd free to load again.
     */
    public enum BannerLoadState {
        LOADING(-1) , READY(1), EMPTY(0);

        private int value;

        BannerLoadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static BannerLoadState parseType(int value) {
            switch (value) {
                case -1 : return LOADING;
                case 1 : return READY;
                case 0 : return EMPTY;
                default : return EMPTY;
            }
        }
    }

    /**
     * Stored in the Bundle as its int value; parseType restores any unknown int as NORMAL.
     */
    public enum State {
        ANIMATING(-1) , NORMAL(0), BANNER(1);

        private int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static State parseType(int value) {
            switch (value) {
                case -1 : return ANIMATING;
                case 1 : return BANNER;
                case 0 : return NORMAL;
                default : return NORMAL;
            }
        }
    }

    /**
     * init runs here, so the ad view exists and is attached before any other method is called;
     * listener.getView() must be a ViewGroup because of the cast in init.
     */
    public DisplayController(Listener listener) {
        if (listener == null)
            throw new IllegalArgumentException("Display controller cannot function without its listener");
        this.listener = listener;
        init(listener);
    }

    /**
     * Updates pager index to last swipe direction
     * @param lastSwipeDirect last swipe user made before activating banner
     * @param currentSwipeDirect current swipe direction that was not completed
     * @param currentIndex current index of view pager
     * @param pageCount current pager page count
     * @return updated  page index
     */
    static int updatePagerIndexOnSwipeDirection(SwipeAnimationController.Direction lastSwipeDirect,
                                                SwipeAnimationController.Direction currentSwipeDirect,
                                                int currentIndex, int pageCount) {
        // Moves only when both directions agree. With RIGHT, RIGHT and index 2 the result is 1;
        // with RIGHT, LEFT and index 2 it stays 2. At index 0 a RIGHT swipe leaves it at 0.
        if (lastSwipeDirect == SwipeAnimationController.Direction.RIGHT && currentSwipeDirect == SwipeAnimationController.Direction.RIGHT && (currentIndex > 0)) {
            currentIndex--;
        } else if (lastSwipeDirect == SwipeAnimationController.Direction.LEFT && currentSwipeDirect == SwipeAnimationController.Direction.LEFT && (currentIndex < pageCount)) {
            currentIndex++;
        }
        return currentIndex;
    }

    public void destroy() {
        if (adInlinePager != null) {
            adInlinePager.destroy();
        }
        // After this, only loadAd, onPause and onResume tolerate the null view.
        adInlinePager = null;
    }

    /**
     * Creates the ad view, wires its callbacks and adds it to the listener's view.
     *
     * @param listener Listener for ad events; also provides the view the ad is added to
     */
    void init(final Listener listener) {
        adInlinePager = initAdInlinePager(listener);
        // A generated id lets the view be identified after restore; loadInstance reapplies the
        // saved id.
        adInlinePager.setId(Utils.generateViewId());
        adInlinePager.setListener(new AdListener() {
            @Override
            public void onAdLoadFail(AdInline ad, String message) {
                // EMPTY lets the next loadAd retry; READY (on success) makes loadAd a no-op until
                // setState(NORMAL) clears it.
                setBannerLoadState(BannerLoadState.EMPTY);
                DisplayController.this.listener.onLoadFail(ad, message);
            }

            @Override
            public void onAdLoadSuccess(AdInline ad) {
                setBannerLoadState(BannerLoadState.READY);
                DisplayController.this.listener.onLoadSuccess(ad);
            }
        });
        // The provider reads the fields at call time, so setAdSize and related setters called
        // after construction still apply to later loads.
        adInlinePager.setAdSizeProvider(new AdSizeProvider() {
            @Override
            public AdSize getAdSize() {
                return adSize;
            }

            @Override
            public AdSize[] getSupportedAdSizes() {
                return DisplayController.this.supportedAdSizes;
            }

            @Override
            public boolean isEnabledAdditionalDimensions() {
                return enabledAdditionalDimensions;
            }
        });
        adInlinePager.setCloseListener(new AdInlinePager.CloseListener() {
            @Override
            public void onCloseClick(AdInlinePager view) {
                // The pager index is corrected before the listener hears about the close.
                DisplayController.this.updatePagerIndex(DisplayController.this.lastSwipeDirection);
                DisplayController.this.listener.onAdClose(DisplayController.this.lastSwipeDirection);
            }
        });

        ((ViewGroup) listener.getView()).addView(adInlinePager);
        // Added hidden; it becomes visible only through setState(ANIMATING) or updatePagerState in
        // BANNER.
        adInlinePager.setVisibility(View.INVISIBLE);
        adInlinePager.setTouchListener(new AdInlinePager.TouchListener() {
            @Override
            public void onTouchListener(MotionEvent event) {
                DisplayController.this.listener.onAdTouchEvent(event);
            }
        });

    }

    /**
     * <p>Loads ad creative.</p>
     */
    public void loadAd() {
        // Only READY short-circuits; a call while LOADING still starts a load.
        if (bannerLoadState == BannerLoadState.READY) return;
        if (adInlinePager == null) return;
        adInlinePager.setVisibility(View.INVISIBLE);
        adInlinePager.loadAd();
        // slideView animates x away from 0, so a previous slide can leave the view offset.
        adInlinePager.setX(0);
        setBannerLoadState(BannerLoadState.LOADING);
        LogUtils.d("Loading banner...");
    }

    /**
     * Restore display controller state
     */
    public void loadInstance(Bundle savedInstanceState, Listener listener) {
        // A null bundle keeps the current values and the old listener.
        if (savedInstanceState == null) return;
        this.listener = listener;
        // Requires the ad view, so this must not follow destroy.
        adInlinePager.setId(savedInstanceState.getInt(INSTANCE_ID));
        this.state = State.parseType(savedInstanceState.getInt(INSTANCE_STATE));
        // A saved READY belongs to the ad view that was saved, not to this one, so it is not taken
        // over: loadAd still loads this view's ad and isAdReady waits for it.
        BannerLoadState savedLoadState = BannerLoadState.parseType(savedInstanceState.getInt(INSTANCE_BANNER_LOAD_STATE));
        if (savedLoadState != BannerLoadState.READY) this.bannerLoadState = savedLoadState;
        this.lastSwipeDirection = SwipeAnimationController.Direction.parseType(savedInstanceState.getInt(INSTANCE_LAST_SWIPE));
        this.maxPageChange = savedInstanceState.getInt(INSTANCE_MAX_PAGE_CHANGE);
        this.pageChangeCount = savedInstanceState.getInt(INSTANCE_PAGE_CHANGE_COUNT);
    }

    /**
     * <p>Should only be called within the activity lifecycle events of the android SDK!</p>
     * <p>Notifies the ad view when the context containing it has been paused.</p>
     */
    public void onPause() {
        if (adInlinePager != null) adInlinePager.onPause();
    }

    /**
     * <p>Should only be called within the activity lifecycle events of the android SDK!</p>
     * <p>Notifies the ad view when the context containing it has been resumed.</p>
     **/
    public void onResume() {
        if (adInlinePager != null) adInlinePager.onResume();
    }

    /**
     * Saves state of display controller
     */
    public Bundle saveInstance() {
        Bundle outState = new Bundle();
        // Keys and int encodings must match loadInstance.
        outState.putInt(INSTANCE_ID, adInlinePager.getId());
        outState.putInt(INSTANCE_STATE, state.getValue());
        outState.putInt(INSTANCE_BANNER_LOAD_STATE, bannerLoadState.getValue());
        outState.putInt(INSTANCE_LAST_SWIPE, lastSwipeDirection.getValue());
        outState.putInt(INSTANCE_MAX_PAGE_CHANGE, this.maxPageChange);
        outState.putInt(INSTANCE_PAGE_CHANGE_COUNT, this.pageChangeCount);
        return outState;
    }

    /**
     *
     * @param pager viewpager containing adapter of pages
     */
    public void setPager(ViewPager pager) {
        if (pager == null)
            throw new IllegalArgumentException("View pager cannot be found. Put used view pager as a child view!");
        // The pager must implement PageableAdHandler.
        if (!(pager instanceof PageableAdHandler))
            throw new IllegalArgumentException("View pager must implement PageableAdHandler interface to work properly!");
        this.pager = pager;
        if (overridePagerPageChangeListener) {
            // This replaces any listener already set through setOnPageChangeListener. To keep your
            // own listener, call setOverridePagerPageChangeListener(false) before setPager and
            // drive the count with increaseShownPageCount.
            this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // no-op
                }

                @Override
                public void onPageSelected(int position) {
                    pageChangeCount++;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // no-op
                }
            });

        }
        // Applies visibility for a restored state; in ANIMATING both views are left as they are.
        updatePagerState(pager);
    }

    public void setState(State newState) {
        if (newState == null) return;
        // Repeated states return early, so each branch's side effects run once per transition.
        if (state == newState) return;
        {
            state = newState;
            switch (state) {
                case BANNER: {
                    adInlinePager.updateParams();
                    adInlinePager.startVideo();
                    listener.onAdShow(adInlinePager);
                    break;
                }
                case NORMAL: {
                    // Hide callbacks fire only if pages changed since the last reset.
                    if (pageChangeCount != 0) {
                        listener.onAdHide(adInlinePager);
                        adInlinePager.hide();
                    }
                    // When ad is hidden, we must reload it
                    setBannerLoadState(BannerLoadState.EMPTY);
                    pageChangeCount = 0;
                    loadAd();
                    break;
                }
                case ANIMATING: {
                    // Both views must be visible for the slide to show one leaving and the other
                    // arriving.
                    pager.setVisibility(View.VISIBLE);
                    adInlinePager.setVisibility(View.VISIBLE);
                    break;
                }
                default: break;
            }
            LogUtils.d("State changed:" + state.name());
        }
    }

    /**
     * Moves the pager back to the page matching the last swipe direction.
     */
    public void updatePagerIndex(SwipeAnimationController.Direction currentSwipeDirect) {
        // Does nothing until setPager has run and the pager has an adapter.
        if (pager != null && pager.getAdapter() != null) {
            // false jumps to the page without a smooth scroll.
            pager.setCurrentItem(updatePagerIndexOnSwipeDirection(this.lastSwipeDirection, currentSwipeDirect,
                    pager.getCurrentItem(), pager.getAdapter().getCount()), false);
        }
    }

    void updatePagerState(ViewPager pager) {
        if (state == State.NORMAL) {
            pager.setVisibility(View.VISIBLE);
            adInlinePager.setVisibility(View.INVISIBLE);
        } else if (state == State.BANNER) {
            pager.setVisibility(View.INVISIBLE);
            adInlinePager.setVisibility(View.VISIBLE);
        }
    }

    public void addKeyValue(String key, String value) {
        adInlinePager.addKeyValue(key, value);
    }

    public void addKeyword(String keyword) {
        adInlinePager.addKeyword(keyword);
    }

    public void addSearchWord(String key, String value) {
        adInlinePager.addSearchWord(key, value);
    }

    public AdInlinePager getAdView() {
        return adInlinePager;
    }

    public int getMaxPageChange() {
        return maxPageChange;
    }

    public ViewPager getPagerView() {
        return pager;
    }

    public State getState() {
        return state;
    }

    public AdSize[] getSupportedAdSizes() {
        return supportedAdSizes;
    }

    public void increaseShownPageCount() {
        this.pageChangeCount++;
    }

    AdInlinePager initAdInlinePager(Listener listener) {
        return new AdInlinePager(listener.getView().getContext());
    }

    public boolean isAdReady() {
        // With maxPageChange 3, this becomes true on the third page change after the last reset,
        // provided the banner is READY and the state is NORMAL.
        return (bannerLoadState == BannerLoadState.READY && state == State.NORMAL && pageChangeCount >= maxPageChange);
    }

    public boolean isAdReadyIgnoreChange() {
        return (bannerLoadState == BannerLoadState.READY && state == State.NORMAL);
    }

    public boolean isEnabledAdditionalDimensions() {
        return enabledAdditionalDimensions;
    }

    public void resetShownPageCount() {
        this.pageChangeCount = 0;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setEnabledAdditionalDimensions(boolean enabled) {
        this.enabledAdditionalDimensions = enabled;
    }

    public void setLastSwipeDirection(SwipeAnimationController.Direction direction) {
        this.lastSwipeDirection = direction;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMaxPageChange(int count) {
        if (count < 1) return;
        this.maxPageChange = count;
    }

    public void setOverridePagerPageChangeListener(boolean value) {
        this.overridePagerPageChangeListener = value;
    }

    /**
     * No range check, unlike setMaxPageChange.
     */
    public void setPageChangeCount(int count) {
        this.pageChangeCount = count;
    }

    public void setSupportedAdSizes(AdSize[] adSizes) {
        this.supportedAdSizes = adSizes;
    }

    public interface Listener {

        void onAdTouchEvent(MotionEvent e);

        void onPagerTouchEvent(MotionEvent e);

        void onAdShow(AdInline adInline);

        void onAdHide(AdInline adInline);

        void onAdClose(SwipeAnimationController.Direction lastSwipeDirection);

        void onLoadSuccess(AdInline adInline);

        void onLoadFail(AdInline adInline, String errorMessage);

        View getView();
    }
}
