package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.vast.VASTAd;
import com.ixridor.sdk.entities.vast.VASTExtensions;
import com.ixridor.sdk.entities.vast.VASTImpression;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTVideoClicks;
import com.ixridor.sdk.entities.vast.VASTWrapper;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.StringUtils;

import java.util.ArrayList;

/**
 * Wrapper class that has nothing to do with UI. Simply wraps vast ad tag and returns its content, if possible<br>
 * Simply can redirect any wrapper to inner xml content<br>
 * In other way, it is called Vast management<br>
 */
public class VastWrapperController {

    /**
     * Counts wrappers already loaded in the chain; once six are loaded, one more wrapper response
     * is reported as an error.
     */
    public static final int MAX_LOAD_COUNT = 6;

    private VastWrapperServiceListener listener;
    private RawNetworkTask vastTask;
    /**
     * Holds the flag of the most recently loaded wrapper.
     */
    private boolean followAdditionalWrappers = true;

    /** Wrappers loaded so far */
    ArrayList<VASTWrapper> loadedWrappers = new ArrayList<>();

    public interface VastWrapperServiceListener {

        void onVastWrapperResponse(VASTRoot vast);

        void onVastWrapperError(NetworkError error);
    }

    /**
     * @param vastRoot vast root
     * @return Vast inline field if exists, if not, then null
     */
    private VASTInLine getAdInline(VASTRoot vastRoot) {
        if (vastRoot == null) {
            return null;
        }

        if (vastRoot.getAds() == null) {
            return null;
        }

        if (vastRoot.getAds().size() == 0) {
            return null;
        }

        // Only the first ad is considered; later ads in the response are ignored.
        return vastRoot.getAds().get(0).getInLine();
    }

    /**
     * @param vastWrapper wrapper
     * @return Extensions if exists, if not, then null
     */
    private ArrayList<VASTExtensions.VASTExtension> getExtensions(VASTWrapper vastWrapper) {
        if (vastWrapper == null) {
            return null;
        }

        if (vastWrapper.getExtensions() == null) {
            return null;
        }

        if (vastWrapper.getExtensions().getExtensions() == null) {
            return null;
        }

        if (vastWrapper.getExtensions().getExtensions().size() == 0) {
            return null;
        }

        return vastWrapper.getExtensions().getExtensions();
    }

    /**
     * Gets tracking events of wrapper
     */
    private VASTTrackingEvents getTrackingEvents(VASTWrapper vastWrapper) {
        if (isLinearExists(vastWrapper)) {
            return vastWrapper.getCreatives().getCreatives().get(0).getLinear().getTrackingEvents();
        }

        return null;
    }

    /**
     * @param vastRoot vastRoot
     * @return Returns first encountered vastAd wrapper.
     */
    private VASTWrapper getVastWrapper(VASTRoot vastRoot) {
        if (vastRoot == null) {
            return null;
        }

        if (vastRoot.getAds() == null) {
            return null;
        }

        if (vastRoot.getAds().size() == 0) {
            return null;
        }

        return vastRoot.getAds().get(0).getWrapper();
    }

    private VASTVideoClicks getVideoClicks(VASTInLine vastInLine) {
        if (isLinearExists(vastInLine)) {
            return vastInLine.getCreatives().getCreatives().get(0).getLinear().getVideoClicks();
        }

        return null;
    }

