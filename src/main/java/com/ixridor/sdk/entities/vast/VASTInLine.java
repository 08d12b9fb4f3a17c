/*
 * Maps a VAST InLine element onto a serializable object. Each field carries an XmlProperty
 * annotation that pairs it with a child tag name, a tag type (nested TAG or TEXT) and the class to
 * build, and ARRAY fields hold repeated children. defineObject passes every name and value it
 * receives to XmlBinder.bind along with this object. The getters for the error list, extensions
 * and impression list create and store an empty value when nothing was set, while the other
 * getters return null for a missing element.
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

@XmlClass(tagName = "InLine")
public class VASTInLine implements XmlParsable, Serializable {

    @XmlProperty(tagName = "AdSystem", classType = VASTAdSystem.class, tagType = TagType.TAG)
    VASTAdSystem adSystem;

    @XmlProperty(tagName = "AdTitle", classType = String.class, tagType = TagType.TEXT)
    String adTitle;

    @XmlProperty(tagName = "Description", classType = String.class, tagType = TagType.TEXT)
    String description;

    @XmlProperty(tagName = "Advertiser", classType = String.class, tagType = TagType.TEXT)
    String advertiser;

    @XmlProperty(tagName = "Survey", classType = String.class, tagType = TagType.TEXT)
    String survey;

    /**
     * Declared as ARRAY, so every Error child is kept in order rather than only one; stays null
     * until a value is set or getError is called.
     */
    @XmlProperty(objType = ObjType.ARRAY, tagName = "Error", classType = String.class, tagType = TagType.TEXT)
    ArrayList<String> error;

    @XmlProperty(tagName = "Pricing", classType = VASTPricing.class, tagType = TagType.TAG)
    VASTPricing pricing;

    @XmlProperty(tagName = "Extensions", classType = VASTExtensions.class, tagType = TagType.TAG)
    VASTExtensions extensions;

    @XmlProperty(objType = ObjType.ARRAY, tagName = "Impression", classType = VASTImpression.class, tagType = TagType.TAG)
    ArrayList<VASTImpression> impression;

    @XmlProperty(tagName = "Creatives", classType = VASTCreatives.class, tagType = TagType.TAG)
    VASTCreatives creatives;

    /**
     * Passes the tag type to nothing: only this object, the name and the value reach
     * XmlBinder.bind.
     */
    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTAdSystem getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public VASTCreatives getCreatives() {
        return creatives;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Stores the new empty list in the field, so entries a caller adds to the returned list stay
     * on this object.
     */
    public ArrayList<String> getError() {
        if (error == null)
            error = new ArrayList<String>();
        return error;
    }

    /**
     * Returns a stored empty VASTExtensions when the element had none, so callers never get null
     * here, unlike getPricing or getCreatives.
     */
    public VASTExtensions getExtensions() {
        if (extensions == null)
            extensions = new VASTExtensions();
        return extensions;
    }

    public ArrayList<VASTImpression> getImpression() {
        if (impression == null)
            impression = new ArrayList<VASTImpression>();
        return impression;
    }

    public VASTPricing getPricing() {
        return pricing;
    }


    public String getSurvey() {
        return survey;
    }

    /**
     * Replaces the whole list, and null is accepted; the next getImpression call then swaps it for
     * an empty list.
     */
    public void setImpression(ArrayList<VASTImpression> impression) {
        this.impression = impression;
    }
}
