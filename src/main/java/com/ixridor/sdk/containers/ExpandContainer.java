/*
 * Activity-hosted container that shows a single inner ad in its expanded state. The constructor
 * reads expand properties, status bar data, default position and animation type from the Bundle,
 * then computes the expanded size and position. It also builds the ExpandAnimator, wires the MRAID
 * controller's listeners to this container and adds the close button. show puts the inner
 * container into middleContainer and animates it in. Rotation recomputes screen and expand
 * dimensions and pushes them to the ad, and both close clicks and an MRAID close end in
 * hide(true).
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.animators.ExpandAnimator;
import com.ixridor.sdk.builders.ExpandCalculator;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.LogUtils;

/**
 * class for {@link ActivityContainer} extended expand activity
 */
public class ExpandContainer extends ActivityContainer<SingleInnerContainer> implements CloseController.Listener {

    public static final String EXTRA_EXPAND_PROPERTIES = "EXTRA_EXPAND_PROPERTIES";
    /**
     * May be null; both of its uses check for that.
     */
    private final ExpandProperties expandProperties;

    private AdformEnum.ExpandType expandType;
    /**
     * Results of the last expand calculation. They stay null when no properties were given or the
     * calculation failed, and in that case the inner view fills its parent.
     */
    private Point calculatedExpandCurrentPos;
    private Dimen calculatedExpandSize;

    protected CloseController closeController;

    /**
     * Lets MRAID read the last orientation from orientationController and request a new one
     * through the hosting Activity.
     */
    private MraidController.OrientationListener mraidOrientationListener = new MraidController.OrientationListener() {
        @Override
        public AdformEnum.OrientationType getLastOrientation() {
            return orientationController.getLastOrientation();
        }

        @Override
        public void setOrientation(int orientation) {
            ExpandContainer.this.setOrientation(orientation);
        }
    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {
        @Override
        public View getView() {
            return ExpandContainer.this;
        }
    };

    /**
     * Forwards the MRAID useCustomClose setting to the close button controller.
     */
    private MraidController.UseCustomCloseListener mraidUseCustomCloseListener = new MraidController.UseCustomCloseListener() {
        @Override
        public void onUseCustomClose(boolean useCustomClose) {
            closeController.setUseCustomClose(useCustomClose);
        }
    };

    /**
     * Ad clicks and leave-application events pass straight through to the activity listener.
     */
    private MraidController.EventListener mraidEventListener = new MraidController.EventListener() {
        @Override
        public void onClickEvent() {
            listener.onAdClick();
        }

        @Override
        public void onAdLeftApplicationEvent() {
            listener.onAdLeftApplicationEvent();
        }
    };


    /**
     * Maps animation phases to activity callbacks: show start goes to onStartAnim, hide start to
     * onEndAnim, and hide end to onFinish with the inner container.
     */
    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onShowStart(View newAdObject, View oldAdObject) {
            if (listener != null) {
                listener.onStartAnim();
            }
        }

        @Override
        public void onShowEnd(View newAdObject, View oldAdObject) {

        }

        @Override
        public void onHideStart(View oldAdObject, View newAdObject) {
            if (listener != null) {
                listener.onEndAnim();
            }
        }

        @Override
        public void onHideEnd(View oldAdObject, View newAdObject) {
            if (listener != null) {
                listener.onFinish(innerContainer, null);
            }
        }

        @Override
        public void alreadyHasParent(View v) {

        }
    };


    /**
     * Turns an MRAID close into a tap on the close view, so it follows the same path as a user
     * tap.
     */
    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {
        @Override
        public void onClose() {
            closeController.getCloseView().performClick();
        }
    };

