/*
 * Sits between the player and a listener. sendEvent forwards a VAST event and uses sentEvents to
 * drop repeats of events marked once. sendProgressEvent converts a progress event into the time or
 * percent key built by VASTTrackingController. reset clears sentEvents so the once-only events can
 * fire again.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.vast.VASTTrackingEvents.VASTTracking.OffsetType;

import java.util.EnumSet;

/**
 * Passes player events on as VAST tracking events. The playback milestones and closing are sent
 * once until reset; pause, resume, mute, unmute and the fullscreen changes each time.
 */
public class VASTTrackingEventHelper {

    public enum Event {
        START(VASTTrackingController.TYPE_START, true),
        FIRST_QUARTILE(VASTTrackingController.TYPE_FIRST_QUARTILE, true),
        MIDPOINT(VASTTrackingController.TYPE_MIDPOINT, true),
        THIRD_QUARTILE(VASTTrackingController.TYPE_THIRD_QUARTILE, true),
        COMPLETE(VASTTrackingController.TYPE_COMPLETE, true),
        MUTE(VASTTrackingController.TYPE_MUTE, false),
        UNMUTE(VASTTrackingController.TYPE_UNMUTE, false),
        PAUSE(VASTTrackingController.TYPE_PAUSE, false),
        RESUME(VASTTrackingController.TYPE_RESUME, false),
        FULLSCREEN(VASTTrackingController.TYPE_FULLSCREEN, false),
        EXIT_FULLSCREEN(VASTTrackingController.TYPE_EXIT_FULLSCREEN, false),
        CLOSE(VASTTrackingController.TYPE_CLOSE, true),
        CLOSELINEAR(VASTTrackingController.TYPE_CLOSELINEAR, true);

        private final String vastName;
        /**
         * True for events that reach the listener at most once between resets.
         */
        private final boolean once;

        Event(String vastName, boolean once) {
            this.vastName = vastName;
            this.once = once;
        }

        /**
         * The VAST event name, e.g. "firstQuartile".
         */
        @Override
        public String toString() {
            return vastName;
        }
    }

    public interface EventListener {
        void onEventSend(Event event);

        void onProgressEventSend(String event);
    }

    private final EventListener listener;
    /**
     * Records the once-only events already forwarded; it never holds an event whose once flag is
     * false.
     */
    private final EnumSet<Event> sentEvents = EnumSet.noneOf(Event.class);

    public VASTTrackingEventHelper(EventListener listener) {
        this.listener = listener;
    }

    public void sendEvent(Event event) {
        // EnumSet.add returns false when the event is already present, so a second START is
        // dropped while a second PAUSE passes, because PAUSE is not once-only.
        if (event.once && !sentEvents.add(event)) {
            return;
        }
        listener.onEventSend(event);
    }

    /**
     * Sends the progress key that VASTTrackingController stored the event's urls under.
     */
    public void sendProgressEvent(VASTTrackingProgressEventHelper.Event event) {
        // Any type other than TIME is sent as a percent offset.
        OffsetType type = event.getType() == VASTTrackingProgressEventHelper.EventType.TIME ? OffsetType.TIME : OffsetType.PERCENT;
        listener.onProgressEventSend(VASTTrackingController.formProgressEvent(type, event.getVariable()));
    }

    public void reset() {
        sentEvents.clear();
    }
}
