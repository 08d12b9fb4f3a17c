/*
 * Implemented by a pager that is handed a TouchHandler through initAdContainer.
 */
package com.ixridor.sdk.pager;

/**
 * A pager that passes its touches to the ad container.
 */
public interface PageableAdHandler {
    void initAdContainer(TouchHandler adContainer);
}
