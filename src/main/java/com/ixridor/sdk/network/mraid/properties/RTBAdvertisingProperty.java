package com.ixridor.sdk.network.mraid.properties;

public class RTBAdvertisingProperty extends SimpleMraidProperty{

    /**
     * Factory function creating the property from a device ID property.
     * @param advertisingIdProperty - advertising ID property
     * @return Returns null if provided MraidDeviceIdProperty object is not valid. Otherwise return
     * valid property.
     */
    public static RTBAdvertisingProperty createWithAdvertisingId(MraidDeviceIdProperty advertisingIdProperty){
        // if ADID missing, no property is created
        if(advertisingIdProperty == null) return null;
        // A device ID property with no advertising ID gives null rather than a property holding a
        // null value.
        if(advertisingIdProperty.getAdvertisingId() == null) return null;
        return new RTBAdvertisingProperty(advertisingIdProperty.getAdvertisingId());
    }

    RTBAdvertisingProperty(String advertisingId) {
        // Quoted key and quoted string value, for example "ifa":"abc".
        super("ifa", advertisingId, false, true);
    }
}
