/*
 * Drives a banner's creative through loading in Robolectric tests by playing the page's side
 * against the SDK. The loading method reads the ad's private off-screen layout until a container
 * with a web view appears. The load method feeds that web view's WebViewClient and JavaScript
 * bridge the calls a real page would make. The show method chains the two and then waits for the
 * web view to be attached under the ad. Every wait goes through until, which polls while advancing
 * the main looper, so callers need no loops of their own.
 */
package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the page's part, which Robolectric's WebView doesn't run: the creative loads mraid.js,
 * finishes loading and mraid.js takes each property the SDK pushes. The main looper's clock runs
 * along with the wall clock while waiting, so the SDK's delayed steps happen.
 */
public final class Creative {
    /**
     * Static helpers only, so the class is never instantiated.
     */
    private Creative() {
    }

    public static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due;
        // for example, idle(500) runs anything posted with a delay of up to 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void until(BooleanSupplier done) {
        // Ten-second wall-clock deadline, so a condition that never becomes true fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each round advances the looper 10 ms and sleeps 10 ms of real time, so both posted
            // main-thread work and background threads such as network tasks make progress between
            // checks.
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, and the cause is kept.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The web view of the creative the banner is loading (it loads off screen, in AdInline's
     * tempLayout), once the contract has come.
     */
    public static AdWebView loading(AdInline ad) {
        ViewGroup temp;
        try {
            // tempLayout is private, so it is read by reflection; if the field is renamed, the
            // failure shows up as an AssertionError.
            java.lang.reflect.Field field = AdInline.class.getDeclaredField("tempLayout");
            field.setAccessible(true);
            temp = (ViewGroup) field.get(ad);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A child appears only after the contract arrives, so poll until it exists.
        until(() -> temp.getChildCount() > 0);
        // Relies on the first child being a SingleInnerContainer; anything else throws
        // ClassCastException.
        return ((SingleInnerContainer) temp.getChildAt(0)).getWebView();
    }

    /**
     * The page loads with mraid.js; after the SDK has pushed the MRAID properties, mraid.js
     * acknowledges them and the creative is ready.
     */
    public static void load(AdWebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The script request goes through the client, as the page's own load of mraid.js would.
        client.shouldInterceptRequest(webView, "http://android_cache_lib/mraid.js?1");
        client.onPageFinished(webView, "http://android_cache_lib/");
        // The SDK's push of MRAID properties is seen only as evaluated JavaScript, so wait until
        // the last script carries the inline placement type.
        until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("placementType:\"inline\""));
        JsLoadBridge bridge = (JsLoadBridge) shadowOf(webView).getJavascriptInterface(JsLoadBridge.JS_INTERFACE);
        // Each property the SDK sent is acknowledged on the bridge, as mraid.js would do, and only
        // then can the container report ready.
        for (String key : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "state", "placementType"}) {
            bridge.onPropertySet(key);
        }
        // Lets the readiness steps posted by the acknowledgements run before the assertion.
        idle(10);
        assertTrue(((SingleInnerContainer) webView.getParent()).isReady());
    }

    /**
     * The banner's creative loads and is shown.
     */
    public static AdWebView show(AdInline ad) {
        AdWebView webView = loading(ad);
        load(webView);
        // The ad is shown once it sits three parents above the web view, the container being the
        // first of those three.
        until(() -> webView.getParent() != null && webView.getParent().getParent() != null
                && webView.getParent().getParent().getParent() == ad);
        return webView;
    }
}
