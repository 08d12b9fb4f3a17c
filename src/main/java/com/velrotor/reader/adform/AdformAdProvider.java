/*
 * Supplies ad fragments for a catalog's spreads and keeps a cache of prebuilt interstitial views
 * keyed by spread. getAdFragment creates a new fragment on every call. When the cache holds an
 * enabled view for that spread, it hands the view to the fragment and starts building a
 * replacement. preload builds views through the serial executor and stores them in the shared map,
 * replacing any earlier entry for the spread. unload pauses and destroys every cached view and
 * empties the map.
 */
package com.velrotor.reader.adform;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.ixridor.sdk.R;
import com.ixridor.sdk.pager.AdInterstitial;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.fragments.AbstractInterstitialFragment;
import com.velrotor.reader.providers.AdProvider;

import java.util.HashMap;

@Keep
public class AdformAdProvider implements AdProvider {

    private static final String TAG = AdformAdProvider.class.getSimpleName();
    private final int[] mAdIds;
    /**
     * Page numbers read from resources; getAdPages returns this same array.
     */
    private final int[] mPages;
    private final Catalog mCatalog;
    private Context mContext;
    private HashMap<Spread, AdInterstitial> mAdformInterstitials = new HashMap<>();

    public AdformAdProvider(Context context, Catalog catalog) {
        mContext = context;
        mCatalog = catalog;
        mAdIds = Application.getAppResources().getIntArray(R.array.adform_ads_ids);
        mPages = Application.getAppResources().getIntArray(R.array.adform_ads_pages);
    }

    @Override
    public Fragment getAdFragment(int position, final Spread spread) {
        AbstractInterstitialFragment fragment = AdformInterstitialDetailFragment.newInstance(position, spread, mCatalog);
        // With no cached entry or a disabled one, the fragment is returned without a view and
        // builds its own in loadAdView.
        if (mAdformInterstitials.containsKey(spread) && mAdformInterstitials.get(spread).isEnabled()) {
            L.debug(TAG, "Using cached page specific interstitial for page " + spread);
            fragment.setAdView(mAdformInterstitials.get(spread));
            // The cached view now belongs to the fragment, so a new one is built for the same
            // spread and overwrites the map entry when done.
            preload(spread);
        }
        return fragment;
    }

    public void preload(final Spread spread) {
        L.debug(TAG, "Pre-loading Adform view for spread " + spread);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // No background work is done; the task only serves to run onPostExecute on the
                // main thread after earlier serial tasks.
                return null;
            }

            // The ad view makes handlers on its thread's looper, so it is built on the main thread.
            @Override
            protected void onPostExecute(Void result) {
                synchronized (mAdformInterstitials) {
                    mAdformInterstitials.put(spread, new AdformHelper().createInterstitial(mContext, spread, mCatalog));
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public int[] getAdPages() {
        return mPages;
    }

    @Override
    public void unload() {
        synchronized (mAdformInterstitials) {
            // Pausing before destroying follows the same order the fragment uses on its lifecycle;
            // after clear, later getAdFragment calls find nothing cached.
            for (AdInterstitial interstitial : mAdformInterstitials.values()) {
                interstitial.onPause();
                interstitial.destroy();
            }
            mAdformInterstitials.clear();
        }
    }
}
