/*
 * Declares the call through which a DebugSettingsActivity gets its fields injected.
 */
package com.velrotor.reader;

public interface DebugSettingsActivity_GeneratedInjector {
    void injectDebugSettingsActivity(DebugSettingsActivity debugSettingsActivity);
}
