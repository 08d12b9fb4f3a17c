/*
 * Maps a mid-roll Schedule element (its type and offsets) and also keeps a list of values the
 * caller has already marked as shown. The shown list has no XmlProperty annotation, so parsing
 * never fills it; it starts empty and grows only through addShownTime.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

@XmlClass(tagName = "Schedule")
public class VASTMidRollSchedule implements XmlParsable, Serializable {

    @XmlProperty(classType = VASTMidRollType.class, objType = ObjType.SINGLE, tagName = "Type", tagType = TagType.TAG)
    VASTMidRollType type;

    @XmlProperty(classType = VASTOffsets.class, tagName = "Offsets", tagType = TagType.TAG)
    VASTOffsets offsets;

    /**
     * Duplicates are allowed, because addShownTime does not check isAlreadyShown first.
     */
    private ArrayList<Long> shownTimes = new ArrayList<>();

    public void addShownTime(long milliseconds) {
        shownTimes.add(milliseconds);
    }

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTOffsets getOffsets() {
        return offsets;
    }

    public ArrayList<Long> getShownTimes() {
        return shownTimes;
    }

    public VASTMidRollType getType() {
        return type;
    }

    /**
     * Matches only exact values: after addShownTime(5000), a check for 5001 returns false.
     */
    public boolean isAlreadyShown(long milliseconds) {
        return shownTimes.contains(milliseconds);
    }

    public void setOffsets(VASTOffsets offsets) {
        this.offsets = offsets;
    }

    public void setType(VASTMidRollType type) {
        this.type = type;
    }
}
