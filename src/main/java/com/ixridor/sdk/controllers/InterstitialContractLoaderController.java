/*
 * Obtains the contract for an interstitial, either an ad-serving entity or a VAST document, and
 * reports it through LoadListener. Normal loads go through AdLoadService, which reads master tag,
 * size, keywords, key-values and other targeting through the ParamListener built from this
 * object's fields. Debug loads build the contract directly from adTag instead. The result is
 * cached in contractEntity, so a later onLoad replays it without a request, until reset or a
 * failed load clears it. restoreInstance, called from the constructor, creates any listener that
 * is null and wires a new AdLoadService to them.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.location.Location;

import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.StringUtils;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class InterstitialContractLoaderController extends StatefullLoaderController {
    private ContractEntity contractEntity;
    /**
     * Pending VAST fetch started by a debug load; onPause cancels it.
     */
    private RawNetworkTask vastTask;

    transient LoadListener loadListener;
    transient AdLoadService contractLoadService;
    /**
     * Transient, so null after Java deserialization; restoreInstance rebuilds either of these two
     * listeners when it finds it null.
     */
    transient AdLoadService.Listener serviceListener = createServiceListener();
    transient AbsLoaderController.ParamListener paramListener = createParamListener();

    //optional Load parameters

    private int masterTagId = -1;
    /**
     * Never changed in this class, so the service always receives -1 as the fallback master tag.
     */
    private int fallbackMasterTag = -1;
    private double price;
    private boolean isLoading = false;
    private HashMap<String, String> customData;
    private transient AdSizeProvider adSizeProvider;
    private ArrayList<String> keywords = new ArrayList<>();
    private MultiValueMap keyValues = MultiValueMap.decorate(new HashMap<String, String>());
    private MultiValueMap searchWords = MultiValueMap.decorate(new HashMap<String, String>());

    public InterstitialContractLoaderController(Context context) {
        super(context);
        restoreInstance(context);
    }


    public void addKeyValue(final String key, final String value) {
        // Empty keys are dropped silently, while values are stored as given.
        if (StringUtils.isEmpty(key)) return;
        keyValues.put(key, value);
    }

    public void addKeyword(final String keyword) {
        if (keywords == null) keywords = new ArrayList<>();
        if (StringUtils.isEmpty(keyword)) return;
        keywords.add(keyword);
    }

    public void addSearchWords(final String key, final String value) {
        if (StringUtils.isEmpty(key)) return;
        searchWords.put(key, value);
    }

    public void clearKeyValues() {
        if (keyValues == null) return;
        keyValues.clear();
    }

    public void clearKeywords() {
        if (keywords == null) return;
        keywords.clear();
    }

    public void clearSearchWords() {
        if (searchWords == null) return;
        searchWords.clear();
    }

    @Override
    protected void onDebugLoad() {
        // A debug load without a master tag logs an error and clears any cached contract instead
        // of notifying the listener.
        if (masterTagId == -1) {
            LogUtils.e("No masterTagId set!");
            reset();
            return;
        }
        isLoading = true;

        // adTag selects one of four sources: empty gives a debug ad-serving entity for the master
        // tag; a valid URL fetches VAST from it; VAST markup is parsed in place; any other text
        // becomes the tag data of a new ad-serving entity.
        if (StringUtils.isEmpty(adTag)) {
            contractEntity = Utils.formDebugAdServing(paramListener.getMasterTagId());
            loadListener.onLoadSuccess((AdServingEntity) contractEntity);
        } else if (CoreUtils.isValidUrl(adTag)) {
            vastTask = VastTaskHelper.loadVASTUsingUrl(adTag, new SuccessListener<VASTRoot>() {
                @Override
                public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> response) {
                    contractEntity = response.getEntity();
                    loadListener.onVASTLoadSuccess(response.getEntity());
                }
            }, new ErrorListener() {
                @Override
                public void onError(NetworkTask task, NetworkError error) {
                    LogUtils.e("Error getting VAST content by URL! " + error.toString());
                    // Failures go through serviceListener so that isLoading is cleared, the cache
                    // is reset and the listener is told, just as on a failed service request.
                    serviceListener.onLoadFail(error.toString());
                }
            });
        } else if (CoreUtils.isVast(adTag)) {
            XmlParser<VASTRoot> vastXmlParser = new XmlParser<>(VASTRoot.class);
            try {
                // A parse error fails the load as a failed request does.
                contractEntity = vastXmlParser.parse(XmlParser.wrapStringAsInputStream(adTag));
                loadListener.onVASTLoadSuccess((VASTRoot) contractEntity);
            } catch (IOException | XmlPullParserException e) {
                LogUtils.e("Error parsing debug content!", e);
                serviceListener.onLoadFail("Error parsing debug content! " + e.getMessage());
            }
        } else {
            AdEntity adEntity = new AdEntity();
            adEntity.setTagDataEntity(new TagDataEntity(null, adTag));
            contractEntity = new AdServingEntity(null, adEntity);
            loadListener.onLoadSuccess((AdServingEntity) contractEntity);
        }
    }

    @Override
    protected void onLoad() {
        // Only an empty cache triggers a request; a cached contract is replayed straight to the
        // listener.
        if (contractEntity == null) {
            isLoading = true;
            contractLoadService.load();
        } else {
            if (loadListener != null) {
                if (contractEntity instanceof AdServingEntity) {
                    loadListener.onLoadSuccess((AdServingEntity) contractEntity);
                } else {
                    // Any contract that is not an AdServingEntity is treated as a VASTRoot.
                    loadListener.onVASTLoadSuccess((VASTRoot) contractEntity);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vastTask != null) {
            vastTask.cancel(true);
        }
    }

    /**
     * Clearing the cache makes the next onLoad call the service again.
     */
    public void reset() {
        this.inLoad = false;
        contractEntity = null;
    }

    public void restoreInstance(final Context context) {
        this.inLoad = false;
        this.context = context;
        if (paramListener == null) {
            paramListener = createParamListener();
        }
        if (contractParameterListener == null) {
            contractParameterListener = createContractParameterListener();
        }
        if (serviceListener == null) {
            serviceListener = createServiceListener();
        }
        // A new service is created on each call, replacing the previous one together with its
        // listener wiring.
        contractLoadService = new AdLoadService();
        contractLoadService.setContractParameterListener(contractParameterListener);
        contractLoadService.setListener(serviceListener);
        contractLoadService.setParamListener(paramListener);
        setParamListener(paramListener);
    }

    @Deprecated
    public void setKeyValues(HashMap<String, String> keyValues) {
        if (keyValues == null) return;
        this.keyValues.clear();
        this.keyValues.putAll(keyValues);
    }

    private AbsLoaderController.ParamListener createParamListener() {
        return new AbsLoaderController.ParamListener() {
            @Override
            public AdSize getAdSize() {
                // Without a provider, or when it reports no size, a 1 by 1 size is used.
                if (adSizeProvider == null || adSizeProvider.getAdSize() == null) {
                    return new AdSize(1, 1);
                }
                return adSizeProvider.getAdSize();
            }

            @Override
            public AdSize[] getSupportedAdSizes() {
                if (adSizeProvider != null) {
                    return adSizeProvider.getSupportedAdSizes();
                }
                return null;
            }

            @Override
            public boolean isEnableAdditionalDimensions() {
                if (adSizeProvider != null) {
                    return adSizeProvider.isEnabledAdditionalDimensions();
                }
                return false;
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public HashMap<String, String> getCustomData() {
                return customData;
            }

            @Override
            public int getFallbackMasterTagId() {
                return fallbackMasterTag;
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
                // Location comes from LocationController's last known fix for the current context.
                return LocationController.getInstance(getContext()).getLastLocation();
            }

            @Override
            public int getMasterTagId() {
                return masterTagId;
            }

            @Override
            public AdformEnum.PlacementType getPlacementType() {
                return AdformEnum.PlacementType.INTERSTITIAL;
            }

            @Override
            public double getPrice() {
                return price;
            }

            @Override
            public MultiValueMap getSearchWords() {
                return searchWords;
            }

            @Override
            public boolean isThisFallback() {
                // Requests from this controller are never marked as fallback ones.
                return false;
            }
        };
    }

    private AdLoadService.Listener createServiceListener() {
        return new AdLoadService.Listener() {
            @Override
            public void onLoadFail(String errorMessage) {
                // A failed load clears the in-progress flag and the cached contract before the
                // listener is notified.
                isLoading = false;
                reset();
                if (loadListener != null) {
                    loadListener.onLoadFail(errorMessage);
                }
            }

            @Override
            public void onLoadSuccess(ContractEntity contractEntity) {
                isLoading = false;
                // The contract is stored before notifying, so getContractEntity already returns it
                // inside the callback.
                InterstitialContractLoaderController.this.contractEntity = contractEntity;
                if (loadListener != null) {
                    if (contractEntity instanceof AdServingEntity) {
                        loadListener.onLoadSuccess((AdServingEntity) contractEntity);
                    } else {
                        loadListener.onVASTLoadSuccess((VASTRoot) contractEntity);
                    }
                }
            }
        };
    }

    public AdSizeProvider getAdSizeProvider() {
        return adSizeProvider;
    }

    public ContractEntity getContractEntity() {
        return contractEntity;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    public LoadListener getListener() {
        return loadListener;
    }

    public void setAdSizeProvider(AdSizeProvider adSizeProvider) {
        this.adSizeProvider = adSizeProvider;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    public void setKeywords(ArrayList<String> keywords) {
        if (keywords == null) return;
        // The given list is kept by reference, so later addKeyword calls add to the caller's list.
        this.keywords = keywords;
    }

    public void setListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public interface LoadListener {
        void onLoadFail(String errorMessage);

        void onLoadSuccess(AdServingEntity adServingEntity);

        void onVASTLoadSuccess(VASTRoot vastRoot);

    }
}
