package com.ixridor.sdk.controllers;

import com.ixridor.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Event helper class that calculates and indicates when to fire progress events.<br>
 * You may attach many events by calling {@link #registerProgressEvents(Map, String)} method<br>
 * If you call it again, old events are replaced by calling {@link #reset()} first.<br>
 * Events are either percentage events or time events.
 */

public class VASTTrackingProgressEventHelper {

    //==============================================================================================
    //  VARIABLES
    //==============================================================================================

    ArrayList<Event>events;
    /**
     * Event does not override equals or hashCode, so this set tells events apart only by identity.
     */
    Set<Event> sentEvents = new HashSet<>();
    EventListener eventListener;

    //==============================================================================================
    //  ENUMS
    //==============================================================================================

    public enum EventType {PERCENT, TIME}

    //==============================================================================================
    //  CONSTANTS
    //==============================================================================================

    public static final int FIRST_QUARTILE = 25;
    /**
     * Together with FIRST_QUARTILE and THIRD_QUARTILE, these values are put back as PERCENT events
     * on every reset.
     */
    public static final int MIDPOINT = 50;
    public static final int THIRD_QUARTILE = 75;

    //==============================================================================================
    //  LISTENERS
    //==============================================================================================

    public interface EventListener {
        void onEventSend(Event timingEvent);
    }

    //==============================================================================================
    //  METHODS
    //==============================================================================================

    public VASTTrackingProgressEventHelper(EventListener eventListener) {
        // Throws IllegalArgumentException on a null listener, because handle reports every reached
        // event through it.
        if (eventListener == null) {
            throw new IllegalArgumentException("Timing helper cannot function without event listener");
        }

        this.eventListener = eventListener;
        // Fills events with the default percent events, so handle works before
        // registerProgressEvents is ever called.
        reset();
    }

    /**
     *
     * @param totalTimeMs     total time elapsed from start.
     *                    Only called when media player state is changed to MP_Started
     *                    (not paused, completed, renewed, started etc.)
     * @param totalDuration duration set from media player
     */
    public void handle(long totalTimeMs, long totalDuration) {
        // With percent left at 0, percent events fire only at offset 0 while the duration is
        // unknown; time events still fire.
        long percent = 0; //stays 0 when duration is unknown

        if (totalDuration > 0) {
            // Integer division rounds down: 2999 ms of 12000 ms gives 24 percent, so a 25 percent
            // event waits until 3000 ms.
            percent = (totalTimeMs * 100) / totalDuration;
        }

        // Every event whose offset has been reached fires on the same call, so a late first call
        // can send several at once.
        for (Event event : events) {
            if (sentEvents.contains(event)) {
                continue;
            } else if (event.type == EventType.PERCENT && event.variable > percent) { //event still not reached
                continue;
            } else if (event.type == EventType.TIME && event.variable > totalTimeMs) { //event still not reached
                continue;
            }

            eventListener.onEventSend(event);
            // Recorded after the listener returns, so an exception in the listener leaves the
            // event unsent and it is tried again on the next call.
            sentEvents.add(event);
        }
    }

    /**
     * Parses progress to {@link com.ixridor.sdk.controllers.VASTTrackingProgressEventHelper.Event}
     *
     * @param progress progress that is in following format:
     *                     {@link VASTTrackingController#formProgressEvent(OffsetType, long)}:
     *                     progress_5_0 -> 5 seconds when to fire progress event(type=TIME)
     *                     progress_5_1 -> 5 percent when to fire event(type=PERCENT)
     * @return event parsed
     */
    Event parseProgress(String progress) {
        Event event = null;

        if (!StringUtils.isEmpty(progress)) {
            String[] parts = progress.split("_");

            int partsSize = 3;
            // Exactly three parts are needed, such as 'progress_5_1'; plain 'progress' or an extra
            // underscore gives null.
            if (parts.length == partsSize) {
                try {
                    // Only "0" means TIME; any other last part, numeric or not, is read as
                    // PERCENT.
                    EventType timingType = parts[2].equals("0") ?
                            EventType.TIME :
                            EventType.PERCENT;

                    event = new Event(timingType, Long.parseLong(parts[1]));
                } catch (NumberFormatException e) {
                    // A non-numeric offset, such as 'progress_abc_1', gives null, and the caller
                    // skips it.
                    event = null;
                }
            }
        }

        return event;
    }

    /**
     * Resets internal event holder array {@link #events}<br>
     * Adds percentage events on top of that:<br>
     * - first quartile<br>
     * - midpoint<br>
     * - third quartile<br>
     */
    public void reset() {
        // The anonymous ArrayList subclass builds the three default percent events into a new list
        // each time.
        events = new ArrayList<Event>() {{
            add(new Event(EventType.PERCENT, FIRST_QUARTILE));
            add(new Event(EventType.PERCENT, MIDPOINT));
            add(new Event(EventType.PERCENT, THIRD_QUARTILE));
        }};
    }

    /**
     * Registers events from {@link VASTTrackingController}<br>
     * This can be called many times<br>
     * Point here is not to have old and same types of progress events added.<br>
     * So, old events are resetted at beginning<br>
     *
     * @param trackingEvents all events registered in {@link VASTTrackingController}
     * @param filename       filename data we are in
     */
    public void registerProgressEvents(Map<String, HashMap<String, ArrayList<String>>> trackingEvents, String filename) {
        // Runs before the guards, so even a call that returns early drops the previous filename's
        // progress events.
        reset();

        if (trackingEvents == null) {
            return;
        }

        if (trackingEvents.size() == 0) {
            return;
        }

        if (StringUtils.isEmpty(filename)) {
            return;
        }

        HashMap<String, ArrayList<String>> content = trackingEvents.get(filename);
        if (content == null) {
            return;
        }

        for (String progressEventKey : content.keySet()) {
            // Any key containing 'progress' is tried; keys that do not parse, such as plain
            // 'progress', are left out.
            if (progressEventKey.contains(VASTTrackingController.TYPE_PROGRESS)) {
                Event event = parseProgress(progressEventKey);

                if (event != null) {
                    events.add(event);
                }
            }
        }
    }

    //==============================================================================================
    //  INNER
    //==============================================================================================

    public static class Event {
        EventType type;
        long variable;

        public Event(EventType type, long variable) {
            this.type = type;
            this.variable = variable;
        }

        public long getVariable() {
            return variable;
        }

        public EventType getType() {
            return type;
        }

        @Override
        public String toString() {
            return "Event{" +
                    "type=" + type +
                    ", variable=" + variable +
                    '}';
        }
    }
}
