/*
 * The latest constructed instance is published in a static field, so static code such as
 * DebugPrefsUtil can reach the application context.
 */
package com.velrotor.reader.base;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class ContextHolder {
    private static ContextHolder instance;
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context.getApplicationContext();
        // Each construction replaces the published instance; getInstance returns null until the
        // first one.
        instance = this;
    }

    public static ContextHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
