/*
 * Builds the parameters for an ad request and tracks when the device's advertising id is ready.
 * The constructor starts an asynchronous AdvertisingIdTask, and its listener stores the id and
 * calls load() again if a load is waiting. The contract parameter listener reads placement and
 * context values from a ParamListener, copies them into a shared ContractProperties, and returns a
 * builder holding app, device, identifier and consent fields. setParamListener must be called
 * before either listener getter is used, or they throw IllegalArgumentException.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.mraid.properties.MraidKeywordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapKeyValuesProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMultiMapSearchWordsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidSdkVersionProperty;
import com.ixridor.sdk.network.mraid.properties.RTBAdvertisingProperty;
import com.ixridor.sdk.network.mraid.properties.RTBCarrierProperty;
import com.ixridor.sdk.network.mraid.properties.RTBConnectionType;
import com.ixridor.sdk.network.mraid.properties.RTBDeviceType;
import com.ixridor.sdk.network.mraid.properties.RTBGeoProperty;
import com.ixridor.sdk.network.services.AdvertisingIdTask;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract loader controller class.
 *
 */
public abstract class AbsLoaderController implements Serializable {
    String adTag;
    /**
     * Null until the advertising id task reports back, and reset to null by reloadAdvertisingId,
     * so requests built before then carry a null id.
     */
    MraidDeviceIdProperty deviceId;
    /**
     * Becomes true only in the listener's onFinish, and is cleared again when a reload starts.
     */
    boolean isDeviceIdReady;
    /**
     * Supplies every placement, targeting and context value at request time; being transient, it
     * is not serialized with the controller.
     */
    transient ParamListener paramListener;
    /**
     * Created by a field initializer, so it exists before the constructor runs; it reads
     * paramListener and contractProperties on each call, so it sees later setter changes.
     */
    protected transient ContractParameterListener contractParameterListener = createContractParameterListener();
    /**
     * Must be set before the constructor body, which passes it to the first AdvertisingIdTask;
     * field initializers run first, so it is.
     */
    protected transient AdvertisingIdTask.Listener advertisingIdListener = createAdvertisingIdTaskListener();
    /**
     * This class only reads it: when true, a finished id lookup calls load() again.
     */
    boolean inLoad = false;
    boolean debug = false;
    /**
     * The current lookup; reloadAdvertisingId replaces it only when it is null or no longer
     * running.
     */
    private transient AdvertisingIdTask advertisingIdTask;
    /**
     * One instance is reused for all requests, and each getRequestProperties call overwrites its
     * settings.
     */
    ContractProperties contractProperties;

    /**
     * Interface for AbsLoaderController.ParamListener.
     */
    public interface ParamListener {
        /**
         * Every device lookup in request building dereferences this context, so it must not be
         * null then.
         */
        Context getContext();

        /**
         * Passed to the geo property in the device object.
         */
        Location getLocation();

        int getMasterTagId();

        MultiValueMap getKeyValues();

        ArrayList<String> getKeywords();

        MultiValueMap getSearchWords();

        AdformEnum.PlacementType getPlacementType();

        HashMap<String, String> getCustomData();

        double getPrice();

        boolean isThisFallback();

        /**
         * Copied into contractProperties together with isThisFallback on each request.
         */
        int getFallbackMasterTagId();

        AdSize getAdSize();

        boolean isEnableAdditionalDimensions();

        AdSize[] getSupportedAdSizes();
    }

    /**
     * AbsLoaderController constructor.
     * @param context Activity context.
     */
    protected AbsLoaderController(Context context) {
        // Built once from the constructor's context; request building later uses the
        // ParamListener's context.
        contractProperties = new ContractProperties(context);
        this.advertisingIdTask = new AdvertisingIdTask(context, advertisingIdListener);
        // The lookup starts as soon as the controller exists, so the id may be ready before the
        // first load.
        advertisingIdTask.execute();
    }

