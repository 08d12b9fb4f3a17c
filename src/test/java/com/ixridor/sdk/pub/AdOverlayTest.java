/*
 * Drives AdOverlay against a local ad server on a launched host screen and records its listener
 * callbacks, in order, in events. Loading builds the creative's web view off screen; showing asks
 * the host to start AdActivity, which the tests build from that intent, and the page's script is
 * then played by calling the JavaScript bridge by hand. The tests cover preloading and showing,
 * clicks and closing, no fill, unreadable answers, a page whose script never ran, and an ad closed
 * before its screen's late resume reaches it.
 */
package com.ixridor.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.controllers.InterstitialBannerLoaderController;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdApplicationService;

import adserver.AdServer;
import adserver.Await;
import host.AppHost;

import java.lang.reflect.Field;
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
public class AdOverlayTest {
    /**
     * Each test gets a fresh instance, so the list starts empty; every listener set in overlay()
     * appends to it.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void overlayPreloadsThenShowsFullScreenReportsClicksAndClosesOnBack() throws Exception {
        AdServer server = AdServer.start().useForSdk();
        Activity main = AppHost.launch();
        AdOverlay overlay = overlay(main, 4242);

        overlay.loadAd();
        AdWebView web = loaded(overlay);
        assertEquals(Arrays.asList("loaded"), events);
        // Loading alone starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        overlay.showAd();
        // Showing a preloaded ad makes no second request: the server still holds one contract
        // body.
        assertEquals(1, server.getContractBodies().size());
        ActivityController<AdActivity> shown = show(main, web, "<p>the ad's page</p>");
        assertEquals(Arrays.asList("loaded", "shown"), events);
        assertTrue(server.getHits().contains("/impression/4242"));

        // A navigation away from the ad's page counts both as a click and as leaving the
        // application.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "/landing");
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "click", "left"), events);

        shown.get().onBackPressed();
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "click", "left", "closed"), events);
        assertTrue(shown.get().isFinishing());
        // Closing clears the ad service's inner container.
        assertNull(((AdApplicationService.ServiceListener) main.getApplication()).getAdService().getInnerContainer());
    }

    @Test
    public void noFillIsALoadErrorAndAnAdWhoseScriptDoesNotRunAShowErrorAfterWhichAShowLoadsAgain() throws Exception {
        AdServer server = AdServer.start().useForSdk();
        server.setNoFill(4343);
        Activity main = AppHost.launch();

        overlay(main, 4343).showAd();
        // The tag has no fill, so the show has to load first and fails with a load error; only the
        // prefix of its text is checked.
        Await.until(() -> events.size() == 1);
        assertTrue(events.get(0), events.get(0).startsWith("load error"));
        events.clear();

        AdOverlay overlay = overlay(main, 4242);
        overlay.showAd();
        AdWebView web = loaded(overlay);
        // the page reports back the very HTML it was given: its script has not run
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The show error follows the load success, and the ad's activity is finished.
        ActivityController<AdActivity> shown = show(main, web, html.replace("<html>", "").replace("</html>", ""));
        assertEquals(Arrays.asList("loaded", "show error Error loading javascript."), events);
        assertTrue(shown.get().isFinishing());

        overlay.showAd();
        // A shown ad is not reused: this show requests again, making three contract bodies, one
        // for the no-fill tag and two for this overlay.
        Await.until(() -> server.getContractBodies().size() == 3);
    }

    @Test
    public void anAdClosedAtOnceHearsNoLateResumeOfItsGoneScreen() throws Exception {
        AdServer.start().useForSdk();
        Activity main = AppHost.launch();
        AdOverlay overlay = overlay(main, 4242);
        overlay.showAd();
        Await.until(() -> webView(overlay) != null);
        AdWebView web = webView(overlay);
        // The web view client is asked for the MRAID script, as the ad's page would ask for it.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://android_cache_lib/mraid.js?1");
        loaded(overlay);

        // the screen's first resume reaches the ad half a second late; the ad is closed before that
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The 150, 10 and 50 ms steps add up to 210 ms, under the half second the first resume is
        // held back.
        idle(150);
        JsLoadBridge bridge = (JsLoadBridge) shadowOf(web).getJavascriptInterface(JsLoadBridge.JS_INTERFACE);
        bridge.contentLoaded("<p>the ad's page</p>");
        idle(10);
        // These are the properties the page's script would report as set; the test reports them
        // itself.
        for (String key : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "state", "placementType"}) {
            bridge.onPropertySet(key);
        }
        idle(50);
        assertEquals(Arrays.asList("loaded", "shown"), events);
        shown.get().onBackPressed();
        // Tearing the activity down right after the back press leaves the held-back resume to
        // arrive after the screen is gone.
        shown.pause().stop().destroy();
        // Any script run into the web view after this would change the last evaluated JavaScript,
        // which the final assert compares.
        String last = shadowOf(web).getLastEvaluatedJavascript();
        idle(1000);

        assertEquals(Arrays.asList("loaded", "shown", "closed"), events);
        assertEquals(last, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void anAnswerWithoutAnAdTheSdkCanReadIsALoadError() throws Exception {
        AdServer server = AdServer.start().useForSdk();
        // An empty VASTAdResponse holds no ad the SDK can read.
        server.serveTag(4444, "<VASTAdResponse/>");
        overlay(AppHost.launch(), 4444).loadAd();
        Await.until(() -> events.size() == 1);
        assertTrue(events.get(0), events.get(0).startsWith("load error"));
    }

    /**
     * Builds an overlay for the tag on the host, with no animation and listeners that append each
     * callback to events, and returns it already resumed.
     */
    private AdOverlay overlay(Activity host, int masterTag) {
        AdOverlay overlay = new AdOverlay(host);
        overlay.setMasterTagId(masterTag);
        // Robolectric draws no frames, so view animations would never end
        overlay.setPresentationStyle(AdformEnum.AnimationType.NO_ANIMATION);
        overlay.setListener(new AdOverlay.OverlayLoaderListener() {
            public void onLoadSuccess() {
                events.add("loaded");
            }

            public void onLoadError(String error) {
                events.add("load error " + error);
            }

            public void onShowError(String error) {
                events.add("show error " + error);
            }
        });
        overlay.setStateListener(new AdOverlay.OverlayStateListener() {
            public void onAdShown() {
                events.add("shown");
            }

            public void onAdClose() {
                events.add("closed");
            }
        });
        overlay.setAdClickListener(new AdOverlay.AdOverlayClickListener() {
            public void onAdClick(AdOverlay o) {
                events.add("click");
            }

            public void onAdLeftApplication(AdOverlay o) {
                events.add("left");
            }
        });
        overlay.onResume();
        return overlay;
    }

