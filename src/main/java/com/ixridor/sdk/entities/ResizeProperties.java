/*
 * Describes an ad resize: the base size plus an x and y offset kept both in dp and in pixels, the
 * rules for placing the close button, and a flag for whether the ad may go off screen. The
 * constructor converts the dp offsets to pixels once. After that, each setter changes only its own
 * field, so setting a dp offset does not update the pixel offset, nor the reverse.
 */
package com.ixridor.sdk.entities;

import com.ixridor.sdk.utils.Utils;

public class ResizeProperties extends BaseExpansionProperties {

    private int offsetX;
    private int offsetY;
    private int offsetXInDp;
    private int offsetYInDp;
    private ClosePositionRules closePositionRules;
    private boolean allowOfScreen;

    public ResizeProperties(
            int widthInDp,
            int heightInDp,
            int offsetXInDp,
            int offsetYInDp,
            ClosePositionRules closePositionRules,
            boolean allowOfScreen) {
        super(widthInDp, heightInDp);
        this.offsetXInDp = offsetXInDp;
        this.offsetYInDp = offsetYInDp;
        this.closePositionRules = closePositionRules;
        this.allowOfScreen = allowOfScreen;
        // The pixel offsets are derived from the dp offsets only here; the later setters do not
        // keep the two in step.
        this.setOffsetX(Utils.dpToPx(offsetXInDp));
        this.setOffsetY(Utils.dpToPx(offsetYInDp));
    }

    public ClosePositionRules getClosePositionRules() {
        return closePositionRules;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetXInDp() {
        return offsetXInDp;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetYInDp() {
        return offsetYInDp;
    }

    public boolean isAllowOfScreen() {
        return allowOfScreen;
    }

    public void setAllowOfScreen(boolean allowOfScreen) {
        this.allowOfScreen = allowOfScreen;
    }

    public void setClosePositionRules(ClosePositionRules closePositionRules) {
        this.closePositionRules = closePositionRules;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetXInDp(int offsetXInDp) {
        this.offsetXInDp = offsetXInDp;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetYInDp(int offsetYInDp) {
        this.offsetYInDp = offsetYInDp;
    }
}
