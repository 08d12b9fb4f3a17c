/*
 * Reads the signed-in flag from the default shared preferences.
 */
package com.velrotor.reader.base.utils;

import androidx.preference.PreferenceManager;

import com.velrotor.reader.Application;

/**
 * The reader using the app: signed in while the app's preferences say so.
 */
public class User {
    /**
     * The preference that holds whether the reader is signed in.
     */
    public static final String SIGNED_IN = "com.velrotor.reader.signed_in";

    public static boolean isLoggedIn() {
        // false while the flag has never been written.
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getBoolean(SIGNED_IN, false);
    }
}
