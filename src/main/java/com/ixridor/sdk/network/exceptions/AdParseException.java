/*
 * Checked exception thrown with a message and the underlying parse error as its cause.
 */
package com.ixridor.sdk.network.exceptions;

public class AdParseException extends Exception {

    public AdParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