    /**
     * Adds gdpr, gdpr_consent and us_privacy to the builder, picking each value from the first
     * source that has one.
     */
    private void addGdpr(KeyedRequestPropertyBuilder builder) {
        Context ctx = paramListener.getContext();
        int tcfGdpr = -1;
        String tcfConsent = "";
        // Both checks run first, so when both are present the version 2 values win.
        boolean tcfV1Present = CoreUtils.getCMPPresent(ctx);
        boolean tcfV2Present = CoreUtils.isCMPV2Present(ctx);
        // try tcf v2, then tcf v1, else AdformSDK
        if (tcfV2Present) {
            tcfGdpr = CoreUtils.getGdprV2FromPreferences(ctx);
            tcfConsent = CoreUtils.getGdprV2ConsentStringFromPreferences(ctx);
        } else if (tcfV1Present) {
            tcfGdpr = CoreUtils.getGdprFromPreferences(ctx);
            tcfConsent = CoreUtils.getGdprConsentStringFromPreferences(ctx);
        } else {
            // The static setting is a nullable Boolean: true gives 1, false gives 0, and null
            // keeps -1, so no gdpr key is sent.
            tcfGdpr = (AdformSDK.getGdpr() != null) ? (AdformSDK.getGdpr() ? 1 : 0) : tcfGdpr;
            tcfConsent = AdformSDK.getGdprConsent();
        }

        // try tcf, else NetworkSettings
        String tcfCcpa = CoreUtils.getIabCcpaFromPreferences(ctx);
        // The preference value is used if not null; otherwise the NetworkSettings value, which may
        // also be null.
        tcfCcpa = tcfCcpa != null ? tcfCcpa : NetworkSettings.getCcpa();

        // Any negative value, including the -1 default, leaves the gdpr key out.
        if (tcfGdpr >= 0)
            builder.addProperty("gdpr", tcfGdpr);

        // Only null is skipped; an empty consent string is still sent.
        if (tcfConsent != null)
            builder.addProperty("gdpr_consent", tcfConsent);

        if (tcfCcpa != null ) {
            builder.addProperty("us_privacy", tcfCcpa);
        }
    }

    /**
     * Reload Advertising Id.
     * @param context Activity context.
     */
    protected void reloadAdvertisingId(Context context) {
        // A reload while a lookup is running is ignored, and the running lookup's result is kept.
        if (advertisingIdTask == null || !advertisingIdTask.isRunning()) {
            // Clears the old id first so isDeviceIdReady and new requests never show a stale id
            // while the new lookup runs.
            isDeviceIdReady = false;
            deviceId = null;
            // A fresh listener is made for each new task.
            advertisingIdListener = createAdvertisingIdTaskListener();
            this.advertisingIdTask = new AdvertisingIdTask(context, advertisingIdListener);
            advertisingIdTask.execute();
        }
    }

    /**
     * Loading.
     */
    public abstract void load();

    /**
     * When loading started.
     */
    protected abstract void onLoad();

    /**
     * When loading started in a debug mode.
     */
    protected abstract void onDebugLoad();

    /**
     * Create AdvertisingIDTask listener.
     * @return AdvertisingIDTask listener.
     */
    protected AdvertisingIdTask.Listener createAdvertisingIdTaskListener() {
        return new AdvertisingIdTask.Listener() {
            @Override
            public void onFinish(MraidDeviceIdProperty id) {
                // The flag and id are set before load() so the reload sees the id as ready.
                isDeviceIdReady = true;
                deviceId = id;
                if (inLoad) {
                    load();
                }
            }
        };
    }

