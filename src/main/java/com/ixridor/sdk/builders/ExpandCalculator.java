/*
 * Computes the position, size and status bar visibility for expanding or collapsing an ad view. It
 * reads Dimen values stored under the INPUT_* keys in the inherited extraParams and writes results
 * back under OUTPUT_* keys through the add methods. Every calculate method returns this builder,
 * so calls can be chained. calculateAndAddSize must run before calculateStatusBarVisibility,
 * because the latter reads the OUTPUT_EXPANDED_SIZE entry that the former writes.
 */
package com.ixridor.sdk.builders;

import android.os.Bundle;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;

/**
 * Used to calculate various expand and collapse Ad view parameters.
 */
public class ExpandCalculator extends BaseParameterBuilder {

    /**
     * Keys under which callers store Dimen inputs; INPUT_STATUS_BAR_HEIGHT is read through the
     * height field of a Dimen.
     */
    public static final String INPUT_RESIZE_DIMEN = "INPUT_RESIZE_DIMEN";
    public static final String INPUT_SCREEN_SIZE = "INPUT_SCREEN_SIZE";
    public static final String INPUT_STATUS_BAR_HEIGHT = "INPUT_STATUS_BAR_HEIGHT";

    /**
     * Keys under which calculated results are stored in extraParams.
     */
    public static final String OUTPUT_ANIMATION_TYPE = "OUTPUT_ANIMATION_TYPE";
    public static final String OUTPUT_CUR_POS = "OUTPUT_CUR_POS";
    public static final String OUTPUT_DEFAULT_POS = "OUTPUT_DEFAULT_POS";
    public static final String OUTPUT_STATUS_BAR_VISIBILITY = "OUTPUT_STATUS_BAR_VISIBILITY";
    public static final String OUTPUT_EXPANDED_SIZE = "OUTPUT_EXPANDED_SIZE";

    /**
     * Calculates starting coordinates for expand/collapse animations based on current view size and screen size.
     * @return calculator object
     * @throws AdParameterException
     */
    public ExpandCalculator calculateAndAddCurrentPos() throws AdParameterException {

        // Every calculate method first checks that extraParams exists, and fails with an
        // AdParameterException when it is absent.
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        Dimen screenSize = (Dimen) extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if (screenSize == null) {
            throw new AdParameterException("Can't calculate current position. Screen size is missing");
        }

        Dimen curSize = (Dimen) extraParams.getSerializable(INPUT_RESIZE_DIMEN);
        if (curSize == null) {
            throw new AdParameterException("Can't calculate current position. Resized dimension is missing");
        }

        // Clamps the Dimen object just read in place rather than a copy. Example: on a 1080x1920
        // screen, a 1200x500 request becomes 1080x500, and the point becomes (540-540, 960-250) =
        // (0, 710).
        if (curSize.width > screenSize.width) {
            curSize.width = screenSize.width;
        }

        if (curSize.height > screenSize.height) {
            curSize.height = screenSize.height;
        }

        // Negative sizes are floored to zero, so the centring below never uses a negative extent.
        if (curSize.width <= 0) {
            curSize.width = 0;
        }

        if (curSize.height <= 0) {
            curSize.height = 0;
        }

        // The point is the top-left corner that centres the clamped size on the screen; when
        // isZero is true, the origin is stored instead.
        if (curSize.isZero()) {
            return addPoint(OUTPUT_CUR_POS, new Point(0, 0));
        } else {
            return addPoint(OUTPUT_CUR_POS, new Point((screenSize.width / 2) - (curSize.width / 2), (screenSize.height / 2) - (curSize.height / 2)));
        }
    }

    /**
     * Calculates actual view size based on requested view dimensions and screen size.
     * @return calculator object
     * @throws AdParameterException
     */
    public ExpandCalculator calculateAndAddSize() throws AdParameterException {

        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        Dimen screenSize = (Dimen) extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if (screenSize == null) {
            throw new AdParameterException("Can't calculate size. Screen size is missing");
        }

        Dimen resizeDimen = (Dimen) extraParams.getSerializable(INPUT_RESIZE_DIMEN);
        if (resizeDimen == null) {
            throw new AdParameterException("Can't calculate size. Resize dimension is missing");
        }

        // Results go into a new Dimen, so the assignments below change resultDimen and not the
        // stored resize input.
        Dimen resultDimen = new Dimen(resizeDimen);

        // A width that is zero, negative or wider than the screen falls back to the full screen
        // width, and the height is handled the same way. Example: 0x300 on 1080x1920 gives
        // 1080x300.
        if (resizeDimen.width <= 0 || resizeDimen.width > screenSize.width) {
            resultDimen.width = screenSize.width;
        }

        if (resizeDimen.height <= 0 || resizeDimen.height > screenSize.height) {
            resultDimen.height = screenSize.height;
        }

        return addDimen(OUTPUT_EXPANDED_SIZE, resultDimen);
    }

    /**
     * The status bar is visible if its height fits into the free space left by the expanded view.
     * @return calculator object
     * @throws AdParameterException
     */
    public ExpandCalculator calculateStatusBarVisibility() throws AdParameterException {

        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        Dimen screenSize = (Dimen) extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if (screenSize == null) {
            throw new AdParameterException("Can't calculate status bar visibility. Screen size is missing");
        }

        Dimen actualSize = (Dimen) extraParams.getSerializable(OUTPUT_EXPANDED_SIZE);
        if (actualSize == null) {
            throw new AdParameterException("Can't calculate status bar visibility. Calculated expand size is missing. Run calculateAndAddSize() first!");
        }

        Dimen statusBarHeight = (Dimen) extraParams.getSerializable(INPUT_STATUS_BAR_HEIGHT);
        if (statusBarHeight == null) {
            throw new AdParameterException("Can't calculate status bar visibility. Status bar height is missing");
        }

        // The status bar counts as visible when the height left free by the expanded view can hold
        // it. Example: 1920 - 1800 = 120 >= 75 is true, while a full-height 1920 leaves 0 and
        // gives false.
        return addBoolean(OUTPUT_STATUS_BAR_VISIBILITY, (screenSize.height - actualSize.height >= statusBarHeight.height));
    }

    /**
     * These overrides cast the superclass result to ExpandCalculator, so chained calls keep access
     * to the calculate methods.
     */
    @Override
    public ExpandCalculator addBoolean(String key, boolean value) throws AdParameterException {
        return (ExpandCalculator) super.addBoolean(key, value);
    }

    @Override
    public ExpandCalculator addDimen(String key, Dimen value) throws AdParameterException {
        return (ExpandCalculator) super.addDimen(key, value);
    }

    @Override
    public ExpandCalculator addInt(String key, int value) throws AdParameterException {
        return (ExpandCalculator) super.addInt(key, value);
    }

    @Override
    public ExpandCalculator addPoint(String key, Point value) throws AdParameterException {
        return (ExpandCalculator) super.addPoint(key, value);
    }

    @Override
    public ExpandCalculator addViewCoords(String key, ViewCoords value) throws AdParameterException {
        return (ExpandCalculator) super.addViewCoords(key, value);
    }

    /**
     * Calculator builder entry point. Basically just creates an object of the builder.
     *
     * @return {@link ExpandCalculator} object.
     */
    public static ExpandCalculator start() {
        // Each call returns a new instance, so separate chains do not share state.
        return new ExpandCalculator();
    }
}
