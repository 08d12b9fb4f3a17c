/*
 * Maps the top-level VAST element, which holds the version attribute, the repeated Ad children and
 * the Error texts. It extends ContractEntity and binds parsed values through XmlBinder.bind in the
 * same way as the nested entities.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.util.ArrayList;

@XmlClass(tagName = "VAST")
public class VASTRoot extends ContractEntity implements XmlParsable {

    @XmlProperty(classType = String.class, tagName = "version", tagType = TagType.ATTRIBUTE)
    String version;

    /**
     * Matched on the tag name "ad" ignoring case, as the parser matches every tag, so <Ad> binds.
     */
    @XmlProperty(objType = ObjType.ARRAY, tagName = "ad", classType = VASTAd.class, tagType = TagType.TAG)
    ArrayList<VASTAd> ads;

    @XmlProperty(objType = ObjType.ARRAY, tagName = "Error", classType = String.class, tagType = TagType.TEXT)
    ArrayList<String> errors;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Returns null when no Ad was bound, because this getter does not create an empty list the way
     * VASTInLine.getError does.
     */
    public ArrayList<VASTAd> getAds() {
        return ads;
    }

    /**
     * Also null when there were no Error elements, so callers need to check before iterating.
     */
    public ArrayList<String> getErrors() {
        return errors;
    }

    public String getVersion() {
        return version;
    }
}
