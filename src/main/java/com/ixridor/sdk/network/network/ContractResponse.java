/*
 * Pairs a network response, either entity or error, with the AdformEnum.BannerType it was parsed
 * as. Both constructors take the banner type, so a failed reply still says which banner type it
 * was for.
 */
package com.ixridor.sdk.network.network;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;

/**
 * A response to a contract request, tagged with the banner type it was parsed as.
 */
public class ContractResponse<T extends ContractEntity> extends NetworkResponse<T> {
    private AdformEnum.BannerType bannerType;

    public ContractResponse(T entity, AdformEnum.BannerType bannerType) {
        super(entity);
        this.bannerType = bannerType;
    }

    /**
     * For a failed request: the entity is left null and getError returns the given error.
     */
    public ContractResponse(NetworkError error, AdformEnum.BannerType bannerType) {
        super(error);
        this.bannerType = bannerType;
    }

    public AdformEnum.BannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(AdformEnum.BannerType bannerType) {
        this.bannerType = bannerType;
    }
}
