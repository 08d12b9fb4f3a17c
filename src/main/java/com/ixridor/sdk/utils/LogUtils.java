/*
 * Routes log output to android.util.Log. The one-argument forms use TAG_BASE as the tag.
 */
package com.ixridor.sdk.utils;

import android.util.Log;

import com.ixridor.sdk.GeneralSettings;

public class LogUtils {

    public static final String TAG_BASE = "AdformSDK";

    public static void d(String message) {
        d(TAG_BASE, message);
    }

    public static void e(String message) {
        e(TAG_BASE, message);
    }

    public static void w(String message) {
        w(TAG_BASE, message);
    }

    public static void d(String tag, String message) {
        // Debug and warning output only appear when debug mode is enabled in GeneralSettings; the
        // error methods always log.
        if (GeneralSettings.isDebugModeEnabled()) Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        if (GeneralSettings.isDebugModeEnabled()) Log.w(tag, message);
    }

    public static void e(String message, Throwable throwable) {
        e(TAG_BASE, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
