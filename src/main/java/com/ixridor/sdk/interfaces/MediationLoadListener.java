/*
 * Callbacks for a mediated ad load, passing either the loaded object or an error message.
 */
package com.ixridor.sdk.interfaces;

/**
 * Hears a mediated ad finish loading or fail to load.
 */
public interface MediationLoadListener {
    void onLoadComplete(Object mediatedObject);

    void onLoadFailed(String errorMessage);
}
