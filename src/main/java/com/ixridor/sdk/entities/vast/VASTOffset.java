/*
 * Maps an Offset element whose own text is a number and returns it as an Integer. The public
 * constructor lets code build an offset from a string without parsing.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

@XmlClass(tagName = "Offset")
public class VASTOffset implements XmlParsable, Serializable {

    @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
    String value;

    public VASTOffset() {
    }

    public VASTOffset(String value) {
        this.value = value;
    }

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Parses on every call. A null, empty or non-numeric value such as "10.5" throws
     * NumberFormatException, so the text has to be whole-number digits.
     */
    public Integer getValue() {
        return Integer.valueOf(value);
    }
}
