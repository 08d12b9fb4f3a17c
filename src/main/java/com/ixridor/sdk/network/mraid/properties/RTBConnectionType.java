/*
 * Wraps the OpenRTB connection type code from NetworkUtils as an unquoted integer under a quoted
 * key, as in "connectiontype":2.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;

import com.ixridor.sdk.network.utils.NetworkUtils;

/**
 * OpenRTB connectiontype of the current connection.
 */
public class RTBConnectionType extends SimpleMraidProperty {

    RTBConnectionType(int connectionType) {
        // The two true flags mean isInteger (value not quoted) and useQuotesOnKey.
        super("connectiontype", String.valueOf(connectionType), true, true);
    }

    public static RTBConnectionType createWithContext(Context context) {
        return new RTBConnectionType(NetworkUtils.getOpenRTBConnectionStatus(context));
    }
}
