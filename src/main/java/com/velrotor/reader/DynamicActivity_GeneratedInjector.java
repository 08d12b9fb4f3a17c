/*
 * Declares the call through which a DynamicActivity gets its fields injected.
 */
package com.velrotor.reader;

public interface DynamicActivity_GeneratedInjector {
    void injectDynamicActivity(DynamicActivity dynamicActivity);
}
