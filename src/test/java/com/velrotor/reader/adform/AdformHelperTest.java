/*
 * Tests how AdformHelper builds an interstitial for a spread and a catalog, checked through the
 * contract requests the fake AdServer receives. The load helper shows an interstitial and returns
 * the first request body that arrives after it. The master tag is picked from the spread's pages;
 * a spread without a matching entry sends no request and is broadcast with
 * SpreadActivity.ACTION_REMOVE_SPREAD instead. The catalog supplies the issue's key/values, and
 * without one only the general values are sent.
 */
package com.velrotor.reader.adform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixridor.sdk.pager.AdInterstitial;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;

import adserver.AdServer;
import adserver.Await;
import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdformHelperTest {
    /**
     * A catalog with the customer, folder, publication date and pages, in that order, as
     * ArchiveTest reads them back.
     */
    private static final Catalog CATALOG = new Catalog("velrotor", "20250609", "2025-06-09", new ArrayList<>());

    @Test
    public void theAdTagIsTheFirstEntryMatchingALeftOrRightPageAndMinusOneTakesSpreadsBelowIt() throws Exception {
        AdServer server = AdServer.start().useForSdk();
        Activity host = AppHost.launch();
        List<Spread> removed = new ArrayList<>();
        // Collects every spread that the helper asks SpreadActivity to remove.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed.add(intent.getParcelableExtra("spread"));
            }
        }, new IntentFilter(SpreadActivity.ACTION_REMOVE_SPREAD));

        // left page 3 is the first entry; the -1 entry after it would take the missing right page
        assertTrue(load(server, host, new Spread(3, -1, true), CATALOG).contains("\"master_tag_id\":7000003,"));
        // Neither page is -1, yet both lie below it, and the tag sent is 7000001.
        assertTrue(load(server, host, new Spread(-3, -2, true), CATALOG).contains("\"master_tag_id\":7000001,"));
        // no entry: no master tag, no request, and the spread is to be removed
        Spread none = new Spread(5, 6, true);
        show(host, none, CATALOG);
        Await.until(() -> removed.contains(none));
        // Only the two earlier loads reached the server; the spread without an entry sent nothing.
        assertEquals(2, server.getContractBodies().size());
    }

    @Test
    public void aPublicationDateNotInTheCatalogsFormatIsSentAsItIsAndNoCatalogSendsNoIssueValues() throws Exception {
        AdServer server = AdServer.start().useForSdk();
        Activity host = AppHost.launch();

        // The date is not in the catalog's yyyy-MM-dd form, so it is sent unchanged.
        String asGiven = load(server, host, new Spread(2, 3, true), new Catalog("velrotor", "x", "9 June 2025", new ArrayList<>()));
        assertTrue(asGiven, asGiven.contains("{\"key\":\"publication_date\",\"value\":\"9 June 2025\"}"));
        String noCatalog = load(server, host, new Spread(2, 3, true), null);
        // Without a catalog, none of the issue-based keys are sent, yet the current date and
        // platform still are.
        assertFalse(noCatalog, noCatalog.contains("prefix") || noCatalog.contains("folder") || noCatalog.contains("publication_date"));
        assertTrue(noCatalog, noCatalog.contains("current_date") && noCatalog.contains("{\"key\":\"platform\",\"value\":\"android\"}"));
    }

    private static String load(AdServer server, Activity host, Spread spread, Catalog catalog) {
        // Counts the bodies first, so the body returned is the first one this interstitial sent
        // and not an earlier test step's.
        int before = server.getContractBodies().size();
        show(host, spread, catalog);
        Await.until(() -> server.getContractBodies().size() > before);
        return server.getContractBodies().get(before);
    }

    private static void show(Activity host, Spread spread, Catalog catalog) {
        AdInterstitial ad = new AdformHelper().createInterstitial(host, spread, catalog);
        // Attaching the view and calling onResume is what starts the ad request the callers wait
        // for.
        host.setContentView(ad);
        ad.onResume();
    }
}
