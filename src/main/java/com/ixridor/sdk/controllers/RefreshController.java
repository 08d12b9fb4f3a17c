/*
 * Drives ad loading through a lazily created AdRefreshService, or, in debug mode, by building
 * content from the ad tag. A single Observer forwards each service notification to the Listener's
 * onUpdate, and onDebugLoad delivers debug results to the same callback, either as parsed content
 * or as a NetworkError. Lifecycle order matters: onResume creates the service, attachListeners
 * wires it before each start or resume, onPause pauses it and cancels any pending debug download,
 * and destroy unhooks every observer.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.interfaces.BaseWorldEvents;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.services.AdRefreshService;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.StringUtils;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParserException;

public class RefreshController extends StatefullLoaderController implements BaseWorldEvents, AdRefreshService.VideoFallbackListener {

    public static final boolean DEBUG = false;

    /**
     * Receives service updates, debug content and video fallback events; it can be swapped through
     * setListener.
     */
    transient Listener listener;

    /**
     * Null until the first onResume, then kept across pauses; most methods that use it return
     * early, or return 0 or null, while it is null.
     */
    AdRefreshService adRefreshService;

    /**
     * Created here and again in attachListeners when null, since transient fields come back null
     * after Java deserialization.
     */
    private transient Observer refreshServiceObserver = createRefreshServiceObserver();

    @Override
    public void onVideoFallback() {
        if (listener != null) {
            listener.onVideoFallback();
        }
    }

    public interface Listener {
        void onVideoFallback();

        boolean isDebugContentShown();

        void onUpdate(Observable observable, Object data);
    }

    public RefreshController(Context context, Listener listener, ParamListener paramListener) {
        super(context);
        this.listener = listener;
        this.paramListener = paramListener;
    }

    /**
     * Runs before every start and resume, so the service always has the forwarding observer, the
     * contract parameter listener and the param listener attached.
     */
    private void attachListeners() {
        if (refreshServiceObserver == null) {
            refreshServiceObserver = createRefreshServiceObserver();
        }
        if (contractParameterListener == null) {
            contractParameterListener = createContractParameterListener();
        }
        adRefreshService.addObserver(refreshServiceObserver);
        adRefreshService.setContractParameterListener(contractParameterListener);
        adRefreshService.setParamListener(paramListener);
    }

    /**
     * Pauses the service and removes all of its observers and its contract listener, so no later
     * notification reaches listener; the service object itself is kept.
     */
    @Override
    public void destroy() {
        if (adRefreshService != null) {
            adRefreshService.pauseService();
            adRefreshService.deleteObservers();
            adRefreshService.setContractParameterListener(null);
        }
    }

    public void freezeService() {
        if (adRefreshService == null)
            return;
        adRefreshService.freezeService();
    }

    public int getLoadCount() {
        if (adRefreshService == null)
            return 0;
        return adRefreshService.getLoadCount();
    }

    /**
     * Null when no service exists yet, so callers must handle a null status.
     */
    public ObservableService.Status getStatus() {
        if (adRefreshService == null)
            return null;
        return adRefreshService.getStatus();
    }

    /**
     * Debug content is chosen by the form of adTag and is skipped while the listener already shows
     * debug content.
     */
    @Override
    protected void onDebugLoad() {
        if (listener == null)
            return;
        if (paramListener == null)
            return;
        if (listener.isDebugContentShown())
            return;
        // With no tag, a debug ad serving entity is built from the master tag id and delivered at
        // once.
        if (StringUtils.isEmpty(adTag)) {
            listener.onUpdate(null, Utils.formDebugAdServing(paramListener.getMasterTagId()));
        } else {
            // A URL tag is fetched asynchronously; the task is kept in loadTask so onPause can
            // cancel it.
            if (CoreUtils.isValidUrl(adTag)) {
                loadTask = VastTaskHelper.loadVASTUsingUrl(adTag, new SuccessListener() {
                    @Override
                    public void onSuccess(NetworkTask task, NetworkResponse response) {
                        listener.onUpdate(null, response.getEntity());
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(NetworkTask task, NetworkError error) {
                        // A failed request reaches the listener as a load error.
                        LogUtils.e("Error getting VAST content by URL!");
                        LogUtils.e(error.toString());
                        listener.onUpdate(null, error);
                    }
                });
            } else {
                // Inline VAST XML is parsed synchronously, and the parsed root is passed straight
                // to onUpdate.
                if (CoreUtils.isVast(adTag)) {
                    XmlParser<VASTRoot> vastRootXmlParser = new XmlParser<VASTRoot>(VASTRoot.class);
                    try {
                        listener.onUpdate(null, vastRootXmlParser.parse(XmlParser.wrapStringAsInputStream(adTag)));
                    } catch (IOException e) {
                        // A parse failure reaches the listener as a load error, as a failed
                        // request does.
                        LogUtils.e("Error parsing debug content!", e);
                        listener.onUpdate(null, new NetworkError(NetworkError.Type.SERVER, 0, "Error parsing debug content! " + e.getMessage()));
                    } catch (XmlPullParserException e) {
                        LogUtils.e("Error parsing debug content!", e);
                        listener.onUpdate(null, new NetworkError(NetworkError.Type.SERVER, 0, "Error parsing debug content! " + e.getMessage()));
                    }
                } else {
                    // Any other non-empty tag is wrapped as the tag data of an ad inside an
                    // AdServingEntity.
                    AdEntity ad = new AdEntity();
                    ad.setTagDataEntity(new TagDataEntity(null, adTag));
                    AdServingEntity servingEntity = new AdServingEntity(null, ad);
                    listener.onUpdate(null, servingEntity);
                }
            }
        }


    }

    /**
     * Nothing happens until the device id is ready; a stopped service is started from scratch,
     * while any other status resumes it.
     */
    @Override
    protected void onLoad() {
        if (isDeviceIdReady()) {
            if (adRefreshService.getStatus() == ObservableService.Status.STOPPED)
                startService();
            else
                resumeService();
        }
    }

    /**
     * Pausing rather than stopping lets the next onLoad resume the service instead of restarting
     * it.
     */
    @Override
    public void onPause() {
        if (adRefreshService != null) {
            pauseService();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    /**
     * The same service instance is reused across resumes; the fallback listener is set again on
     * each resume.
     */
    @Override
    public void onResume() {
        if (adRefreshService == null) {
            adRefreshService = new AdRefreshService();
        }
        adRefreshService.setVideoFallbackListener(this);
        super.onResume();
    }

    public void pauseService() {
        if (adRefreshService == null)
            return;
        adRefreshService.pauseService();
    }

    /**
     * Stop followed by start gives a fresh run; skipped in debug mode, where setDebug has already
     * stopped the service.
     */
    public void restart() {
        if (!isDebug()) {
            stopService();
            startService();
        }
    }

    protected void resumeService() {
        if (adRefreshService == null)
            return;
        attachListeners();
        adRefreshService.resumeService();
    }

    /**
     * A non-empty tag means content comes from the tag, so a running service is stopped; an empty
     * tag leaves it alone.
     */
    @Override
    public void setAdTag(String adTag) {
        super.setAdTag(adTag);
        if (!StringUtils.isEmpty(adTag)) {
            stopService();
        }
    }

    @Override
    public void setDebug(boolean debug) {
        super.setDebug(debug);
        if (debug) {
            stopService();
        }
    }

    public void startService() {
        if (adRefreshService == null)
            return;
        attachListeners();
        adRefreshService.startService();
    }

    public void stopService() {
        if (adRefreshService == null)
            return;
        adRefreshService.stopService();
    }

    /**
     * The listener field is read at each notification, so a listener set later through setListener
     * still receives updates from an already attached observer.
     */
    private Observer createRefreshServiceObserver() {
        return new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (listener != null) {
                    listener.onUpdate(observable, data);
                }
            }
        };
    }



    /**
     * Holds only the debug VAST download, so onPause can cancel it.
     */
    private transient RawNetworkTask loadTask;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
