/*
 * Substitutes the error code and the values from a MacroReplacement into a url's VAST macros, in
 * the fixed order error code, content playhead, asset uri, cache busting.
 */
package com.ixridor.sdk.controllers;

/**
 * Fills the VAST macros of a tracking url. A macro whose value is null stays as it is.
 */
public class VASTMacroController {

    public interface MacroReplacement {
        String contentReplace();

        String assetReplace();

        String cacheReplace();
    }

    private final MacroReplacement macroReplacement;

    public VASTMacroController(MacroReplacement macroReplacement) {
        this.macroReplacement = macroReplacement;
    }

    public String findMacroAndReplace(String url, String errorCode) {
        // A null url gives null without asking the MacroReplacement for any value.
        if (url == null) {
            return null;
        }
        url = replace(url, "[ERRORCODE]", errorCode);
        url = replace(url, "[CONTENTPLAYHEAD]", macroReplacement.contentReplace());
        url = replace(url, "[ASSETURI]", macroReplacement.assetReplace());
        return replace(url, "[CACHEBUSTING]", macroReplacement.cacheReplace());
    }

    private static String replace(String url, String macro, String value) {
        // String.replace swaps every occurrence, so a url with two [ERRORCODE] macros gets the
        // code in both places.
        return value == null ? url : url.replace(macro, value);
    }
}
