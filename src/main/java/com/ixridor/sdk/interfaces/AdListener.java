/*
 * Callbacks for the outcome of an inline ad load, with a message on failure.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Hears whether an ad loaded.
 */
public interface AdListener {
    void onAdLoadSuccess(AdInline adInline);

    void onAdLoadFail(AdInline adInline, String message);
}
