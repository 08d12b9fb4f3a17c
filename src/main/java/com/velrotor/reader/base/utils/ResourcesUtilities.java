/*
 * A static path to AppResources held by Application.
 */
package com.velrotor.reader.base.utils;

import com.velrotor.reader.Application;

/**
 * The app's resources for code that holds none.
 */
public class ResourcesUtilities {

    public static String getString(int id) {
        // Application.getAppResources must be set before this is called.
        return Application.getAppResources().getString(id);
    }
}
