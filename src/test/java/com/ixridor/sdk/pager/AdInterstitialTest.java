/*
 * Tests AdInterstitial and its DisplayController in a Robolectric host. The interstitial wraps the
 * caller's BasicInterstitialPager, counts page changes until the ad may show, slides the ad over
 * the pager on showAd and slides it back on close. A recreated Host must load a fresh ad before it
 * counts as ready, and a listener set after construction takes the place of the first.
 * Creative.loading returns the web view loading the creative, and onPageFinished completes that
 * load.
 */
package com.ixridor.sdk.pager;

import static com.ixridor.sdk.pub.views.Creative.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.pub.views.AdInline;

import adserver.AdServer;
import com.ixridor.sdk.pub.views.Creative;
import host.AppHost;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {

    @Test
    public void afterThreePageChangesTheAdSlidesInOverTheCallersPagerAndItsCloseBringsTheNextPage() throws Exception {
        AdServer.start().useForSdk();
        Activity host = AppHost.launch();
        List<String> events = new ArrayList<>();
        AdInterstitial ad = new AdInterstitial(host);
        BasicInterstitialPager pager = pager(ad);
        ad.setMasterTagId(5555);
        ad.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline adInline) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFail(AdInline adInline, String error) {
                events.add("failed");
            }
        });
        ad.setStateListener(new AdInterstitial.AdInterstitialStateListener() {
            @Override
            public void onAdClose() {
                events.add("closed");
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }
        });
        host.setContentView(ad);
        ad.onResume();
        // The page is reported finished by hand, and until polls until the load listener has
        // fired.
        AdWebView web = Creative.loading(ad.displayController.getAdView());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        until(() -> events.contains("loaded"));

        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        // Two page changes are not enough; the third makes the loaded ad ready to show.
        assertFalse(ad.isAdReady());
        pager.setCurrentItem(3, false);
        assertTrue(ad.isAdReady());
        ad.showAd();
        // One second of looper time lets the slide-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded", "shown"), events);
        // The pager has moved one full width to the left while the ad view sits at 0, so the ad
        // covers the screen.
        assertEquals(-pager.getWidth(), pager.getX(), 0);
        assertEquals(0, ad.displayController.getAdView().getX(), 0);

        ((JsLoadBridge) shadowOf(web).getJavascriptInterface(JsLoadBridge.JS_INTERFACE)).mraidCommand("close", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded", "shown", "closed"), events);
        // The pager has slid back and moved on from page 3 to page 4.
        assertEquals(0, pager.getX(), 0);
        assertEquals(4, pager.getCurrentItem());
    }

    /**
     * The caller's pager of six plain pages, as the interstitial's child.
     */
    private static BasicInterstitialPager pager(AdInterstitial ad) {
        // Six pages leave room for the four page changes in the first test.
        BasicInterstitialPager pager = new BasicInterstitialPager(ad.getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                // Each page view is its own key object, as instantiateItem returns it.
                return view == page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }
        });
        ad.addView(pager);
        return pager;
    }

    /**
     * An app's screen with an interstitial over its pager, made again as a rotation makes it.
     */
    public static class Host extends Activity {
        AdInterstitial ad;

        @Override
        protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            ad = new AdInterstitial(this);
            // The id lets Android save and restore the view's state when the activity is
            // recreated.
            ad.setId(7);
            pager(ad);
            ad.setMasterTagId(5555);
            setContentView(ad);
        }

        @Override
        protected void onResume() {
            super.onResume();
            ad.onResume();
        }
    }

    @Test
    public void aScreenMadeAgainLoadsItsOwnAdBeforeTheAdCountsAsReady() throws Exception {
        AdServer server = AdServer.start().useForSdk();
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        AdWebView web = Creative.loading(screen.get().ad.displayController.getAdView());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // isAdReadyIgnoreChange reports a loaded ad without needing the page-change count.
        until(() -> screen.get().ad.displayController.isAdReadyIgnoreChange());

        // Recreation destroys the Host and builds a new one with its own AdInterstitial.
        screen.recreate();
        AdInterstitial again = screen.get().ad;
        // Even with restored state, the new interstitial is not ready until it has loaded.
        assertFalse(again.displayController.isAdReadyIgnoreChange());
        // A second request body shows that the new screen asked the server for its own ad.
        until(() -> server.getContractBodies().size() == 2);
        AdWebView second = Creative.loading(again.displayController.getAdView());
        shadowOf(second).getWebViewClient().onPageFinished(second, second.getUrl());
        until(() -> again.displayController.isAdReadyIgnoreChange());
    }

    @Test
    public void aListenerSetLaterHearsTheLoadAndTheTouches() throws Exception {
        AdServer.start().useForSdk();
        Activity host = AppHost.launch();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        List<String> events = new ArrayList<>();
        // The first recorder is given to the constructor and the second is set later; only the
        // second's calls are expected.
        DisplayController controller = new DisplayController(recorder("first", frame, events));
        controller.setListener(recorder("second", frame, events));
        controller.getAdView().setMasterTagId(5555);
        controller.loadAd();
        controller.onResume();
        AdWebView web = Creative.loading(controller.getAdView());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        until(() -> !events.isEmpty());
        // A touch down at (1, 1) passing through the ad view is reported to the listener as
        // onAdTouchEvent.
        controller.getAdView().onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Arrays.asList("second onLoadSuccess", "second onAdTouchEvent"), events);
    }

    /**
     * A display listener that notes each call with its name; its view is the given frame.
     */
    private static DisplayController.Listener recorder(String name, View view, List<String> events) {
        // Built with a dynamic proxy: getView returns the frame and is not noted, while every
        // other call is noted as the name plus the method name and returns null.
        return (DisplayController.Listener) Proxy.newProxyInstance(DisplayController.Listener.class.getClassLoader(),
                new Class<?>[]{DisplayController.Listener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getView")) return view;
                    events.add(name + " " + method.getName());
                    return null;
                });
    }
}
