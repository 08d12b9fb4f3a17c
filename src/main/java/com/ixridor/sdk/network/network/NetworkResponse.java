/*
 * The result of a NetworkTask. Each constructor sets only one field, and NetworkTask.onPostExecute
 * treats a non-null error as a failure.
 */
package com.ixridor.sdk.network.network;

/**
 * Holds either the parsed entity or the error.
 */
public class NetworkResponse<T> {
    private T entity;
    private NetworkError error;

    public NetworkResponse(T entity) {
        this.entity = entity;
    }

    public NetworkResponse(NetworkError error) {
        this.error = error;
    }

    public T getEntity() {
        return entity;
    }

    public NetworkError getError() {
        return error;
    }
}
