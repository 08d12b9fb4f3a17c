/*
 * Callbacks that an inner container sends while it loads: content validation with a changed flag,
 * parameter updates, a notice that the banner is not MRAID, load completion and readiness to show.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Hears an inner container load its content and get ready to show.
 */
public interface InnerLoaderListener {
    void onJSContentValidation(BaseInnerContainer innerContainer, boolean changed);

    void onParamUpdate(BaseInnerContainer innerContainer);

    void onBannerNotMraid(BaseInnerContainer innerContainer);

    void onLoadComplete(BaseInnerContainer innerContainer);

    void onReady(BaseInnerContainer innerContainer);
}
