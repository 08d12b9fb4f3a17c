/*
 * Callbacks for the MRAID commands a creative sends. MraidBridge implements this interface and
 * forwards each call to an outer implementation. Only onMraidGetScreenshot returns a value, and
 * MraidBridge turns that path into either a file URL event or an error event for the page.
 */
package com.ixridor.sdk.interfaces;

import android.content.Intent;

import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * The MRAID commands a creative sends to the SDK.
 */
public interface MraidListener {
    void onMraidOpen(String url);

    void onResize(int width, int height, int offsetX, int offsetY, ClosePositionRules positionRules, boolean allowOffscreen);

    void onMraidExpand(String url, ExpandProperties properties);

    void onMraidClose();

    void onMraidUseCustomClose(boolean useCustomClose);

    void onMraidPhoneUrl(String url);

    void onMraidSetOrientation(boolean allowOrientationChange, AdformEnum.ForcedOrientation forcedOrientation);

    void onMraidPlayVideo(String url);

    void onMraidCalendarEvent(Intent calendarIntent);

    /**
     * @return path of the saved screenshot, or null if it could not be saved
     */
    String onMraidGetScreenshot();

    void onMraidSavePicture(String url);
}
