/*
 * Single teardown hook for a controller.
 */
package com.ixridor.sdk.interfaces;

/**
 * Lifecycle end of a controller.
 */
public interface BaseWorldEvents {
    void destroy();
}
