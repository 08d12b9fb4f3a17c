/*
 * Turns the raw body text into a NetworkResponse. NetworkTask.parseJsonResponseBody calls it with
 * the stored raw string.
 */
package com.ixridor.sdk.network.network;

import com.ixridor.sdk.network.exceptions.AdParseException;

import java.io.IOException;

public interface NetworkResponseParser<T> {
    NetworkResponse<T> parse(String raw, Class<T> entityClass) throws IOException, AdParseException;
}
