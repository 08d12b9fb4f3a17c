/*
 * Tests how AdformAdProvider hands a preloaded ad view to an ad page and starts the next preload
 * once the view is taken. AsyncTask work goes to a single-thread executor the test owns, so settle
 * can wait for every preload started so far and then run their main-thread results. Order matters:
 * a page built before a preload finishes gets no view, and unload leaves later pages with none.
 */
package com.velrotor.reader.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velrotor.reader.adform.AdformAdProvider;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;

import host.AppHost;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdPageTest {

    @Test
    public void anAdPageTakesTheAdViewItsProviderPreloadedAndUnloadDropsThem() throws Exception {
        Activity host = AppHost.launch();
        AdformAdProvider provider = new AdformAdProvider(host, new Catalog("velrotor", "20250609", "2025-06-09", new ArrayList<>()));
        Spread spread = new Spread(2, 3, true);
        ExecutorService background = Executors.newSingleThreadExecutor();
        // AsyncTask background work now runs on this executor, which settle can wait on.
        ShadowPausedAsyncTask.overrideExecutor(background);

        assertNull(page(provider, spread).adView);
        provider.preload(spread);
        settle(background);
        AbstractInterstitialFragment<?> first = page(provider, spread);
        // A page built after the preload finished takes its ad view.
        assertNotNull(first.adView);
        // the view now belongs to that page: another is preloaded for the spread's next page
        settle(background);
        assertNotSame(first.adView, page(provider, spread).adView);
        // The second preload finishes before unload, so unload has to drop a view that is ready.
        settle(background);

        provider.unload();
        assertNull(page(provider, spread).adView);
        // The executor is the test's own, so the test stops it.
        background.shutdown();
    }

    /** Lets the preloads started so far finish. */
    private static void settle(ExecutorService background) throws Exception {
        // Tasks run in order on the single thread, so waiting for this empty task waits for all
        // earlier ones.
        background.submit(() -> {
        }).get();
        // Preloads deliver their views through the main looper, which idling runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AbstractInterstitialFragment<?> page(AdformAdProvider provider, Spread spread) {
        // Always asks for the same position, 3, with the same spread.
        return (AbstractInterstitialFragment<?>) provider.getAdFragment(3, spread);
    }
}
