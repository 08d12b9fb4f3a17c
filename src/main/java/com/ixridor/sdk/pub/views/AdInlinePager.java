/*
 * Shows an inline ad whose request runs through an InterstitialContractLoaderController instead of
 * the base loader. Every targeting setter, loadAd, onPause and onResume go to that controller.
 * Loaded contracts, either a serving entity or a VAST model, pass through onContractLoaded. That
 * method turns on the close button only for video. A close reaches CloseListener from the close
 * button, from an MRAID close, or from the end of a video that closes on completion. Touches on
 * the view animator are consumed unless forceTap lets one through. Refresh is turned off with an
 * EmptyRefreshController, and each size change rebuilds the AdSize and pushes MRAID params.
 */
package com.ixridor.sdk.pub.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.AdSizeProvider;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.EmptyRefreshController;
import com.ixridor.sdk.controllers.InterstitialContractLoaderController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banner ad View.
 */
@SuppressWarnings("unused")
public class AdInlinePager extends AdInline implements CloseController.Listener {
    /**
     * Is created only outside edit mode.
     */
    private InterstitialContractLoaderController interstitialContractLoaderController;
    private CloseController closeController;
    /**
     * When true, the view animator's touch listener consumes events. forceTap clears it for a
     * single event.
     */
    private boolean consumeWebViewTouch = true;
    private TouchListener touchListener;
    private CloseListener closeListener;

    public interface TouchListener {
        void onTouchListener(MotionEvent mEvent);
    }

    public interface CloseListener {
        void onCloseClick(AdInlinePager body);
    }

    public AdInlinePager(Context context) {
        super(context);
        init();
    }