    public ExpandContainer(Context context, AdformEnum.ExpandType expandType, ActivityControllerListener listener, Bundle params) {
        super(context, listener);
        this.expandProperties = (ExpandProperties) params.getSerializable(EXTRA_EXPAND_PROPERTIES);
        this.expandType = expandType;
        final ViewCoords defaultPos = (ViewCoords) params.getSerializable("OUTPUT_DEFAULT_POS");
        if (defaultPos != null) {
            // A default position from the Bundle, if present, is handed to the inner container.
            innerContainer.setDefaultPosition(defaultPos);
        }
        Dimen statusBarHeightDimen = (Dimen) params.getSerializable("INPUT_STATUS_BAR_HEIGHT");
        // Status bar data comes from the Bundle instead of a new probe and replaces the value
        // measured during init.
        statusBarHeight = statusBarHeightDimen.height;

        isStatusBarVisible = params.getBoolean("OUTPUT_STATUS_BAR_VISIBILITY");
        // Fills calculatedExpandSize and calculatedExpandCurrentPos before prepare and later
        // layout read them.
        resetExpandParameters(expandProperties);
        // SLIDE is passed as the fallback for the stored animation type.
        AdformEnum.AnimationType animType = AdformEnum.AnimationType.parseType(params.getInt("OUTPUT_ANIMATION_TYPE"), AdformEnum.AnimationType.SLIDE);
        // The animator gets the max size, which in this class is the screen size with no status
        // bar subtracted.
        viewAnimator = new ExpandAnimator(getContext(), animType, getMaxSize(), animatorListener);
        addView(viewAnimator, centerRelativeParams);
        mraidController.setOrientationListener(mraidOrientationListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setUseCustomCloseListener(mraidUseCustomCloseListener);
        mraidController.setEventListener(mraidEventListener);
        closeController = new CloseController(this);
        // The close view sits in middleContainer next to the ad, so show must bring it to the
        // front after adding the inner container.
        middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        // Custom close is enabled only when expand properties exist and ask for it.
        closeController.setUseCustomClose(expandProperties != null && expandProperties.useCustomClose());
        // The expanded ad is reported as fully visible from the start.
        visibilityStateController.setContainerVisibility(true);
        visibilityStateController.setContainerVisibilityPercent(100.0f);
        prepare(innerContainer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the container is closing, the visibility pause is skipped.
        if (isClosing()) {
            return;
        }
        delayVisibilityController.execOnPause(visibilityStateController);
    }

    @Override
    public void onResume() {
        super.onResume();
        delayVisibilityController.execOnResume(visibilityStateController);
    }

    /**
     * The builder chain takes the screen size and the requested size and computes the expanded
     * size and current position. resetExpandParameters then reads these under OUTPUT_EXPANDED_SIZE
     * and OUTPUT_CUR_POS. On AdParameterException this logs and returns null, so callers must
     * check for null.
     */
    public static Bundle calculateExpandParameters(Dimen screenSize, Dimen resizeDimen) {
        try {
            return ExpandCalculator.start().addDimen("INPUT_SCREEN_SIZE", screenSize).addDimen("INPUT_RESIZE_DIMEN", resizeDimen).calculateAndAddSize().calculateAndAddCurrentPos().build();
        } catch (AdParameterException e) {
            LogUtils.e("Error calculating expand parameters.", e);
            return null;
        }
    }

    private void resetExpandParameters(ExpandProperties expandProperties) {
        // With no properties, or none that the calculator takes, the previously calculated size
        // and position stay as they are.
        if (expandProperties == null) {
            return;
        }
        Bundle expandParams = calculateExpandParameters(getScreenSize(), new Dimen(expandProperties.getWidth(), expandProperties.getHeight()));
        if (expandParams == null) {
            return;
        }
        calculatedExpandSize = (Dimen) expandParams.getSerializable("OUTPUT_EXPANDED_SIZE");
        calculatedExpandCurrentPos = (Point) expandParams.getSerializable("OUTPUT_CUR_POS");
    }

    @Override
    protected void show(BaseInnerContainer innerContainer, boolean withCloseDelay) {
        super.show(innerContainer, withCloseDelay);
        middleContainer.addView(innerContainer, getInnerViewLayoutParams());
        // The newly added inner container would be drawn over the close view, so the close view is
        // brought back on top before the animation starts.
        middleContainer.bringChildToFront(closeController.getCloseView());
        viewAnimator.show(middleContainer, centerRelativeParams, true);
    }

    @Override
    public void updateParamInit(BaseInnerContainer innerContainer) {
        // Pushes the calculated expand geometry into the ad's state and sets the web view viewport
        // to fill its parent.
        innerContainer.setCurrentPosition(calculatedExpandCurrentPos);
        innerContainer.setSize(calculatedExpandSize);
        ((SingleInnerContainer) innerContainer).getWebView().updateViewPortSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A two-part expand calls updateParams with no flags; every other type appends UPDATE_SIZE
        // to the default settings.
        if (expandType != AdformEnum.ExpandType.TWO_PART) {
            innerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
        } else {
            innerContainer.updateParams();
        }
    }

    @Override
    protected SingleInnerContainer attachInnerContainer(Context context) {
        // The inner container comes from the application's ad service, so the application context
        // must implement AdApplicationService.ServiceListener or this cast throws.
        SingleInnerContainer innerContainer = (SingleInnerContainer) ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().getInnerContainer();
        innerContainer.setMraidListener(mraidController);
        innerContainer.setLoaderListener(loaderListener);
        innerContainer.setParamListener(this);
        innerContainer.setWeakRefBaseContainer(this);
        return innerContainer;
    }

    @Override
    public void updateParamRotate(SingleInnerContainer innerContainer) {
        // The order matters. Screen sizes are reset first so the expand calculation uses the
        // rotated dimensions. Then the inner view's layout params, position and size are set, and
        // finally the update flags are pushed to the ad.
        resetScreenDimens();
        resetExpandParameters(expandProperties);
        innerContainer.setLayoutParams(getInnerViewLayoutParams());
        innerContainer.setCurrentPosition(calculatedExpandCurrentPos);
        innerContainer.setSize(calculatedExpandSize);
        innerContainer.getWebView().updateViewPortSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        innerContainer.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_SIZE);
        ((ExpandAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    public void detachAndCleanUp() {
        if (expandType == AdformEnum.ExpandType.TWO_PART) {
            // In a two-part expand the inner container is marked not visible before it leaves this
            // container.
            innerContainer.setVisibleState(false);
        }
        middleContainer.removeView(innerContainer);
        // A container that failed before it was shown still sits where prepare() put it.
        removeView(innerContainer);
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        // With a calculated size the inner view gets exactly that size, centred; for example,
        // 600x400 sits in the middle of a larger screen. Without one it fills the parent.
        if (calculatedExpandSize != null) {
            LayoutParams params = new LayoutParams(calculatedExpandSize.width, calculatedExpandSize.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return params;
        } else {
            return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public AdformEnum.State getState() {
        // Fixed values: this container always reports the EXPANDED state and INLINE placement.
        return AdformEnum.State.EXPANDED;
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }


    @Override
    public View getView() {
        return this;
    }


    /**
     * Visibility reports are ignored; the constructor sets visibility to 100% once.
     */
    @Override
    public void onVisibilityReport(boolean visible) {
    }

    @Override
    public void onCloseClick() {
        // The isClosing check stops hide from running twice. hide(true) asks to finish the hosting
        // activity as well.
        if (!isClosing()) {
            hide(true);
        }
    }

    @Override
    public Dimen getMaxSize() {
        // Unlike the base version, no status bar height is subtracted, so the max size equals the
        // screen size.
        if (maxSize == null) {
            maxSize = getScreenSize();
        }
        return maxSize;
    }
}
