/*
 * Callbacks for a mediated ad opening and closing.
 */
package com.ixridor.sdk.interfaces;

/**
 * Hears a mediated ad open and close.
 */
public interface InnerStateListener {
    void onOpen();

    void onClose();
}