    /**
     * Adds all loaded wrapper events to the inline of given vast root
     */
    void addLoadedWrappersEvents(VASTRoot inlineVastRoot) {
        // Merging needs an inline in the first ad; without one the wrapper tracking is dropped.
        VASTInLine targetFromAdInline = getAdInline(inlineVastRoot);

        if (targetFromAdInline == null) {
            return;
        }

        // Wrappers are merged in load order, outermost first, and their urls are added after the
        // inline's own.
        for (VASTWrapper loadedWrapper : loadedWrappers) {
            ArrayList<VASTImpression> impressions = loadedWrapper.getImpression();
            VASTTrackingEvents trackingEvents = getTrackingEvents(loadedWrapper);
            VASTVideoClicks videoClicks = getVideoClicks(loadedWrapper);
            ArrayList<VASTExtensions.VASTExtension> extensions = getExtensions(loadedWrapper);

            ArrayList<VASTImpression> targetImpression = targetFromAdInline.getImpression();
            if (impressions != null) {
                targetImpression.addAll(impressions);
            }

            VASTTrackingEvents targetTrackingEvents = getTrackingEvents(targetFromAdInline);
            // Tracking events and clicks merge only when both the wrapper and the inline have a
            // Linear in their first creative.
            if (targetTrackingEvents != null && trackingEvents != null) {
                targetTrackingEvents.getEvents().addAll(trackingEvents.getEvents());
            }

            VASTVideoClicks targetVideoClicks = getVideoClicks(targetFromAdInline);
            if (targetVideoClicks != null && videoClicks != null) {
                targetVideoClicks.getClickTracking().addAll(videoClicks.getClickTracking());
                targetVideoClicks.getCustomClick().addAll(videoClicks.getCustomClick());
            }

            if (loadedWrapper.getError() != null) {
                targetFromAdInline.getError().addAll(loadedWrapper.getError());
            }

            if (extensions != null) {
                targetFromAdInline.getExtensions().getExtensions().addAll(extensions);
            }
        }
    }

    void handleResponse(NetworkResponse<VASTRoot> networkResponse) {
        VASTRoot vastRoot = networkResponse.getEntity();

        // A response that is not a wrapper, including one without an ad tag uri, goes to the
        // listener as the final result after the merge.
        if (vastRoot != null && networkResponse.getError() == null) {
            if (!isVastWrapper(vastRoot)) {
                addLoadedWrappersEvents(vastRoot);
                listener.onVastWrapperResponse(vastRoot);
            } else if (loadedWrappers.size() < MAX_LOAD_COUNT) {
                if (followAdditionalWrappers) {
                    // resetLoaded is false so the chain gathered so far is kept; the wrapper is
                    // added to loadedWrappers before its request runs.
                    loadWrapper(vastRoot, false);
                } else {
                    NetworkError error = new NetworkError(NetworkError.Type.SERVER, 0, "Received wrapper when follow additional wrappers is set to false");
                    listener.onVastWrapperError(error);
                }
            } else {
                NetworkError error = new NetworkError(NetworkError.Type.SERVER, 0, "Maximum VAST wrapper redirects reached(total redirects:" + MAX_LOAD_COUNT + ")");
                listener.onVastWrapperError(error);
            }
        } else {
            listener.onVastWrapperError(networkResponse.getError());
        }
    }

    /**
     * Checks if vast container contains Linear(which is actual video)
     *
     * @param vastInLine videoVast
     * @return true if it's not empty
     */
    public boolean isLinearExists(VASTInLine vastInLine) {
        if (vastInLine == null) {
            return false;
        }

        if (vastInLine.getCreatives() == null) {
            return false;
        }

        if (vastInLine.getCreatives().getCreatives() == null) {
            return false;
        }

        if (vastInLine.getCreatives().getCreatives().size() == 0) {
            return false;
        }

        return vastInLine.getCreatives().getCreatives().get(0).getLinear() != null;
    }

    /**
     * Checks if vast container contains Linear(which is actual video)
     *
     * @param wrapper videoVast
     * @return true if it's not empty
     */
    public boolean isLinearExists(VASTWrapper wrapper) {
        if (wrapper == null) {
            return false;
        }

        if (wrapper.getCreatives() == null) {
            return false;
        }

        if (wrapper.getCreatives().getCreatives() == null) {
            return false;
        }

        if (wrapper.getCreatives().getCreatives().size() == 0) {
            return false;
        }

        return wrapper.getCreatives().getCreatives().get(0).getLinear() != null;
    }

