/*
 * Loads a video ad for a player and hands back a parsed VAST document. The constructor wires an
 * AdLoadService with the context parameter listener, the service listener and a parameter listener
 * that exposes the fields set through the setters. onLoad starts the service, while onDebugLoad
 * builds a result locally from adTag. Both paths end in serviceListener, which clears the loading
 * flag and forwards either the VAST result with the current roll type or an error string to the
 * LoadListener. The parameter listener returns the fields as they stand at the moment the service
 * asks for them.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;

import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.pub.VideoPlayer;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class VideoPlayerLoaderController extends StatefullLoaderController {

    private LoadListener loadListener;

    private ArrayList<String> keywords;

    private int loadingTag;

    private VideoPlayer.RollType rollType;

    /**
     * Starts as a wrapped HashMap that the deprecated setter clears and refills. The other setter
     * replaces the reference, and after that the deprecated setter clears and fills the caller's
     * map instead.
     */
    private MultiValueMap keyValues = MultiValueMap.decorate(new HashMap());

    transient AdLoadService contractLoadService;

    /**
     * Both callbacks clear the loading flag first, so isLoading already reports false when the
     * LoadListener runs.
     */
    private transient AdLoadService.Listener serviceListener = new AdLoadService.Listener() {
        @Override
        public void onLoadFail(String error) {
            reset();

            LogUtils.e("Video player error: " + error);

            reset();

            if (loadListener != null)
                loadListener.onLoadFail(error);
        }

        @Override
        public void onLoadSuccess(ContractEntity contractEntity) {
            reset();

            // Without a listener the result is dropped, though the flag has already been cleared.
            if (loadListener == null)
                return;

            // Only a VASTRoot counts as success; any other ContractEntity is reported to the
            // listener as a failure with a fixed message.
            if (contractEntity instanceof VASTRoot) {
                loadListener.onVASTLoadSuccess(
                        rollType,
                        (VASTRoot) contractEntity);
            } else {
                loadListener.onLoadFail("Received not VAST banner");
            }
        }
    };

    /**
     * Fixed request parameters for video: a 1x1 ad size, inline placement, fallback tag -1 with
     * isThisFallback false, no search words, custom data or supported sizes, price 0, and
     * additional dimensions on. Only context, key values, keywords, location and master tag id
     * come from the controller's state.
     */
    private transient ParamListener paramListener = new ParamListener() {
        @Override
        public AdSize getAdSize() {
            return new AdSize(1, 1);
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public int getFallbackMasterTagId() {
            return -1;
        }

        @Override
        public MultiValueMap getKeyValues() {
            return keyValues;
        }

        @Override
        public ArrayList<String> getKeywords() {
            return keywords;
        }

        @Override
        public Location getLocation() {
            return LocationController.getInstance(getContext()).getLastLocation();
        }

        @Override
        public int getMasterTagId() {
            // The value from setLoadingTag, 0 if it was never set; onDebugLoad also passes it when
            // forming the debug banner.
            return loadingTag;
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INLINE;
        }

        @Override
        public boolean isThisFallback() {
            return false;
        }

        @Override
        public MultiValueMap getSearchWords() {
            return null;
        }

        @Override
        public HashMap<String, String> getCustomData() {
            return null;
        }

        @Override
        public double getPrice() {
            return 0;
        }

        @Override
        public AdSize[] getSupportedAdSizes() {
            return null;
        }

        @Override
        public boolean isEnableAdditionalDimensions() {
            return true;
        }
    };

    public VideoPlayerLoaderController(Context context) {
        super(context);

        // Starts out not loading; reset sets the flag back to false when each result arrives.
        inLoad = false;

        this.context = context;

        contractLoadService = new AdLoadService();
        // The service gets the same paramListener that is also registered with setParamListener
        // below, so both read identical parameters.
        contractLoadService.setContractParameterListener(contractParameterListener);
        contractLoadService.setListener(serviceListener);
        contractLoadService.setParamListener(paramListener);

        setParamListener(paramListener);
    }

    /**
     * As the other loaders: a URL is fetched as VAST and VAST markup is parsed in place. Anything
     * else gives the debug banner, which the service listener turns down as not VAST.
     */
    @Override
    protected void onDebugLoad() {
        if (CoreUtils.isValidUrl(adTag)) {
            // Asynchronous fetch; success and error are both routed through serviceListener, just
            // like a normal load.
            VastTaskHelper.loadVASTUsingUrl(adTag, new SuccessListener<VASTRoot>() {
                @Override
                public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> response) {
                    serviceListener.onLoadSuccess(response.getEntity());
                }
            }, new ErrorListener() {
                @Override
                public void onError(NetworkTask task, NetworkError error) {
                    serviceListener.onLoadFail(error.toString());
                }
            });
        } else if (CoreUtils.isVast(adTag)) {
            try {
                // Inline VAST is parsed at once from the string; an I/O or parser error becomes a
                // failure message carrying the exception text.
                serviceListener.onLoadSuccess(new XmlParser<VASTRoot>(VASTRoot.class).parse(XmlParser.wrapStringAsInputStream(adTag)));
            } catch (IOException | XmlPullParserException e) {
                serviceListener.onLoadFail("Error parsing debug content! " + e.getMessage());
            }
        } else {
            serviceListener.onLoadSuccess(Utils.formDebugAdServing(loadingTag));
        }
    }

    @Override
    protected void onLoad() {
        LogUtils.d("video player load");

        // The result arrives later through serviceListener, not as a return value.
        contractLoadService.load();
    }

    @Deprecated
    public void setKeyValues(HashMap<String, String> keyValues) {
        // A null map is ignored and the earlier entries stay.
        if (keyValues == null)
            return;

        // Clearing first means entries from earlier calls do not survive.
        this.keyValues.clear();
        this.keyValues.putAll(keyValues);
    }

    public void setKeyValues(MultiValueMap keyValues) {
        // Stores the reference itself, so the caller's later changes reach the request; unlike the
        // other overload, null is accepted here.
        this.keyValues = keyValues;
    }

    public boolean isLoading() {
        return inLoad;
    }

    public void reset() {
        inLoad = false;
    }

    public void setKeywords(ArrayList<String> keywords) {
        // A null list is ignored; otherwise the list is kept by reference.
        if (keywords == null)
            return;

        this.keywords = keywords;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setLoadingTag(int loadingTag) {
        this.loadingTag = loadingTag;
    }

    /**
     * Roll type is read when a result arrives, not when the load starts, so changing it mid-load
     * changes the type reported with the result.
     */
    public void setRollType(VideoPlayer.RollType rollType) {
        this.rollType = rollType;
    }

    /**
     * Each service result leads to at most one call here, and none when no listener is set.
     */
    public interface LoadListener {
        void onVASTLoadSuccess(VideoPlayer.RollType rollType,
                               VASTRoot banner);
        void onLoadFail(String error);
    }

}
