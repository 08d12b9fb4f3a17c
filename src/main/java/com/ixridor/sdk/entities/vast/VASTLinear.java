/*
 * Maps a VAST Linear element, with its media files, tracking events, clicks, icons and ad
 * parameters, and turns its duration and skip offset text into seconds. Both strings are read as
 * clock times in HH:mm:ss or HH:mm:ss.SSS, in UTC, so the parsed Date's epoch milliseconds equal
 * the length of the interval. getSkipOffsetSeconds uses parseDuration for both the absolute case
 * and the percentage-of-duration case.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@XmlClass(tagName = "Linear")
public class VASTLinear implements XmlParsable, Serializable {

    @XmlProperty(classType = VASTAdParameters.class, tagName = "AdParameters", tagType = TagType.TAG)
    VASTAdParameters adParameters;

    @XmlProperty(classType = VASTIcons.class, tagName = "Icons", tagType = TagType.TAG)
    VASTIcons icons;

    @XmlProperty(classType = String.class, tagName = "Duration", tagType = TagType.TEXT)
    String duration;

    /**
     * Bound from an attribute of the Linear element, not from a child tag, and may be a clock time
     * or a percentage such as "25%".
     */
    @XmlProperty(classType = String.class, tagName = "skipoffset", tagType = TagType.ATTRIBUTE)
    String skipoffset;

    @XmlProperty(classType = VASTMediaFiles.class, tagName = "MediaFiles", tagType = TagType.TAG)
    VASTMediaFiles mediaFiles;


    @XmlProperty(classType = VASTTrackingEvents.class, tagName = "TrackingEvents", tagType = TagType.TAG)
    VASTTrackingEvents trackingEvents;

    @XmlProperty(classType = VASTVideoClicks.class, tagName = "VideoClicks", tagType = TagType.TAG)
    VASTVideoClicks videoClicks;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTAdParameters getAdParameters() {
        return adParameters;
    }

    public String getDuration() {
        return duration;
    }

    public VASTIcons getIcons() {
        return icons;
    }

    public VASTMediaFiles getMediaFiles() {
        return mediaFiles;
    }

    public String getSkipoffset() {
        return skipoffset;
    }

    /**
     * Percentage case: "25%" with duration "00:00:40" gives 40000 ms, 40 s, 40 / 100 * 25 = 10.
     * Absolute case: "00:00:05" gives 5. A null offset or an unparsable time gives 0. A
     * non-integer percentage such as "12.5%" makes parseInt throw NumberFormatException.
     */
    public long getSkipOffsetSeconds() {
        long res = 0;
        if (skipoffset != null && skipoffset.contains("%")) {
            // Drops only the last character, so the percent sign has to be at the end of the
            // string.
            int percent = Integer.parseInt(skipoffset.substring(0, skipoffset.length() - 1));
            Date date = parseDuration(duration);
            res = date != null ? (long) ((date.getTime() / 1000) / 100f * percent) : 0;
        } else {
            Date date = parseDuration(skipoffset);
            res = date != null ? date.getTime() / 1000 : 0;
        }
        return res;
    }

    public VASTTrackingEvents getTrackingEvents() {
        if (trackingEvents == null) {
            trackingEvents = new VASTTrackingEvents();
        }
        return trackingEvents;
    }

    public VASTVideoClicks getVideoClicks() {
        if (videoClicks == null) {
            videoClicks = new VASTVideoClicks();
        }
        return videoClicks;
    }

    /**
     * Returns null for null or empty input. Otherwise it tries the two formats in order, and the
     * first one that parses decides the result. A new SimpleDateFormat is built for each attempt.
     */
    public Date parseDuration(String time) {
        Date result = null;
        if (time != null && time.length() > 0) {
            result = parseDuration(time, new SimpleDateFormat("HH:mm:ss"));
            if (result != null) return result;
            result = parseDuration(time, new SimpleDateFormat("HH:mm:ss.SSS"));
        }
        return result;
    }

    private Date parseDuration(String time, DateFormat sdf) {
        try {
            // UTC keeps the local zone offset out of getTime, so "00:00:05" becomes exactly 5000
            // ms.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(time);
        } catch (ParseException ignore) {
            ignore.printStackTrace();
        }
        return null;
    }
}
