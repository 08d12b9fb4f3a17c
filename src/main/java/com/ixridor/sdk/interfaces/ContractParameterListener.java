/*
 * Supplies two property builders for a contract request, one for the body and one for the URL
 * parameters. Either call may throw IllegalArgumentException, which is what such a builder throws
 * on a null property once set to do so.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;

/**
 * Gives the body and the URL parameters of a contract request.
 */
public interface ContractParameterListener {
    KeyedRequestPropertyBuilder getRequestProperties() throws IllegalArgumentException;

    KeyedRequestPropertyBuilder getUrlProperties() throws IllegalArgumentException;
}
