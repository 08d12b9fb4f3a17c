package com.velrotor.reader;

/**
 * The application's injected app dependency; nothing in the app reads it.
 */
public final class AppDependency {
}
