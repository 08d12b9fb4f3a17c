/*
 * Replaces WebView's methods in Robolectric so that each page keeps the scripts it is sent, and
 * the static field remembers the last view asked to load a URL. Both overrides call the stock
 * ShadowWebView first, so its own recording still works.
 */
package com.ixridor.sdk.mraid;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every script the SDK sends a page, and the last web view asked to load a URL (a two-part
 * expand's page is reached by no view until it has loaded).
 */
@Implements(WebView.class)
public class ShadowAdWebView extends ShadowWebView {
    /**
     * Static, so it is shared by every view and outlives a test, since nothing here clears it.
     */
    static WebView lastUrlLoad;

    /**
     * One list per web view, kept in the order the scripts were sent.
     */
    final List<String> scripts = new ArrayList<>();
    @RealObject
    private WebView view;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        lastUrlLoad = view;
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }
}
