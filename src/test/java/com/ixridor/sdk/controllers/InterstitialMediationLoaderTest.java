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
        loader.setMediationLoadListener(mediated -> events.add("loaded " + ((StandInInterstitial) mediated).getAdUnitId()));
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
        loader.show();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        loader.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
        assertEquals(Arrays.asList("loaded /000000000/AD_UNIT_ID", "open", "close"), events);

        assertNull(Utils.createMediationLoaderFromClass(host, "mediation.NoSuchAdapter"));
    }
}
