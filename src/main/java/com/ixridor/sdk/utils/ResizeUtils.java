/*
 * Works out where a resized ad rectangle should go on screen. calculateResizeRect offsets and
 * sizes it from ResizeProperties and can keep it inside the screen. moveResizeRectByClosePosition
 * then shifts that rectangle so its close button stays on screen. getMaxFromMin does the clamping.
 */
package com.ixridor.sdk.utils;

import android.graphics.Rect;

import com.ixridor.sdk.entities.ResizeProperties;

public class ResizeUtils {

    /**
     *
     * Method for calculating new position of the resize banner
     */
    public static Rect calculateResizeRect(ResizeProperties resizeProperties, Rect screenRect, Rect adRect, boolean failIfTooLarge) {

        int newLeft = adRect.left + resizeProperties.getOffsetX();
        int newTop = adRect.top + resizeProperties.getOffsetY();

        // Example: an ad at (100, 200) with offset (-20, 10) and size 300x250 gives the rect (80,
        // 210, 380, 460).
        Rect newPositionRect = new Rect(newLeft, newTop, newLeft + resizeProperties.getWidth(), newTop + resizeProperties.getHeight());


        if (!resizeProperties.isAllowOfScreen()) {

            // The size check only applies when failIfTooLarge is set; null then tells the caller
            // the resize cannot fit.
            if (failIfTooLarge && (newPositionRect.width() > screenRect.width() || newPositionRect.height() > screenRect.height()))
                return null;

            // Continuing the example on a screen 320 wide: clamp(0, 80, 320 - 300 = 20) gives 20.
            // If the rect is wider than the screen, the clamp pins it to the screen's left edge.
            newLeft = getMaxFromMin(screenRect.left, newPositionRect.left, screenRect.right - newPositionRect.width());
            newTop = getMaxFromMin(screenRect.top, newPositionRect.top, screenRect.bottom - newPositionRect.height());

            newPositionRect.offsetTo(newLeft, newTop);
        }

        return newPositionRect;

    }

    /**
     * Changes resizedRect in place and returns the same object.
     */
    public static Rect moveResizeRectByClosePosition(Rect resizedRect, Rect closeButtonRect, Rect screenRect) {

        int newClosePositionLeft = resizedRect.left;
        int newClosePositionTop = resizedRect.top;

        // The shift is by how far the resized rect, not the button, overhangs the screen. Example:
        // screen right 320 and rect right 350 move the rect 30 to the left.
        if (closeButtonRect.right > screenRect.right)
            newClosePositionLeft -= resizedRect.right - screenRect.right;
        if (closeButtonRect.bottom > screenRect.bottom)
            newClosePositionTop -= resizedRect.bottom - screenRect.bottom;

        // These checks run after the overhang shifts, so a button past the left or top edge pins
        // the rect to the screen edge and overrides them.
        if (closeButtonRect.left < screenRect.left)
            newClosePositionLeft = screenRect.left;
        if (closeButtonRect.top < screenRect.top)
            newClosePositionTop = screenRect.top;

        resizedRect.offsetTo(newClosePositionLeft, newClosePositionTop);

        return resizedRect;
    }

    /**
     * Clamps value to [min, max]; min wins when max < min. For example, (0, 50, -20)
     * gives 0.
     */
    public static int getMaxFromMin(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
