/*
 * Reads the settings the settings screen stores, from the default shared preferences of the
 * application context.
 */
package com.velrotor.reader.base.preferences;

import androidx.preference.PreferenceManager;

import com.velrotor.reader.Application;

/**
 * The reader's settings, as the settings screen stores them.
 */
public class ReaderPreferenceUtilities {

    public static boolean getBoolean(String key, boolean defaultValue) {
        // Returns defaultValue when the key is unset. A key stored as another type throws a
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getBoolean(key, defaultValue);
    }
}
