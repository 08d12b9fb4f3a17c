/*
 * Holds the pixel width and height of a banner from the reply. readEntity starts from 0 by 0 and
 * overwrites each side the object provides. Unlike AdEntity, it does not skip JSON nulls first, so
 * "width":null reaches nextInt, whose failure the contract parser reports as AdParseException.
 */
package com.ixridor.sdk.network.entities;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;

public class BannerSizeEntity implements Serializable {
    private int width;
    private int height;

    public BannerSizeEntity(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reads {"width":..,"height":..}; a missing side stays 0 and other keys are skipped.
     */
    public static BannerSizeEntity readEntity(JsonReader reader) throws IOException {
        BannerSizeEntity size = new BannerSizeEntity(0, 0);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("width")) {
                size.width = reader.nextInt();
            } else if (name.equals("height")) {
                size.height = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return size;
    }
}
