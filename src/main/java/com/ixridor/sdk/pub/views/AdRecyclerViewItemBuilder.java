/*
 * Creates an AdInlineLW for a list row and configures it in a single call.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;

import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

/**
 * Builds the ad row of a list.
 */
public class AdRecyclerViewItemBuilder {

    public static AdInlineLW init(Context context, int masterTag, AdSize adSize, boolean debugMode) {
        // Each call takes a new id from Utils.generateViewId, before the master tag, the size and
        // debug mode are set.
        AdInlineLW adInline = new AdInlineLW(context, Utils.generateViewId());
        adInline.setMasterTagId(masterTag);
        adInline.setAdSize(adSize);
        adInline.setDebugMode(debugMode);
        return adInline;
    }
}
