/*
 * Checks what the application sets up at start: the SDK's network settings, the Didomi SDK, the
 * consent tab in the tab-bar factory and the sign-in provider. The device type reported to the SDK
 * follows the screen's smallest width, so the second test changes only the resource qualifier.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.network.NetworkSettings;
import com.velrotor.custom.modules.didomi_library.DidomiTabbarItem;
import com.velrotor.reader.login.StandardAuthenticationProvider;

import dk.ixvalin.areader.ApplicationGenericWrapper;

import host.AppHost;

import io.didomi.sdk.Didomi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startConfiguresTheSdkConsentTabsAndSignIn() throws Exception {
        DynamicActivity main = (DynamicActivity) AppHost.launch();

        // The publisher id the app passes to the SDK at start.
        assertEquals(122, NetworkSettings.getPublisherId());
        assertEquals("phone", NetworkSettings.getCustomData().get("device_type"));
        assertTrue(Didomi.getInstance().isInitialized());
        // The factory is keyed by the item's name as a string.
        assertTrue(main.tabBarItemFactory.get("DidomiTabbarItem") instanceof DidomiTabbarItem);
        ApplicationGenericWrapper app = (ApplicationGenericWrapper) RuntimeEnvironment.getApplication();
        // The application reports the standard provider as its current sign-in method.
        assertTrue(app.authentication.getCurrentProvider() instanceof StandardAuthenticationProvider);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletIsReportedAsOne() {
        // The main screen is never launched; the sw600dp qualifier alone must make the reported
        // type tablet.
        assertEquals("tablet", NetworkSettings.getCustomData().get("device_type"));
    }
}
