/*
 * Holds the settings for one bid request, a CoreParameterController and a placement type, which
 * BidLoader reads directly through package-private fields. Instances are made through Builder,
 * whose setters write straight into its controller and whose build checks that a master tag was
 * set.
 */
package com.ixridor.sdk.network.headerbidding;

import com.ixridor.sdk.network.controllers.CoreParameterController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;

public class BidRequest {

    /**
     * Package-private, so BidLoader in the same package reads these without getters.
     */
    CoreParameterController coreParameterController;
    AdformEnum.PlacementType placementType;

    /**
     * Fluent builder; each setter returns this for chaining.
     */
    public static class Builder {

        protected AdformEnum.PlacementType placementType;
        protected CoreParameterController coreParameterController;

        /**
         * Defaults to INLINE placement and a fresh controller, so only the master tag must be set
         * before build.
         */
        public Builder() {
            this.placementType = AdformEnum.PlacementType.INLINE;
            this.coreParameterController = new CoreParameterController();
        }

        public Builder setAdSize(AdSize defaultSize) {
            coreParameterController.setAdSize(defaultSize);
            return this;
        }

        public Builder setMasterTag(int masterTag) {
            coreParameterController.setMasterTagId(masterTag);
            return this;
        }

        /**
         * Milliseconds; BidLoader arms no timeout when the value is 0 or less.
         */
        public Builder setBidTimeOut(int timeoutMillis) {
            coreParameterController.setRequestTimeOut(timeoutMillis);
            return this;
        }

        /**
         * Set enable for additional banner sizes
         */
        public Builder setEnableAdditionalDimensions(boolean enableAdditionalDimensions) {
            coreParameterController.setEnableAdditionalDimensions(enableAdditionalDimensions);
            return this;
        }

        /**
         * Set supported banner sizes for request
         */
        public Builder setSupportedSizes(AdSize... adSizes) {
            coreParameterController.setSupportedAdSizes(adSizes);
            return this;
        }

        /**
         * VIDEO is accepted here but makes the BidLoader constructor throw IllegalStateException.
         */
        public Builder setPlacementType(AdformEnum.PlacementType placementType) {
            this.placementType = placementType;
            return this;
        }

        /**
         * A master tag id of -1 counts as unset. The builder's own controller object is handed
         * over, so setters called after build also change the built request.
         */
        public BidRequest build() {

            if (coreParameterController.getMasterTagId() == -1) {
                throw new IllegalStateException("Master tag is not set");
            }

            return new BidRequest(coreParameterController, placementType);
        }

    }


    /**
     * Package-private, so code outside this package must go through Builder.
     */
    BidRequest(CoreParameterController coreParameters, AdformEnum.PlacementType placementType) {
        this.coreParameterController = coreParameters;
        this.placementType = placementType;
    }
}
