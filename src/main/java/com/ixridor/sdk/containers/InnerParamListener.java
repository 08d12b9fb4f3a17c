/*
 * Implemented by the host of an inner container. Four getters give the full-screen size, maximum
 * size, placement type and state, and onVisibilityReport carries visibility changes back.
 */
package com.ixridor.sdk.containers;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Gives an inner container the MRAID values of its host and hears its visibility reports.
 */
public interface InnerParamListener {
    Dimen getFullScreenSize();

    Dimen getMaxSize();

    AdformEnum.PlacementType getPlacementType();

    AdformEnum.State getState();

    void onVisibilityReport(boolean visible);
}
