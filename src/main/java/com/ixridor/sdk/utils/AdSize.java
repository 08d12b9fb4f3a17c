/*
 * Holds an ad's width and height in density-independent units and converts them to pixels for a
 * given Context. It can also turn them into a network Dimen object. A nested enum maps an integer
 * code to a layout axis. The class is Serializable, so both int fields are part of its serialized
 * form.
 */
package com.ixridor.sdk.utils;

import android.content.Context;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;

import java.io.Serializable;

public class AdSize implements Serializable {

    private int width;
    private int height;

    public AdSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Scales the stored height by the screen density through CoreUtils.dpToPx; the width getter
     * below works the same way, so the fields are expected to hold dp, not pixels.
     */
    public int getHeightInPx(Context ctx) {
        return CoreUtils.dpToPx(height, ctx.getResources().getDisplayMetrics().density);
    }

    public int getWidth() {
        return width;
    }

    public int getWidthInPx(Context ctx) {
        return CoreUtils.dpToPx(width, ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * True if either side is zero or negative, so a 320x0 size counts as zero even though its
     * width is set.
     */
    public boolean isZero() {
        return width <= 0 || height <= 0;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "AdSize{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }


    public enum LayoutType {
        UNDEFINED(-1),
        WIDTH(0),
        HEIGHT(1);


        private int value;

        LayoutType(int value) {
            this.value = value;
        }

        /**
         * Only 0 and 1 map to an axis; any other code, such as 5 or -1, gives UNDEFINED.
         */
        public static LayoutType parseType(int type) {

            switch (type) {

                case 0:
                    return WIDTH;
                case 1:
                    return HEIGHT;
                default:
                    return UNDEFINED;
            }

        }

        public int getValue() {
            return value;
        }
    }

    public Dimen toDimen() {

        return new Dimen(width, height);

    }
}
