/*
 * Holds the size of an expanded or resized ad view in dp together with its pixel size, which the
 * constructor derives from the dp values through Utils.dpToPx. The dp fields are set only in the
 * constructor and have no setters, while the pixel fields can be replaced later through setWidth
 * and setHeight, which subclasses may override.
 */
package com.ixridor.sdk.entities;

import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

public abstract class BaseExpansionProperties implements Serializable {
    protected int width;
    protected int height;
    protected int widthInDp;
    protected int heightInDp;

    protected BaseExpansionProperties(int widthInDp, int heightInDp) {
        this.widthInDp = widthInDp;
        this.heightInDp = heightInDp;
        // The pixel sizes are set through the setters rather than the fields, so a subclass
        // override, such as the negative clamping in ExpandProperties, already applies during
        // construction.
        this.setWidth(Utils.dpToPx(widthInDp));
        this.setHeight(Utils.dpToPx(heightInDp));
    }

    public int getHeight() {
        return height;
    }

    public int getHeightDp() {
        return heightInDp;
    }

    public int getWidth() {
        return width;
    }

    public int getWidthDp() {
        return widthInDp;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "BaseExpansionProperties{" +
                "width=" + width +
                ", height=" + height +
                ", widthInDp=" + widthInDp +
                ", heightInDp=" + heightInDp +
                '}';
    }
}
