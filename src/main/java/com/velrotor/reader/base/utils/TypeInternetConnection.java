/*
 * The result of NetworksUtility.getConnectionType.
 */
package com.velrotor.reader.base.utils;

/**
 * How the device is connected to the internet.
 */
public enum TypeInternetConnection {
    /**
     * Maps to ConnectivityManager.TYPE_WIFI; the next value maps to TYPE_MOBILE.
     */
    TYPE_WIFI,
    TYPE_MOBILE_DATA,
    /** Connected through anything else (ethernet, bluetooth, ...). */
    TYPE_INTERNET_UNKNOWN,
    /** Not connected. */
    TYPE_NO_INTERNET
}
