/*
 * A single callback; returning false means the due mid-roll ad is not shown.
 */
package com.ixridor.sdk.pub;

/**
 * Decides whether a due mid-roll ad is shown.
 */
public interface MidRollShowControl {
    boolean showMidRoll();
}
