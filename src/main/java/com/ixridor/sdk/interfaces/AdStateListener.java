/*
 * Callbacks for an inline ad opening, closing and changing visibility, with the new visibility
 * passed as a flag.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Hears an ad open, close and change its visibility.
 */
public interface AdStateListener {
    void onAdOpen(AdInline adInline);

    void onAdClose(AdInline adInline);

    void onAdVisibilityChange(AdInline adInline, boolean visible);
}
