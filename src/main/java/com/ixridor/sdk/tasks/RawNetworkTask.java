/*
 * Fetches a response as a raw string and parses it with RawResponse's parser, adding the stored
 * user agent to each request when one is set. A body that is absent, empty, non-200 or unparseable
 * ends as a server error response whose message holds the URL and the raw body. Every error
 * response is logged before it is returned.
 */
package com.ixridor.sdk.tasks;

import com.ixridor.sdk.network.entities.RawResponse;
import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.network.AuthorizationError;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.params.CoreProtocolPNames;

public class RawNetworkTask extends NetworkTask<RawResponse> {
    public static final boolean DEBUG = false;

    public RawNetworkTask(NetworkRequest.Method method, String url) {
        super(method, url, RawResponse.class);
        setParser(RawResponse.responseParser);
    }

    @Override
    protected NetworkResponse<RawResponse> handleResponse(HttpResponse httpResponse) throws IOException, AuthorizationError {
        NetworkResponse<RawResponse> networkResponse = null;
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        if (httpResponse.getEntity() != null) {
            // Stored in the inherited field before the status check, so the fallback error message
            // below can include a non-200 body.
            mRawStringResponse = responseToRawString(httpResponse);
            if (statusCode == HttpURLConnection.HTTP_OK && mRawStringResponse != null && mRawStringResponse.length() > 0) {
                try {
                    networkResponse = parseJsonResponseBody();
                } catch (AdParseException e) {
                    // A parse failure is only logged. networkResponse stays null, and the fallback
                    // below builds the error.
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }

        if (networkResponse == null) {
            networkResponse = createResponseWithError(NetworkError.Type.SERVER, 0,
                    "Error loading (" + getRequest().getUrl() + "): " + mRawStringResponse);
        }
        // Logs errors from the parser path as well as the fallback built just above.
        if (networkResponse.getError() != null) {
            LogUtils.e(networkResponse.getError().toString());
        }

        return networkResponse;
    }

    @Override
    protected void signRequest(HttpRequest request) throws AuthorizationError {
        // Each check below returns early, so the request is sent without a user agent rather than
        // failing.
        if (request == null) {
            return;
        }
        if (request.getParams() == null) {
            return;
        }
        if (ContractProperties.getUserAgent() == null) {
            return;
        }

        request.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ContractProperties.getUserAgent());

    }

    @Override
    protected String getServerUrl() {
        return "";
    }
}
