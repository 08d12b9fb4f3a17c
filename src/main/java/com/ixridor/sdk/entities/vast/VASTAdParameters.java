/*
 * Holds the text content of an AdParameters element; "__self-text" with TagType.TEXT marks the
 * field that receives the element's own text, delivered through defineObject to XmlBinder.bind.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * Data handed to an interactive creative.
 */
@XmlClass(tagName = "AdParameters")
public class VASTAdParameters implements XmlParsable, Serializable {

    @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
    String text;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Null when no text was bound.
     */
    public String getText() {
        return text;
    }
}
