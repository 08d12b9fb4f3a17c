/*
 * Shows one inline ad at a time, either a web banner or a video. The refresh controller delivers
 * each ad response through refreshListener to onContractLoaded. That step builds an inner
 * container after a short delay and lets it load. prepare then places the loaded container
 * invisibly behind the animator, and show reveals it through the BannerAnimator at child index 0.
 * retainController holds whichever container is on screen so that onResume can put it back after a
 * lifecycle change. The controllers themselves travel through SavedState and are re-wired with
 * this instance's listeners in onRestoreInstanceState. MRAID expand, resize and close requests
 * arrive through the MraidController listeners, and the end of an expand arrives through a
 * broadcast receiver that is registered only while the view is attached.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.animators.AnimationUtils;
import com.ixridor.sdk.animators.BannerAnimator;
import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.PlaceholderInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.PlaceholderController;
import com.ixridor.sdk.controllers.PositionController;
import com.ixridor.sdk.controllers.RefreshController;
import com.ixridor.sdk.controllers.ResizeController;
import com.ixridor.sdk.controllers.RetainController;
import com.ixridor.sdk.controllers.StatefullOrientationController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.SurfaceFlickerController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ResizeProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.receivers.ExpandBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.SmartAdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * AdInline is one of the core views of the SDK.
 * It shows banner, video and rich media content.
 * Owner of this view should use {@link #getView()} method, this returns self.
 * Ads are loaded into this view via {@link #loadAd()}.
 */
public class AdInline extends BaseCoreContainer implements PositionController.Listener, DelayUpdateController.Listener, SurfaceController.MandatoryViewEvents, Ad {

    /**
     * Tag of the ImageView that holds a screenshot of a resized banner during a one-part expand.
     * Later code looks up that view under this tag on the root view to remove it, either 1200 ms
     * after the expand starts or when the expand finishes.
     */
    private static final String KEY_SCREENSHOOT = "screenshoot";
    /**
     * The no-argument Handler binds to the looper of the constructing thread. It delays building
     * the inner container after an ad response arrives.
     */
    private Handler handler = new Handler();
    /**
     * Publisher callbacks. Any of the three may be null, and every call site checks for null
     * before calling.
     */
    protected AdListener listener;
    protected AdStateListener stateListener;
    protected AdClickListener adClickListener;

    /**
     * Size from the last banner response. When it is set, and the ad size is not smart, it drives
     * pixel layout sizes through deviceDensity (see isContractSizeRulesApplied).
     */
    protected BannerSizeEntity contractBannerSize;

    /**
     * Requests ad responses and hands them to refreshListener.onUpdate. destroy sets it to null.
     */
    protected RefreshController refreshController;
    /**
     * Runs the updateParams runnable queued by prepare. isExpandReady ends that pending update
     * before an expand.
     */
    protected DelayUpdateController delayUpdateController;
    PositionController positionController;
    protected VisibilityStateController visibilityStateController;
    /**
     * Holds the inner container currently on screen so that onResume can restore it. It is cleared
     * whenever the ad is hidden or its container leaves this view.
     */
    protected RetainController retainController;
    private PlaceholderController placeholderController;
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so it only
     * receives expand broadcasts while attached.
     */
    private ExpandBCReceiver expandBCReceiver;


    protected MraidController mraidController;

    /**
     * Child at index 0 that holds and animates the shown container. Its getShown() is the source
     * of the current ad for most methods here.
     */
    protected BannerAnimator viewAnimator;

    private FullscreenController fullscreenController;

    /**
     * Becomes true when the refresh controller asks for a video fallback, or after one failed
     * video load that has a fallback tag. Once true, a later failure is reported instead of
     * retried.
     */
    protected boolean isThisFallback;

    /**
     * Animation style handed to MRAID expand as an int through getValue.
     */
    protected AdformEnum.AnimationType modalPresentationStyle = AdformEnum.AnimationType.SLIDE;

    protected AdformEnum.VideoPlayerSkinType videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
    VideoSettings videoSettings;
    protected boolean dimOverlayEnabled = true;

    /**
     * When true, setLayoutParams passes the params through
     * coreParameterController.modifyLayoutParams. When false, they go to the superclass untouched.
     * restoreLayout and the smart-size branch of onMeasure set it to true.
     */
    protected boolean forceModifyLayoutParams = true;

    /**
     * Parent for a banner container while it loads, kept outside this view's hierarchy. Before a
     * new banner is added, and again in prepare, its children are removed, so it holds at most the
     * one container being loaded.
     */
    private RelativeLayout tempLayout;
    SurfaceFlickerController surfaceFlickerController;
    /**
     * When true, this view switches itself VISIBLE or GONE from the animator callbacks and from
     * prepare.
     */
    protected boolean automateVisibilityChange = true;

    /**
     * Set by state restore, which always reads it back as true, and cleared at the end of
     * onResume. If no container was retained, a true value makes onResume restart the refresh
     * controller.
     */
    protected boolean afterDestroy = false;

    protected boolean useContractSize = true;

    private ResizeController resizeController;
    /**
     * Cached banner found by the "resized_container" tag while an MRAID resize is active. It is
     * cleared when the resize ends or a one-part expand finishes.
     */
    private SingleInnerContainer resizeContainer;

    /**
     * Last parent content width (measured width minus horizontal padding) used for smart sizing.
     * onMeasure skips recalculation while the width stays the same.
     */
    private int parentWidth;

    /**
     * VIDEO or BANNER, taken from the type of the last ad response. It is saved and restored with
     * the instance state.
     */
    AdformEnum.BannerType bannerType = AdformEnum.BannerType.BANNER;

    private boolean showCloseButton;

    public AdInline(Context context) {
        super(context);
        init(null);
    }

