/*
 * Fetches a URL with a raw GET task and parses the reply body as a VAST document. The success
 * listener only ever receives a parsed root. A parse exception or a null result is logged and
 * turned into a SERVER network error with code 0 for the error listener. Transport failures reach
 * the same error listener directly from the task.
 */
package com.ixridor.sdk.helpers;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.RawResponse;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.LogUtils;

public class VastTaskHelper {

    /**
     * Loads and parses a VAST document. A reply that is no VAST document goes to the error
     * listener. The task is already started; it is returned so that it can be cancelled.
     */
    public static RawNetworkTask loadVASTUsingUrl(final String url, final SuccessListener<VASTRoot> successListener, final ErrorListener errorListener) {
        RawNetworkTask task = new RawNetworkTask(NetworkRequest.Method.GET, url);
        task.setSuccessListener(new SuccessListener<RawResponse>() {
            @Override
            public void onSuccess(NetworkTask task, NetworkResponse<RawResponse> response) {
                VASTRoot root = null;
                try {
                    // Any exception from reading the entity or from parsing is caught, so a failed
                    // parse leaves root null instead of leaving the callback.
                    root = new XmlParser<VASTRoot>(VASTRoot.class).parse(XmlParser.wrapStringAsInputStream(response.getEntity().getRawResponse()));
                } catch (Exception e) {
                    LogUtils.e("Error parsing VAST from " + url, e);
                }
                if (root == null) {
                    // Either listener may be null, and the outcome is then dropped.
                    if (errorListener != null) {
                        errorListener.onError(task, new NetworkError(NetworkError.Type.SERVER, 0, "No VAST document at " + url));
                    }
                } else if (successListener != null) {
                    successListener.onSuccess(task, new NetworkResponse<VASTRoot>(root));
                }
            }
        });
        // Network failures never reach the parser; they go straight to the caller's listener.
        task.setErrorListener(errorListener);
        // Started before it is returned, so callers always receive a running task.
        task.execute();
        return task;
    }
}
