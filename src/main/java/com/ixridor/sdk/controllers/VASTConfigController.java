/*
 * Turns a parsed VAST document into the media objects a player will use and registers its tracking
 * URLs. pickItems walks from the root to the last ad, then its InLine, then its creatives,
 * registering impressions and errors, finding a skip tracking event in the extensions, and keeping
 * the first creative that yields a media object. Failures along the way are thrown as
 * PickException and logged by pickItems, which leaves mediaObjects unchanged or empty, and
 * isMediaObjectValid reports that. The second constructor skips all of this and wraps a single
 * direct media URL.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.entities.VASTMediaObject;
import com.ixridor.sdk.entities.vast.VASTAd;
import com.ixridor.sdk.entities.vast.VASTCreatives;
import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTExtensions;
import com.ixridor.sdk.entities.vast.VASTInLine;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTMediaFiles;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.StringUtils;
import com.ixridor.sdk.utils.TimeSplitObject;

import java.util.ArrayList;

/**
 * controller collecting all config information into MediaModel
 */
public class VASTConfigController {
    /**
     * Null until a VAST-root pick reaches the creatives step; the URL constructor fills it with
     * one item.
     */
    ArrayList<VASTMediaObject> mediaObjects;
    VASTTrackingController trackingController;
    Context context;
    VASTMediaPicker mediaPicker;
    VASTRoot root;
    Dimen screenSize;

    /**
     * Exception thrown by pick class
     */
    class PickException extends IllegalArgumentException {

        public PickException(String message) {
            super(message);
        }
    }

    /**
     * constructor
     */
    public VASTConfigController(Context context, Dimen screenSize, VASTRoot rootData) {
        this.root = rootData;
        this.screenSize = screenSize;
        this.context = context;
        this.mediaPicker = new VASTMediaPicker(context);
        trackingController = new VASTTrackingController();
    }


    /**
     * income url Constructor
     */
    public VASTConfigController(Context context, String mediaUrl) {
        // This path sets no root, picker or screen size, so a later pickItems call only logs "No
        // root item!" and leaves the single URL media object in place.
        this.context = context;
        this.trackingController = new VASTTrackingController();

        this.mediaObjects = new ArrayList<>();
        VASTMediaObject mediaModel = new VASTMediaObject(mediaUrl);
        mediaObjects.add(mediaModel);
    }

    /**
     * Extracting custom tracking field so we will know will skip be enabled or not
     */

    VASTCustomTracking.VASTTracking extractSkip(VASTInLine inLine) {
        if (inLine == null) {
            return null;
        }

        if (inLine.getExtensions() == null) {
            return null;
        }

        if (inLine.getExtensions().getExtensions() == null) {
            return null;
        }

        if (inLine.getExtensions().getExtensions().size() == 0) {
            return null;
        }

        // Returns the first tracking entry whose event is exactly "skip", scanning extensions in
        // order and then each one's tracking list; null means skip is not offered.
        for (VASTExtensions.VASTExtension ad : inLine.getExtensions().getExtensions()) {
            VASTCustomTracking customTracking = ad.getCustomTracking();
            if (customTracking != null && customTracking.getTracking() != null && customTracking.getTracking().size() != 0) {
                for (VASTCustomTracking.VASTTracking tracking : customTracking.getTracking()) {
                    if (!StringUtils.isEmpty(tracking.getEvent()) && tracking.getEvent().equals("skip")) {
                        return tracking;
                    }
                }
            }
        }

        return null;
    }

    /**
     * collecting information from root item
     *
     * @throws PickException
     */
    VASTAd handleAd(VASTRoot root) throws PickException {
        if(root == null) {
            throw new PickException("No root item!");
        }

        if(root.getAds() == null) {
            throw new PickException("No ads to show!");
        }

        if(root.getAds().size() == 0) {
            throw new PickException("No ads to show!");
        }

        // The last ad in the list is used: with ads A, B and C it returns C.
        return root.getAds().get(root.getAds().size() - 1);

    }


