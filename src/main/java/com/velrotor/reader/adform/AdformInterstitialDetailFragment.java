/*
 * Fragment that shows an Adform interstitial for one spread, with position, catalog and spread
 * passed in the argument bundle built by newInstance. loadAdView builds a fresh ad view or, for a
 * view handed in by the provider, detaches it from any old parent. Pause, resume and destroy are
 * forwarded to the view.
 */
package com.velrotor.reader.adform;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixridor.sdk.pager.AdInterstitial;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;

public class AdformInterstitialDetailFragment extends AbstractInterstitialFragment<AdInterstitial> {

    public static AdformInterstitialDetailFragment newInstance(int position, Spread spread, Catalog catalog) {
        AdformInterstitialDetailFragment f = new AdformInterstitialDetailFragment();

        Bundle args = new Bundle();
        args.putInt("extra_unique_id", position);
        args.putSerializable("extra_catalog", catalog);
        args.putParcelable("extra_spread", spread);
        f.setArguments(args);

        return f;
    }

    @Override
    protected void loadAdView(Bundle savedInstanceState) {
        if (adView == null) {
            adView = new AdformHelper().createInterstitial(getActivity(), spread, catalog);
        } else {
            // A view that still has a parent cannot be added to another layout, so a reused view
            // is detached first.
            RelativeLayout parent = (RelativeLayout) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The view is destroyed and dropped here, so later lifecycle calls must not expect it.
        adView.destroy();
        adView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.onResume();
    }
}
