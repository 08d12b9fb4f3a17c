/*
 * Shows one creative page and links it to the SDK. Its WebViewClient serves the bundled mraid.js
 * for any request whose last path segment has that name, which marks the page as MRAID. It reports
 * page end, errors and console lines to the load listener. Each load method first resets the
 * per-load flags through startLoad, which decides whether the page end is reported at once or
 * later through onLoadEvent. Once the page has finished, navigations go to the MRAID listener. The
 * fire methods build MRAID JavaScript calls and evaluate them in the page.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.pub.BannerLoadingBehaviour;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The WebView that shows a creative. It serves mraid.js from the assets to the page, reports the
 * load, and sends MRAID events to the page.
 */
public class AdWebView extends WebView {

    public interface WebviewLoadListener {
        void onFinishLoading(AdWebView webView, String url);

        void onErrorLoading(AdWebView webView, String msg);

        void onMessage(String msg);
    }

    private static final String MRAID_JS = "mraid.js";

    private WebviewLoadListener loadListener;
    private MraidListener mraidListener;
    private WeakReference<SingleInnerContainer> weakInnerContainer;
    private WeakReference<BaseCoreContainer> weakBaseContainer;
    /**
     * Set when the page requests mraid.js during the current load, and reset by startLoad.
     */
    private boolean isMraid = false;
    /**
     * Whether the end of the current page load is reported to the load listener.
     */
    private boolean finishOnPageLoad = false;
    /**
     * False until onPageFinished for the current load. Until then, navigations stay in this view.
     */
    private boolean pageLoaded = false;

    public AdWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Matches on the last path segment only, so a path ending in /lib/mraid.js is
                // served too. Every other request returns null and loads as usual.
                if (!MRAID_JS.equals(Uri.parse(url).getLastPathSegment())) {
                    return null;
                }
                isMraid = true;
                try {
                    return new WebResourceResponse(Utils.identifyMimeType(url), "UTF-8", getContext().getAssets().open(MRAID_JS));
                } catch (IOException e) {
                    LogUtils.e("Can't read " + MRAID_JS, e);
                    // Returning null lets the WebView fetch the URL itself when the asset can't be
                    // opened.
                    return null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Once the creative is shown, a navigation is a click: it opens outside the ad.
                if (!pageLoaded || mraidListener == null) {
                    // Returning false lets the WebView follow any navigation before the page has
                    // finished, or whenever no MRAID listener is set.
                    return false;
                }
                mraidListener.onMraidOpen(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                // The container is held weakly. If it is gone, the not-MRAID report is skipped.
                SingleInnerContainer inner = weakInnerContainer != null ? weakInnerContainer.get() : null;
                if (!isMraid && inner != null && inner.getLoaderListener() != null) {
                    inner.getLoaderListener().onBannerNotMraid(inner);
                }
                // When finishOnPageLoad is false, the owner has to call onLoadEvent later to
                // complete the load.
                if (finishOnPageLoad) {
                    onLoadEvent();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (loadListener != null) {
                    loadListener.onErrorLoading(AdWebView.this, description);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (loadListener != null) {
                    loadListener.onMessage(consoleMessage.message());
                }
                // Returning true marks the console message as handled.
                return true;
            }
        });
    }

    /**
     * Loads a banner's HTML; its end is reported when the banner loading behaviour says so.
     *
     * @return the content loaded
     */
    public String loadBanner(String html) {
        // With NONE the load ends at onPageFinished. With any other behaviour it ends only when
        // onLoadEvent is called.
        startLoad(AdformSDK.getBannerLoadingBehaviour() == BannerLoadingBehaviour.NONE);
        // A relative mraid.js reference in the page resolves under this base and still ends in
        // mraid.js, so shouldInterceptRequest serves it.
        loadDataWithBaseURL("http://" + BaseInnerContainer.URL_MRAID_CACHE_DIR + "/", html, "text/html", "UTF-8", null);
        return html;
    }

