/*
 * Supplies the main ad size, the accepted sizes, and whether additional dimensions are on.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.utils.AdSize;

/**
 * Gives the sizes an ad request asks for.
 */
public interface AdSizeProvider {
    AdSize getAdSize();

    AdSize[] getSupportedAdSizes();

    boolean isEnabledAdditionalDimensions();
}
