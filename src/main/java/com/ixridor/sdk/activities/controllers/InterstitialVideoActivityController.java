/*
 * Plays an interstitial video ad. It builds a VideoActivityContainer and forwards the container's
 * events as the same interstitial broadcasts the plain interstitial controller uses. It closes
 * through resetView with either a finish or an error message. No dim flag is read from the extras
 * here, so dimOverlayEnabled keeps its default of true and the fade layer is always added and
 * animated.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.VideoActivityContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

public class InterstitialVideoActivityController extends BaseActivityController {

    private VideoActivityContainer videoActivityContainer;

    public InterstitialVideoActivityController(final Context context, Bundle extras, ControllerListener controllerListener) {
        super(context, extras, controllerListener);

        //Init core container
        videoActivityContainer = new VideoActivityContainer(context, new ActivityControllerListener() {
            @Override
            public void onFinish(BaseInnerContainer baseInnerContainer, String errorMsg) {
                resetView(errorMsg);
            }

            @Override
            public void onStartAnim() {
                if (dimOverlayEnabled) {
                    fadeAnimator.show(true);
                }
                // Start, click, leave, finish and error all use InterstitialBCReceiver commands,
                // so this controller sends no video-specific command.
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
        videoActivityContainer.detachAndCleanUp();
        // A null message sends a finish; any non-null message, an empty one included, sends an
        // error with that text.
        if (errMsg == null) {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandFinish()));
        } else {
            controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, InterstitialBCReceiver.commandError(errMsg)));
        }
        controllerListener.finishActivity();
    }

    @Override
    public void destroy() {
        videoActivityContainer.destroy();
    }

    @Override
    public ActivityContainer getCoreContainer() {
        return videoActivityContainer;
    }
}