    /** Waits for the creative's page and finishes loading it. */
    private AdWebView loaded(AdOverlay overlay) {
        // The web view exists once the loader has built its inner container; finishing its page
        // then lets the overlay report loaded.
        Await.until(() -> webView(overlay) != null);
        AdWebView web = webView(overlay);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        Await.until(() -> events.contains("loaded"));
        return web;
    }

    /** Starts the ad's full-screen activity, whose page then sends its HTML back. */
    private static ActivityController<AdActivity> show(Activity host, AdWebView web, String html) {
        // The overlay only asks the host to start AdActivity, so the test builds that activity
        // from the recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, intent).setup();
        idle();
        ((JsLoadBridge) shadowOf(web).getJavascriptInterface(JsLoadBridge.JS_INTERFACE)).contentLoaded(html);
        idle();
        return shown;
    }

    private static void idle() {
        idle(1000);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every task that falls due,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The creative's web view: the overlay's loader builds it off screen. */
    private static AdWebView webView(AdOverlay overlay) {
        try {
            // The native loader is a private field of the overlay's banner loader controller, so
            // reflection reaches it; if the field is not found the test fails with an
            // AssertionError.
            Field nativeLoader = InterstitialBannerLoaderController.class.getDeclaredField("interstitialNativeLoaderController");
            nativeLoader.setAccessible(true);
            InterstitialNativeLoaderController loader = (InterstitialNativeLoaderController) nativeLoader.get(overlay.interstitialBannerLoaderController);
            // Null until the loader has built its inner container, which the waits in the tests
            // poll for.
            return loader.getInnerContainer() == null ? null : loader.getInnerContainer().getWebView();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