    /**
     * collecting information from in line
     */
    VASTInLine handleInline(VASTAd vastAd) {
        if(vastAd == null) {
            // An ad without an InLine element fails the whole pick.
            throw new PickException("No ad to show!");
        }
        if (vastAd.getInLine() == null) {
            throw new PickException("No ad to show!");
        }

        return vastAd.getInLine();
    }


    /**
     * collecting information from creative
     *
     * @throws PickException
     */
    ArrayList<VASTMediaObject> handleCreatives(VASTInLine inLine, VASTCustomTracking.VASTTracking skip) {
        if(inLine == null) {
            throw new PickException("No inline to select");
        }
        if (inLine.getCreatives() == null) {
            throw new PickException("No creatives to select");
        }

        if (inLine.getCreatives().getCreatives() == null) {
            throw new PickException("No creatives to select");
        }

        if (inLine.getCreatives().getCreatives().size() == 0) {
            throw new PickException("No creatives to select");
        }

        ArrayList<VASTMediaObject> mediaObjects = new ArrayList<>();
        //only the first creative that yields a media object is used
        for (VASTCreatives.VASTCreative creative : inLine.getCreatives().getCreatives()) {
            // This call either returns an object or throws. A creative with no Linear or no usable
            // media is passed over, so later creatives are still tried.
            VASTMediaObject m;
            try {
                m = pickMediaItemFromCreative(creative, skip);
            } catch (PickException e) {
                continue;
            }
            if(m != null) {
                mediaObjects.add(m);
                break;
            }
        }

        // Empty when every creative throws or yields null; pickItems stores that empty list, and
        // isMediaObjectValid then returns false.
        return mediaObjects;

    }

    /**
     * collecting information creative
     *
     * @throws PickException
     */
    VASTMediaObject pickMediaItemFromCreative(VASTCreatives.VASTCreative creative, VASTCustomTracking.VASTTracking skip) throws PickException  {
        if(creative == null) {
            throw new PickException("Creative is null!");
        }
        if (creative.getLinear() == null) {
            throw new PickException("Creative is null!");
        }

        try {
            VASTLinear linear = creative.getLinear();
            VASTMediaFiles mediaFiles = linear.getMediaFiles();

            VASTMediaFiles.VASTMediaFile bestFitMediaFile = mediaPicker.pickWithBestPick(screenSize, mediaFiles);
            VASTMediaObject i = new VASTMediaObject(bestFitMediaFile);
            i.setSequence(creative.getSequence());
            // The VAST duration string is converted to milliseconds by TimeSplitObject.
            i.setDurationInMillis(new TimeSplitObject(linear.getDuration()).calcMillis());
            i.setLinear(linear);
            i.setSkipEvent(skip);
            // Tracking and click events are registered together with the chosen file's URL.
            trackingController.registerTrackingEvents(linear.getTrackingEvents(), i.getUrl());
            trackingController.registerClickEvents(linear.getVideoClicks(), i.getUrl());

            return i;

        } catch (IllegalArgumentException e) {
            throw new PickException("Could not create MediaObject! " + e.getMessage());
        } catch (NullPointerException e) {
            throw new PickException("Could not create MediaObject! ");
        }
    }


    /**
     * interface used for setting tracking events
     */
    interface TrackRegisterEvents {
    }

    public ArrayList<VASTMediaObject> getMediaObjects() {
        return mediaObjects;
    }


    /**
     * config controller collect all items before actual initializing player
     */
    public void pickItems() {
        // Impressions and errors are registered as soon as an InLine is found, even if no creative
        // then yields media.
        try {
            VASTAd vastAd = handleAd(root);
            VASTInLine inLine = handleInline(vastAd);
            trackingController.registerImpressions(inLine.getImpression());
            trackingController.registerErrors(inLine.getError());
            mediaObjects = handleCreatives(inLine, extractSkip(inLine));
        } catch (PickException e) {
            LogUtils.e("Error picking media items: " + e.getMessage(), e);
        }

    }

    /**
     * False both before any successful pick and when no creative produced media.
     */
    public boolean isMediaObjectValid() {
        if (mediaObjects == null) return false;
        return mediaObjects.size() != 0;
    }

    public VASTTrackingController getTrackingController() {
        return trackingController;
    }

}
