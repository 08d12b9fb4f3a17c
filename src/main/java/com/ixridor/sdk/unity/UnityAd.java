/*
 * The settings and lifecycle surface an ad exposes to a Unity game. The game uses it to set sizes,
 * video options, tags, targeting keys and listeners, and to pass on its own pause, resume and
 * destroy. Keywords and key-values arrive as plain Java collections.
 */
package com.ixridor.sdk.unity;

import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The calls a Unity game makes on an ad plugin; enum settings travel as their int values.
 */
public interface UnityAd {
    ArrayList<AdSize> getSupportedDimensions();

    void setSupportedDimensions(ArrayList<AdSize> adSizes);

    int getVideoCloseButtonShowBehavior();

    void setVideoCloseButtonShowBehavior(int behavior);

    boolean getVideoCloseOnComplete();

    void setVideoCloseOnComplete(boolean closeOnComplete);

    boolean getVideoMuteOnInit();

    void setVideoMuteOnInit(boolean muteOnInit);

    int getVideoPlayerSkinType();

    void setVideoPlayerSkinType(int skinType);

    int getFallbackMasterTag();

    void setFallbackMasterTag(int fallbackMasterTag);

    boolean isAdditionalDimensionsEnabled();

    void setAdditionalDimensionsEnabled(boolean enabled);

    /**
     * Size is set by width and height, with a flag for a smart size instead of the fixed one.
     */
    void setAdSize(int width, int height, boolean isSmart);

    void setAdTag(String adTag);

    void setAdTransitionStyle(int type);

    void setModalPresentationStyle(int type);

    void setDebug(boolean debugEnabled);

    void setDimOverlayEnabled(boolean dimOverlayEnabled);

    void setKeyValues(HashMap<String, String> keyValues);

    void setKeywords(ArrayList<String> keywords);

    void setListener(AdListener listener);

    void setStateListener(AdStateListener stateListener);

    /**
     * The game calls these from its own lifecycle; they match the events LifeCycleRunnable passes
     * on.
     */
    void onPause();

    void onResume();

    void onDestroy();
}
