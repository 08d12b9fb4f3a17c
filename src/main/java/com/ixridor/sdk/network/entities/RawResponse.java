/*
 * Wraps the reply body unchanged as text. Its parser does no parsing at all, for requests whose
 * body is used as is.
 */
package com.ixridor.sdk.network.entities;

import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;

/**
 * The body of a reply, kept as text.
 */
public class RawResponse {
    public static final NetworkResponseParser<RawResponse> responseParser = new NetworkResponseParser<RawResponse>() {
        @Override
        public NetworkResponse<RawResponse> parse(String raw, Class<RawResponse> entityClass) {
            // Ignores entityClass, never throws, and keeps a null body as null.
            return new NetworkResponse<RawResponse>(new RawResponse(raw));
        }
    };

    private final String rawResponse;

    public RawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
