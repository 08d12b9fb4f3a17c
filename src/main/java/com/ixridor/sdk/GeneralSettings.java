/*
 * Holds one process-wide debug-mode flag, off by default, read and written through static
 * accessors.
 */
package com.ixridor.sdk;

/**
 * Settings of the SDK itself, apart from its requests.
 */
public class GeneralSettings {

    private static boolean debugModeEnabled = false;

    public static boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    public static void setDebugModeEnabled(boolean debugModeEnabled) {
        GeneralSettings.debugModeEnabled = debugModeEnabled;
    }
}
