/*
 * Resolves a configured URL template against the running app.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.Application;

/**
 * Fills in the placeholders of the app's configured URLs: {package} is the app's package name.
 */
public class URLHelper {

    public static String resolveUrl(String url) {
        // Replaces every "{package}" in the string, for example "{package}/feed" becomes the
        // package name followed by "/feed". Application.getAppContext must already be available.
        return url.replace("{package}", Application.getAppContext().getPackageName());
    }
}
