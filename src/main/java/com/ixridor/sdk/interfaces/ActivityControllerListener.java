/*
 * Callbacks that an activity-hosted inner container uses to report finishing, the start and end of
 * its animation, clicks and leaving the application.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Hears an activity container finish, animate and report clicks.
 */
public interface ActivityControllerListener {
    /**
     * @param errorMsg null when the container finished without an error
     */
    void onFinish(BaseInnerContainer container, String errorMsg);

    void onStartAnim();

    void onEndAnim();

    void onAdClick();

    void onAdLeftApplicationEvent();
}
