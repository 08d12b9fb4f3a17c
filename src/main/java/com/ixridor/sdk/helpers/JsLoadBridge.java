/*
 * Receives calls from page JavaScript through the interface registered by setWebView and hands
 * each one to the SDK on the main thread. Every JavaScript entry point only captures its arguments
 * and posts a Runnable to a main-looper Handler. The Runnable reads the handler fields when it
 * runs, so work posted after destroy finds nulls and does nothing. Page content goes to
 * LoadHandler, preset keys go to ParamHandler and load events go straight to the web view. MRAID
 * commands are parsed into a string map and built into command objects.
 */
package com.ixridor.sdk.helpers;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.mraid.commands.MraidBaseCommand;
import com.ixridor.sdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The page's way to the SDK, exposed to JavaScript as AdformNativeJs. Calls arrive on a
 * background thread and are handled on the main thread.
 */
public class JsLoadBridge {

    /**
     * The name under which this object is visible to page scripts; the page must call methods on
     * this exact name.
     */
    public static final String JS_INTERFACE = "AdformNativeJs";

    public interface LoadHandler {
        void onContentLoadedFromJsBridge(AdWebView webView, String content, boolean contentValid);

        void onNativePrint(AdWebView webView, String message);
    }

    public interface ParamHandler {
        void onConfigurationPreset(AdWebView webView, String key);
    }

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread, where the web view
     * and the callbacks are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadHandler loadHandler;
    private ParamHandler paramHandler;
    /**
     * Set only by setWebView; a callback that runs before it passes null as the web view.
     */
    private AdWebView webView;

    public JsLoadBridge(LoadHandler loadHandler, ParamHandler paramHandler) {
        this.loadHandler = loadHandler;
        this.paramHandler = paramHandler;
    }

    public void setWebView(AdWebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, JS_INTERFACE);
    }

    public void destroy() {
        // Passing null removes every pending Runnable, so calls queued by the page but not yet run
        // are dropped.
        handler.removeCallbacksAndMessages(null);
        loadHandler = null;
        paramHandler = null;
        webView = null;
    }

    /**
     * The page's HTML, sent back for the content check.
     */
    @JavascriptInterface
    public void contentLoaded(final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadHandler != null) {
                    // Validity is only a null check here; an empty string still counts as valid
                    // content.
                    loadHandler.onContentLoadedFromJsBridge(webView, content, content != null);
                }
            }
        });
    }

    /**
     * The page event the banner loading behaviour waits for has fired.
     */
    @JavascriptInterface
    public void onLoadEvent() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.onLoadEvent();
                }
            }
        });
    }

    /**
     * mraid.js has taken the property with this key.
     */
    @JavascriptInterface
    public void onPropertySet(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paramHandler != null) {
                    paramHandler.onConfigurationPreset(webView, key);
                }
            }
        });
    }

    /**
     * An MRAID command with its parameters as a JSON object of strings, e.g. ("open", {"url":"..."}).
     */
    @JavascriptInterface
    public void mraidCommand(final String command, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the Runnable runs rather than when the page calls, since destroy
                // may have run in between.
                if (webView == null) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(params);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    // After a parse error the command is still built, with whatever keys were
                    // copied before the failure, possibly none.
                    LogUtils.e("Bad MRAID parameters: " + params, e);
                }
                // A null result means the builder does not know the command name, and that is
                // reported to the page as an error event.
                MraidBaseCommand mraidCommand = MraidCommandBuilder.create(command, map, webView);
                if (mraidCommand != null) {
                    mraidCommand.execute();
                } else {
                    webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.UNSPECIFIED, "Unsupported command: " + command);
                }
            }
        });
    }
}
