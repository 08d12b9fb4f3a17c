/*
 * Callback for one bid load: onSuccess receives the BidResponse and onFail an error message.
 */
package com.ixridor.sdk.network.headerbidding;

import com.ixridor.sdk.network.entities.BidResponse;

public interface BidLoadListener {
    void onSuccess(BidResponse bidResponse);

    void onFail(String error);
}
