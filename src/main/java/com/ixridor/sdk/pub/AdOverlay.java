/*
 * Runs an interstitial ad in two stages: a contract loader fetches the serving contract, then a
 * banner loader loads the creative from it and shows it. loadAd moves the flow forward by one step
 * per call, and each loader's success callback calls it again. So after showAd, the flow goes from
 * contract to banner to show, gated by the show flag and by the contract loader being RESUMED. A
 * broadcast receiver registered in the constructor reports start, finish, click, leave and error
 * events; finish and error clear the contract and the show flag so the next load starts over. The
 * hosting activity must forward its pause, resume, save, restore and destroy calls.
 */
package com.ixridor.sdk.pub;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.ixridor.sdk.controllers.AdSizeProvider;
import com.ixridor.sdk.controllers.InterstitialBannerLoaderController;
import com.ixridor.sdk.controllers.InterstitialContractLoaderController;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.controllers.StatefullLoaderController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.SmartAdSize;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation class of interstitial and rich media ads types
 */
public class AdOverlay implements Serializable {

    /**
     * Bundle key under which the whole contract loader controller is serialized, so a recreated
     * instance can take it over instead of fetching again.
     */
    public static final String LOADER_INSTANCE_STATE = "ADFORM_INTERSTITIAL_LOADER_INSTANCE_STATE";
    /**
     * Bundle key for uniqueId, kept so the banner controller and the receiver listener keep the
     * same id after recreation.
     */
    public static final String RETAIN_UNIQUE_ID = "ADFORM_RETAIN_UNIQUE_ID";
    /**
     * Transient, so it is not written when this object is serialized; the restore path passes this
     * field to the deserialized contract loader.
     */
    private transient final Context context;

    //// Loader related

    InterstitialContractLoaderController interstitialContractLoaderController;
    /**
     * Set by showAd and cleared on finish or error; while false, loadAd stops after loading, so
     * loading without showAd only preloads.
     */
    boolean show;

    ////

    private final VideoSettings videoSettings;
    /**
     * Built once and shared with the contract loader; it reads the size fields at call time, so
     * size setters called after construction are still seen at load.
     */
    private final AdSizeProvider adSizeProvider;

    private AdSize adSize;
    private AdSize[] supportedSizes;
    private boolean enabledAdditionalDimensions;

