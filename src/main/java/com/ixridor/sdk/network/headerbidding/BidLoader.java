/*
 * Builds a header-bidding request for one placement, sends it as a single network task and reports
 * either a parsed bid response or an error message to a BidLoadListener. requestBids is the entry
 * point. On the first call it fetches the advertising ID asynchronously and re-enters itself from
 * that callback. It then assembles the JSON body (app, device and privacy fields) and the URL
 * parameters, starts the network task and arms a timeout. The timeout runs on a single-thread
 * scheduler that the success and error callbacks stop with shutdownNow, so a response or error
 * that arrives first drops the pending timeout.
 */
package com.ixridor.sdk.network.headerbidding;

import android.content.Context;
import android.os.Build;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BidResponse;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.mraid.properties.RTBAdvertisingProperty;
import com.ixridor.sdk.network.mraid.properties.RTBCarrierProperty;
import com.ixridor.sdk.network.mraid.properties.RTBConnectionType;
import com.ixridor.sdk.network.mraid.properties.RTBDeviceType;
import com.ixridor.sdk.network.mraid.properties.RTBGeoProperty;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.services.AdvertisingIdTask;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BidLoader {

    /**
     * Message passed to onFail when the request outlives the configured timeout.
     */
    private static final String TIMEOUT_ERROR = "timeout";

    /**
     * Scheduled by startTimeout; it cancels the in-flight contract task with interruption allowed.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // With no contract task started there is nothing to cancel, and no timeout is
            // reported. This runs on the worker thread, so onFail("timeout") arrives on that
            // thread; the worker has nothing left to run, so it is shut down and its thread ends.
            worker.shutdown();
            if (contractTask != null) {
                contractTask.cancel(true);
                if (listener != null) {
                    listener.onFail(TIMEOUT_ERROR);
                }
            }
        }
    };

    private Context context;
    /**
     * Single-thread scheduler with one timeoutTask scheduled on it; it is replaced on each
     * startTimeout and shut down by the callbacks or by the timeout itself.
     */
    private ScheduledExecutorService worker;

    // controllers / services
    private AdvertisingIdTask advertisingIdTask;
    /**
     * Set when the request is sent; timeoutTask only reports a timeout while this is non-null.
     */
    private ContractNetworkTask contractTask;

    // listeners
    private BidLoadListener listener;

    // fields
    private ContractProperties mContractProperties;
    private MraidDeviceIdProperty advertiserId;
    private final BidRequest mBidRequest;
    /**
     * Becomes true once AdvertisingIdTask reports back, and until then requestBids fetches the ID
     * instead of sending. It is never set back to false, so later calls reuse advertiserId.
     */
    private boolean advertisingIdTaskFinished = false;
    /**
     * Send time in seconds, passed together with the receive time into BidResponse.
     */
    private long requestTimestamp;

    /**
     * Both arguments are required. VIDEO placements are rejected after the fields are set, so a
     * loader can only be built for non-video requests.
     */
    public BidLoader(Context context, BidRequest adRequest) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        } else if (adRequest == null) {
            throw new IllegalArgumentException("adRequest can not be null");
        }

        this.context = context;
        this.mBidRequest = adRequest;

        if (adRequest.placementType == AdformEnum.PlacementType.VIDEO) {
            throw new IllegalStateException("Video type is not supported");
        }
    }
    
    /**
     * Adds gdpr, gdpr_consent and us_privacy to the body. The GDPR source is chosen in priority
     * order: CMP v2 preferences, then CMP v1 preferences when a CMP is present, otherwise the
     * values set on NetworkSettings.
     */
    private void addGdpr(KeyedRequestPropertyBuilder requestPropertyBuilder) {

        // -1 marks an unknown value, so the gdpr key is left out. For example,
        // NetworkSettings.getGdpr() returning null keeps it at -1, while TRUE gives 1.
        int gdpr = -1;
        String consentString = null;

        boolean cmpPresent = CoreUtils.getCMPPresent(context);
        if(CoreUtils.isCMPV2Present(context)) {
            gdpr = CoreUtils.getGdprV2FromPreferences(context);
            consentString = CoreUtils.getGdprV2ConsentStringFromPreferences(context);
        } else if(cmpPresent) {
            gdpr = CoreUtils.getGdprFromPreferences(context);
            consentString = CoreUtils.getGdprConsentStringFromPreferences(context);
        } else {
            if(NetworkSettings.getGdpr() != null) {
                gdpr = NetworkSettings.getGdpr() ? 1 : 0; 
            }

            consentString = NetworkSettings.getGdprConsent();
        }

        // CCPA falls back to NetworkSettings only when the IAB preference value is absent,
        // whichever GDPR source was used.
        String ccpa = CoreUtils.getIabCcpaFromPreferences(context);
        if(ccpa == null) {
            ccpa = NetworkSettings.getCcpa();
        }

        if(gdpr >= 0) {
            requestPropertyBuilder.addProperty("gdpr", gdpr);
        }

        if(consentString != null) {
            requestPropertyBuilder.addProperty("gdpr_consent", consentString);
        }

        if(ccpa != null) {
            requestPropertyBuilder.addProperty("us_privacy", ccpa);
        }
    }

    /**
     * Starts the asynchronous advertising-ID lookup unless one is already running. The callback
     * stores the result, clears the task reference and calls requestBids again, which then gets
     * past the ID check.
     */
    private void loadAdvertiserId() {
        if (advertisingIdTask != null && advertisingIdTask.isRunning()) {
            return;
        }

        advertisingIdTask = new AdvertisingIdTask(context, new AdvertisingIdTask.Listener() {

            @Override
            public void onFinish(MraidDeviceIdProperty property) {
                advertisingIdTask = null;
                advertisingIdTaskFinished = true;
                advertiserId = property;
                requestBids();
            }
        });
        advertisingIdTask.execute();
    }

    private void reportFail(String error) {
        if (listener != null) {
            listener.onFail(error);
        }
        LogUtils.e(error);
    }

    /**
     * Arms the request timeout from the request's configured milliseconds. Any earlier worker is
     * shut down first. A timeout of 0 or less leaves no worker scheduled, so the request then ends
     * only through the network callbacks.
     */
    private void startTimeout() {
        final int timeout = mBidRequest.coreParameterController.getRequestTimeOut();
        if (worker != null && !worker.isShutdown()) {
            worker.shutdown();
        }
        if (timeout > 0) {
            worker = Executors.newSingleThreadScheduledExecutor();
            worker.schedule(timeoutTask, timeout, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Wraps the JSON body and URL parameters in a ContractNetworkTask wired to this loader's
     * success and error listeners. The debug log prints the JSON body.
     */
    protected ContractNetworkTask getContractTask(String entity, String params, boolean containCustomData) {
        LogUtils.d("Generated params: " + entity);
        ContractNetworkTask contractTask = new ContractNetworkTask(params);
        contractTask.setJsonEntity(entity);
        contractTask.setCustomDataSet(containCustomData);
        contractTask.setSuccessListener(successListener);
        contractTask.setErrorListener(errorListener);
        return contractTask;
    }

    /**
     * On a response, shutdownNow drops the pending timeout before the listener gets a BidResponse
     * built from the entity and both timestamps.
     */
    private SuccessListener successListener = new SuccessListener() {

        @Override
        public void onSuccess(NetworkTask task, NetworkResponse response) {
            if (worker != null && !worker.isShutdown()) {
                worker.shutdownNow();
            }

            if (listener != null) {
                listener.onSuccess(new BidResponse((AdServingEntity) response.getEntity(), requestTimestamp, getCurrentTimestamp()));
            }
        }
    };

    /**
     * On a network error the pending timeout is likewise dropped, and only the error message
     * reaches the listener.
     */
    private ErrorListener errorListener = new ErrorListener() {

        @Override
        public void onError(NetworkTask task, NetworkError error) {
            if (worker != null && !worker.isShutdown()) {
                worker.shutdownNow();
            }

            if (listener != null) {
                listener.onFail(error.getMessage());
            }
        }
    };

    /**
     * Whole seconds, because integer division truncates; for example, 12,999 ms gives 12.
     */
    public long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Each call creates a fresh ContractProperties and stores it in mContractProperties, which
     * getUrlProperties reads, so this must run before getUrlProperties. The advertising ID comes
     * from advertiserId, so it reflects the last AdvertisingIdTask result.
     */
    public KeyedRequestPropertyBuilder getRequestProperties() throws IllegalArgumentException {

        mContractProperties = new ContractProperties(context);
        mContractProperties.setMasterTagId(mBidRequest.coreParameterController.getMasterTagId());
        mContractProperties.setPlacementType(mBidRequest.placementType);

        mContractProperties.setAdSize(mBidRequest.coreParameterController.getAdSize());
        mContractProperties.setSupportedAdSizes(mBidRequest.coreParameterController.getAdSupportedSizes());

        mContractProperties.setEnableAdditionalDimensions(mBidRequest.coreParameterController.isEnableAdditionalDimensions());
        final Dimen pullFullScreenSize = CoreUtils.pullFullScreenSize(context);

        String appPackage = CoreUtils.getPackageName(context);

        // Device fields include the locale with underscores turned into hyphens (en_US becomes
        // en-US), the limit-ad-tracking flag derived from the advertising ID, and SHA-1 and MD5
        // hashes of the IMEI, Android ID and MAC address.
        KeyedRequestPropertyBuilder requestBuilder = mContractProperties.getRequestPropertyBuilder(context)
                .addProperty(advertiserId)
                .addProperty(CombinedMraidProperty.create("app", true, KeyedRequestPropertyBuilder.init().setUseQuotesOnKey(true)
                                .addProperty("name", CoreUtils.getApplicationName(context))
                                .addProperty("bundle", appPackage)
                                .addProperty("domain", CoreUtils.getDomain(appPackage))
                                .addProperty("ver", CoreUtils.getAppVersionName(context))
                                .getProperties())
                )
                .addProperty(CombinedMraidProperty.create("device", true, KeyedRequestPropertyBuilder.init().setUseQuotesOnKey(true)
                                .addProperty(RTBCarrierProperty.createWithContext(context))
                                .addProperty(RTBConnectionType.createWithContext(context))
                                .addProperty(RTBDeviceType.createWithContext(context))
                                .addProperty(RTBGeoProperty.createWithLocation(LocationController.getInstance(context).getLastLocation()))
                                .addProperty("h", pullFullScreenSize.height)
                                .addProperty("w", pullFullScreenSize.width)
                                .addProperty(RTBAdvertisingProperty.createWithAdvertisingId(advertiserId))
                                .addProperty("language", context.getResources().getConfiguration().locale.toString().replaceAll("_", "-"))
                                .addProperty("lmt", MraidDeviceIdProperty.deviceLimitCheck(advertiserId))
                                .addProperty("make", Build.MANUFACTURER)
                                .addProperty("model", Build.MODEL)
                                .addProperty("os", "Android")
                                .addProperty("osv", Build.VERSION.RELEASE)
                                .addProperty("pxratio", context.getResources().getDisplayMetrics().density)
                                .addProperty("ua", ContractProperties.getUserAgent(context))
                                .addProperty("didsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceImei(context)))
                                .addProperty("didmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceImei(context)))
                                .addProperty("dpidsha1", CoreUtils.stringToSha1(CoreUtils.getDeviceAndroidId(context)))
                                .addProperty("dpidmd5", CoreUtils.stringToMd5(CoreUtils.getDeviceAndroidId(context)))
                                .addProperty("macsha1", CoreUtils.stringToSha1(CoreUtils.getMacAddress(context)))
                                .addProperty("macmd5", CoreUtils.stringToMd5(CoreUtils.getMacAddress(context)))
                                .getProperties())
                );

        addGdpr(requestBuilder);

        return requestBuilder;
    }

    /**
     * Entry point. Without an advertising ID it only starts the lookup and returns, and the lookup
     * callback calls this method again to send.
     */
    public void requestBids() {

        // This check only logs a warning; the request still goes ahead.
        if (contractTask != null || advertisingIdTask != null) {
            LogUtils.w("Bid request is already active");
        }

        if (!advertisingIdTaskFinished){
            loadAdvertiserId();
            return;
        }

        // Captured before the body is built, so the send time comes before the build and network
        // time.
        requestTimestamp = getCurrentTimestamp();

        final boolean containCustomData;
        final String json, params;
        try {
            // getRequestProperties runs twice here, and each call rebuilds the whole body. The
            // second call also leaves mContractProperties set for getUrlProperties on the
            // following line.
            containCustomData = getRequestProperties().hasCustomData();
            json = getRequestProperties().build();
            params = getUrlProperties().build();
        } catch (IllegalArgumentException error) {
            reportFail("Error getting request parameters. " + error.getMessage());
            return;
        } catch (NullPointerException e) {
            reportFail("Error getting request parameters. ");
            return;
        }

        // The timeout is armed after execute, so the clock starts only once the task has been
        // launched.
        contractTask = getContractTask(json, params, containCustomData);
        contractTask.execute();
        startTimeout();
    }

    public void setListener(BidLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Throws NullPointerException if getRequestProperties has not run yet, since
     * mContractProperties is only assigned there.
     */
    public KeyedRequestPropertyBuilder getUrlProperties() throws IllegalArgumentException {
        return mContractProperties.getUrlProperties();
    }

}
