/*
 * Builds a configured Adform interstitial view for one spread. It inflates a layout, picks a tag
 * id by matching the spread's pages against paired resource arrays, and adds catalog, date,
 * platform and device key values. It then installs a listener that shows the ad on success and
 * broadcasts a spread-removal request on failure. progressBar is a field read later by the
 * listener, so a second createInterstitial on the same instance points earlier listeners at the
 * newer spinner.
 */
package com.velrotor.reader.adform;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixridor.sdk.R;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.pager.AdInterstitial;
import com.ixridor.sdk.pub.views.AdInline;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdformHelper {

    private ProgressBar progressBar;
    private int[] adPages;
    private int[] adIds;

    /**
     * Determine which Adform ad to show based on page number.
     */
    private int findAdId(Spread spread) {
        // Arrays are paired by index and the first match wins. With adPages {3, -1} and adIds
        // {101, 202}, a spread whose left page is 3 gets 101, one whose left page is -2 gets 202
        // through the -1 entry, and one matching neither gets -1. adIds must be at least as long
        // as adPages.
        for (int i = 0; i < adPages.length; i++) {
            if (spread.pages.left == adPages[i] ||
                    spread.pages.right == adPages[i] ||
                    (spread.pages.left < -1 && adPages[i] == -1)) {
                return adIds[i];
            }
        }
        // This -1 is passed unchanged to setMasterTagId when no page matches.
        return -1;
    }

    private void broadcastRemoveSpread(final Spread spread) {
        Intent removeIntent = new Intent();
        removeIntent.setAction("com.velrotor.reader.action.REMOVE_SPREAD");
        // The spread itself is sent so receivers can tell which one to drop.
        removeIntent.putExtra("spread", spread);
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(removeIntent);
    }

    public AdInterstitial createInterstitial(Context context, final Spread spread, Catalog catalog) {
        View view = LayoutInflater.from(context).inflate(R.layout.adform_interstitial_detail_fragment, null, false);
        progressBar = view.findViewById(com.velrotor.reader.R.id.progress_bar);

        // These must be loaded before findAdId is called below, since it reads both fields.
        adIds = Application.getAppResources().getIntArray(R.array.adform_ads_ids);
        adPages = Application.getAppResources().getIntArray(R.array.adform_ads_pages);

        AdInterstitial page = view.findViewById(R.id.pager_container);
        page.setMasterTagId(findAdId(spread));

        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Set catalog specific ad values
        if (catalog != null) {
            page.addKeyValue("prefix", catalog.getCustomer());
            page.addKeyValue("folder", catalog.getFolder());

            // Convert publication date format from yyyy-MM-dd to dd-MM-yyyy
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            String publicationDate = catalog.getPublicationDate();
            // On a ParseException the original string is sent unchanged; the same format object is
            // reused for the current date below.
            try {
                Date date = inputFormat.parse(publicationDate);
                publicationDate = desiredFormat.format(date);
            } catch (ParseException e) {
                // Leave publication date as it was
            }
            page.addKeyValue("publication_date", publicationDate);
        }

        // Set additional ad values
        page.addKeyValue("current_date", desiredFormat.format(new Date()));
        page.addKeyValue("platform", "android");
        boolean isTablet = Application.getAppResources().getBoolean(com.velrotor.reader.R.bool.is_tablet);
        // The resource flag picks between the two device type values.
        page.addKeyValue("devicetype", isTablet ? "tablet" : "phone");

        // Set ad callback listener
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline adInline) {
                adInline.setVisibility(View.VISIBLE);

                // Success shows the ad and hides the spinner captured from this helper's field.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoadFail(AdInline adInline, String message) {
                // Failure leaves the spinner and view as they are; removing the spread is left to
                // receivers of the local broadcast.
                broadcastRemoveSpread(spread);
            }

        };
        page.setListener(listener);

        return page;
    }
}
