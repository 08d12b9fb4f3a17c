/*
 * Reads debug settings through ContextHolder's application context.
 */
package com.velrotor.reader.base.utils;

import androidx.preference.PreferenceManager;

import com.velrotor.reader.base.ContextHolder;

/**
 * Debug settings kept in the app's preferences.
 */
public class DebugPrefsUtil {
    public static final String DEBUG_SERVICE_KEY = "debug_service";

    /**
     * The service the app talks to: "DEFAULT" unless the debug settings chose another.
     */
    public static String getDebugService() {
        // Needs a ContextHolder to have been constructed; before that getInstance returns null and
        // this throws a NullPointerException.
        return PreferenceManager.getDefaultSharedPreferences(ContextHolder.getInstance().getContext())
                .getString(DEBUG_SERVICE_KEY, "DEFAULT");
    }
}
