/*
 * Wraps the application's Resources for string, formatted-string, boolean and int-array lookups by
 * resource id.
 */
package com.velrotor.reader.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's resources, read through the application context.
 */
public class AppResources {
    private final Resources resources;

    public AppResources(Context context) {
        // Taking the application context means holding this object never keeps an activity alive.
        resources = context.getApplicationContext().getResources();
    }

    public String getString(int id) {
        return resources.getString(id);
    }

    public String getFormattedString(int id, Object... args) {
        // args fill the format specifiers of the string resource in order.
        return resources.getString(id, args);
    }

    public boolean getBoolean(int id) {
        return resources.getBoolean(id);
    }

    public int[] getIntArray(int id) {
        return resources.getIntArray(id);
    }
}
