/*
 * A parsed Type element whose text names a mid-roll type, filled through defineObject and
 * XmlBinder.bind; getValue returns that raw text, which MidRollType.parse accepts as a String.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * How the offsets of a mid-roll schedule are read (MidRollType).
 */
@XmlClass(tagName = "Type")
public class VASTMidRollType implements XmlParsable, Serializable {

    @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
    String text;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Returns the text as bound, or null when none was.
     */
    public String getValue() {
        return text;
    }
}
