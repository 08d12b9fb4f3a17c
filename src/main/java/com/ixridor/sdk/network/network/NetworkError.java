/*
 * An immutable description of a failed request: whether the server or the network failed, an HTTP
 * status code and a message.
 */
package com.ixridor.sdk.network.network;

public class NetworkError {
    public enum Type {SERVER, NETWORK}

    private final Type type;
    /**
     * NetworkTask uses 0 here for failures that have no HTTP status.
     */
    private final int code;
    private final String message;

    public NetworkError(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message with the HTTP status, when there is one.
     */
    public String getMessageVerbal() {
        // Example: message "Not found" with code 404 gives "Not found (HTTP 404)"; with code 0 the
        // message stays as it is.
        return code > 0 ? message + " (HTTP " + code + ")" : message;
    }

    @Override
    public String toString() {
        return "NetworkError{type=" + type + ", code=" + code + ", message=" + message + "}";
    }
}
