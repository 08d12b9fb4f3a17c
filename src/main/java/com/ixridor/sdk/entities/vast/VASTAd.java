/*
 * The parsed form of a VAST Ad element. The @XmlProperty annotations tie the InLine and Wrapper
 * child tags to fields, and each parsed value arrives through defineObject, which passes it to
 * XmlBinder.bind.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;

/**
 * One Ad: an InLine ad, or a Wrapper that points to another VAST document.
 */
@XmlClass(tagName = "Ad")
public class VASTAd implements XmlParsable, Serializable {

    /**
     * Stays null unless an InLine tag was bound.
     */
    @XmlProperty(classType = VASTInLine.class, tagName = "InLine", tagType = TagType.TAG)
    VASTInLine inLine;

    @XmlProperty(classType = VASTWrapper.class, tagName = "Wrapper", tagType = TagType.TAG)
    VASTWrapper wrapper;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTInLine getInLine() {
        return inLine;
    }

    public VASTWrapper getWrapper() {
        return wrapper;
    }
}
