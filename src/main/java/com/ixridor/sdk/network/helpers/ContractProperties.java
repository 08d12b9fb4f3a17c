/*
 * Collects the settings for one banner ad request through setters: master tag ids, fallback flag,
 * size and supported sizes, price, placement type and custom key-values. getRequestPropertyBuilder
 * then turns them into a KeyedRequestPropertyBuilder for the ad server, reading the fields at the
 * moment it is called, so every setter must run before it. getUrlProperties is separate and reads
 * no field; it only carries a random-number property for a GET request. The device user agent is
 * read once from a short-lived WebView and cached in a static field that all instances share.
 */
package com.ixridor.sdk.network.helpers;

import android.content.Context;
import android.webkit.WebView;

import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.MraidRandomNumberProperty;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Helper class for making url from values
 * It's generating the parameters for Adform RichMedia Mobile Banner Contract related object
 * to be passed to the AF content server
 */
public class ContractProperties implements Serializable
{
        // Master Tag
    private int masterTagId   = -1;
    /**
     * Both tag ids start at -1 until their setters run, and both are handed to addMasterTag
     * together with the fallback flag.
     */
    private int fallbackMasterTagId = -1;

    private double price;
    private AdSize adSize;

    // user agent
    private static String USER_AGENT = null;
    // fallback flag
    private boolean fallback;
    // placement type
    private AdformEnum.PlacementType placementType = AdformEnum.PlacementType.UNKNOWN;
    // Key Value data with explicit map
    private HashMap<String, String> customData;

    private boolean enableAdditionalDimensions;
    private AdSize[] supportedAdSizes;

    /**
     * Sent as the "version" property of every request that getRequestPropertyBuilder builds.
     */
    private static final String KEY_API_VERSION = "1.0";



    /**
     * Only fills the static user-agent cache. No request field is set here, so a new instance
     * keeps its defaults until its setters are called.
     */
    public ContractProperties(Context context)
    {
        getUserAgent(context);
    }

    /**
     * Since the whole request url depend on quite a few properties,
     * we will use this method to get a readily formatted url
     */
    public KeyedRequestPropertyBuilder getRequestPropertyBuilder(Context context) throws IllegalArgumentException {
        if(context == null)
            throw new IllegalArgumentException("Error getting request params. No context is provided.");

        // Keys are quoted on this builder. The locale string is rewritten from underscore to
        // hyphen form, so en_US is sent as en-US in accepted_languages.
        return KeyedRequestPropertyBuilder.init()
                .setUseQuotesOnKey(true)
                .addMasterTag(masterTagId, fallbackMasterTagId, fallback)
                .addSizes(adSize, supportedAdSizes, enableAdditionalDimensions)
                .addPrice(price)
                .addCustomData(customData)
                .addProperty("version", ContractProperties.KEY_API_VERSION)
                .addProperty("accepted_languages", context.getResources().getConfiguration().locale.toString().replaceAll("_", "-"))
                .addProperty("type", AdformEnum.PlacementType.getPlacementString(placementType))
                .addCustomParamsAndPublisherId();
    }

    public KeyedRequestPropertyBuilder getUrlProperties() throws IllegalArgumentException {

        // No instance field is read here, so the result is the same whichever setters have been
        // called.
        KeyedRequestPropertyBuilder builder = KeyedRequestPropertyBuilder.init(KeyedRequestPropertyBuilder.Type.GET);
        builder.addProperty(MraidRandomNumberProperty.createWithRandomNumber());

        return builder;
    }

    // *************************************************************************
    // *        @name: getUserAgent()
    // * @description: use web view to get user agent name.
    // *************************************************************************
    public static String getUserAgent(Context context)
    {
        // A null context returns null before the cache is checked, even when a user agent was
        // cached earlier.
        if (null == context)
            return null;
        
        // The WebView is created only on the first call that has a context. Android expects
        // WebView to be created on the UI thread, so that first call belongs there. The view is
        // destroyed right after its user-agent setting is read, because nothing else from it is
        // needed.
        if (null == USER_AGENT)
        {
            // initialize web view to get user agent
            WebView webView = new WebView(context);
            USER_AGENT = webView.getSettings().getUserAgentString();
            webView.destroy();
        }
        
        return USER_AGENT;
    }

    /**
     * Reads the cache only and never creates a WebView. It returns null until the constructor or
     * getUserAgent(Context) has run with a non-null context.
     */
    public static String getUserAgent() {
        return USER_AGENT;
    }

    public boolean getEnableAdditionalDimensions() {
        return enableAdditionalDimensions;
    }
    public AdSize[] getSupportedAdSizes() {
        return supportedAdSizes;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The map is kept by reference, so changes the caller makes later show up in the next built
     * request.
     */
    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    public void setEnableAdditionalDimensions(boolean enableAdditionalDimensions) {
        this.enableAdditionalDimensions = enableAdditionalDimensions;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setFallbackMasterTagId(int fallbackMasterTagId) {
        this.fallbackMasterTagId = fallbackMasterTagId;
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setPlacementType(AdformEnum.PlacementType placementType) {
        this.placementType = placementType;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSupportedAdSizes(AdSize[] supportedAdSizes) {
        this.supportedAdSizes = supportedAdSizes;
    }
}
