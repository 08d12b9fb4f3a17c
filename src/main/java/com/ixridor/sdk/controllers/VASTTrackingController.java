package com.ixridor.sdk.controllers;

import com.ixridor.sdk.controllers.VASTMacroController.MacroReplacement;
import com.ixridor.sdk.entities.vast.VASTImpression;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents.VASTTracking;
import com.ixridor.sdk.entities.vast.VASTTrackingEvents.VASTTracking.OffsetType;
import com.ixridor.sdk.entities.vast.VASTVideoClicks;
import com.ixridor.sdk.entities.vast.VASTVideoClicks.BaseClickEventTracking;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is central part of this framework that handles all VAST url firings<BR>
 * There are various, all have same sequence in which they should be fired.
 * <p>
 * Sequence:
 * <ul>
 * <li>{@link #registerImpressions(ArrayList)}</li>
 * <li>{@link #registerErrors(List)}</li>
 * <li>{@link #registerClickEvents(VASTVideoClicks, String)}</li>
 * <li>{@link #registerTrackingEvents(VASTTrackingEvents, String)}</li>
 * </ul>
 * <p>
 * string identifiers that uniquely identifies impressions, errors, events and etc must be same in VASTController
 * and all registerXXX methods. String parameter are filename in this case.
 * <p>
 * After registering any type of action, we have fireXXX method
 * <ul>
 * <li> {@link #fireImpressions()} </li>
 * <li> {@link #fireErrors(String)} </li>
 * <li> {@link #fireClickEvents(String)}</li>
 * <li> {@link #fireTrackingEvents(String, String)}</li>
 * </ul>
 * <p>
 * Point here is that 'like VAST' actions/events should be fired according their groups.<br>
 * Each fire method has a parameter that specifies which exact event should be fired<br>
 * They might be null, unless it's different types of impressions, for example.
 */

public class VASTTrackingController {

    private final static String TAG = VASTTrackingController.class.getSimpleName();
    
    public static final String TYPE_CREATEVIEW = "creativeView";
    public static final String TYPE_START = "start";
    public static final String TYPE_FIRST_QUARTILE = "firstQuartile";
    public static final String TYPE_MIDPOINT = "midpoint";
    public static final String TYPE_THIRD_QUARTILE = "thirdQuartile";
    public static final String TYPE_COMPLETE = "complete";
    public static final String TYPE_PROGRESS = "progress";
    public static final String TYPE_MUTE = "mute";
    public static final String TYPE_UNMUTE = "unmute";
    public static final String TYPE_PAUSE = "pause";
    public static final String TYPE_REWIND = "rewind";
    public static final String TYPE_RESUME = "resume";
    public static final String TYPE_FULLSCREEN = "fullscreen";
    public static final String TYPE_EXIT_FULLSCREEN = "exitFullscreen";

    public static final String TYPE_SKIP = "skip";
    public static final String TYPE_CLOSE = "close";
    public static final String TYPE_CLOSELINEAR = "closeLinear";
    /**
     * Supplies null for the content, asset and cache macros, so error urls fired by fireErrors
     * only get the error value passed in there.
     */
    final MacroReplacement macroReplacement = new MacroReplacement() {
        @Override
        public String contentReplace() {
            return null;
        }

        @Override
        public String assetReplace() {
            return null;
        }

        @Override
        public String cacheReplace() {
            return null;
        }
    };
    private final VASTMacroController macroController = new VASTMacroController(macroReplacement);

    /** List of
     * {@link VASTImpression} urls */
    List<String> impressions = new ArrayList<>();

    /** List of error urls */
    List<String> errors = new ArrayList<>();

    /** Map consisting of
     * {@link VASTTrackingEvents.VASTTracking} with its event type such as
     * 'vast_url'->{'start':[start1, start2], 'pause':[pause1], 'rewind':[rew1], ...} */
    Map<String, HashMap<String, ArrayList<String>>> trackingEvents = new HashMap<>();
    
    /** Map consisting of all click events and custom click events */
    Map<String, ArrayList<String>> clickEvents = new HashMap<>();

    /**
     * Fires a GET request to the given url
     *
     * @param url any url to send user to
     */
    void loadUrl(String url) {
        // Empty urls are dropped here, so callers may pass unfiltered values without sending a
        // request.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // Fire and forget: the response and any failure are not looked at, and nothing is retried.
        new RawNetworkTask(NetworkRequest.Method.GET, url).execute();
    }

    /**
     * Adds single {@link com.ixridor.sdk.entities.vast.VASTVideoClicks.BaseClickEventTracking}
     * url to track later in {@link #fireClickEvents(String)}
     */
    void addClickEvents(Map<String, ArrayList<String>> clickEvents, String filename,
                        ArrayList<? extends BaseClickEventTracking> clickEventTrackings) {
        // Null or empty input and a missing filename leave the map untouched, with no entry
        // created.
        if (clickEventTrackings == null) {
            return;
        }

        if (clickEventTrackings.size() == 0) {
            return;
        }

        if (clickEvents == null) {
            return;
        }
        if (StringUtils.isEmpty(filename)) {
            return;
        }

        // Urls are appended to what the filename already has, so registering the same clicks twice
        // fires them twice.
        ArrayList<String> newClickTrackings = clickEvents.get(filename);
        if (newClickTrackings == null) {
            newClickTrackings = new ArrayList<>();
        }

        for (BaseClickEventTracking clickTracking : clickEventTrackings) {
            // Click trackings with empty text are skipped rather than stored as empty urls.
            if (StringUtils.isEmpty(clickTracking.getText())) {
                continue;
            }

            newClickTrackings.add(clickTracking.getText());
        }

        // Stores the list even when every tracking was skipped, so the filename can map to an
        // empty list.
        clickEvents.put(filename, newClickTrackings);
    }

    /**
     * @param trackingEvents vastTrackingEvents
     */
    void addTrackingEvent(HashMap<String, ArrayList<String>> trackingEvents, VASTTracking trackingEvent) {
        // The event name itself is the key, such as 'pause' or 'midpoint'; an empty event name or
        // url is dropped in addUrl.
        addUrl(trackingEvents, trackingEvent.getEvent(), trackingEvent.getText());
    }

    /**
     * <i>Progress is time dependant event that needs to be fired at specific time intervals in given.</i>
     *
     * @param trackingEvents vastTrackingEvents
     * @param trackingEvent
     */
    void addTrackingProgressEvent(HashMap<String, ArrayList<String>> trackingEvents, VASTTracking trackingEvent) {
        // A progress event without an offset cannot get a key, so it is never registered.
        if (StringUtils.isEmpty(trackingEvent.getOffset())) {
            return;
        }

        // The key carries the offset, so several progress events with different offsets stay apart
        // instead of sharing one 'progress' list.
        addUrl(trackingEvents, formProgressEvent(
                trackingEvent.identifyOffsetType(),
                trackingEvent.identifyOffsetType() == OffsetType.TIME ?
                        trackingEvent.getOffsetAsTime() :
                        trackingEvent.getOffsetAsPercent()),
                trackingEvent.getText()
        );
    }

    /**
     *
     * @param offsetType how offset is defined, in milliseconds or percentage
     * @param offset offset value, in milliseconds or percent
     * @return progress key as follows: 'progress_offsettime_offsettype'<br>
     * where:<br>
     * offset time is total milliseconds at which we should send progress event <br>
     * offset type is type whether it's time or percent 0 and 1 accordingly
     */
    static String formProgressEvent(OffsetType offsetType, long offset) {
        // Without an offset type the key is plain 'progress', which
        // VASTTrackingProgressEventHelper cannot split into three parts and ignores.
        if (offsetType == null) {
            return TYPE_PROGRESS;
        }

        // For example, TIME with offset 5000 gives 'progress_5000_0' and a percent offset of 25
        // gives 'progress_25_1', going by the type values in the javadoc.
        return String.format("%s_%d_%d", TYPE_PROGRESS, offset, offsetType.getValue());
    }

    /**
     * Generic method to add url to Map <String, HashMap<String, ArrayList<String>>>
     */
    void addUrl(HashMap<String, ArrayList<String>> trackingEvents, String key, String url) {
        // The three guards below keep empty keys and urls out of the map, so a null or empty
        // filter in fireTrackingEvents never matches.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        if (trackingEvents == null) {
            return;
        }

        if (StringUtils.isEmpty(url)) {
            return;
        }

        ArrayList<String> urls = trackingEvents.get(key);
        if (urls == null) {
            urls = new ArrayList<>();
        }

        urls.add(url);
        // Duplicates are not filtered; the same url under the same key is fired once per
        // registration.
        trackingEvents.put(key, urls);
    }

    /**
     * Should be called after all impressions, errors, tracking events and clickEvents were registered
     *
     * @param contentFileName name of file that was sent
     */
    public void fireClickEvents(String contentFileName) {
        // Only urls registered under this exact filename are fired; an unknown filename fires
        // nothing.
        if (StringUtils.isEmpty(contentFileName)) {
            return;
        }
        
        ArrayList<String> clickEvents = this.clickEvents.get(contentFileName);
        
        if (clickEvents != null) {
            for (String click : clickEvents) {
                loadUrl(click);
            }
        }
    }


    /**
     * Should be used at error fire
     *
     * @param error macro we want to specify when error is fired
     */
    public void fireErrors(String error) {
        // Every registered error url is fired in registration order, each with the error value
        // substituted for its macro.
        for (String errorUrl : errors) {
            loadUrl(macroController.findMacroAndReplace(errorUrl, error));
        }
    }

    /**
     * Fires every impression in impressions list
     */
    public void fireImpressions() {
        // Impressions fire together and in registration order; calling this again fires them all
        // again.
        for (String impression : impressions) {
            loadUrl(impression);
        }
    }

    /**
     * VAST Tracking events fires according to filter
     *
     * @param contentFileName contentFileName we would like to fire
     * @param filter          any filter defined at {@link #trackingEvents}
     */
    public void fireTrackingEvents(String contentFileName, String filter) {
        if (StringUtils.isEmpty(contentFileName)) {
            return;
        }

        // Tracking for another filename is never fired, even when the filter matches.
        HashMap<String, ArrayList<String>> concreteTracking = trackingEvents.get(contentFileName);
        ArrayList<String> trackingUrls = null;
        
        if (concreteTracking != null) {
            // The filter must equal a stored key exactly, for example 'midpoint' or a progress key
            // built by formProgressEvent.
            trackingUrls = concreteTracking.get(filter);
        }
        
        if (trackingUrls != null) {
            for (String url : trackingUrls) {
                loadUrl(url);
            }
        }
    }

    /**
     * Registers click event trackings
     * @param vastVideoClicks all clicks of particular vastAd at specific url
     * @param filename name of vast url from where all url were found
     */
    public void registerClickEvents(VASTVideoClicks vastVideoClicks, String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }
        
        if (vastVideoClicks == null) {
            return;
        }
        
        // Standard click trackings and custom clicks share one list per filename, so
        // fireClickEvents fires both.
        addClickEvents(clickEvents, filename, vastVideoClicks.getClickTracking());
        addClickEvents(clickEvents, filename, vastVideoClicks.getCustomClick());
    }

    /**
     * Registers all error urls for given list
     *
     * @param vastErrors list of error urls to register
     */
    public void registerErrors(List<String> vastErrors) {
        // Null input, an empty list and empty entries are ignored; errors from successive calls
        // accumulate.
        if (vastErrors == null) {
            return;
        }

        if (vastErrors.size() == 0) {
            return;
        }

        for (String error : vastErrors) {
            if (StringUtils.isEmpty(error)) {
                continue;
            }

            errors.add(error);
        }
    }

    /**
     * Registers all impressions for given list
     *
     * @param vastImpression list of impressions to register
     */
    public void registerImpressions(ArrayList<VASTImpression> vastImpression) {
        // Impressions without text are skipped; earlier registrations are kept and added to.
        if (vastImpression == null) {
            return;
        }

        if (vastImpression.size() == 0) {
            return;
        }

        for (VASTImpression impression : vastImpression) {
            if (StringUtils.isEmpty(impression.getText())) {
                continue;
            }

            impressions.add(impression.getText());
        }
    }

    /**
     * Registers VASTstandards for one adVast creatives.<br>
     * It will add to internal structure standards of one of Adform video creatives
     * (meaning this one{@link #trackingEvents} object contains specific standards of adVast creative)<br>
     * With given generated card (name), when selecting which event to fire (pause, midpoint, etc), it is looked under given name
     *
     * @param vastTrackingEvents which consists of progress events and another actions that user does different types of actions
     * @param filename                 card name that is the same throughout the VASTController
     */
    public void registerTrackingEvents(VASTTrackingEvents vastTrackingEvents, String filename) {
        if (StringUtils.isEmpty(filename)) {
            return;
        }

        if (vastTrackingEvents == null) {
            return;
        }

        if (vastTrackingEvents.getEvents() == null) {
            return;
        }

        if (vastTrackingEvents.getEvents().size() == 0) {
            return;
        }

        HashMap<String, ArrayList<String>> trackingEvents = this.trackingEvents.get(filename);
        if (trackingEvents == null) {
            trackingEvents = new HashMap<>();
        }

        for (VASTTracking trackingEvent : vastTrackingEvents.getEvents()) {
            // Progress events go through their own path so their key holds the offset; every other
            // event is keyed by its name.
            if (TYPE_PROGRESS.equals(trackingEvent.getEvent())) {
                addTrackingProgressEvent(trackingEvents, trackingEvent);
            } else {
                addTrackingEvent(trackingEvents, trackingEvent);
            }
        }

        // Stored under the given filename, added to what was stored under that name before.
        this.trackingEvents.put(filename, trackingEvents);
    }

    public Map<String, ArrayList<String>> getClickEvents() {
        return clickEvents;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public Map<String, HashMap<String, ArrayList<String>>> getTrackingEvents() {
        return trackingEvents;
    }
}
