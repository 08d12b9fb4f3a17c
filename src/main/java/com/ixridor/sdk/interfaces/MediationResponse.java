/*
 * Load, failure, open and close callbacks of a mediated ad; none of them takes the ad object.
 */
package com.ixridor.sdk.interfaces;

/**
 * Callbacks of a mediated ad.
 */
public interface MediationResponse {
    void onLoadComplete();

    void onLoadFailed(String errorMessage);

    void onOpen();

    void onClose();
}
