package com.ixridor.sdk.network.entities;

import com.ixridor.sdk.network.utils.CoreUtils;

/**
 * BidResponse represents a network bid response with bid data.
 */


public class BidResponse {

    /**
     * Which message applies depends only on whether a cpm is present.
     */
    private static final String ERROR = "Bid returned empty or error response";
    private static final String SUCCESS = "Bid available";
    private AdServingEntity adServingEntity;
    private long requestTimestamp;
    private long responseTimestamp;


    public BidResponse(AdServingEntity adServingEntity, long requestTimestamp, long responseTimestamp) {
        this.adServingEntity = adServingEntity;
        this.requestTimestamp = requestTimestamp;
        this.responseTimestamp = responseTimestamp;
    }


    @Override
    public String toString() {
        // Uses only getters that catch missing data, so it still works when adServingEntity is
        // null.
        return "BidResponse{" +
                "statusMessage=" + getStatusMessage() +
                ", currency=" + getCurrency() +
                ", cpm=" + getCpm() +
                ", requestTimestamp=" + requestTimestamp +
                ", responseTimestamp=" + responseTimestamp +
                '}';
    }

    /**
     * Get hashed version of ad unit script.
     *
     * @return hashed ad unit script, or null if no data.
     */
    public String getAdUnitScriptEncoded() {
        // A null at any link of the chain gives null. A null src itself is passed on to the hash
        // call unchanged.
        try {
            return CoreUtils.stringToHash(adServingEntity.getAdEntity().getTagDataEntity().getSrc());
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Get RAW ad unit script.
     *
     * @return js ad unit data. Or null if no data.
     */
    public String getAdUnitScriptRaw() {
        try {
            return adServingEntity.getAdEntity().getTagDataEntity().getSrc();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Get CPM value from bid response.
     *
     * @return cpm value or null if unavailable.
     */
    public Double getCpm() {
        // Catching NullPointerException covers a missing entity at any depth. The bid price is
        // returned as it is.
        try {
            return adServingEntity.getAdEntity().getBidPrice();
        } catch (NullPointerException e) {
            return null;
        }

    }

    /**
     * Get currency value from bid response.
     *
     * @return currency or null.
     */
    public String getCurrency() {
        try {
            return adServingEntity.getAdEntity().getCurrency();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * -1 marks a missing size entity. getWidth uses the same sentinel.
     */
    public int getHeight() {
        try {
            return adServingEntity.getAdEntity().getBannerSizeEntity().getHeight();
        } catch (NullPointerException ex) {
            return -1;
        }
    }

    /**
     * Get bid request timestamp.
     *
     * @return bid request timestamp.
     */
    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    /**
     * Get bid response timestamp.
     *
     * @return bid response timestamp.
     */
    public long getResponseTimestamp() {
        return responseTimestamp;
    }

    /**
     * Get bid status message when bid was available and when not.
     *
     * @return status message for bid.
     */
    public String getStatusMessage() {
        // A cpm of 0.0 still counts as an available bid. Only a missing value gives the error
        // message.
        if (getCpm() != null) {
            return SUCCESS;
        }

        return ERROR;
    }

    /**
     * Get how long the bid response took.
     *
     * @return difference between response and request timestamps.
     */
    public long getTimeToRespond() {
        // There is no ordering check. Request 1000 and response 1250 give 250, and reversed values
        // give a negative result. Units are whatever the constructor received.
        return responseTimestamp - requestTimestamp;
    }

    public int getWidth() {
        try {
            return adServingEntity.getAdEntity().getBannerSizeEntity().getWidth();
        } catch (NullPointerException ex) {
            return -1;
        }
    }
}
