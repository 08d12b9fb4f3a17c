/*
 * Wraps one VAST media entry: the url to play, optionally the media file it came from, its linear
 * element, a duration, a sequence number and a skip tracking event. Each constructor requires a
 * url, given either directly or as the media file's text. The other parts are set afterwards
 * through setters, and getClickThrough and getSkipUrl read them so that a missing part yields null
 * rather than an exception.
 */
package com.ixridor.sdk.entities;

import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTMediaFiles;
import com.ixridor.sdk.utils.StringUtils;

import java.io.Serializable;

public class VASTMediaObject implements Serializable, Comparable<VASTMediaObject> {

    int sequence;
    long durationInMillis;
    String url;
    VASTMediaFiles.VASTMediaFile mediaFile;
    VASTLinear linear;
    VASTCustomTracking.VASTTracking skipEvent;

    public VASTMediaObject(String url) throws IllegalArgumentException {
        if (url == null)
            throw new IllegalArgumentException("No url was provided!");
        this.url = url;
    }

    public VASTMediaObject(VASTMediaFiles.VASTMediaFile mediaFile) throws IllegalArgumentException {
        if (mediaFile == null)
            throw new IllegalArgumentException("Media file cannot be null!");
        // A media file without text is rejected, because its text becomes the url.
        if (mediaFile.getText() == null)
            throw new IllegalArgumentException("Media file does not contain a valid url!");
        this.mediaFile = mediaFile;
        url = mediaFile.getText();
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort leaves a list of
     * these objects in its existing order.
     */
    @Override
    public int compareTo(VASTMediaObject another) {
        return 0;
    }

    /**
     * Follows linear, then video clicks, then click-through, and returns null at the first missing
     * link, so callers get either the click-through text or null.
     */
    public String getClickThrough() {
        if (linear == null)
            return null;
        if (linear.getVideoClicks() == null)
            return null;
        if (linear.getVideoClicks().getClickThrough() == null)
            return null;
        return linear.getVideoClicks().getClickThrough().getText();
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public VASTLinear getLinear() {
        return linear;
    }

    public VASTMediaFiles.VASTMediaFile getMediaFile() {
        return mediaFile;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Returns the skip event's text only when isSkipEnabled holds, otherwise null.
     */
    public String getSkipUrl() {
        if(!isSkipEnabled()){
            return null;
        }
        return skipEvent.getText();
    }

    public String getUrl() {
        return url;
    }

    /**
     * A skip is enabled only when the event is set, its text and event name are both non-empty,
     * and the name contains "skip"; the check is case-sensitive, so "skip" and "skipped" match but
     * "Skip" does not.
     */
    public boolean isSkipEnabled(){
        if(skipEvent == null){
            return false;
        }

        if(StringUtils.isEmpty(skipEvent.getText())){
            return false;
        }

        if(StringUtils.isEmpty(skipEvent.getEvent())){
            return false;
        }

        return skipEvent.getEvent().contains("skip");
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public void setLinear(VASTLinear linear) {
        this.linear = linear;
    }

    public void setMediaFile(VASTMediaFiles.VASTMediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSkipEvent(VASTCustomTracking.VASTTracking skipEvent) {
        this.skipEvent = skipEvent;
    }

    /**
     * Unlike the constructors, this accepts any value, including null.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
