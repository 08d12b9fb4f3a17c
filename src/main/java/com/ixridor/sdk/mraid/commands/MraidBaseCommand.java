/*
 * Base for MRAID commands: a subclass receives the string parameters parsed from the page together
 * with the target web view, and reads them through typed getters in execute. A missing key gives
 * null for strings and false for booleans. The numeric getters throw AdParameterException on a
 * missing or unparsable value.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.Map;

/**
 * An MRAID command from the creative, with its parameters as sent by mraid.js.
 */
public abstract class MraidBaseCommand {

    protected final Map<String, String> params;
    protected final AdWebView webView;

    protected MraidBaseCommand(Map<String, String> params, AdWebView webView) {
        this.params = params;
        this.webView = webView;
    }

    public abstract void execute();

    /**
     * @return the value, or null if the key is absent
     */
    protected String getStringFromParamsForKey(String key) {
        return params.get(key);
    }

    /**
     * @return false if the key is absent
     */
    protected boolean getBooleanFromParamsForKey(String key) {
        // Only "true" in any letter case gives true, so "yes" or "1" give false.
        return Boolean.parseBoolean(params.get(key));
    }

    protected float getFloatFromParamsForKey(String key) throws AdParameterException {
        String value = params.get(key);
        if (value == null) {
            throw new AdParameterException("Missing parameter: " + key);
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            throw new AdParameterException("Invalid parameter " + key + ": " + value);
        }
    }

    /**
     * Fractions are cut, e.g. "320.5" gives 320.
     */
    protected int getIntFromParamsForKey(String key) throws AdParameterException {
        // The cast truncates toward zero and saturates: "-1.7" gives -1, "1e10" gives
        // Integer.MAX_VALUE and "NaN" gives 0.
        return (int) getFloatFromParamsForKey(key);
    }
}
