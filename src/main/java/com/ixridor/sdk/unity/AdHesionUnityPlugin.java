/*
 * Exposes an AdHesion ad to Unity through BaseUnityPlugin. The constructor posts creation of the
 * ad and a full-screen RelativeLayout container to the main thread. Each setter and showAd call
 * posts another task behind it, so they run in call order on an ad that already exists, while the
 * two getters read the ad directly.
 */
package com.ixridor.sdk.unity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.pub.views.AdHesion;

public class AdHesionUnityPlugin extends BaseUnityPlugin {

    public AdHesionUnityPlugin(final Activity activity, final int masterTag) {
        super(activity);
        // Views are built and attached on the main thread, where Android requires view work. ad
        // stays null until this runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                relativeLayout = new RelativeLayout(activity);
                ad = new AdHesion(activity);
                ad.setMasterTagId(masterTag);
                // The container fills the activity's content area above the existing content. The
                // ad is added to it only in showAd.
                activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    private static RelativeLayout.LayoutParams createAbsoluteLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reads ad directly on the caller's thread; false, as a new ad has, until the constructor's
     * posted task has run.
     */
    public boolean isHideOnSwipe() {
        return ad != null && ((AdHesion) ad).isHideOnSwipe();
    }

    public boolean isShowCloseButton() {
        return ad != null && ((AdHesion) ad).isShowCloseButton();
    }

    public void setHideOnSwipe(final boolean hideOnSwipe) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((AdHesion) ad).setHideOnSwipe(hideOnSwipe);
            }
        });
    }

    /**
     * 0 - top
     * 1 - bottom
     */
    public void setPosition(final int position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdHesion adHesion = (AdHesion) ad;
                // Only 0 selects TOP; any other value, not just 1, selects BOTTOM.
                if (position == 0) {
                    adHesion.setAdPositionType(AdformEnum.AdPositionType.TOP);
                } else {
                    adHesion.setAdPositionType(AdformEnum.AdPositionType.BOTTOM);
                }
            }
        });
    }

    public void setShowCloseButton(final boolean showCloseButton) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((AdHesion) ad).setShowCloseButton(showCloseButton);
            }
        });
    }

    public void showAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdHesion adHesion = (AdHesion) ad;
                // Clearing first lets repeated showAd calls re-add the same view. Adding a view
                // that still has a parent would throw.
                relativeLayout.removeAllViews();
                adHesion.setLayoutParams(createAbsoluteLayoutParams());
                adHesion.loadAd();
                relativeLayout.addView(adHesion);

            }
        });
    }

}
