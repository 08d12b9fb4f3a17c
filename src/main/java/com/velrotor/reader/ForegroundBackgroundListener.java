package com.velrotor.reader;

/**
 * Injected into the application as the listener for the app moving to the foreground and background.
 */
public class ForegroundBackgroundListener {
}
