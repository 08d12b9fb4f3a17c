/*
 * Writes the device type code as an unquoted number under a quoted key, as in "devicetype":4.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;

import com.ixridor.sdk.network.utils.CoreUtils;

/**
 * OpenRTB devicetype: 5 for a tablet, 4 for a phone.
 */
public class RTBDeviceType extends SimpleMraidProperty {

    RTBDeviceType(int deviceType) {
        // Both flags are true, so the key is quoted and the number is written bare.
        super("devicetype", String.valueOf(deviceType), true, true);
    }

    public static RTBDeviceType createWithContext(Context context) {
        return new RTBDeviceType(CoreUtils.isTablet(context) ? 5 : 4);
    }
}
