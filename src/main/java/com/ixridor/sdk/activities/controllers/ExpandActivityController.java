/*
 * Shows an expanded ad. It reads the expand type, the dim flag and the web bundle from the extras,
 * builds an ExpandContainer, and turns the container's callbacks into broadcasts tagged with the
 * unique id. The start and end of the container's animation fade the dim layer in and out when
 * dimming is enabled. A finish from the container, with or without an error, ends in resetView,
 * which closes the activity.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.ExpandContainer;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.receivers.AbstractBCReceiver;
import com.ixridor.sdk.receivers.ExpandBCReceiver;

public class ExpandActivityController extends BaseActivityController {

    // Constant tags for Bundle
    public static final String EXPAND_TYPE = "EXPAND_TYPE";
    public static final String DIM_OVERLAY_ENABLED = "DIM_OVERLAY_ENABLED";
    public static final String WEB_EXTRA = "WEB_EXTRA";

    private ExpandContainer expandContainer;
    private AdformEnum.ExpandType expandType;

    public ExpandActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
        super(context, extras, controllerListener);
        //Get extras
        expandType = AdformEnum.ExpandType.parseType(extras.getInt(EXPAND_TYPE, -1));
        // Overrides the base default before getInitializedView reads it; a missing key keeps
        // dimming on.
        dimOverlayEnabled = extras.getBoolean(DIM_OVERLAY_ENABLED, true);

        //Init core container
        expandContainer = new ExpandContainer(context, expandType, new ActivityControllerListener() {
            @Override
            public void onFinish(BaseInnerContainer container, String errorMsg) {
                resetView(errorMsg);
            }

            @Override
            public void onStartAnim() {
                if (dimOverlayEnabled) {
                    fadeAnimator.show(true);
                }
                // The start command carries the expand type, so the receiving side learns which
                // expand form began.
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandStart(expandType)));
            }

            @Override
            public void onEndAnim() {
                if (dimOverlayEnabled) {
                    fadeAnimator.hide(true);
                }
            }

            @Override
            public void onAdClick() {
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandClick()));
            }

            @Override
            public void onAdLeftApplicationEvent() {
                controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandLeft()));
            }
        }, extras.getBundle(WEB_EXTRA));
    }

    @Override
    public void resetView(String errMsg) {

        // Clean-up runs before the activity finishes. The finish broadcast is sent with or without
        // an error, so the host takes its ad back either way.
        expandContainer.detachAndCleanUp();
        controllerListener.sendControllerBroadcast(AbstractBCReceiver.create(uniqueId, ExpandBCReceiver.commandFinish(expandType)));
        controllerListener.finishActivity();
    }

    @Override
    public void destroy() {
        expandContainer.destroy();
    }

    @Override
    public ActivityContainer getCoreContainer() {
        return expandContainer;
    }
}
