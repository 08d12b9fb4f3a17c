/*
 * Public contract of an ad placement. A caller configures sizes, the tag, master tag ids,
 * listeners, animation and overlay options, targeting and video player options, and then calls
 * loadAd. onPause, onResume and destroy follow the host's lifecycle. Targeting data comes in three
 * sets: keywords, key values and search words.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public ad placement: loading, lifecycle, targeting and video settings.
 */
public interface Ad {
    void loadAd();

    void onPause();

    void onResume();

    void destroy();

    void setAdSize(AdSize adSize);

    void setSupportedSizes(AdSize... sizes);

    AdSize[] getAdSupportedSizes();

    void setAdTag(String adTag);

    void setDebugMode(boolean debugMode);

    void setMasterTagId(int masterTagId);

    /**
     * Only the fallback master tag id has a getter here; the main id can only be set.
     */
    void setFallbackMasterTagId(int fallbackMasterTagId);

    int getFallbackMasterTagId();

    boolean isEnabledAdditionalDimensions();

    void setEnabledAdditionalDimensions(boolean enabledAdditionalDimensions);

    void setListener(AdListener listener);

    void setStateListener(AdStateListener stateListener);

    void setBannerAnimationType(AdformEnum.AnimationType animationType);

    void setModalPresentationStyle(AdformEnum.AnimationType animationType);

    void setDimOverlayEnabled(boolean dimOverlayEnabled);

    boolean isDimOverlayEnabled();

    void setKeywords(ArrayList<String> keywords);

    void setKeyValues(HashMap<String, String> keyValues);

    void addKeyValue(String key, String value);

    void addSearchWord(String key, String value);

    /**
     * Each of the three targeting sets has its own clear method, so clearing one leaves the other
     * two in place.
     */
    void clearKeywords();

    void clearKeyValues();

    void clearSearchWords();

    void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior);

    VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior();

    void setVideoCloseOnComplete(boolean closeOnComplete);

    boolean isCloseOnComplete();

    void setVideoMuteOnInit(boolean muteOnInit);

    boolean isMuteOnInit();

    void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType);

    AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType();
}
