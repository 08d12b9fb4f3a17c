/*
 * Builds an AdInline in a fresh Activity, loads it from an AdServer the SDK is pointed at, and
 * waits for the loading container to appear. It then plays the page load and the property
 * acknowledgements that mraid.js would send. The static helpers take any AdWebView, so an expanded
 * page can be driven the same way. Each helper that sets SDK work going idles the main looper, so
 * queued steps have run before the caller asserts. Callers must call stop to shut the server down.
 */
package com.ixridor.sdk.mraid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.utils.AdSize;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;
import adserver.Await;

/**
 * An AdInline that its caller placed in an Activity and loaded from the ad server stand-in, with
 * its creative driven as mraid.js drives it: the page loads mraid.js, finishes loading, takes
 * each property the SDK sets and sends MRAID commands through the AdformNativeJs bridge.
 * Test classes using it run with {@link ShadowAdWebView}.
 */
final class PlacedAd {
    /**
     * Acknowledging all of these keys is what lets the ad become ready, as MraidPropertiesTest
     * shows.
     */
    static final String[] PROPERTY_KEYS = {"screenSize", "maxSize", "defaultPosition", "currentPosition", "state", "placementType"};

    final AdServer server;
    final Activity activity;
    final AdInline ad;
    final SingleInnerContainer container;
    final AdWebView webView;

    PlacedAd() throws Exception {
        this(PROPERTY_KEYS);
    }

    /**
     * @param takenKeys the keys of the properties mraid.js takes once the page has loaded
     */
    PlacedAd(String... takenKeys) throws Exception {
        // The server starts first, and the SDK is pointed at it, so the load request below reaches
        // it.
        server = AdServer.start().useForSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ad = new AdInline(activity);
        ad.setMasterTagId(4242);
        ad.setAdSize(new AdSize(320, 50));
        root.addView(ad);
        ad.onResume();
        ad.loadAd();
        // The banner's container loads in a parent of its own until the page has loaded.
        Field loadingField = AdInline.class.getDeclaredField("tempLayout");
        loadingField.setAccessible(true);
        ViewGroup loading = (ViewGroup) loadingField.get(ad);
        // Polls the loading parent, idling the main looper 100 ms on each round so the load can go
        // on until the container has been added.
        Await.until(() -> {
            idle(100);
            return loading.getChildCount() > 0;
        });
        container = (SingleInnerContainer) loading.getChildAt(0);
        webView = container.getWebView();
        // The page takes a while to load: meanwhile the ad has found where it sits on screen.
        idle(1000);
        // The constructor loads the page only after the ad has been placed and has found its
        // position.
        loadPage(webView, "http://android_cache_lib/");
        // Passing a subset of the keys leaves the ad short of ready, which is how
        // MraidPropertiesTest holds back the ready event.
        ack(webView, takenKeys);
    }

    static void loadPage(AdWebView page, String url) {
        // The mraid.js request goes through the client's interception before the page is reported
        // finished, as a browser fetches the script before it finishes loading.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "http://android_cache_lib/mraid.js?1");
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        idle(1000);
    }

    /**
     * mraid.js acknowledges the properties with these keys.
     */
    static void ack(AdWebView page, String... keys) {
        for (String key : keys) bridge(page).onPropertySet(key);
        // One idle after all the keys, so the SDK has seen every acknowledgement before its queued
        // work runs.
        idle(1100);
    }

    static JsLoadBridge bridge(AdWebView page) {
        return (JsLoadBridge) shadowOf(page).getJavascriptInterface(JsLoadBridge.JS_INTERFACE);
    }

    static List<String> scripts(AdWebView page) {
        // Returns the shadow's live list, so the caller also sees scripts sent after this call.
        return ((ShadowAdWebView) Shadow.extract(page)).scripts;
    }

    /**
     * The creative's call, e.g. command("open", "{\"url\":\"http://...\"}").
     */
    void command(String name, String json) {
        bridge(webView).mraidCommand(name, json);
        idle(1100);
    }

    List<String> scripts() {
        return scripts(webView);
    }

    String lastScript() {
        List<String> scripts = scripts(webView);
        // Throws if no script has been sent yet.
        return scripts.get(scripts.size() - 1);
    }

    Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts the AdActivity the expand asked for; the expanded page answers the SDK's content check
     * and takes its properties.
     */
    ActivityController<AdActivity> openExpanded(AdWebView page) {
        Intent intent = nextStarted();
        // Builds the AdActivity from the intent that the expand started and takes it through its
        // lifecycle to the resumed state.
        ActivityController<AdActivity> expanded = Robolectric.buildActivity(AdActivity.class, intent).setup();
        idle(1000);
        // The expanded page's content includes the mraid.js script tag, so the content check sees
        // the page as MRAID.
        bridge(page).contentLoaded("<head><script src=\"http://android_cache_lib/mraid.js?1\"></script></head><body>expanded</body>");
        idle(1000);
        ack(page, PROPERTY_KEYS);
        return expanded;
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that come due within this much fake time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    void stop() {
        server.stop();
    }
}
