/*
 * Reads the device's advertising id and limit-ad-tracking flag from Google Play services and
 * exposes the id under advertising_id. createWithDeviceId returns null on any failure, and
 * deviceLimitCheck accepts that null, so callers can pass the result on without a check. toJson
 * returns null when the id is missing, which makes the JSON joiner leave the property out.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixridor.sdk.utils.LogUtils;

/**
 * The Google advertising id and whether the user limited ad tracking.
 */
public class MraidDeviceIdProperty extends MraidBaseProperty {

    private final String advertisingId;
    private final boolean limitAdTracking;

    MraidDeviceIdProperty(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * Blocks, so it runs off the main thread. Null when the id cannot be read.
     */
    public static MraidDeviceIdProperty createWithDeviceId(Context context) {
        try {
            // getAdvertisingIdInfo can throw several checked exceptions, for example when Play
            // services is absent. The catch-all turns every one of them into a logged null.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new MraidDeviceIdProperty(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            LogUtils.e("Advertising id is not available. " + e.getMessage());
            return null;
        }
    }

    /**
     * OpenRTB lmt: 1 when ad tracking is limited, else 0.
     */
    public static int deviceLimitCheck(MraidDeviceIdProperty property) {
        // A null property counts as not limited and gives 0.
        return property != null && property.limitAdTracking ? 1 : 0;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    @Override
    public String getKey() {
        return "advertising_id";
    }

    @Override
    public String toGet() {
        return getKey() + "=" + advertisingId;
    }

    @Override
    public String toJson() {
        // For example, an id "abc" gives "advertising_id":"abc".
        return advertisingId == null ? null : "\"" + getKey() + "\":\"" + advertisingId + "\"";
    }
}
