/*
 * Gives the Icons tag a class of its own while declaring no @XmlProperty fields, so defineObject
 * still forwards values to XmlBinder.bind but the object holds no data.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * The Icons element of a Linear. Its content is not used.
 */
@XmlClass(tagName = "Icons")
public class VASTIcons implements XmlParsable, Serializable {

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }
}
