/*
 * Renders one or more ad sizes as the JSON entry "creative_dimensions" followed by an array of
 * WIDTHxHEIGHT strings. The static factories accept a banner size entity, an array of sizes, or a
 * width and height. Both createWithDimension variants return null when their input is missing, and
 * the array variant also returns null when the array is empty.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.utils.AdSize;

public class MraidCreativeDimensionsProperty extends MraidBaseProperty{
    private final AdSize[] adSizes;

    public MraidCreativeDimensionsProperty(AdSize[] adSizes) {
        this.adSizes = adSizes;
    }

    public static MraidCreativeDimensionsProperty createWithDimension(BannerSizeEntity dimension) {
        if(dimension == null)
            return null;

        // Only the width and height of the entity are copied, into a single-element array.
        return new MraidCreativeDimensionsProperty(new AdSize[]{new AdSize(dimension.getWidth(), dimension.getHeight())});
    }

    public static MraidCreativeDimensionsProperty createWithDimension(AdSize[] dimension) {
        if(dimension == null || dimension.length == 0)
            return null;

        return new MraidCreativeDimensionsProperty(dimension);
    }

    public static MraidCreativeDimensionsProperty createWithSize(int width, int height) {
        return new MraidCreativeDimensionsProperty(width, height);
    }

    public MraidCreativeDimensionsProperty(int width, int height) {
        this.adSizes = new AdSize[]{new AdSize(width, height)};
    }

    @Override
    public String getKey() {
        return "creative_dimensions";
    }

    @Override
    public String toJson() {
        return "\"" + getKey() + "\"" + ":" + buildDimensions();
    }

    private String buildDimensions() {
        if(adSizes == null)
            return "";

        String json = "[";
        // Example: the sizes 320x50, null, 300x250 give ["320x50","300x250"]; the null element is
        // skipped and leaves no gap.
        for (int i = 0; i < adSizes.length; i++) {
            if(adSizes[i] == null)
                continue;

            // No comma before the first size written, even when null entries come before it.
            if(json.length() > 1) {
                json += ",";
            }
            json += "\"" + adSizes[i].getWidth() + "x" + adSizes[i].getHeight() + "\"";
        }
        json += "]";

        return json;
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }
}