    /**
     * XML attributes are parsed into a parameter map and handed to init, just as the map
     * constructor does.
     */
    public AdInline(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    public AdInline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    /**
     * Takes the layout parameters as a ready map instead of an AttributeSet.
     */
    public AdInline(Context context, HashMap<String, String> xmlLayoutParameters) {
        super(context, null);
        init(xmlLayoutParameters);
    }

    public AdInline(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    /**
     * Builds every collaborator in a fixed order. In edit mode it stops right after applying the
     * layout parameters, so no runtime controller or animator exists there, which is why the
     * layout callbacks check isInEditMode before touching them.
     */
    private void init(HashMap<String, String> xmlParams) {

        tempLayout = new RelativeLayout(getContext());

        videoSettings = new VideoSettings();

        // The video container size comes from a dimension resource and is given to the fullscreen
        // controller.
        float videoContainerSize = getContext().getResources().getDimension(R.dimen.video_container_size);
        fullscreenController = new FullscreenController(getContext(), fullscreenControllerListener, videoContainerSize);

        // Created as the stateful type because onPause and onResume later cast
        // orientationController to StatefullOrientationController.
        orientationController = new StatefullOrientationController(orientationListener);

        coreParameterController.defineLayoutParameters(xmlParams);

        if (isInEditMode()) {
            coreParameterController.addIBDisplayWithErrors(this);
            setVisibility(VISIBLE);
            return;
        }

        // The animator starts with the configured ad size, or the default size when none is set.
        // It sits at child index 0 with centred, match-parent params, or with contract-sized
        // params when those rules apply.
        viewAnimator = new BannerAnimator(getContext(), AdformEnum.AnimationType.SLIDE, coreParameterController.getAdSizeOrDefaultSize(getContext()).toDimen(), animatorListener);
        addView(viewAnimator, 0, getFrameViewLayoutParams());

        placeholderController = new PlaceholderController(this);

        resizeController = new ResizeController(resizeListener);

        refreshController = new RefreshController(getContext(), refreshListener, refreshParamListener);
        refreshController.setDebug(coreParameterController.isDebug());

        positionController = new PositionController(this);
        positionController.setVisibilityListener(visibilityListener);
        positionController.setScrollListener(scrollListener);
        // The status bar offset counts only while the bar is visible; prepareStatusBarSize updates
        // it when visibility changes.
        positionController.setStatusBarDimen(new Dimen(0, isStatusBarVisible ? statusBarHeight : 0));

        delayUpdateController = new DelayUpdateController(this);

        retainController = new RetainController();
        visibilityStateController = new VisibilityStateController(visibilityStateListener);

        mraidController = new MraidController(getContext());
        mraidController.setEventListener(mraidEventListener);
        mraidController.setExpandListener(mraidExpandListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setResizeListener(mraidResizeListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setSavePictureListener(mraidSavePictureListener);


        expandBCReceiver = new ExpandBCReceiver(expandBDListener);

        surfaceFlickerController = new SurfaceFlickerController(this);
        surfaceFlickerController.reAttach();

        LogUtils.d("Initialized Ad view, Adform Advertising SDK 2.19.1");
    }

    /**
     * On API 33 (TIRAMISU) and above, the receiver has to be registered with an export flag.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The matching unregister happens
     * in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter expandFilter = new IntentFilter("com.ixridor.app.EXPAND_ONE_RECEIVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(expandBCReceiver, expandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(expandBCReceiver, expandFilter);
        }
    }

    /**
     * Read in addCloseButton, so it takes effect the next time a banner finishes loading or is
     * restored in onResume.
     */
    void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    /**
     * Sorts an ad response by its runtime type: NetworkError, VASTRoot (video) or AdServingEntity
     * (banner). Null and any other type are ignored.
     */
    void onContractLoaded(final Object contract) {
        if (contract == null) return;
        if (contract instanceof NetworkError) {
            NetworkError error = (NetworkError) contract;
            // A NetworkError whose type name is X and whose verbal message is Y gives the message
            // "X error. Y" for the publisher listener.
            String message = error.getType().name() + " error" + ". " + error.getMessageVerbal();

            LogUtils.e("AdInline failed to load: " + error.toString());

            if (listener != null) {
                listener.onAdLoadFail(this, message);
            }

            // A failed load hides the current ad with animation, which also clears the retained
            // container.
            hide(true);

        } else if (contract instanceof VASTRoot) {

            // The type is recorded before the early return below, so a repeated video response
            // still marks the view as VIDEO.
            bannerType = AdformEnum.BannerType.VIDEO;

            // While a video container is on screen, a new video response is dropped, so the
            // running player is not replaced.
            if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof VideoInnerContainer) {
                return;
            }

            // Delay is 1000 ms in debug mode and 100 ms otherwise. The isDestroyed check inside is
            // needed because the view may be destroyed during that wait.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isDestroyed()) return;
                    // The new container reports back through videoInnerListener, which runs
                    // prepare on load and show on ready.
                    VideoInnerContainer videoInnerContainer = new VideoInnerContainer(getContext(), videoInnerListener, AdInline.this, videoPlayerSkinType, AdformEnum.VideoPlayerType.AD_PLAYER, true);
                    videoInnerContainer.setFullscreenController(fullscreenController);
                    // Gives the player a clone of the settings rather than the shared
                    // videoSettings object.
                    videoInnerContainer.showContent(videoSettings.clone(), (VASTRoot) contract);
                    surfaceFlickerController.handle(true);
                }
            }, isDebug() ? (long) 1e3 : (long) 1e2);


        } else if (contract instanceof AdServingEntity) {

            bannerType = AdformEnum.BannerType.BANNER;
            final AdServingEntity adServingEntity = (AdServingEntity) contract;
            // The banner size in the response becomes the contract size. When present, it also
            // overrides the ad size in coreParameterController.
            final String htmlTag = AdServingEntity.getSource(adServingEntity);
            final BannerSizeEntity bannerSize = adServingEntity.getAdEntity().getBannerSizeEntity();
            this.contractBannerSize = bannerSize;
            if (contractBannerSize != null) {
                coreParameterController.setContractAdSize(new AdSize(bannerSize.getWidth(), bannerSize.getHeight()));
            }

            // Banners always wait 100 ms, whatever the debug mode.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    final SingleInnerContainer imageInnerContainer = new SingleInnerContainer(getContext(), singleInnerLoaderListener, AdInline.this);
                    // The previous loading container is dropped from tempLayout, and the new one
                    // gets that off-screen parent until prepare moves it here.
                    tempLayout.removeAllViews();
                    tempLayout.addView(imageInnerContainer);
                    // Smart sizing is passed to showContent as its last argument.
                    boolean adSizeSmart = getAdSize() != null && getAdSize() instanceof SmartAdSize;
                    imageInnerContainer.setImpressionUrl(AdServingEntity.getImpressionUrl(adServingEntity));
                    imageInnerContainer.setMraidListener(mraidController);
                    imageInnerContainer.setWeakRefBaseContainer(AdInline.this);

                    imageInnerContainer.showContent(htmlTag, true, false, adSizeSmart);

                    surfaceFlickerController.handle(true);
                }
            }, 100);
        }
    }

    /**
     * Pairs with the registration in onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(expandBCReceiver);
    }

    /**
     * The application object must implement AdApplicationService.ServiceListener, or the cast
     * fails. The expanded container is taken from the service, and the service's slot is cleared.
     */
    protected void onExpandFinish(AdformEnum.ExpandType expandType) {
        AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) getContext().getApplicationContext();
        SingleInnerContainer expandedContainer = (SingleInnerContainer) listener.getAdService().getInnerContainer();
        listener.getAdService().setInnerContainer(null);

        // One-part expand: the same container that left in onExpandOnePart comes back. Its
        // listeners were set to null there and must be set again here.
        if (expandType == AdformEnum.ExpandType.ONE_PART) {

            visibilityStateController.setWorkState(VisibilityStateController.WorldState.ON_RESUME);
            expandedContainer.setLoaderListener(singleInnerLoaderListener);
            expandedContainer.setParamListener(this);
            expandedContainer.setMraidListener(mraidController);
            expandedContainer.setWeakRefBaseContainer(AdInline.this);
            // Inserted just before the last child, with match-parent params.
            addView(expandedContainer, getChildCount() - 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Position must be refreshed before it is copied into the container below.
            positionController.positionUpdate();
            // If the banner was resized before expanding, the screenshot overlay is removed from
            // the root and the resize is closed onto this container.
            if (resizeController.hasResizeProperties()) {
                if (getRootView().findViewWithTag(KEY_SCREENSHOOT) != null) {
                    ((ViewGroup) getRootView()).removeView(getRootView().findViewWithTag(KEY_SCREENSHOOT));
                }
                resizeController.finishResizeClose(expandedContainer, singleInnerLoaderListener);
                resizeContainer = null;
            }

            expandedContainer.setCurrentPosition(positionController.getCurrentPosition());
            expandedContainer.setSize(new Dimen(getWidth(), getHeight()));
            expandedContainer.renewDefaultByCurrentPosition();

            // Pushes the default MRAID settings plus a size update to the creative.
            expandedContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));

            show(expandedContainer, false);
        } else if (expandType == AdformEnum.ExpandType.TWO_PART) {
            expandedContainer.destroy();
            if (viewAnimator.getShown() != null) {
                SingleInnerContainer shownAd = (SingleInnerContainer) viewAnimator.getShown();
                shownAd.setForcedState(AdformEnum.State.UNDEFINED);
                shownAd.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
            }
        }

        // Both branches end by asking the refresh controller for a new load.
        loadAd();
    }

    /**
     * Completes a resize queued by onResume through setNeedToResize(true). On the first layout
     * after that, the banner moves from the animator into the resize controller.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (isInEditMode()) return;

        if (viewAnimator.getShown() != null &&
                viewAnimator.getShown() instanceof SingleInnerContainer &&
                resizeController.hasResizeProperties() &&
                resizeController.isNeedToResize()) {
            final SingleInnerContainer view = (SingleInnerContainer) viewAnimator.getShown();
            // The flag is cleared first, so later layout passes do not repeat the move.
            resizeController.setNeedToResize(false);
            retainController.setInnerContainer(null);

            viewAnimator.removeView(view);
            view.setLoaderListener(null);

            // Posted so the move into the resize controller runs after this layout call returns.
            // The container is retained again only once it sits there.
            post(new Runnable() {
                @Override
                public void run() {
                    resizeController.show(view);
                    retainController.setInnerContainer(view);
                }
            });
        }
    }

    /**
     * Only smart ad sizes react to the parent's width. Each new content width triggers a size
     * recalculation and a width change for this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final ViewParent parent = getParent();
        if (parent == null) {
            return;
        }

        AdSize adSize = getAdSize();
        if (!(adSize instanceof SmartAdSize)) {
            return;
        }

        int parentWidth = ((View) parent).getMeasuredWidth();

        // A zero parent width means the parent is not measured yet. An unchanged content width
        // means the work is already done. Example: 1080 px with 16 px padding on each side gives
        // 1048; if 1048 is stored already, the method returns here.
        if (parentWidth == 0 || parentWidth - ((View) parent).getPaddingLeft() - ((View) parent).getPaddingRight() == this.parentWidth) {
            return;
        }

        int paddingLeft = 0;
        int paddingRight = 0;

        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            paddingLeft = group.getPaddingLeft();
            paddingRight = group.getPaddingRight();
        }

        parentWidth -= paddingLeft;
        parentWidth -= paddingRight;
        this.parentWidth = parentWidth;

        // A width of zero or less (padding wider than the parent) is stored but not used for
        // sizing.
        if (parentWidth > 0) {
            coreParameterController.calculateSmartAdSize(getContext(), parentWidth);
            forceModifyLayoutParams = true;
            // The width change is posted so it runs after the current measure pass instead of
            // inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = AdInline.this.parentWidth;
                    setLayoutParams(params);
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) return;

        // The animator's expand height follows the current layout params.
        viewAnimator.setExpandHeight(Utils.layoutParamsToDimen(getLayoutParams()));

        // While an expand is active, the banner's MRAID position and size are left untouched.
        if (Utils.isExpandState(getContext())) return;

        if (positionController != null) {
            positionController.positionUpdate();
            SingleInnerContainer view = getSingleInnerContainer();
            if (view != null) {
                view.setCurrentPosition(positionController.getCurrentPosition());
                view.setSize(new Dimen(w, h));
                view.renewDefaultByCurrentPosition();

                // Only screen size, max size, current position and default position are sent to
                // the creative.
                view.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_DEFAULT_POS);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isInEditMode()) return;

        // Each controller and the shown container are paused.
        surfaceFlickerController.onPause();

        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onPause();
        }

        LocationController.getInstance(getContext()).onPause();
        ((StatefullOrientationController) orientationController).onPause();
        positionController.onPause();

        // The visibility tracker is not paused during an orientation change, so a rotation does
        // not report the ad as hidden.
        if (!orientationController.isOrientationChanging(getContext()))
            visibilityStateController.onPause();

        refreshController.onPause();
    }

    /**
     * Replaces the controllers built in init with the restored ones. It then attaches the
     * listeners and context that belong to this view instance. The state must be a SavedState, or
     * the cast fails.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState bs = (SavedState) state;

        resizeController = bs.resizeController;
        resizeController.setListener(resizeListener);

        orientationController = bs.orientationController;
        orientationController.setListener(orientationListener);

        retainController = bs.retainController;

        refreshController = bs.refreshController;
        refreshController.setListener(refreshListener);
        refreshController.setParamListener(refreshParamListener);
        refreshController.setContext(getContext());

        visibilityStateController = bs.visibilityStateController;
        visibilityStateController.setListener(visibilityStateListener);

        // Fullscreen is toggled on again if the saved state was fullscreen.
        if (bs.isFullscreen) {
            fullscreenController.toggle();
        }

        bannerType = bs.bannerType;
        videoSettings = bs.videoSettings;
        afterDestroy = bs.afterDestroy;

        contractBannerSize = bs.contractBannerSize;
        isThisFallback = bs.isThisFallback;
        showCloseButton = bs.showCloseButton;

        // The superclass state comes first, then restoreLayout applies the layout params again for
        // the restored size.
        super.onRestoreInstanceState(bs.getSuperState());
        restoreLayout();
    }

    /**
     * Resumes the controllers, then restores whatever container retainController still holds and
     * wires it to this instance. If nothing was retained after a restore, the refresh controller
     * starts over.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isInEditMode()) return;

        LocationController.getInstance(getContext()).onResume();
        ((StatefullOrientationController) orientationController).onResume();
        positionController.onResume();
        visibilityStateController.onResume();
        refreshController.onResume();
        surfaceFlickerController.onResume();


        BaseInnerContainer video = retainController.retainInnerView(getContext());
        // A retained video needs the fullscreen controller, param listener and video listener of
        // this instance again.
        if (video != null && video instanceof VideoInnerContainer) {
            VideoInnerContainer videoInnerContainer = (VideoInnerContainer) video;
            videoInnerContainer.setFullscreenController(fullscreenController);
            videoInnerContainer.setParamListener(this);
            videoInnerContainer.setInnerListener(videoInnerListener);
            surfaceFlickerController.handle(true);
        }

        if (video != null) {


            // A retained banner gets its listeners back. If it had been resized, setNeedToResize
            // makes the next onLayout move it into the resize controller.
            if (video instanceof SingleInnerContainer) {
                SingleInnerContainer singleInnerContainer = (SingleInnerContainer) video;
                singleInnerContainer.setParamListener(this);
                singleInnerContainer.setMraidListener(mraidController);
                singleInnerContainer.setWeakRefBaseContainer(AdInline.this);
                singleInnerContainer.setLoaderListener(singleInnerLoaderListener);
                if (resizeController.hasResizeProperties()) {
                    resizeController.setNeedToResize(true);
                }
                addCloseButton(singleInnerContainer);
                surfaceFlickerController.handle(true);
            }

            // Put back without animation. Both kinds of container go through this.
            forceShow(video);
        } else if (afterDestroy) {
            LogUtils.d("Restarting ad service...");
            refreshController.restart();
        }

        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onResume();
            viewAnimator.getShown().onRetain();
        }

        // Reset so a later plain resume does not restart loading.
        afterDestroy = false;

    }

    /**
     * The controller objects themselves are stored and are written as Serializable when parcelled.
     * uniqueId is not set here.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        ss.resizeController = resizeController;
        ss.orientationController = orientationController;
        ss.retainController = retainController;
        ss.refreshController = refreshController;
        ss.visibilityStateController = visibilityStateController;
        ss.isFullscreen = fullscreenController.isFullscreen();
        ss.bannerType = bannerType;
        ss.videoSettings = videoSettings;
        ss.contractBannerSize = contractBannerSize;
        ss.isThisFallback = isThisFallback;
        ss.showCloseButton = showCloseButton;
        return ss;
    }

    /**
     * Destroys and releases the controllers and drops several listeners. Posted work and later
     * callbacks check isDestroyed before using them.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (refreshController != null) refreshController.destroy();
        refreshController = null;

        if (delayUpdateController != null) delayUpdateController.destroy();
        delayUpdateController = null;

        if (positionController != null) positionController.destroy();
        positionController = null;

        if (visibilityStateController != null) visibilityStateController.destroy();
        visibilityStateController = null;

        if (placeholderController != null) placeholderController.destroy();
        placeholderController = null;

        mraidController = null;

        animatorListener = null;
        refreshListener = null;
        singleInnerLoaderListener = null;
        visibilityListener = null;
    }

    /**
     * Video settings used to set up the video player.
     * To change video settings call this method and modify return object.
     *
     * @return VideoSettings object used to setting up video player.
     */
    public VideoSettings getVideoSettings() {
        return videoSettings;
    }

    /**
     * Does nothing unless showCloseButton is set. A click freezes the refresh service, clears the
     * retained container so onResume does not bring the ad back, and hides the view with
     * animation.
     */
    private void addCloseButton(final SingleInnerContainer innerContainer) {
        if (showCloseButton) {
            innerContainer.addClose(ClosePositionRules.TOP_RIGHT, false);
            innerContainer.setCloseListener(new SingleInnerContainer.CloseListener() {
                @Override
                public void onCloseClick(SingleInnerContainer container) {
                    if (refreshController != null) {
                        refreshController.freezeService();
                    }
                    retainController.setInnerContainer(null);
                    AdInline.this.hide(true);
                }
            });
        }
    }

    @Override
    public Dimen getMaxSize() {
        return super.getMaxSize();
    }

    /**
     * Returns the banner (resized or shown) when there is one, otherwise whatever the animator
     * shows, such as a video container.
     */
    protected BaseInnerContainer getBaseInnerContainer() {
        SingleInnerContainer view = getSingleInnerContainer();
        return view != null ? view : viewAnimator.getShown();
    }

    /**
     * Match-parent unless contract-size rules apply. Example: a 320x50 contract at density 2.0
     * gives 640x100 px.
     */
    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {

        RelativeLayout.LayoutParams innerViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (isContractSizeRulesApplied()) {
            innerViewLayoutParams.width = (int) (contractBannerSize.getWidth() * deviceDensity);
            innerViewLayoutParams.height = (int) (contractBannerSize.getHeight() * deviceDensity);
        }

        return innerViewLayoutParams;
    }

    /**
     * Same sizing as getInnerViewLayoutParams, but as frame params centred horizontally, the type
     * the animator child needs.
     */
    protected FrameLayout.LayoutParams getFrameViewLayoutParams() {

        FrameLayout.LayoutParams innerViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        innerViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        if (isContractSizeRulesApplied()) {
            innerViewLayoutParams.width = (int) (contractBannerSize.getWidth() * deviceDensity);
            innerViewLayoutParams.height = (int) (contractBannerSize.getHeight() * deviceDensity);
        }

        return innerViewLayoutParams;
    }

    /**
     * True only when a contract size is known, useContractSize is on, and the ad size is not
     * smart.
     */
    protected boolean isContractSizeRulesApplied() {
        return this.contractBannerSize != null && this.useContractSize
                && (getAdSize() == null || !(getAdSize() instanceof SmartAdSize));
    }

    //AnimatorListener
    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onHideStart(View hided, View shown) {

            // At the start of a hide, both the outgoing and the incoming container are marked not
            // visible.
            if (hided != null)
                ((BaseInnerContainer) hided).setVisibleState(false);
            if (shown != null)
                ((BaseInnerContainer) shown).setVisibleState(false);

            if (hided instanceof BaseInnerContainer) {
                ((BaseInnerContainer) hided).onHideAnimationStart();
            }
        }

        @Override
        public void onHideEnd(View hided, View shown) {
            if (hided instanceof BaseInnerContainer) {
                ((BaseInnerContainer) hided).onHideAnimationEnd();
            }
            // The view collapses to GONE only after the hide animation ends.
            if (automateVisibilityChange)
                setVisibility(View.GONE);
        }

        @Override
        public void onShowStart(View shown, View hided) {
            // The incoming view gets the tracked visibility state and the outgoing one is set not
            // visible.
            if (shown != null)
                ((BaseInnerContainer) shown).setVisibleState(visibilityStateController.getVisibilityState());
            if (hided != null)
                ((BaseInnerContainer) hided).setVisibleState(false);

            if (shown instanceof BaseInnerContainer) {
                ((BaseInnerContainer) shown).onShowAnimationStart();
            }

            // Resizes this view to the contract size in pixels. The resize is animated unless the
            // animation type is NO_ANIMATION.
            if (isContractSizeRulesApplied()) {
                int height = (int) (deviceDensity * contractBannerSize.getHeight());
                int width = (int) (deviceDensity * contractBannerSize.getWidth());
                AnimationUtils.resizeViewWithWidthLimit(
                        width,
                        height,
                        AdInline.this,
                        true,
                        viewAnimator.getAnimationType() != AdformEnum.AnimationType.NO_ANIMATION);
            }

            // Made visible at the start of the show, so the animation can be seen.
            if (automateVisibilityChange)
                setVisibility(View.VISIBLE);
        }

        @Override
        public void onShowEnd(View shown, View hided) {
            if (shown instanceof BaseInnerContainer) {
                ((BaseInnerContainer) shown).onShowAnimationEnd();
            }
        }

        @Override
        public void alreadyHasParent(View child) {

        }
    };

    /**
     * The fullscreen controller acts on this view.
     */
    FullscreenController.Listener fullscreenControllerListener = new FullscreenController.Listener() {
        @Override
        public View getView() {
            return AdInline.this;
        }
    };

    /**
     * A change in orientation resets the cached screen dimensions.
     */
    private AbsOrientationController.Listener orientationListener = new AbsOrientationController.Listener() {

        @Override
        public Context getContext() {
            return AdInline.this.getContext();
        }

        @Override
        public Dimen getScreenSize() {
            return AdInline.this.getScreenSize();
        }

        @Override
        public void onOrientationChange() {
            AdInline.this.resetScreenDimens();
        }
    };


    /**
     * The container is detached from this view first (prepare added it here at index 0), then
     * handed to the animator. Animation runs only when positionController reports the view as
     * visible, so an off-screen show happens instantly.
     */
    @Override
    protected void show(BaseInnerContainer container, boolean animated) {

        removeView(container);
        container.setVisibility(VISIBLE);

        final FrameLayout.LayoutParams params = getFrameViewLayoutParams();

        placeholderController.handle(container);

        if (positionController.isVisible()) {
            viewAnimator.show(container, params, animated);
        } else {
            viewAnimator.show(container, params, false);
        }

        // Retained so that onResume can restore it.
        retainController.setInnerContainer(container);
    }

    @Override
    protected void hide(boolean animated) {
        viewAnimator.hide(animated);
        retainController.setInnerContainer(null);
    }

    /**
     * Like show, but never animated. It also detaches the view from any parent. onResume and the
     * end of a resize use it, and a null view is ignored.
     */
    private void forceShow(BaseInnerContainer innerView) {
        if (innerView == null) return;

        if (innerView.getParent() != null) {
            ((ViewGroup) innerView.getParent()).removeView(innerView);
        }

        removeView(innerView);
        innerView.setVisibility(VISIBLE);
        placeholderController.handle(innerView);

        final FrameLayout.LayoutParams params = getFrameViewLayoutParams();

        viewAnimator.show(innerView, params, false);

        retainController.setInnerContainer(innerView);
    }

    /**
     * Stages a loaded container. It comes off its loading parent and is added at index 0, behind
     * the animator, as INVISIBLE, so it has full-size layout without showing. Its MRAID params are
     * pushed by the delayed update.
     */
    @Override
    protected void prepare(final BaseInnerContainer view) {

        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Clears the off-screen loading parent used by onContractLoaded.
        tempLayout.removeAllViews();

        if (automateVisibilityChange)
            setVisibility(VISIBLE);

        // The existing inner containers are destroyed before the new one is added to this view.
        Utils.destroyAllInner(this);

        FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(view, 0, viewLayoutParams);

        view.setVisibility(INVISIBLE);

        // The runnable may run after destroy, hence the isDestroyed check. Only banners get a
        // position and size refresh before updateParams.
        delayUpdateController.startUpdate(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;

                if (view instanceof SingleInnerContainer) {
                    positionController.positionUpdate();
                    SingleInnerContainer adView = (SingleInnerContainer) view;
                    adView.setCurrentPosition(positionController.getCurrentPosition());
                    adView.setSize(new Dimen(getWidth(), getHeight()));
                    adView.renewDefaultByCurrentPosition();
                }

                view.updateParams();
            }
        });
    }

    /**
     * Makes banner restore after changing layout params
     */
    protected void restoreLayout() {

        boolean adSizeSmart = getAdSize() != null && getAdSize() instanceof SmartAdSize;

        if (adSizeSmart) return;

        forceModifyLayoutParams = true;
        setLayoutParams(getLayoutParams());
    }

    /**
     * -1 means the height is not known yet. The listener follows status bar visibility and updates
     * the position controller's offset, while the height is read once here.
     */
    @Override
    protected void prepareStatusBarSize() {
        if (statusBarHeight == -1) {
            Utils.determineStatusBarVisibility(getContext(), new Utils.StatusBarSizeListener() {
                @Override
                public void onStatusBarVisibilityChange(boolean isVisible) {
                    isStatusBarVisible = isVisible;

                    if (positionController != null) {
                        positionController.setStatusBarDimen(new Dimen(0, isStatusBarVisible ? statusBarHeight : 0));
                    }
                }
            });
            statusBarHeight = Utils.getStatusBarHeight(getContext());
        }
    }

    /**
     * Acts only for inline placement (getPlacementType returns INLINE in this class) on a banner
     * that has a web view. A smart size makes the viewport match its parent in both directions.
     */
    private void updateSingleInnerContainerViewPort(SingleInnerContainer container, int width, int height) {
        if (getPlacementType() == AdformEnum.PlacementType.INLINE &&
                container != null &&
                container.getWebView() != null) {
            if (getAdSize() instanceof SmartAdSize) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            container.getWebView().updateViewPortSize(width, height);
        }
    }

    //RefreshController param listener
    private AbsLoaderController.ParamListener refreshParamListener = new AbsLoaderController.ParamListener() {
        @Override
        public Context getContext() {
            return AdInline.this.getContext();
        }

        public int getMasterTagId() {
            return AdInline.this.coreParameterController.getMasterTagId();
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdInline.this.getPlacementType();
        }


        public AdSize getAdSize() {
            return AdInline.this.coreParameterController.getAdSize();
        }


        public AdSize[] getSupportedAdSizes() {
            return AdInline.this.coreParameterController.getAdSupportedSizes();
        }

        public MultiValueMap getSearchWords() {
            return AdInline.this.coreParameterController.getSearchWords();
        }


        public MultiValueMap getKeyValues() {
            return AdInline.this.coreParameterController.getKeyValues();
        }


        public ArrayList<String> getKeywords() {
            return AdInline.this.coreParameterController.getKeywords();
        }


        public double getPrice() {
            return AdInline.this.coreParameterController.getPrice();
        }


        public HashMap<String, String> getCustomData() {
            return AdInline.this.coreParameterController.getCustomData();
        }


        public Location getLocation() {
            return LocationController.getInstance(getContext()).getLastLocation();
        }


        public boolean isThisFallback() {
            return AdInline.this.isThisFallback;
        }


        public boolean isEnableAdditionalDimensions() {
            return AdInline.this.coreParameterController.isEnableAdditionalDimensions();
        }


        public int getFallbackMasterTagId() {
            return AdInline.this.coreParameterController.getFallbackMasterTagId();
        }
    };

    //RefreshController Listener
    protected RefreshController.Listener refreshListener = new RefreshController.Listener() {
        @Override
        public boolean isDebugContentShown() {
            // True while a container is retained, that is, while an ad is on screen.
            return retainController.getInnerContainer() != null;
        }

        @Override
        public void onUpdate(Observable object, Object contract) {
            onContractLoaded(contract);
        }

        @Override
        public void onVideoFallback() {
            isThisFallback = true;
        }
    };

    //VideoContainer Listener
    protected VideoInnerContainer.InnerListener videoInnerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onLoadComplete(BaseInnerContainer container) {
            if (isDestroyed()) return;

            if (listener != null)
                listener.onAdLoadSuccess(AdInline.this);
            AdInline.this.prepare(container);
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onReady(BaseInnerContainer view) {
            if (isDestroyed()) return;
            AdInline.this.show(view, true);
            // Once the video is shown, the refresh service is frozen, so no new ad replaces it
            // while it plays.
            refreshController.freezeService();
        }

        @Override
        public void onPlaybackComplete(boolean hide) {
            if (isDestroyed()) return;
            // Hiding depends on the flag passed in, but the close event is reported in both cases.
            if (hide) {
                AdInline.this.hide(true);
            }
            if (stateListener != null)
                stateListener.onAdClose(AdInline.this);
        }

        @Override
        public void onCloseClick(BaseInnerContainer view) {

        }

        @Override
        public void onPlaybackStart() {

        }

        // Retries once with the fallback tag. Example: with a fallback id of 123, the first
        // failure sets isThisFallback and restarts; the second failure reaches the publisher
        // listener. An id of -1 means there is no fallback.
        @Override
        public void onLoadFail(BaseInnerContainer container, String description) {
            LogUtils.e("onLoadFail: " + description);

            if (isDestroyed()) return;

            if (getFallbackMasterTagId() != -1 && !isThisFallback) {
                isThisFallback = true;
                refreshController.restart();
                return;
            }

            if (listener != null) {
                listener.onAdLoadFail(AdInline.this, description);
            }
        }
    };

    //InnerLoaderListener
    protected InnerLoaderListener singleInnerLoaderListener = new InnerLoaderListener() {

        @Override
        public void onJSContentValidation(BaseInnerContainer container, boolean changed) {
            //nothing
        }

        @Override
        public void onParamUpdate(BaseInnerContainer container) {
            //nothing
        }

        @Override
        public void onBannerNotMraid(BaseInnerContainer container) {
            LogUtils.e("Banner reported as not mraid!");
        }

        @Override
        public void onLoadComplete(BaseInnerContainer container) {
            if (isDestroyed()) return;

            if (listener != null)
                listener.onAdLoadSuccess(AdInline.this);
            // The viewport takes the contract size when contract rules apply, otherwise the
            // configured ad size if there is one.
            boolean isContractSizeRulesApplied = isContractSizeRulesApplied();
            if (isContractSizeRulesApplied) {
                updateSingleInnerContainerViewPort((SingleInnerContainer) container, contractBannerSize.getWidth(), contractBannerSize.getHeight());
            } else if (getAdSize() != null) {
                updateSingleInnerContainerViewPort((SingleInnerContainer) container, getAdSize().getWidth(), getAdSize().getHeight());
            }
            AdInline.this.prepare(container);

            if (container instanceof SingleInnerContainer) {
                SingleInnerContainer imageInnerContainer = (SingleInnerContainer) container;
                AdInline.this.loadImpression(imageInnerContainer);
                addCloseButton(imageInnerContainer);
            }
        }

        // Visibility state and viewable percentage reach the creative before the show starts.
        // Example: 72.6 percent visible is sent as 73.
        @Override
        public void onReady(BaseInnerContainer container) {
            if (isDestroyed()) return;
            if (container instanceof SingleInnerContainer) {
                SingleInnerContainer singleInnerContainer = (SingleInnerContainer) container;
                singleInnerContainer.setVisibleState(visibilityStateController.getVisibilityState(), true);
                singleInnerContainer.setViewablePercentage(Math.round(positionController.getVisibilityPercent()));
            }

            AdInline.this.show(container, true);
        }
    };

    /**
     * Forwards visibility reports to the state listener when one is set.
     */
    @Override
    public void onVisibilityReport(boolean isVisible) {
        if (stateListener != null) {
            stateListener.onAdVisibilityChange(AdInline.this, isVisible);
        }
    }

    //PositionController visibility listener
    private PositionController.VisibilityUpdater visibilityListener = new PositionController.VisibilityUpdater() {

        @Override
        public void onVisibilityUpdate(boolean isVisible, float percentage) {
            if (isDestroyed()) return;

            visibilityStateController.setContainerVisibilityPercent(percentage);
            visibilityStateController.setContainerVisibility(isVisible);
        }
    };

    /**
     * Each scroll pushes the new position to the shown container.
     */
    private PositionController.ScrollListener scrollListener = new PositionController.ScrollListener() {
        @Override
        public void onScroll(Point position) {
            if (isDestroyed()) return;

            if (viewAnimator.getShown() != null) {
                viewAnimator.getShown().setCurrentPositionWithUpdate(position);
            }
        }
    };

    /**
     * Looks in this order: the cached resized banner, then a view tagged "resized_container"
     * anywhere under the root view (which is then cached), then the animator's shown view if it is
     * a banner. Returns null for a video or when nothing is shown.
     */
    protected SingleInnerContainer getSingleInnerContainer() {

        if (resizeContainer != null) return resizeContainer;

        SingleInnerContainer result = null;

        if (getRootView().findViewWithTag("resized_container") != null) {
            result = (SingleInnerContainer) getRootView().findViewWithTag("resized_container");
            resizeContainer = result;
        } else if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof SingleInnerContainer) {
            result = (SingleInnerContainer) viewAnimator.getShown();
        }

        return result;
    }

    /**
     * Passes tracked visibility on to the current inner container, except while an expand is
     * active.
     */
    private VisibilityStateController.Listener visibilityStateListener = new VisibilityStateController.Listener() {
        @Override
        public void onVisibilityChange(boolean isVisible) {
            if (isDestroyed()) return;

            if (Utils.isExpandState(getContext())) return;

            BaseInnerContainer innerContainer = getBaseInnerContainer();
            if (innerContainer != null)
                innerContainer.setVisibleState(isVisible);
        }

        @Override
        public void onVisibilityPercentageChange(float percentage) {
            if (isDestroyed()) return;

            if (Utils.isExpandState(getContext())) return;

            BaseInnerContainer innerContainer = getBaseInnerContainer();
            if (innerContainer != null) {
                innerContainer.setViewablePercentage(Math.round(percentage));
            }
        }
    };

    /**
     * Handles expand broadcasts: open and close events for the state listener, click and leave
     * events for the click listener.
     */
    private ExpandBCReceiver.Listener expandBDListener = new ExpandBCReceiver.Listener() {
        @Override
        public void onExpandStart(AdformEnum.ExpandType expandType) {
            if (stateListener != null) stateListener.onAdOpen(AdInline.this);
            // The screenshot overlay added in onExpandOnePart is removed 1200 ms after the expand
            // starts.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getRootView() != null)
                        if (getRootView().findViewWithTag(KEY_SCREENSHOOT) != null)
                            ((ViewGroup) getRootView()).removeView(getRootView().findViewWithTag(KEY_SCREENSHOOT));
                }
            }, 1200);
        }

        @Override
        public void onExpandFinish(AdformEnum.ExpandType expandType) {
            // The container is restored first; then the close event is reported.
            AdInline.this.onExpandFinish(expandType);
            if (stateListener != null) stateListener.onAdClose(AdInline.this);
        }

        @Override
        public void onClick() {
            if (adClickListener != null) {
                adClickListener.onAdClick(AdInline.this);
            }
        }

        @Override
        public void onLeft() {
            if (adClickListener != null) {
                adClickListener.onAdLeftApplication(AdInline.this);
            }
        }

        @Override
        public String getUniqueId() {
            return AdInline.this.getUniqueId();
        }
    };


    private MraidController.EventListener mraidEventListener = new MraidController.EventListener() {
        @Override
        public void onClickEvent() {
            if (adClickListener != null) {
                adClickListener.onAdClick(AdInline.this);
            }
        }

        @Override
        public void onAdLeftApplicationEvent() {
            if (adClickListener != null) {
                adClickListener.onAdLeftApplication(AdInline.this);
            }
        }
    };

    /**
     * Answers MRAID expand requests. It supplies presentation settings and geometry and hands the
     * banner over to the expand.
     */
    private MraidController.ExpandListener mraidExpandListener = new MraidController.ExpandListener() {
        @Override
        public int getAnimationType() {
            return modalPresentationStyle.getValue();
        }

        @Override
        public boolean getExpandDimBackground() {
            return dimOverlayEnabled;
        }

        @Override
        public String getUniqueId() {
            return AdInline.this.getUniqueId();
        }

        @Override
        public View getView() {
            return AdInline.this;
        }

        // Refuses when there is no banner or an animation is running. Otherwise it pauses refresh,
        // cancels the pending delayed update and destroys the inner containers of this view before
        // allowing the expand.
        @Override
        public boolean isExpandReady() {

            SingleInnerContainer singleInnerContainer = getSingleInnerContainer();
            if (singleInnerContainer == null) {
                LogUtils.e("Trying to expand not expandable container.");
                return false;
            }

            if (viewAnimator.isAnimating()) {
                return false;
            }

            refreshController.pauseService();
            delayUpdateController.endUpdate();

            Utils.destroyAllInner(AdInline.this);

            return true;
        }

        // Uses the full status bar height whatever its visibility, unlike the position
        // controller's offset.
        @Override
        public Dimen getStatusBarHeight() {
            return new Dimen(0, Utils.getStatusBarHeight(getContext()));
        }

        @Override
        public Dimen getScreenSize() {
            return AdInline.this.getScreenSize();
        }

        @Override
        public ViewCoords getDefaultCoords() {

            SingleInnerContainer singleInnerContainer = getSingleInnerContainer();

            // Null when no banner is available.
            if (singleInnerContainer == null) return null;

            return singleInnerContainer.getDefaultPosition();
        }

        // Takes the banner out of this view and out of any parent, and clears its listeners;
        // onExpandFinish sets them again. The container returned is the one that gets expanded.
        @Override
        public BaseInnerContainer onExpandOnePart() {

            retainController.setInnerContainer(null);

            SingleInnerContainer expandableContainer = getSingleInnerContainer();

            if (expandableContainer == null) return null;

            viewAnimator.removeView(expandableContainer);
            if (expandableContainer.getParent() != null) {
                ((ViewGroup) expandableContainer.getParent()).removeView(expandableContainer);
            }
            expandableContainer.setForcedState(AdformEnum.State.UNDEFINED);
            expandableContainer.setLoaderListener(null);
            expandableContainer.setParamListener(null);
            expandableContainer.setMraidListener(null);
            expandableContainer.setWeakRefBaseContainer(null);

            AdInline.this.getRootView().setOnTouchListener(null);

            int width = AdInline.this.getWidth();
            int height = AdInline.this.getHeight();

            // A resized banner is reset to match-parent. Its close button and tag are removed, so
            // getSingleInnerContainer no longer finds it by tag, and the resize state is dropped.
            if (resizeController.hasResizeProperties()) {

                expandableContainer.resizeWebView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                expandableContainer.removeClose();
                expandableContainer.setTag(null);
                resizeController.resetResize();

                int containerWidth = expandableContainer.getWidth();
                int containerHeight = expandableContainer.getHeight();

                PlaceholderInnerContainer placeholderInnerContainer = new PlaceholderInnerContainer(
                        AdInline.this.getContext(),
                        expandableContainer,
                        new Dimen(containerWidth, containerHeight));

                // A screenshot of the resized banner is laid over the root view, with the banner's
                // layout params, to stand in during the expand.
                ImageView parkedRenderImage = new ImageView(AdInline.this.getContext());
                parkedRenderImage.setTag(KEY_SCREENSHOOT);
                parkedRenderImage.setImageBitmap(placeholderInnerContainer.getScreenshot());
                ((ViewGroup) getRootView()).addView(parkedRenderImage, expandableContainer.getLayoutParams());

            } else {
                // Without a resize, a placeholder the size of this view is shown in the banner's
                // place.
                AdInline.this.show(new PlaceholderInnerContainer(AdInline.this.getContext(), expandableContainer, new Dimen(width, height)), false);
            }

            return expandableContainer;
        }

        // Two-part expand leaves the banner in place, marks it EXPANDED and sends only the state
        // change. The given container is returned unchanged.
        @Override
        public BaseInnerContainer onExpandTwoPart(BaseInnerContainer container) {
            SingleInnerContainer shownAd = (SingleInnerContainer) viewAnimator.getShown();
            shownAd.setForcedState(AdformEnum.State.EXPANDED);
            shownAd.updateParams(MraidBridge.UPDATE_STATE);
            return container;
        }
    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {
        @Override
        public View getView() {
            return AdInline.this;
        }
    };

    /**
     * Uses the same web view as the resize listener, which is the current banner's web view or
     * null.
     */
    private MraidController.SavePictureListener mraidSavePictureListener = new MraidController.SavePictureListener() {
        @Override
        public AdWebView getWebView() {
            return mraidResizeListener.getWebView();
        }
    };

    /**
     * Gives the resize controller this view's geometry and status bar details, and takes the
     * banner back when a resize ends.
     */
    private ResizeController.ResizeListener resizeListener = new ResizeController.ResizeListener() {

        public Rect getRootViewRectInScreen() {
            return AdInline.this.getRootViewRectInScreen();
        }

        public Rect getViewRect() {
            return AdInline.this.getViewRect();
        }

        public int getWidth() {
            return AdInline.this.getWidth();
        }

        public int getHeight() {
            return AdInline.this.getHeight();
        }

        public int getStatusBarHeight() {
            return AdInline.this.statusBarHeight;
        }

        public boolean isStatusBarVisible() {
            return AdInline.this.isStatusBarVisible;
        }

        // After the resize is closed, the banner is staged again and shown without animation.
        public void onResizeEnd(SingleInnerContainer container) {
            resizeController.finishResizeClose(container, singleInnerLoaderListener);
            resizeContainer = null;
            prepare(container);
            forceShow(container);
        }


        @Override
        public View getRootView() {
            return AdInline.this.getRootView();
        }
    };

    private MraidController.ResizeListener mraidResizeListener = new MraidController.ResizeListener() {
        @Override
        public Rect getRootViewRect() {
            return AdInline.this.getRootViewRectInWindow();
        }

        @Override
        public Rect getAdRect() {
            return AdInline.this.getViewRect();
        }

        // The banner leaves the animator and loses its loader listener before the resized view is
        // shown. The showing step is posted, so it runs after this call returns, and it retains
        // the container again.
        @Override
        public void onResize(Rect destinationRect, ResizeProperties properties) {
            final SingleInnerContainer container = getSingleInnerContainer();
            if (container == null) {
                LogUtils.e("Unexpected resize error");
                return;
            }

            retainController.setInnerContainer(null);

            viewAnimator.removeView(container);
            container.setLoaderListener(null);

            resizeController.setResizeProperties(properties);

            final Rect closeBounds = destinationRect;
            final ResizeProperties resizeProperties = properties;

            post(new Runnable() {
                @Override
                public void run() {
                    retainController.setInnerContainer(container);
                    resizeController.showResizedAd(container, closeBounds, resizeProperties, true, false);
                }
            });
        }

        @Override
        public AdWebView getWebView() {
            SingleInnerContainer singleInnerContainer = getSingleInnerContainer();
            if (singleInnerContainer != null) {
                return singleInnerContainer.getWebView();
            }
            return null;
        }

        // Null when there is no banner to measure.
        @Override
        public Rect getCloseBounds(ClosePositionRules position, Rect takeAsDefault) {

            SingleInnerContainer view = getSingleInnerContainer();

            if (view != null) {
                return view.getCloseBounds(position, takeAsDefault);
            } else {
                return null;
            }
        }
    };

    /**
     * Closes a resize only when a resized container is present under the root, resize properties
     * exist and no resize is under way. Any other close request is ignored here.
     */
    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {
        @Override
        public void onClose() {
            if (getRootView().findViewWithTag("resized_container") != null) {
                if (resizeController.hasResizeProperties() && !resizeController.isResizing()) {
                    resizeController.closeResizedAd();
                }
            }
        }
    };

    @Override
    public View getView() {
        return this;
    }

    /**
     * The video banner size is kept in pixels. Example: 320x250 at density 3.0 gives 960x750. The
     * layout params are then applied again for the new size.
     */
    @Override
    public void setAdSize(AdSize adSize) {
        super.setAdSize(adSize);

        if (videoSettings != null && adSize != null) {
            videoSettings.setBannerSize(new Dimen(
                    (int) (adSize.getWidth() * deviceDensity),
                    (int) (adSize.getHeight() * deviceDensity))
            );
        }

        setLayoutParams(getLayoutParams());
    }

    /**
     * Needs refreshController, which destroy sets to null.
     */
    @Override
    public void setAdTag(String adTag) {
        super.setAdTag(adTag);
        refreshController.setAdTag(adTag);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        super.setDebugMode(isDebug);
        refreshController.setDebug(isDebug);
    }

    /**
     * Fullscreen, or a cleared force flag, passes the params through unchanged. Otherwise they are
     * modified for the ad size, and when the result is null no params are applied.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (fullscreenController.isFullscreen()) {
            super.setLayoutParams(params);
            return;
        }

        if (!forceModifyLayoutParams) {
            super.setLayoutParams(params);
            return;
        }

        ViewGroup.LayoutParams modifiedParams = coreParameterController.modifyLayoutParams(getContext(), params, useContractSize);

        if (!isInEditMode() && modifiedParams != null) {
            viewAnimator.setExpandHeight(Utils.layoutParamsToDimen(modifiedParams));
        }

        if (modifiedParams == null) return;

        // The banner viewport follows the configured ad size before the new params are applied.
        updateSingleInnerContainerViewPort(getSingleInnerContainer(), getAdSize().getWidth(), getAdSize().getHeight());
        super.setLayoutParams(modifiedParams);
    }

    @Override
    public boolean isCloseOnComplete() {
        return videoSettings.isCloseOnComplete();
    }

    @Override
    public boolean isMuteOnInit() {
        return videoSettings.isMuteOnInit();
    }

    @Override
    public VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return videoSettings.getCloseButtonShowBehavior();
    }

    /**
     * Loading goes through the refresh controller, and its result arrives in
     * refreshListener.onUpdate.
     */
    @Override
    public void loadAd() {
        refreshController.load();
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    @Override
    public void setStateListener(AdStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Null is ignored and the previous style is kept.
     */
    @Override
    public void setModalPresentationStyle(AdformEnum.AnimationType animationType) {
        if (animationType != null) {
            modalPresentationStyle = animationType;
        }
    }

    /**
     * Null is ignored and the animator keeps its type.
     */
    @Override
    public void setBannerAnimationType(AdformEnum.AnimationType animationType) {
        if (animationType != null) {
            viewAnimator.setAnimationType(animationType);
        }
    }

    @Override
    public void setDimOverlayEnabled(boolean isEnabled) {
        dimOverlayEnabled = isEnabled;
    }

    @Override
    public boolean isDimOverlayEnabled() {
        return dimOverlayEnabled;
    }

    @Override
    public void setKeywords(ArrayList<String> keywords) {
        coreParameterController.setKeywords(keywords);
    }

    @Override
    public void setKeyValues(HashMap<String, String> keyValues) {
        coreParameterController.setKeyValues(keyValues);
    }

    public void addKeyword(String keyword) {
        coreParameterController.addKeyword(keyword);
    }

    @Override
    public void addKeyValue(String key, String value) {
        coreParameterController.addKeyValue(key, value);
    }

    @Override
    public void addSearchWord(String key, String value) {
        coreParameterController.addSearchWord(key, value);
    }

    @Override
    public void clearKeywords() {
        coreParameterController.clearKeywords();
    }

    @Override
    public void clearSearchWords() {
        coreParameterController.clearSearchWords();
    }

    @Override
    public void clearKeyValues() {
        coreParameterController.clearKeyValues();
    }

    /**
     * Always reports DEFAULT.
     */
    @Override
    public AdformEnum.State getState() {
        return AdformEnum.State.DEFAULT;
    }

    /**
     * Null unless a resize is active.
     */
    @Override
    public View getResizedView() {
        return resizeContainer;
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    /**
     * Ignores its argument; bannerType follows the type of the ad response.
     */
    @Deprecated
    public void setBannerType(AdformEnum.BannerType bannerType) {

    }

    @Override
    public AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType() {
        return videoPlayerSkinType;
    }

    @Override
    public void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        this.videoPlayerSkinType = videoPlayerSkinType;
    }

    @Override
    public void setVideoCloseOnComplete(boolean setVideoCloseOnComplete) {
        videoSettings.setCloseOnComplete(setVideoCloseOnComplete);
    }

    @Override
    public void setVideoMuteOnInit(boolean isMute) {
        videoSettings.setMuteOnInit(isMute);
    }

    @Override
    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior showBehavior) {
        videoSettings.setCloseButtonShowBehavior(showBehavior);
    }

    public void setAutomateVisibilityChange(boolean automateVisibilityChange) {
        this.automateVisibilityChange = automateVisibilityChange;
    }

    /**
     * Carries the controllers and flags across a state save and restore. EMPTY_STATE stands for a
     * missing superclass state: the parcel constructor puts it in place of null, and the
     * superState constructor turns it back into null.
     */
    public static class SavedState implements Parcelable {

        public static final AdInline.SavedState EMPTY_STATE = new AdInline.SavedState() {};

        Parcelable superState;

        public ResizeController resizeController;

        public AbsOrientationController orientationController;

        public String uniqueId;


        public RetainController retainController;

        public RefreshController refreshController;

        public VisibilityStateController visibilityStateController;

        public boolean isFullscreen;

        public AdformEnum.BannerType bannerType;

        public VideoSettings videoSettings;

        public boolean afterDestroy;

        public BannerSizeEntity contractBannerSize;

        public boolean isThisFallback;

        public boolean showCloseButton;


        SavedState() {
            superState = null;
        }

        SavedState(Parcelable superState) {
            this.superState = superState == EMPTY_STATE ? null : superState;
        }


        /**
         * Each nullable field is written after a 1 or 0 presence flag, and the parcel constructor
         * must read the fields in exactly this order. Controllers are written as Serializable, and
         * bannerType as its int value.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(superState, flags);

            out.writeInt(resizeController != null ? 1 : 0);
            if (resizeController != null)
                out.writeSerializable(resizeController);

            out.writeInt(orientationController != null ? 1 : 0);
            if (orientationController != null)
                out.writeSerializable(orientationController);

            out.writeInt(uniqueId != null ? 1 : 0);
            if (uniqueId != null)
                out.writeString(uniqueId);

            out.writeInt(retainController != null ? 1 : 0);
            if (retainController != null)
                out.writeSerializable(retainController);

            out.writeInt(refreshController != null ? 1 : 0);
            if (refreshController != null)
                out.writeSerializable(refreshController);

            out.writeInt(visibilityStateController != null ? 1 : 0);
            if (visibilityStateController != null)
                out.writeSerializable(visibilityStateController);

            out.writeInt(isFullscreen ? 1 : 0);
            out.writeInt(bannerType.getValue());

            out.writeParcelable(videoSettings, flags);

            // afterDestroy is always restored as true
            out.writeInt(1);

            out.writeSerializable(contractBannerSize);
            out.writeInt(isThisFallback ? 1 : 0);
            out.writeInt(showCloseButton ? 1 : 0);
        }

        public static final Parcelable.Creator<AdInline.SavedState> CREATOR = new Parcelable.Creator<AdInline.SavedState>() {
            @Override
            public AdInline.SavedState createFromParcel(Parcel in) {
                return new AdInline.SavedState(in);
            }

            @Override
            public AdInline.SavedState[] newArray(int size) {
                return new AdInline.SavedState[size];
            }
        };

        /**
         * Mirrors writeToParcel field by field. The orientation controller is read back as a
         * StatefullOrientationController, and bannerType is rebuilt with parseType.
         */
        public SavedState(Parcel in) {
            Parcelable superState = in.readParcelable(BaseCoreContainer.class.getClassLoader());
            this.superState = superState == null ? EMPTY_STATE : superState;

            boolean hasResizeController = in.readInt() == 1;
            if (hasResizeController)
                resizeController = (ResizeController) in.readSerializable();

            boolean hasOrientationController = in.readInt() == 1;
            if (hasOrientationController)
                orientationController = (StatefullOrientationController) in.readSerializable();

            boolean hasUniqueId = in.readInt() == 1;
            if (hasUniqueId)
                uniqueId = in.readString();

            boolean hasRetainController = in.readInt() == 1;
            if (hasRetainController)
                retainController = (RetainController) in.readSerializable();

            boolean hasRefreshController = in.readInt() == 1;
            if (hasRefreshController)
                refreshController = (RefreshController) in.readSerializable();

            boolean hasVisibilityController = in.readInt() == 1;
            if (hasVisibilityController)
                visibilityStateController = (VisibilityStateController) in.readSerializable();

            isFullscreen = in.readInt() == 1;

            bannerType = AdformEnum.BannerType.parseType(in.readInt());

            videoSettings = in.readParcelable(VideoSettings.class.getClassLoader());

            // Always true here, because writeToParcel writes a constant 1.
            afterDestroy = in.readInt() == 1;

            contractBannerSize = (BannerSizeEntity) in.readSerializable();
            isThisFallback = in.readInt() == 1;
            showCloseButton = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Parcelable getSuperState() {
            return superState;
        }
    }
}
