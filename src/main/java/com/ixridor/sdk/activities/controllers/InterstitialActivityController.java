/*
 * Runs an interstitial ad in the activity. It builds an InterstitialContainer from the extras and
 * relays the container's start, click and leave events as interstitial broadcasts tagged with the
 * unique id. It fades the dim layer in on start and out on end when dimming is enabled. Any finish
 * from the container goes through resetView, which cleans the container up, reports either a plain
 * finish or an error, and then closes the activity.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InterstitialContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

public class InterstitialActivityController extends BaseActivityController {

    // Constant tags for Bundle
    public static final String DIM_OVERLAY_ENABLED = "DIM_OVERLAY_ENABLED";

    private InterstitialContainer interstitialContainer;

    public InterstitialActivityController(final Context context, Bundle extras, ControllerListener controllerListener) {
        super(context, extras, controllerListener);

        // Get extras
        dimOverlayEnabled = extras.getBoolean(DIM_OVERLAY_ENABLED, true);

        //Init core container
        interstitialContainer = new InterstitialContainer(context, new ActivityControllerListener() {
            @Override
            public void onFinish(BaseInnerContainer baseInnerContainer, String errorMsg) {
                resetView(errorMsg);
            }

            @Override
            public void onStartAnim() {
                if (dimOverlayEnabled) {
                    fadeAnimator.show(true);
                }
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandStart()));
            }

            @Override
            public void onEndAnim() {
                if (dimOverlayEnabled) {
                    fadeAnimator.hide(true);
                }
            }

            @Override
            public void onAdClick() {
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandClick()));
            }

            @Override
            public void onAdLeftApplicationEvent() {
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandLeft()));
            }
        }, extras.getBundle("WEB_EXTRA"));
    }

    @Override
    public void resetView(String errMsg) {
        interstitialContainer.detachAndCleanUp();
        // A null message means a normal close and sends a finish. Any other message, even an empty
        // one, sends an error carrying that text instead.
        if (errMsg == null) {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandFinish()));
        } else {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandError(errMsg)));
        }
        // The outcome broadcast is sent before the activity is asked to finish.
        controllerListener.finishActivity();
    }

    @Override
    public void destroy() {
        interstitialContainer.destroy();
    }

    @Override
    public ActivityContainer getCoreContainer() {
        return interstitialContainer;
    }
}
