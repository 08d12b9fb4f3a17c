/*
 * Holds a rectangle as x, y, width and height in pixels, for example where a view sits within its
 * window. Factories build it from a View's window location and size, from a point and a size, from
 * raw numbers, or by copying another instance. The values can be printed in dp with toStringDp,
 * turned into a Point or a Dimen, and changed in place through the setters.
 */
package com.ixridor.sdk.entities;

import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

public class ViewCoords implements Cloneable, Serializable {

    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Leaves width and height at 0; it is reached through createViewCoord(int, int).
     */
    private ViewCoords(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static ViewCoords createViewCoord(View view) {
        int[] xy = new int[2];
        // getLocationInWindow fills the array with the view's left and top in window coordinates,
        // x at index 0 and y at index 1.
        view.getLocationInWindow(xy);
        return new ViewCoords(xy[0], xy[1], view.getWidth(), view.getHeight());
    }

    public static ViewCoords createViewCoordMinusGap(View view, Dimen gap) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // The gap is subtracted from the position only, and the size stays the view's own; for
        // example, window position (100, 300) with a gap of width 0 and height 50 gives (100,
        // 250).
        return new ViewCoords(xy[0] - gap.width, xy[1] - gap.height, view.getWidth(), view.getHeight());
    }

    /**
     * Reads a fresh position from the view but keeps the old width and height; returns null if
     * either argument is null.
     */
    public static ViewCoords updateWithNewCoord(ViewCoords oldCoord, View view) {
        if (oldCoord == null)
            return null;

        if (view == null)
            return null;

        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new ViewCoords(xy[0], xy[1], oldCoord.getWidth(), oldCoord.getHeight());
    }

    /**
     * This overloads rather than overrides Object.equals, so it is used only when the argument's
     * static type is ViewCoords; calls with an Object argument, and hash-based collections, use
     * identity instead.
     */
    public boolean equals(ViewCoords other) {
        if (other == null) {
            return false;
        }
        return other.getX() == this.getX() &&
                other.getY() == this.getY() &&
                other.getWidth() == this.getWidth() &&
                other.getHeight() == this.getHeight();
    }

    public String toStringDp() {
        return "ViewCoords{" +
                "x=" + Utils.pxToDp(x) +
                ", y=" + Utils.pxToDp(y) +
                ", width=" + Utils.pxToDp(width) +
                ", height=" + Utils.pxToDp(height) +
                '}';
    }

    public static ViewCoords createViewCoord(int x, int y) {
        return new ViewCoords(x, y);
    }

    private ViewCoords(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static ViewCoords createViewCoord(int x, int y, int width, int height) {
        return new ViewCoords(x, y, width, height);
    }

    /**
     * A null point or size leaves its values at 0, so createViewCoord(null, null) yields a
     * rectangle for which isZero is true.
     */
    public static ViewCoords createViewCoord(Point point, Dimen size) {
        int pX = 0;
        int pY = 0;
        int dW = 0;
        int dH = 0;
        if (point != null) {
            pX = point.x;
            pY = point.y;
        }
        if (size != null) {
            dW = size.width;
            dH = size.height;
        }
        return new ViewCoords(pX, pY, dW, dH);
    }

    /**
     * Copy factory that returns null for null input.
     */
    public static ViewCoords createViewCoord(ViewCoords recResCoords) {
        if (recResCoords == null) {
            return null;
        }
        return new ViewCoords(recResCoords.getX(), recResCoords.getY(), recResCoords.getWidth(), recResCoords.getHeight());
    }

    /**
     * Builds a new instance through the constructor instead of calling super.clone, so despite the
     * throws clause it never throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new ViewCoords(x, y, width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * True only when all four values are 0, so a zero-size rectangle at the window origin counts
     * as zero too.
     */
    public boolean isZero() {
        return x == 0 && y == 0 && width == 0 && height == 0;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Dimen toDimen() {
        return new Dimen(width, height);
    }

    public Point toPoint() {
        return new Point(x, y);
    }

    @Override
    public String toString() {
        return "ViewCoords{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

}