    /**
     * Create Contract Parameter listener.
     * @return Contract Parameter listener.
     */
    protected ContractParameterListener createContractParameterListener() {
        return new ContractParameterListener() {
            @Override
            public KeyedRequestPropertyBuilder getRequestProperties() throws IllegalArgumentException {
                // Request building cannot proceed without the ParamListener, since every value
                // below comes from it.
                if (paramListener == null) {
                    throw new IllegalArgumentException("No parameter listener is provided!");
                }

                // Overwrites the shared contractProperties with this request's values before
                // asking it for a builder.
                contractProperties.setMasterTagId(paramListener.getMasterTagId());
                contractProperties.setFallbackMasterTagId(paramListener.getFallbackMasterTagId());
                contractProperties.setFallback(paramListener.isThisFallback());
                contractProperties.setPlacementType(paramListener.getPlacementType());
                contractProperties.setAdSize(paramListener.getAdSize());
                contractProperties.setSupportedAdSizes(paramListener.getSupportedAdSizes());
                contractProperties.setEnableAdditionalDimensions(paramListener.isEnableAdditionalDimensions());
                contractProperties.setPrice(paramListener.getPrice());
                contractProperties.setCustomData(paramListener.getCustomData());

                Dimen displaySize = CoreUtils.pullFullScreenSize(paramListener.getContext());
                // Read once and reused for the bundle field and for the domain derived from it.
                String appPackageName = CoreUtils.getPackageName(paramListener.getContext());
                // The app and device objects are nested properties with quoted keys. The language
                // field turns a locale such as en_US into en-US. Each raw identifier is passed
                // through both stringToSha1 and stringToMd5. The top-level id comes from
                // getDeviceId(), but the device object reads the deviceId field directly.
                KeyedRequestPropertyBuilder builder = contractProperties.getRequestPropertyBuilder(paramListener.getContext())
                        .addProperty(getDeviceId())
                        .addProperty(MraidSdkVersionProperty.createWithSdkVersion("2.19.1"))
                        .addProperty(MraidKeywordsProperty.createWithKeywords(paramListener.getKeywords()))
                        .addProperty(MraidMultiMapKeyValuesProperty.createWithKeyValues(paramListener.getKeyValues()))
                        .addProperty(MraidMultiMapSearchWordsProperty.createWithSearchWords(paramListener.getSearchWords()))
                        .addProperty(CombinedMraidProperty.create("app", true, KeyedRequestPropertyBuilder.init().setUseQuotesOnKey(true)
                                .addProperty("name", CoreUtils.getApplicationName(paramListener.getContext()))
                                .addProperty("bundle", appPackageName)
                                .addProperty("domain", CoreUtils.getDomain(appPackageName))
                                .addProperty("ver", CoreUtils.getAppVersionName(paramListener.getContext()))
                                .getProperties()))
                        .addProperty(CombinedMraidProperty.create("device", true, KeyedRequestPropertyBuilder.init().setUseQuotesOnKey(true)
                                .addProperty(RTBCarrierProperty.createWithContext(paramListener.getContext()))
                                .addProperty(RTBConnectionType.createWithContext(paramListener.getContext()))
                                .addProperty(RTBDeviceType.createWithContext(paramListener.getContext()))
                                .addProperty(RTBGeoProperty.createWithLocation(paramListener.getLocation()))
                                .addProperty("h", displaySize.height)
                                .addProperty("w", displaySize.width)
                                .addProperty(RTBAdvertisingProperty.createWithAdvertisingId(deviceId))
                                .addProperty("language", paramListener.getContext().getResources().getConfiguration().locale.toString().replaceAll("_", "-"))
                                .addProperty("lmt", MraidDeviceIdProperty.deviceLimitCheck(deviceId))
                                .addProperty("make", Build.MANUFACTURER)
                                .addProperty("model", Build.MODEL)
                                .addProperty("os", "Android")
                                .addProperty("osv", Build.VERSION.RELEASE)
                                .addProperty("pxratio", paramListener.getContext().getResources().getDisplayMetrics().density)
                                .addProperty("ua", ContractProperties.getUserAgent(paramListener.getContext()))
                                .addProperty("didsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceImei(paramListener.getContext())))
                                .addProperty("didmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceImei(paramListener.getContext())))
                                .addProperty("dpidsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceAndroidId(paramListener.getContext())))
                                .addProperty("dpidmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceAndroidId(paramListener.getContext())))
                                .addProperty("macsha1", CoreUtils.stringToSha1(CoreUtils.getMacAddress(paramListener.getContext())))
                                .addProperty("macmd5", CoreUtils.stringToMd5(CoreUtils.getMacAddress(paramListener.getContext()))).getProperties()));
                // Consent fields go into the same builder last, after all device and app fields.
                addGdpr(builder);
                return builder;
            }

            @Override
            public KeyedRequestPropertyBuilder getUrlProperties() throws IllegalArgumentException {
                // Kept in line with getRequestProperties, although the value returned comes only
                // from contractProperties.
                if (paramListener == null) {
                    throw new IllegalArgumentException("No parameter listener is provided!");
                }

                return contractProperties.getUrlProperties();
            }
        };
    }

    /**
     * Get Advertising ID object.
     * @return Advertising ID object.
     */
    protected MraidDeviceIdProperty getDeviceId() {
        // Subclasses may override this; only the top-level id in the request uses it.
        return deviceId;
    }

    /**
     * Get debugging status.
     * @return Debugging status.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Get Advertising ID status.
     * @return Advertising ID status.
     */
    public boolean isDeviceIdReady() {
        // Lets callers wait for onFinish before requesting, so the request carries a real id and
        // not null.
        return isDeviceIdReady;
    }

    /**
     * Get loading status.
     * @return Loading status.
     */
    public boolean isInLoad() {
        return inLoad;
    }

    /**
     * Set AdTag.
     * @param adTag AdTag.
     */
    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    /**
     * Set debugging status.
     * @param debug Debugging status.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Set Parameter listener.
     * @param paramListener Parameter listener.
     */
    public void setParamListener(ParamListener paramListener) {
        // Must be called before the contract parameter listener is used; both of its getters throw
        // without it.
        this.paramListener = paramListener;
    }
}
