/*
 * Hosts a BannerSlideFragment in a launched screen and checks it through the ad view it puts first
 * in its layout. One test drives that ad's web view to a finished page, then sends a close command
 * through the JavaScript bridge and expects the listener to receive the fragment exactly once. The
 * other detaches and reattaches the fragment so its view is built again, and expects a new ad in
 * place of the old one, which must by then be destroyed.
 */
package com.ixridor.sdk.pager;

import static com.ixridor.sdk.pub.views.Creative.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.pub.views.AdInlinePager;

import adserver.Screen;
import com.ixridor.sdk.pub.views.Creative;
import host.AppHost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerSlideFragmentTest {

    @Test
    public void theFragmentShowsItsFixedDebugAdAndPassesItsCloseOn() throws Exception {
        FragmentActivity host = (FragmentActivity) AppHost.launch();
        BannerSlideFragment fragment = new BannerSlideFragment();
        List<BannerSlideFragment> closed = new ArrayList<>();
        // closed::add records every fragment the listener is given, so the final check also
        // catches a missing or a second call.
        fragment.setListener(closed::add);
        // commitNow runs the transaction at once, so getView already returns the built view on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The ad is the first child of the fragment's root view; the cast fails if the layout puts
        // anything else there.
        AdInlinePager ad = (AdInlinePager) ((ViewGroup) fragment.getView()).getChildAt(0);
        AdWebView web = Creative.loading(ad);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("bn=4935199"));
        // Nothing else finishes the page in this test, so the web view client is told by hand
        // before waiting for the web view to be found under the fragment.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        until(() -> Screen.find(fragment.getView(), AdWebView.class) == web);

        ((JsLoadBridge) shadowOf(web).getJavascriptInterface(JsLoadBridge.JS_INTERFACE)).mraidCommand("close", "{}");
        // Runs the main-thread work the close command queued before the listener is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(fragment), closed);
    }

    @Test
    public void theFragmentsViewMadeAgainDestroysThePreviousAd() throws Exception {
        FragmentActivity host = (FragmentActivity) AppHost.launch();
        BannerSlideFragment fragment = new BannerSlideFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AdInlinePager first = (AdInlinePager) ((ViewGroup) fragment.getView()).getChildAt(0);

        // Detaching destroys the fragment's view and attaching builds it again, which creates a
        // new ad.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertNotSame(first, ((ViewGroup) fragment.getView()).getChildAt(0));
        // isDestroyed is not public on BaseCoreContainer, so reflection reads it off the first ad.
        Method destroyed = BaseCoreContainer.class.getDeclaredMethod("isDestroyed");
        destroyed.setAccessible(true);
        assertTrue((Boolean) destroyed.invoke(first));
    }
}
