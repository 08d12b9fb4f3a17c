/*
 * Writes debug messages through L, tagged with the writing class's simple name.
 */
package com.velrotor.reader.base.utils;

/**
 * The debug log, tagged with the name of the class that writes.
 */
public class Logging {

    public static void debug(Object source, String message) {
        L.debug(source.getClass().getSimpleName(), message);
    }
}
