/*
 * Called by NetworkTask.onPostExecute on the main thread when the response carries an error.
 */
package com.ixridor.sdk.network.network;

public interface ErrorListener {
    void onError(NetworkTask task, NetworkError error);
}
