/*
 * Holds the placement size as two ints and writes it as a single "WIDTHxHEIGHT" text value under
 * placement_size. It can be built from two ints or copied from a Dimen's width and height fields.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * The placement size as "WIDTHxHEIGHT".
 */
public class MraidPlacementProperty extends MraidBaseProperty {

    private final int width;
    private final int height;

    MraidPlacementProperty(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static MraidPlacementProperty createWithSize(int width, int height) {
        return new MraidPlacementProperty(width, height);
    }

    public static MraidPlacementProperty createWithDimension(Dimen dimen) {
        return new MraidPlacementProperty(dimen.width, dimen.height);
    }

    @Override
    public String getKey() {
        return "placement_size";
    }

    @Override
    public String toGet() {
        return getKey() + "=" + width + "x" + height;
    }

    @Override
    public String toJson() {
        // For example, 320 by 50 gives "placement_size":"320x50" in JSON and placement_size=320x50
        // in a url.
        return "\"" + getKey() + "\":\"" + width + "x" + height + "\"";
    }
}
