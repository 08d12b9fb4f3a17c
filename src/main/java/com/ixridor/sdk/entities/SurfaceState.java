/*
 * The two lifecycle states of a drawing surface: created or destroyed.
 */
package com.ixridor.sdk.entities;

public enum SurfaceState {
    CREATED, DESTROYED
}
