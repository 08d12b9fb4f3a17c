/*
 * Turns a Location into a nested geo fragment whose lat and lon children are written unquoted.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.location.Location;

/**
 * OpenRTB geo object: "geo":{"lat":..,"lon":..}.
 */
public class RTBGeoProperty extends CombinedMraidProperty {

    private RTBGeoProperty(Location location) {
        super("geo", null, true);
        // Set before the two children are added.
        useQuotesByDefaultOnChildren = true;
        // The cast to float keeps about seven significant digits, so a latitude of 52.520008
        // survives but finer digits are rounded.
        addProperty("lat", (float) location.getLatitude());
        addProperty("lon", (float) location.getLongitude());
    }

    /**
     * Null without a location.
     */
    public static RTBGeoProperty createWithLocation(Location location) {
        return location == null ? null : new RTBGeoProperty(location);
    }
}