    public AdOverlay(Context context) {
        show = false;
        this.context = context;
        this.videoSettings = new VideoSettings();
        // Each getter returns the current field value, not a snapshot, so setAdSize,
        // setSupportedAdSizes and setEnabledAdditionalDimensions take effect whenever they are
        // called before the loader asks.
        this.adSizeProvider = new AdSizeProvider() {
            @Override
            public AdSize getAdSize() {
                return adSize;
            }
            @Override
            public AdSize[] getSupportedAdSizes() {
                return supportedSizes;
            }
            @Override
            public boolean isEnabledAdditionalDimensions() {
                return enabledAdditionalDimensions;
            }
        };

        // Handed to the banner controller and returned by the receiver listener's getUniqueId;
        // onRestoreInstanceState may replace it with the saved value.
        uniqueId = String.valueOf(Utils.generateViewId());

        // The listener and size provider must be attached before any load, and the same wiring is
        // repeated when a saved controller is restored.
        interstitialContractLoaderController = new InterstitialContractLoaderController(context);
        interstitialContractLoaderController.setListener(this.loaderContractListener);
        interstitialContractLoaderController.setAdSizeProvider(adSizeProvider);

        // loaderBannerListener and interstitialSettingsListener are field initializers, which Java
        // runs before the constructor body, so they are already set here despite appearing later
        // in the class.
        interstitialBannerLoaderController = new InterstitialBannerLoaderController(context, uniqueId, this.loaderBannerListener, interstitialSettingsListener);

        // The receiver feeds interstitial events into interstitialBCReceiverListener; destroy
        // unregisters it.
        interstitialBCReceiver = new InterstitialBCReceiver(interstitialBCReceiverListener);
        IntentFilter interstitialFilter = new IntentFilter("com.ixridor.app.INTERSTITIAL_RECEIVER");
        // From API 33 the three-argument overload takes an export flag; RECEIVER_NOT_EXPORTED
        // means only broadcasts from this app reach the receiver.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
            context.registerReceiver(interstitialBCReceiver, interstitialFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(interstitialBCReceiver, interstitialFilter);


        LogUtils.d("Initialized AdOverlay, Adform Advertising SDK 2.19.1");
    }

    /**
     * Takes one step per call, in order: fetch the contract, load the banner, then show. Example:
     * showAd with nothing loaded starts the contract load; its success calls back here and starts
     * the banner load; the banner's success calls back again and, if RESUMED and show is true,
     * reaches show.
     */
    public void loadAd() {
        LogUtils.d("AdOverlay: loadAd");
        // With no contract, any banner left from an earlier contract is reset before fetching, so
        // a stale creative cannot be shown against the new contract.
        if ( interstitialContractLoaderController.getContractEntity() == null ) {

            // Reset loaded Banner controller
            interstitialBannerLoaderController.reset();

            // Start contract loader controller
            this.interstitialContractLoaderController.load();

            // The contract listener's success callbacks call loadAd again, so returning here waits
            // for the fetch.
            return;
        }

        // The contract is present but the banner is not; the banner loader's onLoadSuccess calls
        // loadAd again to reach the show checks.
        if ( !interstitialBannerLoaderController.isLoaded() ) {
            this.interstitialBannerLoaderController.load(interstitialContractLoaderController.getContractEntity());
            return;
        }

        // Everything is loaded, but showing is held back unless the contract loader reports
        // RESUMED.
        if ( interstitialContractLoaderController.getWorldState() != StatefullLoaderController.WorldState.RESUMED )
            return;

        // A preload ends here; a later showAd passes both load checks and goes straight to show.
        if ( !show )
            return;

        this.interstitialBannerLoaderController.show();
    }

    /**
     * Please invoke this in onPause()
     */
    public void onPause() {
        // stop current process
        interstitialContractLoaderController.onPause();
        // Both controllers are paused together, matching onResume, which resumes both.
        interstitialBannerLoaderController.onPause();
    }

    /**
     * Replaces the constructor-built contract loader with the saved one, so a contract already
     * fetched is reused instead of fetched again.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if ( savedInstanceState != null ) {

            if ( savedInstanceState.containsKey(LOADER_INSTANCE_STATE) ) {
                this.interstitialContractLoaderController = (InterstitialContractLoaderController) savedInstanceState.getSerializable(LOADER_INSTANCE_STATE);
                // The deserialized controller gets the context back and is reattached to this
                // instance's listener and size provider, so its callbacks reach this object.
                this.interstitialContractLoaderController.restoreInstance(this.context);
                this.interstitialContractLoaderController.setListener(this.loaderContractListener);
                this.interstitialContractLoaderController.setAdSizeProvider(adSizeProvider);
            }

            // Restore Banner state
            this.interstitialBannerLoaderController.onRestoreInstanceState(savedInstanceState);

            // The restored id is pushed to the banner controller, and getUniqueId now returns it,
            // keeping both consistent with the previous instance.
            if ( savedInstanceState.containsKey(RETAIN_UNIQUE_ID) ) {
                this.uniqueId = savedInstanceState.getString(RETAIN_UNIQUE_ID, null);

                // Make consistent unique id between pages
                this.interstitialBannerLoaderController.setUniqueId(this.uniqueId);
            }
        }
    }

    /**
     * Please invoke this in onResume()
     */
    public void onResume() {
        // Resumes both controllers; the RESUMED state checked in loadAd comes from the contract
        // loader.
        interstitialContractLoaderController.onResume();
        interstitialBannerLoaderController.onResume();
    }

    /**
     * A null bundle skips the two entries here, but the banner controller is still called with it.
     */
    public void onSaveInstanceState(Bundle outState) {
        if ( outState != null ) {
            outState.putSerializable(LOADER_INSTANCE_STATE, interstitialContractLoaderController);
            outState.putSerializable(RETAIN_UNIQUE_ID, uniqueId);
        }

        // Save Banner state
        this.interstitialBannerLoaderController.onSaveInstanceState(outState);
    }

    /**
     * Sets the ad size; smart ad sizes are rejected
     */
    public void setAdSize(AdSize adSize) {
        // Only SmartAdSize instances throw IllegalArgumentException; any other value, including
        // null, is stored and read later through adSizeProvider.
        if ( adSize instanceof SmartAdSize )
            throw new IllegalArgumentException("Smart Ad Size is not supported");
        else
            this.adSize = adSize;
    }

    /**
     * Sets the presentation animation; null is ignored
     */
    public void setPresentationStyle(AdformEnum.AnimationType animationType) {
        if ( animationType != null )
            interstitialBannerLoaderController.setPresentationStyle(animationType);
    }

    /**
     * The flag is set before loadAd, so a fully loaded, resumed ad shows at once; otherwise it
     * shows when the loading callbacks come back into loadAd.
     */
    public void showAd() {
        LogUtils.d("AdOverlay: showAd");
        setShow(true);
        loadAd();
    }

    /**
     * [Unity access] Sets the presentation animation from its numeric value
     * @param aType see values in {@link com.ixridor.sdk.network.entities.AdformEnum}
     *
     */
    public void setPresentationStyle( int aType ) {
        // The int goes through parseUnityType, and the result is passed on without the null check
        // that the enum overload does.
        interstitialBannerLoaderController.setPresentationStyle(AdformEnum.AnimationType.parseUnityType(aType));
    }

    /**
     * [Unity access] Method to create AdOverlay instance.
     * @return Instance of AdOverlay
     * @param context Application context
     */
    public static AdOverlay createInstance(Context context){
        return new AdOverlay(context);
    }

    /**
     * Set to false only by the receiver listener's finish and error handlers.
     */
    private void setShow(boolean show) {
        this.show = show;
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#addKeyValue
     */
    public void addKeyValue(String key, String value) {
        this.interstitialContractLoaderController.addKeyValue(key, value);
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#addKeyword(String)
     */
    public void addKeyword(String keyword) {
        this.interstitialContractLoaderController.addKeyword(keyword);
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#addSearchWords(String, String)
     */
    public void addSearchWord(String key, String value){
        this.interstitialContractLoaderController.addSearchWords(key, value);
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#clearKeyValues()
     */
    public void clearKeyValues() {
        this.interstitialContractLoaderController.clearKeyValues();
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#clearKeywords()
     */
    public void clearKeywords() {
        this.interstitialContractLoaderController.clearKeywords();
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#clearSearchWords()
     */
    public void clearSearchWords(){
        this.interstitialContractLoaderController.clearSearchWords();
    }

    /**
     * Should be called in onDestroy section of Activity
     */
    public void destroy() {
        // Only the receiver is unregistered here. If it is not registered, for example on a second
        // call, unregisterReceiver throws IllegalArgumentException, which is swallowed.
        try {
            // Unregister receiver
            context.unregisterReceiver(this.interstitialBCReceiver);
        } catch (IllegalArgumentException e){
            // Receiver was not registered; nothing to do
        }
    }

    public AdSize[] getAdSupportedSizes() {
        return supportedSizes;
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#getCustomData()
     */
    public HashMap<String,String> getCustomData(){
        return this.interstitialContractLoaderController.getCustomData();
    }

    public boolean isEnabledAdditionalDimensions() {
        return enabledAdditionalDimensions;
    }

    /**
     * Sets {@link AdOverlayClickListener} on Interstitial and Rich Media
     * @param adOverlayClickListener Implementation of listener
     */
    public void setAdClickListener(AdOverlayClickListener adOverlayClickListener) {
        // Events reach this client listener through the adClickListener wrapper, which checks it
        // for null.
        this.outerAdClickListener = adOverlayClickListener;
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#setAdTag(String)
     */
    public void setAdTag(String _adTag) {
        this.interstitialContractLoaderController.setAdTag(_adTag);
    }

    /**
     * Sets whether video ads close when playback completes
     * @param closeOnComplete True if close on complete enabled
     */
    public void setCloseOnComplete(boolean closeOnComplete) {
        // The banner controller reads videoSettings through interstitialSettingsListener, so
        // changes made here affect later playback.
        this.videoSettings.setCloseOnComplete(closeOnComplete);
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#setCustomData(HashMap)
     */
    public void setCustomData(HashMap<String,String> customData) {
        this.interstitialContractLoaderController.setCustomData(customData);
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#setDebug(boolean)
     */
    public void setDebugMode(boolean debugMode) {
        this.interstitialContractLoaderController.setDebug(debugMode);
    }

    /**
     * Sets whether the overlay dimming is enabled
     * @param enabled Is enabled
     */
    public void setDimOverlayEnabled(boolean enabled) {
        interstitialBannerLoaderController.setDimOverlayEnabled(enabled);
    }

    /**
     * Additional creative sizes, affects supported width and height parameters
     * @param enabledAdditionalDimensions Is enabled
     */
    public void setEnabledAdditionalDimensions(boolean enabledAdditionalDimensions) {
        // Read through adSizeProvider when the contract loader asks, not copied at set time.
        this.enabledAdditionalDimensions = enabledAdditionalDimensions;
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#setKeyValues(java.util.HashMap)
     */
    public void setKeyValues(HashMap<String,String> keyValues) {
        this.interstitialContractLoaderController.setKeyValues(keyValues);
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#setKeywords(java.util.ArrayList)
     */
    public void setKeywords(ArrayList<String> _keywords){
        this.interstitialContractLoaderController.setKeywords(_keywords);
    }

    /**
     * Sets {@link OverlayLoaderListener} on Interstitial and Rich Media
     * @param listener Implementation of listener
     */
    public void setListener(OverlayLoaderListener listener) {
        this.outerListener = listener;
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#setMasterTagId
     */
    public void setMasterTagId(int masterTagId) {
        this.interstitialContractLoaderController.setMasterTagId(masterTagId);
    }

    /**
     * Sets whether video playback starts muted
     * @param muteOnInit True if mute on init playback enabled
     */
    public void setMuteOnInit(boolean muteOnInit) {
        this.videoSettings.setMuteOnInit(muteOnInit);
    }

    /**
     * @see com.ixridor.sdk.controllers.InterstitialContractLoaderController#setPrice(Double)
     */
    public void setPrice(Double price){
        this.interstitialContractLoaderController.setPrice(price);
    }

    /**
     * Sets {@link OverlayStateListener} on Interstitial and Rich Media
     * @param listener Implementation of listener
     */
    public void setStateListener(OverlayStateListener listener) {
        this.outerStateListener = listener;
    }

    /**
     * Supported sizes of creative
     * @param sizes List of sizes
     */
    public void setSupportedAdSizes(AdSize... sizes){
        // The varargs array is stored as passed; calling with no arguments stores an empty array,
        // not null.
        this.supportedSizes = sizes;
    }

    public interface OverlayLoaderListener {
        public void onLoadSuccess();
        public void onLoadError(String error);
        public void onShowError(String error);
    }
    /**
     * Optional; each callback checks it for null first.
     */
    private OverlayLoaderListener outerListener;
    /**
     * Both success variants only call loadAd again; the entity and the VAST root are not used
     * here, because loadAd reads the contract back through getContractEntity.
     */
    InterstitialContractLoaderController.LoadListener loaderContractListener = new InterstitialContractLoaderController.LoadListener() {

        @Override
        public void onLoadFail(String error) {
            // Contract fetch failures reach the client as load errors, the same callback used for
            // banner load failures.
            if (AdOverlay.this.outerListener != null)
                AdOverlay.this.outerListener.onLoadError(error);
        }

        @Override
        public void onLoadSuccess(AdServingEntity entity) {
            loadAd();
        }

        @Override
        public void onVASTLoadSuccess(VASTRoot vast) {
            loadAd();
        }
    };

    // Callbacks of Ad view

    public interface OverlayStateListener {
        /**
         * Fired when ad banner shown
         */
        public void onAdShown();
        /**
         * Fired when ad banner closed
         */
        public void onAdClose();
    }
    private OverlayStateListener outerStateListener;


    /**
     * Receives banner load results for the second stage of loadAd.
     */
    InterstitialBannerLoaderController.LoadListener loaderBannerListener = new InterstitialBannerLoaderController.LoadListener() {
        @Override
        public void onLoadFail(String error) {
            if (AdOverlay.this.outerListener != null)
                AdOverlay.this.outerListener.onLoadError(error);
        }

        @Override
        public void onLoadSuccess() {
            // loadAd runs first and may start showing before the client's onLoadSuccess is called.
            loadAd();

            if (AdOverlay.this.outerListener != null)
                AdOverlay.this.outerListener.onLoadSuccess();
        }
    };

    /**
     * Handles events delivered by the broadcast receiver. Finish and error reset the flow; click,
     * leave and start are only passed on to client listeners.
     */
    InterstitialBCReceiver.Listener interstitialBCReceiverListener = new InterstitialBCReceiver.Listener() {
        @Override
        public void onInterstitialClick() {
            // Passed through the adClickListener wrapper, which checks the client listener for
            // null.
            if (AdOverlay.this.adClickListener != null)
                AdOverlay.this.adClickListener.onAdClick(AdOverlay.this);
        }

        @Override
        public void onInterstitialError(String message) {
            ((AdApplicationService.ServiceListener)context.getApplicationContext()).getAdService().setInnerContainer(null);
            AdOverlay.this.interstitialContractLoaderController.reset();
            // Clearing the flag means a later load only preloads until showAd is called again.
            setShow(false);

            if (AdOverlay.this.outerListener != null)
                AdOverlay.this.outerListener.onShowError(message);
        }

        @Override
        public void onInterstitialFinish() {
            ((AdApplicationService.ServiceListener)context.getApplicationContext()).getAdService().setInnerContainer(null);
            // Same reset as the error path, so an ad that has been shown is never shown again, and
            // the next loadAd fetches a new contract.
            AdOverlay.this.interstitialContractLoaderController.reset();
            setShow(false);

            if (AdOverlay.this.outerStateListener != null) {
                AdOverlay.this.outerStateListener.onAdClose();
            }
        }

        @Override
        public void onInterstitialLeft() {
            if (AdOverlay.this.adClickListener != null)
                AdOverlay.this.adClickListener.onAdLeftApplication(AdOverlay.this);
        }

        @Override
        public void onInterstitialStart() {
            // Only the start event maps to onAdShown; the banner load success does not call it.
            if (AdOverlay.this.outerStateListener != null) {
                AdOverlay.this.outerStateListener.onAdShown();
            }
        }

        @Override
        public String getUniqueId() {
            // Reads the field each time, so after a restore the receiver listener returns the
            // saved id.
            return uniqueId;
        }
    };

    /**
     * Gives the banner controller the same VideoSettings instance that setCloseOnComplete and
     * setMuteOnInit change.
     */
    private final InterstitialNativeLoaderController.InterstitialSettingsListener interstitialSettingsListener = new InterstitialNativeLoaderController.InterstitialSettingsListener() {
        @Override
        public VideoSettings getVideoSettings() {
            return videoSettings;
        }
    };

    private final InterstitialBCReceiver interstitialBCReceiver;

    /**
     * Ad click listener
     */
    public interface AdOverlayClickListener {
        public void onAdClick(AdOverlay interstitialController);
        public void onAdLeftApplication(AdOverlay interstitialController);
    }

    /**
     * Client supplied {@link AdOverlayClickListener}
     */
    private AdOverlayClickListener outerAdClickListener;
    /**
     * Wrapper that receiver events go through; it forwards to outerAdClickListener only when one
     * is set.
     */
    AdOverlayClickListener adClickListener = new AdOverlayClickListener() {
        @Override
        public void onAdClick(AdOverlay interstitialController) {
            if (AdOverlay.this.outerAdClickListener != null)
                AdOverlay.this.outerAdClickListener.onAdClick(interstitialController);
        }

        @Override
        public void onAdLeftApplication(AdOverlay interstitialController) {
            if (AdOverlay.this.outerAdClickListener != null)
                AdOverlay.this.outerAdClickListener.onAdLeftApplication(interstitialController);
        }
    };

    /**
     * Assigned in the constructor after the contract loader, using the uniqueId generated just
     * before it.
     */
    InterstitialBannerLoaderController interstitialBannerLoaderController;
    String uniqueId;
}
