/*
 * A switchable wrapper over Log.d.
 */
package com.velrotor.reader.base.utils;

import android.util.Log;

/**
 * The app's debug log, written only while enabled.
 */
public class L {
    /**
     * Off until some code sets it to true; messages written before then are dropped.
     */
    public static boolean enabled = false;

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }
}
