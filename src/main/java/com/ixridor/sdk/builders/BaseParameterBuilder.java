/*
 * Collects named values of several kinds into one Android Bundle through chained calls: start()
 * makes an empty builder, each add method stores a value under its name and returns the same
 * builder, and build() returns that same Bundle. Each add method first checks that the Bundle
 * exists and throws AdParameterException if it does not. Adding the same name twice keeps only the
 * last value, because Bundle keys are unique.
 */
package com.ixridor.sdk.builders;

import android.graphics.Rect;
import android.os.Bundle;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;

public class BaseParameterBuilder {
    /**
     * Protected, so subclasses share it. Every add method writes here, and build() hands out this
     * Bundle itself, so adds made after build() still change the returned Bundle.
     */
    protected Bundle extraParams;

    protected BaseParameterBuilder() {
        extraParams = new Bundle();
    }

    /**
     * Returning this allows chaining, e.g. start().addInt("w", 320).addBoolean("x", true).build()
     * yields one Bundle holding both keys.
     */
    public BaseParameterBuilder addBoolean(String name, boolean value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        extraParams.putBoolean(name, value);

        return this;
    }

    public BaseParameterBuilder addDimen(String name, Dimen value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        extraParams.putParcelable(name, value);

        return this;
    }

    public BaseParameterBuilder addInt(String name, int value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        extraParams.putInt(name, value);

        return this;
    }

    public BaseParameterBuilder addPoint(String name, Point value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        extraParams.putParcelable(name, value);

        return this;
    }

    public BaseParameterBuilder addRect(String name, Rect value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        extraParams.putParcelable(name, value);

        return this;
    }

    public BaseParameterBuilder addViewCoords(String name, ViewCoords value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        // ViewCoords is stored as Serializable, unlike Dimen, Point and Rect, which go in as
        // Parcelable.
        extraParams.putSerializable(name, value);

        return this;
    }

    public static BaseParameterBuilder start() {
        return new BaseParameterBuilder();
    }

    /**
     * Declares AdParameterException but never throws it; it returns the Bundle itself.
     */
    public Bundle build() throws AdParameterException {
        return extraParams;
    }
}
