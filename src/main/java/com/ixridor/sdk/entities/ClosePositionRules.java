/*
 * Each position carries one or two RelativeLayout verb constants; for example, TOP_RIGHT aligns to
 * the parent's top and right, and CENTER uses only CENTER_IN_PARENT.
 */
package com.ixridor.sdk.entities;

import android.widget.RelativeLayout;

/**
 * Where a close button sits in its container, as RelativeLayout rules.
 */
public enum ClosePositionRules {
    TOP_LEFT(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT),
    TOP_RIGHT(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT),
    CENTER(RelativeLayout.CENTER_IN_PARENT),
    BOTTOM_LEFT(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT),
    BOTTOM_RIGHT(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT),
    TOP_CENTER(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL),
    BOTTOM_CENTER(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);

    private final int[] rules;

    ClosePositionRules(int... rules) {
        this.rules = rules;
    }

    /**
     * Returns the stored array itself, so changing it changes the rules for every later use of
     * that constant.
     */
    public int[] getRules() {
        return rules;
    }
}
