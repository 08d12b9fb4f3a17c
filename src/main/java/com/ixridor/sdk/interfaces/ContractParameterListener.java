package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;

/**
 * Gives the body and the URL parameters of a contract request.
 */
public interface ContractParameterListener {
    RequestPropertyBuilder2 getRequestProperties() throws IllegalArgumentException;

    RequestPropertyBuilder2 getUrlProperties() throws IllegalArgumentException;
}
