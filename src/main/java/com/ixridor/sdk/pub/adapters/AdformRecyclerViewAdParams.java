package com.ixridor.sdk.pub.adapters;

import android.widget.RelativeLayout;

/**
 * How {@link AdformRecyclerViewAdapter} places its ad rows.
 */
public interface AdformRecyclerViewAdParams {
    /**
     * @return N: every Nth row is an ad; must be above 0
     */
    int showAdEveryNTime();

    /**
     * @return layout params of the ad inside its row, or null for WRAP_CONTENT
     */
    RelativeLayout.LayoutParams createAdRelativeLayoutParams();
}