    public AdInlinePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdInlinePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdInlinePager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Turns off contract sizing and automatic visibility changes. In edit mode it only adds the
     * error display and returns before any controller is created.
     */
    private void init() {
        useContractSize = false;
        automateVisibilityChange = false;
        setVisibility(View.VISIBLE);

        if (this.isInEditMode()) {
            coreParameterController.addIBDisplayWithErrors(this);
            setVisibility(View.VISIBLE);
            return;
        }

        interstitialContractLoaderController = new InterstitialContractLoaderController(getContext());
        interstitialContractLoaderController.setListener(loaderContractListener);
        // Replaces the refresh controller, so this view does not refresh on a timer.
        refreshController = new EmptyRefreshController(getContext());
        setBannerAnimationType(AdformEnum.AnimationType.NO_ANIMATION);
        forceModifyLayoutParams = false;

        // Close controller
        closeController = new CloseController(this);
        // Adds the close view as a child with its standard params. It starts with custom close on,
        // until MRAID's useCustomClose value replaces it.
        View closeView = closeController.getCloseView();
        ViewGroup.LayoutParams layoutParams = closeController.getStandardLayoutParams();
        this.addView(closeView, layoutParams);
        closeController.setEnabled(true);
        closeController.setUseCustomClose(true);
        mraidController.setUseCustomCloseListener(new MraidController.UseCustomCloseListener() {
            @Override
            public void onUseCustomClose(boolean useCustomClose) {
                closeController.setUseCustomClose(useCustomClose);
            }
        });
        mraidController.setCloseListener(new MraidController.CloseListener() {
            @Override
            public void onClose() {
                if (closeListener != null) closeListener.onCloseClick(AdInlinePager.this);
            }
        });

        // Touches are swallowed unless forwarded once through forceTap
        viewAnimator.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The flag goes back to true on the first event after forceTap. So that one event
                // returns false and is not consumed, and every later event returns true until the
                // next forceTap.
                if (!consumeWebViewTouch) {
                    consumeWebViewTouch = true;
                    return false;
                }
                return consumeWebViewTouch;
            }
        });

        initVideoListener();
    }

    private void initVideoListener() {
        // Each callback except the empty ones returns early once the view is destroyed. That way a
        // late video event cannot notify listeners or change the display.
        videoInnerListener = new VideoInnerContainer.InnerListener() {
            @Override
            public void onLoadComplete(BaseInnerContainer inner) {
                if (isDestroyed()) return;
                if (listener != null)
                    listener.onAdLoadSuccess(AdInlinePager.this);
                // Notifies the listener of success before preparing the container.
                prepare(inner);
            }

            @Override
            public void onLoadFail(BaseInnerContainer inner, String error) {
                LogUtils.e("onLoadFail: " + error);
                if (isDestroyed()) return;
                if (listener != null)
                    listener.onAdLoadFail(AdInlinePager.this, error);
            }

            @Override
            public void onReady(BaseInnerContainer inner) {
                if (isDestroyed()) return;
                show(inner, true);
                // Shows the ready video and freezes the refresh service.
                refreshController.freezeService();
            }

            @Override
            public void onPlaybackStart() {}

            @Override
            public void onPlaybackComplete(boolean closeOnComplete) {
                if (isDestroyed()) return;
                // Hides the view and reports a close only when the video asks to close on
                // completion. Otherwise the finished video stays shown.
                if (closeOnComplete) {
                    hide(true);
                    if (closeListener != null)
                        closeListener.onCloseClick(AdInlinePager.this);
                }
            }

            @Override
            public void onPrepared() {}

            @Override
            public void onPlaying() {}

            @Override
            public void onCloseClick(BaseInnerContainer inner) {}
        };
    }

    /**
     * For handling touch events, call this method from
     * inner View onTouchEvent method.
     */
    public void forceTap(MotionEvent motionEvent) {
        // Clears the flag and then dispatches the event to this view's onTouchEvent. The next
        // event that reaches the animator's touch listener is then not consumed.
        consumeWebViewTouch = false;
        onTouchEvent(motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Lets the touch listener see every intercepted event. Whether to intercept is still
        // decided by super.
        if (touchListener != null)
            touchListener.onTouchListener(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setAdTag(String adTag) {
        // Sets the tag on the interstitial loader, not on the base loader.
        interstitialContractLoaderController.setAdTag(adTag);
    }

    @Override
    public void setMasterTagId(int masterTagId) {
        interstitialContractLoaderController.setMasterTagId(masterTagId);
    }

    @Override
    public void setKeywords(ArrayList<String> keywords) {
        interstitialContractLoaderController.setKeywords(keywords);
    }

    @Override
    public void addKeyword(String keyword) {
        interstitialContractLoaderController.addKeyword(keyword);
    }

    @Override
    public void setKeyValues(HashMap<String, String> keyValues) {
        interstitialContractLoaderController.setKeyValues(keyValues);
    }

    @Override
    public void addKeyValue(String key, String value) {
        interstitialContractLoaderController.addKeyValue(key, value);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        interstitialContractLoaderController.setDebug(isDebugMode);
    }

    /**
     * For custom AdSize providing.
     *
     * @param provider custom AdSize provider
     */
    public void setAdSizeProvider(AdSizeProvider provider) {
        // Passes the provider to the interstitial loader, which loadAd uses.
        interstitialContractLoaderController.setAdSizeProvider(provider);
    }

    @Override
    public void loadAd() {
        // Does nothing in edit mode, where the loader does not exist.
        if (isInEditMode()) {
            return;
        }
        interstitialContractLoaderController.load();
    }

    @Override
    public void onCloseClick() {
        if (closeListener != null)
            closeListener.onCloseClick(this);
    }

    @Override
    void onContractLoaded(Object arg) {
        super.onContractLoaded(arg);
        // Runs after the base handling has set bannerType. Only VIDEO contracts keep the close
        // button on.
        if (bannerType == AdformEnum.BannerType.VIDEO) {
            closeController.setEnabled(true);
        } else {
            closeController.setEnabled(false);
        }
    }

    /**
     * Does nothing, so the base layout restore has no effect here.
     */
    @Override
    protected void restoreLayout() {}

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Keeps FrameLayout params as given. Any other params type is replaced with params maxed
        // out to the screen size.
        if (params instanceof FrameLayout.LayoutParams)
            super.setLayoutParams(params);
        else
            super.setLayoutParams(coreParameterController.maxOutLayoutParams(getScreenSize()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Converts pixels to dp and truncates. For example, 721 px at density 2.0 gives 360.5,
        // which becomes 360. This runs even in edit mode.
        setAdSize(new AdSize((int) (w / BaseCoreContainer.deviceDensity), (int) (h / BaseCoreContainer.deviceDensity)));
        if (isInEditMode()) {
            return;
        }
        // Skips updates while an expand state is recorded. Only a shown SingleInnerContainer gets
        // the new geometry, so a video container is left alone.
        if (!Utils.isExpandState(getContext())) {
            positionController.positionUpdate();
            if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof SingleInnerContainer) {
                SingleInnerContainer sic = (SingleInnerContainer) viewAnimator.getShown();
                sic.setCurrentPosition(positionController.getCurrentPosition());
                sic.setSize(new Dimen(w, h));
                sic.renewDefaultByCurrentPosition();
                // Pushes screen size, max size, current and default position, and size together.
                sic.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_DEFAULT_POS, MraidBridge.UPDATE_SIZE);
            }
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void onPause() {
        // Runs super first, then pauses the interstitial loader unless in edit mode.
        super.onPause();
        if (isInEditMode()) {
            return;
        }
        interstitialContractLoaderController.onPause();
    }

    public void onResume() {
        super.onResume();
        if (isInEditMode()) {
            return;
        }
        interstitialContractLoaderController.onResume();
    }

    public void startVideo() {
        // Casts to VideoInnerContainer only when the banner type is VIDEO.
        if (viewAnimator.getShown() != null && bannerType == AdformEnum.BannerType.VIDEO)
            ((VideoInnerContainer) viewAnimator.getShown()).startPlaying();
    }

    /**
     * Hides {@link AdInlinePager AdInlinePager}.
     */
    public void hide() {
        // Calls hide with false, unlike the video-completion path, which uses true.
        super.hide(false);
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        // A null bannerType counts as non-video and gives INTERSTITIAL.
        if (bannerType != null && bannerType == AdformEnum.BannerType.VIDEO) {
            return AdformEnum.PlacementType.INLINE;
        } else {
            return AdformEnum.PlacementType.INTERSTITIAL;
        }
    }

    /**
     * Notify {@link AdInlinePager AdInlinePager} of updated layout params.
     */
    public void updateParams() {
        // Only refreshes the position controller. No params are pushed to the shown container
        // here.
        positionController.positionUpdate();
    }

    ///////////////////////////// LOAD LISTENERS //////////////////////////


    InterstitialContractLoaderController.LoadListener loaderContractListener = new InterstitialContractLoaderController.LoadListener() {

        @Override
        public void onLoadSuccess(AdServingEntity servingEntity) {
            // Serving entities and VAST models both go to onContractLoaded. That method decides
            // the banner type and the close button state.
            onContractLoaded(servingEntity);
        }

        @Override
        public void onVASTLoadSuccess(VASTRoot vastModel) {
            onContractLoaded(vastModel);
        }

        @Override
        public void onLoadFail(String errorCode) {
            // Logs the error code and reports it to the ad listener. No retry happens here.
            LogUtils.e("Load failed: " + errorCode);
            if (listener != null)
                listener.onAdLoadFail(AdInlinePager.this, errorCode);
        }
    };

}