    public void loadWeb(String url) {
        startLoad(false);
        loadUrl(url);
    }

    /**
     * Like {@link #loadWeb(String)}, and the end of the load is reported to the load listener.
     */
    public void loadWebWithCallback(String url) {
        startLoad(true);
        loadUrl(url);
    }

    /**
     * Called before every load, so flags from the previous page don't carry over into the new one.
     */
    private void startLoad(boolean finishOnPageLoad) {
        this.finishOnPageLoad = finishOnPageLoad;
        pageLoaded = false;
        isMraid = false;
    }

    /**
     * The page has loaded: tells the load listener once per load.
     */
    public void onLoadEvent() {
        // Cleared first, so a later onPageFinished in the same load does not report it a second
        // time.
        finishOnPageLoad = false;
        if (loadListener != null) {
            loadListener.onFinishLoading(this, getUrl());
        }
    }

    public void unload() {
        stopLoading();
        // startLoad(false) keeps the about:blank load from reporting a finish to the load
        // listener.
        startLoad(false);
        loadUrl("about:blank");
    }

    public boolean isMraid() {
        return isMraid;
    }

    public void injectJavascript(String js) {
        evaluateJavascript(js, null);
    }

    public void fireReady() {
        injectJavascript("mraid.fireReadyEvent();");
    }

    public void fireChangeEventForProperty(MraidBaseProperty property) {
        fireChangeEventForProperties(new ArrayList<>(Collections.singletonList(property)));
    }

    /**
     * Sends the properties as one change, e.g. mraid.fireChangeEvent({state:"default",viewable: true});
     */
    public void fireChangeEventForProperties(ArrayList<MraidBaseProperty> properties) {
        // For example, properties whose toJson give state:"default" and viewable:true produce
        // mraid.fireChangeEvent({state:"default",viewable:true}). Null properties and null JSON
        // are skipped, and an empty list sends {}.
        StringBuilder changes = new StringBuilder();
        for (MraidBaseProperty property : properties) {
            String json = property != null ? property.toJson() : null;
            if (json != null) {
                changes.append(changes.length() > 0 ? "," : "").append(json);
            }
        }
        injectJavascript("mraid.fireChangeEvent({" + changes + "});");
    }

    public void fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand command, String message) {
        // JSONObject.quote turns both strings into quoted, escaped literals, so quotes or newlines
        // in the message stay inside the string argument.
        injectJavascript("mraid.fireErrorEvent(" + JSONObject.quote(message) + "," + JSONObject.quote(command.getCommand()) + ");");
    }

    public void fireScreenshotLoaded(String url) {
        injectJavascript("mraid.fireScreenshotLoadedEvent(" + JSONObject.quote(url) + ");");
    }

    /**
     * Sets the page's viewport to the given size in dp; -1 (MATCH_PARENT) gives the device width.
     */
    public void updateViewPortSize(int width, int height) {
        // A negative width or height gives the device-width form. For example, 320 by 50 gives
        // "width=320, height=50".
        String content = width < 0 || height < 0 ? "width=device-width, initial-scale=1" : "width=" + width + ", height=" + height;
        // Creates the viewport meta tag when the page has none, then sets its content.
        injectJavascript("(function(){var m=document.querySelector('meta[name=viewport]');if(!m){m=document.createElement('meta');"
                + "m.name='viewport';document.head.appendChild(m);}m.content='" + content + "';})();");
    }

    public void setLoadListener(WebviewLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public MraidListener getMraidListener() {
        return mraidListener;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    public void setWeakInnerContainer(WeakReference<SingleInnerContainer> weakInnerContainer) {
        this.weakInnerContainer = weakInnerContainer;
    }

    public void setWeakBaseContainer(WeakReference<BaseCoreContainer> weakBaseContainer) {
        this.weakBaseContainer = weakBaseContainer;
    }
}
