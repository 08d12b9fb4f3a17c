/*
 * Holds process-wide static settings for the embedding app: translations, whether ad clicks open
 * in the in-app browser, and how the end of a banner load is reported. Publisher id, custom data
 * and GDPR values are passed straight through to NetworkSettings. Every placement shares these
 * values. AdWebView reads the banner loading behaviour each time it loads a banner, so a change
 * applies from the next banner load.
 */
package com.ixridor.sdk;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.pub.BannerLoadingBehaviour;
import com.ixridor.sdk.utils.TranslationKey;

import java.util.HashMap;

/**
 * The SDK's settings for the app that embeds it; request settings are kept in {@link NetworkSettings}.
 */
public final class AdformSDK {

    private static HashMap<TranslationKey, String> translations;
    /**
     * Defaults to true, so click-throughs use the in-app browser unless the app turns this off.
     */
    private static boolean openAdInInAppBrowser = true;
    /**
     * With NONE, AdWebView.loadBanner reports the end of the load as soon as the page finishes.
     */
    private static BannerLoadingBehaviour bannerLoadingBehaviour = BannerLoadingBehaviour.NONE;

    private AdformSDK() {
    }

    public static void setPublisherIdAndCustomData(int publisherId, HashMap<String, String> customData) {
        NetworkSettings.setPublisherIdAndCustomData(publisherId, customData);
    }

    public static void setCustomDataAsSent() {
        NetworkSettings.setCustomDataAsSent();
    }

    public static Boolean getGdpr() {
        return NetworkSettings.getGdpr();
    }

    public static String getGdprConsent() {
        return NetworkSettings.getGdprConsent();
    }

    /**
     * Null until setTranslations is called. The setter stores the caller's own map instance, not a
     * copy.
     */
    public static HashMap<TranslationKey, String> getTranslations() {
        return translations;
    }

    public static void setTranslations(HashMap<TranslationKey, String> translations) {
        AdformSDK.translations = translations;
    }

    public static boolean isOpenAdInInAppBrowser() {
        return openAdInInAppBrowser;
    }

    public static void setOpenAdInInAppBrowser(boolean openAdInInAppBrowser) {
        AdformSDK.openAdInInAppBrowser = openAdInInAppBrowser;
    }

    public static BannerLoadingBehaviour getBannerLoadingBehaviour() {
        return bannerLoadingBehaviour;
    }

    public static void setBannerLoadingBehaviour(BannerLoadingBehaviour bannerLoadingBehaviour) {
        AdformSDK.bannerLoadingBehaviour = bannerLoadingBehaviour;
    }
}
