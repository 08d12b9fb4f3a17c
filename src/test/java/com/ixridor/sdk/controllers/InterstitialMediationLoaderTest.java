/*
 * Checks that a mediation loader built from an adapter class name drives that adapter through
 * load, show and destroy. It must report each step to its listeners in order and pass a network's
 * load failure on as onLoadFailed. Both tests record listener calls as strings in one list, so a
 * single assertion checks both which events came and their order. An unknown class name yields no
 * loader at all.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.interfaces.MediationResponse;
import com.ixridor.sdk.utils.Utils;

import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediation.StandInInterstitial;
import mediation.StandInMediationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialMediationLoaderTest {

    @Test
    public void anAdapterNamedByItsClassLoadsShowsAndDestroysTheOutsideNetworksAd() throws Exception {
        Activity host = AppHost.launch();
        List<String> events = new ArrayList<>();
        InterstitialMediationLoader loader = Utils.createMediationLoaderFromClass(host, StandInMediationAdapter.class.getName());
        loader.setMediationLoadListener(listener(events));
        loader.setInnerStateListener(new InnerStateListener() {
            @Override
            public void onOpen() {
                events.add("open");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });

        loader.load();
        // show follows load at once, so the test relies on the load finishing before load returns.
        loader.show();
        // The ad appears as a dialog, found as the latest one Robolectric recorded.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        loader.destroy();
        // Idling runs anything destroy posted to the main looper, so the check sees the dialog
        // after any such dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        // The close event comes from destroying the shown ad.
        assertEquals(Arrays.asList("loaded /000000000/AD_UNIT_ID", "open", "close"), events);

        assertNull(Utils.createMediationLoaderFromClass(host, "mediation.NoSuchAdapter"));
    }

    @Test
    public void aNetworkWithNoAdTellsTheLoadListenerThatTheLoadFailed() throws Exception {
        List<String> events = new ArrayList<>();
        InterstitialMediationLoader loader = Utils.createMediationLoaderFromClass(AppHost.launch(), NoFillAdapter.class.getName());
        loader.setMediationLoadListener(listener(events));

        loader.load();
        // Only the failure is reported: no loaded event and no open.
        assertEquals(Arrays.asList("failed No fill"), events);
    }

    private static MediationLoadListener listener(List<String> events) {
        return new MediationLoadListener() {
            @Override
            public void onLoadComplete(Object mediated) {
                events.add("loaded " + ((StandInInterstitial) mediated).getAdUnitId());
            }

            @Override
            public void onLoadFailed(String errorMessage) {
                events.add("failed " + errorMessage);
            }
        };
    }

    /** The outside network's adapter as it is when the network has no ad to give. */
    public static class NoFillAdapter extends StandInMediationAdapter {
        /**
         * Kept from prepareMediationNetwork so that load can report through it; a load before
         * prepare would find it null.
         */
        private MediationResponse response;

        @Override
        public void prepareMediationNetwork(Object mediatedObject, MediationResponse response) {
            this.response = response;
        }

        @Override
        public void load(Object mediatedObject) {
            response.onLoadFailed("No fill");
        }
    }
}
