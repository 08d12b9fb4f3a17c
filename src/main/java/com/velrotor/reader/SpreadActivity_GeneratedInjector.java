/*
 * Declares the call through which a SpreadActivity gets its fields injected.
 */
package com.velrotor.reader;

public interface SpreadActivity_GeneratedInjector {
    void injectSpreadActivity(SpreadActivity spreadActivity);
}
