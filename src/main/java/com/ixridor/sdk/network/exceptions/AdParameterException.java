/*
 * Checked exception that carries only a message and no cause.
 */
package com.ixridor.sdk.network.exceptions;

public class AdParameterException extends Exception {

    public AdParameterException(String message) {
        super(message);
    }
}
