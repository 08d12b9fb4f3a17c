/*
 * Maps a TrackingEvents element to a list of Tracking entries. Each entry holds an event name and
 * a URL text, and may also hold an offset. The nested class reads that offset either as a
 * percentage or, through TimeSplitObject, as a time in milliseconds, and sorts it into an
 * OffsetType so a caller can pick the matching reader. getEvents creates and stores an empty list
 * when no Tracking child was bound.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;
import com.ixridor.sdk.utils.StringUtils;
import com.ixridor.sdk.utils.TimeSplitObject;

import java.io.Serializable;
import java.util.ArrayList;

@XmlClass(tagName = "TrackingEvents")
public class VASTTrackingEvents implements XmlParsable, Serializable {

    @XmlProperty(tagName = "Tracking", classType = VASTTracking.class, tagType = TagType.TAG, objType = ObjType.ARRAY)
    ArrayList<VASTTracking> events;

    public ArrayList<VASTTracking> getEvents() {
        if (events == null) {
            events = new ArrayList<VASTTracking>();
        }
        return events;
    }

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public void setEvents(ArrayList<VASTTracking> events) {
        this.events = events;
    }

    @XmlClass(tagName = "Tracking")
    public static class VASTTracking implements XmlParsable, Serializable {

        @XmlProperty(classType = String.class, tagName = "event", tagType = TagType.ATTRIBUTE)
        String event;

        @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
        String text;

        @XmlProperty(classType = String.class, tagName = "offset", tagType = TagType.ATTRIBUTE)
        String offset;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getEvent() {
            return event;
        }

        public String getOffset() {
            return offset;
        }

        /**
         * Strips every "%" and parses what remains: "25%" gives 25. An empty offset gives 0, and
         * so does text that does not parse, such as "12.5%" or "abc", because the exception is
         * caught.
         */
        public long getOffsetAsPercent() {
            if (StringUtils.isEmpty(offset)) {
                return 0;
            }
            long result;
            try {
                result = Long.parseLong(offset.replaceAll("%", ""));
            } catch (NumberFormatException e) {
                result = 0;
            }
            return result;
        }

        /**
         * Applies no percentage check, so the caller should call identifyOffsetType first and use
         * this only for TIME.
         */
        public long getOffsetAsTime() {
            return new TimeSplitObject(offset).calcMillis();
        }

        public String getText() {
            return text;
        }

        /**
         * The percent test runs first, so "50%" is PERCENT without being parsed. Any other text
         * counts as TIME only when TimeSplitObject yields more than 0 ms, so a zero offset such as
         * "00:00:00" ends up UNIDENTIFIED.
         */
        public OffsetType identifyOffsetType() {
            if (StringUtils.isEmpty(getOffset())) return OffsetType.UNIDENTIFIED;
            if (getOffset().contains("%")) {
                return OffsetType.PERCENT;
            }
            TimeSplitObject object = new TimeSplitObject(offset);
            return object.calcMillis() > 0 ? OffsetType.TIME : OffsetType.UNIDENTIFIED;
        }

        /**
         * Each constant carries a fixed int: -1 for UNIDENTIFIED, 0 for TIME and 1 for PERCENT,
         * which getValue returns.
         */
        public enum OffsetType {
            UNIDENTIFIED(-1), TIME(0), PERCENT(1);

            int value;

            OffsetType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
