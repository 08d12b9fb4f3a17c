/*
 * Shows a VideoInnerContainer taken from the application's ad service as a full-screen
 * interstitial. The constructor builds an InterstitialAnimator with the animation type from the
 * extras, defaulting to FADE, marks the container fully visible, and then prepares and shows the
 * inner container. show adds the inner view to middleContainer, switches it to software layering
 * and animates middleContainer in. Animator callbacks pass the show and hide phases to the inner
 * container and the activity listener. The inner listener reports onFinish on a close click or
 * when playback completes with showOnComplete set.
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
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

public class VideoActivityContainer extends ActivityContainer<BaseInnerContainer> implements CloseController.Listener {

    /**
     * Created lazily on the first attachInnerContainer call and reused afterwards.
     */
    VideoInnerContainer.InnerListener innerListener;

    @SuppressWarnings("deprecation")
    public VideoActivityContainer(Context context, ActivityControllerListener listener, Bundle extras) {
        super(context, listener);

        // Bundle.getInt yields 0 for a missing key. parseType receives FADE as the fallback type.
        AdformEnum.AnimationType type = AdformEnum.AnimationType.parseType(extras.getInt("OUTPUT_ANIMATION_TYPE"), AdformEnum.AnimationType.FADE);
        // animatorListener is a field initializer, so it has already been assigned when the
        // constructor body passes it here.
        viewAnimator = new InterstitialAnimator(getContext(), type, getMaxSize(), animatorListener);
        addView(viewAnimator, centerRelativeParams);


        visibilityStateController.setContainerVisibility(true);
        visibilityStateController.setContainerVisibilityPercent(100f);

        prepare(innerContainer);

        showBanner(innerContainer);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseInnerContainer attachInnerContainer(Context context) {
        if (innerListener == null) {
            innerListener = createInnerListener();
        }

        // The application context must implement AdApplicationService.ServiceListener, and the
        // service must hold a VideoInnerContainer, or these casts throw ClassCastException.
        VideoInnerContainer innerContainer = (VideoInnerContainer) ((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService().getInnerContainer();

        innerContainer.setParamListener(this);

        innerContainer.setInnerListener(innerListener);

        return innerContainer;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void detachAndCleanUp() {
        // The inner container is told it is 0% viewable and hidden before it is removed from
        // middleContainer.
        innerContainer.setViewablePercentage(0);
        innerContainer.setVisibleState(false);
        middleContainer.removeView(innerContainer);

    }

    @Override
    public void onCloseClick() {
        if (!isClosing()) {
            hide(true);
        }
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void show(BaseInnerContainer container, boolean animated) {
        super.show(container, animated);

        // Match-parent params make the inner view fill middleContainer.
        middleContainer.addView(container, getInnerViewLayoutParams());

        Utils.setLayerType(container, View.LAYER_TYPE_SOFTWARE);

        viewAnimator.show(middleContainer, centerRelativeParams, animated);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateParamInit(BaseInnerContainer container) {
        // An interstitial always starts at the origin with the full screen size. updateParams then
        // pushes the values.
        container.setCurrentPosition(new com.ixridor.sdk.entities.Point(0, 0));

        container.setSize(getScreenSize());

        container.updateParams();
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void updateParamRotate(BaseInnerContainer container) {
        // Screen dimensions are recomputed first so the new size and expand height use the rotated
        // values. Unlike updateParamInit, this does not call updateParams.
        resetScreenDimens();

        container.setLayoutParams(getInnerViewLayoutParams());

        container.setCurrentPosition(new com.ixridor.sdk.entities.Point(0, 0));

        container.setSize(new Dimen(getScreenSize()));

        ((InterstitialAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    public AdformEnum.State getState() {
        return AdformEnum.State.DEFAULT;
    }

    /**
     * Visibility reports from the inner container are ignored here.
     */
    @Override
    public void onVisibilityReport(boolean isVisible) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onShowStart(View to, View from) {
            // The container stays hidden until the show animation begins.
            setVisibility(VISIBLE);

            if (listener != null) {
                listener.onStartAnim();
            }

            innerContainer.onShowAnimationStart();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onHideStart(View from, View to) {
            if (listener != null) {
                listener.onEndAnim();
            }

            innerContainer.onHideAnimationStart();
        }

        // onFinish reaches the listener before the inner container hears that the hide ended.
        @SuppressWarnings("unchecked")
        @Override
        public void onHideEnd(View from, View to) {
            if (listener != null) {
                listener.onFinish(innerContainer, null);
            }

            innerContainer.onHideAnimationEnd();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onShowEnd(View to, View from) {
            innerContainer.onShowAnimationEnd();
        }

        @Override
        public void alreadyHasParent(View v) {

        }
    };

    @Override
    protected void hide(boolean animated) {
        super.hide(animated);
    }


    /**
     * Only two callbacks act: a close click, and completion with showOnComplete set. Both report
     * onFinish with the innerContainer field rather than the container argument.
     */
    private VideoInnerContainer.InnerListener createInnerListener() {
        return new VideoInnerContainer.InnerListener() {
            @Override
            public void onReady(BaseInnerContainer container) {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onLoadComplete(BaseInnerContainer container) {

            }

            @Override
            public void onLoadFail(BaseInnerContainer container, String message) {
            }

            @Override
            public void onCloseClick(BaseInnerContainer container) {
                if (listener != null) {
                    listener.onFinish(innerContainer, null);
                }
            }

            @Override
            public void onPlaybackStart() {
            }

            @Override
            public void onPlaybackComplete(boolean showOnComplete) {
                // With showOnComplete false, completion leaves the interstitial open.
                if (showOnComplete) {
                    if (listener != null) {
                        listener.onFinish(innerContainer, null);
                    }
                }
            }

            @Override
            public void onPlaying() {
            }
        };
    }
}
