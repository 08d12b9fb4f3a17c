/*
 * One null-safe emptiness check; a string of only whitespace counts as non-empty.
 */
package com.ixridor.sdk.utils;

public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
