/*
 * A parsed Offsets element: each Offset child tag is bound through defineObject and XmlBinder.bind
 * into a list of VASTOffset.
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

@XmlClass(tagName = "Offsets")
public class VASTOffsets implements XmlParsable, Serializable {

    @XmlProperty(objType = ObjType.ARRAY, classType = VASTOffset.class, tagName = "Offset", tagType = TagType.TAG)
    ArrayList<VASTOffset> offsets;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Never null.
     */
    public ArrayList<VASTOffset> getOffsets() {
        // An empty list is created and kept when none was bound, so callers always get the same
        // non-null list.
        if (offsets == null)
            offsets = new ArrayList<>();
        return offsets;
    }
}
