/*
 * Robolectric test for AdInlineLW, the list-row banner. It loads by itself once shown, with no
 * loadAd call. It then stops and restarts refreshing as the screen turns off and on and as the
 * banner is detached and reattached. Progress is measured only by the number of contract requests
 * the local AdServer has received.
 */
package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdInlineLWTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int contracts() {
        return server.getContractBodies().size();
    }

    @Test
    public void aListAdLoadsItselfAndStopsRefreshingWhileDetachedOrWhileTheScreenIsOff() {
        // With a refresh interval of 5, each 20000-ms wait below would span several refreshes if
        // any were allowed, so an unchanged count shows that refreshing has stopped.
        server.setRefreshInterval(5);
        FrameLayout row = new FrameLayout(activity);
        activity.setContentView(row);
        AdInlineLW ad = new AdInlineLW(activity, Utils.generateViewId());
        ad.setMasterTagId(1001);
        ad.setAdSize(new AdSize(320, 50));
        row.addView(ad);
        // Showing the banner alone gives the first contract; the test never calls loadAd.
        Creative.show(ad);
        assertEquals(1, contracts());

        // While the screen-off broadcast is in force, 20 s pass without a new contract.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Creative.idle(20000);
        assertEquals(1, contracts());
        // The user-present broadcast, not a screen-on one, is what this test sends to get
        // refreshing going again.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Creative.until(() -> contracts() == 2);

        // Detaching from the row stops refreshing, and adding the banner back starts it again.
        row.removeView(ad);
        Creative.idle(20000);
        assertEquals(2, contracts());
        row.addView(ad);
        Creative.until(() -> contracts() == 3);
    }
}
