package com.ixridor.sdk.interfaces;

/**
 * Hears a mediated ad finish loading.
 */
public interface MediationLoadListener {
    void onLoadComplete(Object mediatedObject);
}
