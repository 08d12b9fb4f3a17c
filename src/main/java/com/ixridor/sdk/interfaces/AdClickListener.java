/*
 * Callbacks for clicks on an inline ad and for the user leaving the application through one.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Hears clicks on an ad and the user leaving the application through it.
 */
public interface AdClickListener {
    void onAdClick(AdInline adInline);

    void onAdLeftApplication(AdInline adInline);
}
