/*
 * Declares the call through which a SplashScreenActivity gets its fields injected.
 */
package com.velrotor.reader;

public interface SplashScreenActivity_GeneratedInjector {
    void injectSplashScreenActivity(SplashScreenActivity splashScreenActivity);
}
