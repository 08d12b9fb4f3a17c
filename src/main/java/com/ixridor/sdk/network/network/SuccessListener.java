/*
 * Called by NetworkTask.onPostExecute on the main thread when the response has no error.
 */
package com.ixridor.sdk.network.network;

public interface SuccessListener<T> {
    void onSuccess(NetworkTask task, NetworkResponse<T> response);
}
