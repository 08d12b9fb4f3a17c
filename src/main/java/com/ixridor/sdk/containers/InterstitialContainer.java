/*
 * Hosts a full-screen interstitial ad. A single inner ad view, taken from the application's ad
 * service, sits in the middle container beneath a close button, and an InterstitialAnimator plays
 * its entrance and exit. The constructor connects MRAID callbacks to the close button, orientation
 * handling, screenshots and event forwarding, then loads the impression and prepares the inner
 * view. Animator phases are reported to the activity listener. A user tap and an MRAID close
 * request both reach onCloseClick, which starts one animated hide.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.animators.InterstitialAnimator;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

public class InterstitialContainer extends ActivityContainer<SingleInnerContainer> implements CloseController.Listener {
    protected CloseController closeController;

    /**
     * Turns animator phases into activity listener calls, and skips each call when no listener is
     * set. onHideEnd is where the activity learns the ad is finished; it passes the inner
     * container and a null second argument.
     */
    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onHideEnd(View oldAdObject, View newAdObject) {
            if (listener != null) {
                listener.onFinish(innerContainer, null);
            }
        }

        @Override
        public void onHideStart(View oldAdObject, View newAdObject) {
            if (listener != null) {
                listener.onEndAnim();
            }
        }

        @Override
        public void onShowStart(View newAdObject, View oldAdObject) {
            setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onStartAnim();
            }
        }

        @Override
        public void onShowEnd(View newAdObject, View oldAdObject) {
            //do nothing
        }

        @Override
        public void alreadyHasParent(View view) {
            //do nothing
        }
    };

    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {
        @Override
        public void onClose() {
            // An MRAID close request simulates a tap on the close view. It therefore follows the
            // same onCloseClick path, with its isClosing guard, as a real tap.
            closeController.getCloseView().performClick();
        }
    };

    private MraidController.OrientationListener mraidOrientationListener = new MraidController.OrientationListener() {
        @Override
        public AdformEnum.OrientationType getLastOrientation() {
            return orientationController.getLastOrientation();
        }

        @Override
        public void setOrientation(int orientation) {
            InterstitialContainer.this.setOrientation(orientation);
        }
    };

    private MraidController.UseCustomCloseListener mraidUseCustomCloseListener = new MraidController.UseCustomCloseListener() {
        @Override
        public void onUseCustomClose(boolean useCustomClose) {
            closeController.setUseCustomClose(useCustomClose);
        }
    };

    private final MraidController.EventListener mraidEventListener = new MraidController.EventListener() {
        @Override
        public void onAdLeftApplicationEvent() {
            listener.onAdLeftApplicationEvent();
        }

        @Override
        public void onClickEvent() {
            listener.onAdClick();
        }
    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {
        @Override
        public View getView() {
            return InterstitialContainer.this;
        }
    };

    public InterstitialContainer(Context context, final ActivityControllerListener listener, Bundle bundle) {
        super(context, listener);

        // The animation type is read from the bundle's OUTPUT_ANIMATION_TYPE int, and FADE is
        // given as the fallback. The max size becomes the animator's expand height, which
        // updateParamRotate refreshes after a rotation.
        viewAnimator = new InterstitialAnimator(getContext(), AdformEnum.AnimationType.parseType(bundle.getInt("OUTPUT_ANIMATION_TYPE"), AdformEnum.AnimationType.FADE), getMaxSize(), animatorListener);
        addView(viewAnimator, centerRelativeParams);

        mraidController.setOrientationListener(mraidOrientationListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setUseCustomCloseListener(mraidUseCustomCloseListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setEventListener(mraidEventListener);

        // The close view is added to the middle container before any ad content. Custom close
        // starts off until the ad changes it through mraidUseCustomCloseListener.
        closeController = new CloseController(this);
        middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        closeController.setUseCustomClose(false);

        visibilityStateController.setContainerVisibility(true);
        visibilityStateController.setContainerVisibilityPercent(100.0F);

        loadImpression(innerContainer);
        prepare(innerContainer);
    }

    @Override
    public void onCloseClick() {
        if (!isClosing()) {
            hide(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once closing has begun, the pause is not passed to the visibility controller. Resume is
        // always passed on.
        if (!isClosing()) {
            delayVisibilityController.execOnPause(visibilityStateController);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        delayVisibilityController.execOnResume(visibilityStateController);
    }

    @Override
    protected void show(final BaseInnerContainer innerContainer, boolean withAnim) {
        super.show(innerContainer, withAnim);
        middleContainer.addView(innerContainer, getInnerViewLayoutParams());
        // The inner view was just added above the close view, so bringing the close view to the
        // front keeps it drawn and tappable over the ad.
        middleContainer.bringChildToFront(closeController.getCloseView());
        Utils.setLayerType(innerContainer, View.LAYER_TYPE_SOFTWARE);
        viewAnimator.show(middleContainer, centerRelativeParams, withAnim);
    }

    @Override
    public void updateParamRotate(SingleInnerContainer innerContainer) {
        // Screen dimensions are reset before getScreenSize and getMaxSize are read below. The
        // inner view is pinned at (0,0) at full screen size, and that position becomes its
        // default. Then five MRAID properties are pushed to the ad. The cast at the end relies on
        // the constructor having set viewAnimator to an InterstitialAnimator.
        resetScreenDimens();
        innerContainer.setLayoutParams(getInnerViewLayoutParams());
        innerContainer.setCurrentPosition(new Point(0, 0));
        innerContainer.setSize(new Dimen(getScreenSize()));
        innerContainer.renewDefaultByCurrentPosition();
        innerContainer.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_DEFAULT_POS, MraidBridge.UPDATE_SIZE);
        ((InterstitialAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    public void updateParamInit(BaseInnerContainer innerContainer) {
        // Unlike the rotation path, which names each property, first setup calls updateParams with
        // no flags.
        innerContainer.setCurrentPosition(new Point(0, 0));
        innerContainer.setSize(new Dimen(getScreenSize()));
        innerContainer.updateParams();
    }

    @Override
    public void detachAndCleanUp() {
        // The ad is told through MRAID that it is HIDDEN, and its viewable percentage and visible
        // flag are cleared. All of this happens before its view leaves the middle container.
        innerContainer.setForcedState(AdformEnum.State.HIDDEN);
        innerContainer.updateParams(MraidBridge.UPDATE_STATE);
        innerContainer.setViewablePercentage(0);
        innerContainer.setVisibleState(false);
        middleContainer.removeView(innerContainer);
    }

    @Override
    protected void hide(boolean withAnim) {
        super.hide(withAnim);
    }

    @Override
    public AdformEnum.State getState() {
        // Always reports DEFAULT, even though detachAndCleanUp forces HIDDEN on the inner
        // container.
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    @Override
    public void onVisibilityReport(boolean fullyVisible) {
    }

    @Override
    protected SingleInnerContainer attachInnerContainer(Context context) {
        // The application context must implement AdApplicationService.ServiceListener, and its
        // service must return a SingleInnerContainer; otherwise these casts throw
        // ClassCastException. The inner container is then wired to this container's MRAID
        // controller, loader listener and parameter callbacks.
        SingleInnerContainer innerContainer = (SingleInnerContainer) ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().getInnerContainer();
        innerContainer.setMraidListener(mraidController);
        innerContainer.setLoaderListener(loaderListener);
        innerContainer.setParamListener(this);
        return innerContainer;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return this;
    }
}