    public boolean isVastWrapper(VASTRoot rootVast) {
        // A wrapper counts only when its AdTagUri has non-empty text, so loadWrapper always has a
        // url to request.
        if (rootVast.getAds() != null && rootVast.getAds().size() > 0) {
            VASTAd vastAd = rootVast.getAds().get(0);

            if (vastAd.getWrapper() != null &&
                    vastAd.getWrapper().getAdTagUri() != null &&
                    !StringUtils.isEmpty(vastAd.getWrapper().getAdTagUri().getText())) {

                return true;
            }
        }

        return false;
    }

    /**
     * Loads wrapper by manager.
     * if resetLoaded is set to true, {@link #loadedWrappers} is cleared first.<br>
     * <i>If vast doesn't have Ad -> Wrapper -> AdTagUri non empty url, an error is reported to the listener</i>
     *
     * @param vast        vast whose wrapper is loaded. Has to have non empty response on:
     *                    vast.ads.wrapper.AdTagUri.text
     * @param resetLoaded is first time vast loaded
     */
    public void loadWrapper(VASTRoot vast, boolean resetLoaded) {
        // Reported through the listener rather than thrown, so the listener must be set before
        // loading.
        if (!isVastWrapper(vast)) {
            NetworkError modelError = new NetworkError(NetworkError.Type.SERVER, 0, "Vast wrapper without ad tag uri");
            listener.onVastWrapperError(modelError);

            return;
        }

        // Pass true when a new chain starts; otherwise wrappers from an earlier chain count toward
        // MAX_LOAD_COUNT and are merged into the new inline.
        if (resetLoaded) {
            reset();
        }

        VASTWrapper vastWrapper = getVastWrapper(vast);
        loadedWrappers.add(vastWrapper);
        // This wrapper's flag decides whether the next wrapper response is followed.
        followAdditionalWrappers = vastWrapper.isFollowAdditionalWrappers();

        String wrapperUrl = vastWrapper.getAdTagUri().getText();

        executeVastWrapperTask(wrapperUrl);
    }

    public void onPauseService() {
        // Only the most recent request is kept in vastTask, so only that one can be cancelled.
        if (vastTask != null) {
            vastTask.cancel(true);
        }
    }

    public void onStopService() {
        if (vastTask != null) {
            vastTask.cancel(true);
        }
    }

    /**
     * Gets tracking events of inline
     */
    private VASTTrackingEvents getTrackingEvents(VASTInLine vastInLine) {
        if (isLinearExists(vastInLine)) {
            return vastInLine.getCreatives().getCreatives().get(0).getLinear().getTrackingEvents();
        }

        return null;
    }

    private VASTVideoClicks getVideoClicks(VASTWrapper wrapper) {
        if (isLinearExists(wrapper)) {
            return wrapper.getCreatives().getCreatives().get(0).getLinear().getVideoClicks();
        }

        return null;
    }

    private void executeVastWrapperTask(String wrapperUrl) {
        // Successful responses go back through handleResponse, which loads nested wrappers until
        // an inline, an error or the limit ends the chain.
        vastTask = VastTaskHelper.loadVASTUsingUrl(wrapperUrl, new SuccessListener<VASTRoot>() {
            @Override
            public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> networkResponse) {
                handleResponse(networkResponse);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetworkTask task, NetworkError networkError) {
                // Network errors end the chain at once; wrappers already loaded stay in
                // loadedWrappers until reset.
                LogUtils.e("Vast Wrapper error: " + networkError.toString());
                listener.onVastWrapperError(networkError);
            }
        });
    }

    /**
     * clears internal holders of data
     */
    public void reset() {
        loadedWrappers.clear();
    }

    /**
     * Sets wrapper service listener
     *
     * @param listener any listener that will get called when model or error occurs
     */
    public void setListener(VastWrapperServiceListener listener) {
        this.listener = listener;
    }
}
