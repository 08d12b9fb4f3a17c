/*
 * Classifies the active network with the ConnectivityManager of the application context.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.Application;

/**
 * The device's internet connection.
 */
public class NetworksUtility {

    public static TypeInternetConnection getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network when the device is offline, and then this is null.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as no internet.
        if (network == null || !network.isConnected()) return TypeInternetConnection.TYPE_NO_INTERNET;
        switch (network.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TypeInternetConnection.TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TypeInternetConnection.TYPE_MOBILE_DATA;
            // Any other transport type lands here.
            default:
                return TypeInternetConnection.TYPE_INTERNET_UNKNOWN;
        }
    }
}
