/*
 * A parsed Wrapper element: its attribute and child tags map onto the annotated fields, filled
 * through defineObject and XmlBinder.bind. The followAdditionalWrappers attribute counts as true
 * when absent, while the list and child getters return fields as bound, so each may be null.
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

/**
 * An ad that points (VASTAdTagURI) to the VAST document holding the ad, with its own impressions,
 * errors, tracking and extensions to add to that ad.
 */
@XmlClass(tagName = "Wrapper")
public class VASTWrapper implements XmlParsable, Serializable {

    /**
     * Boxed so that a missing attribute stays null rather than false.
     */
    @XmlProperty(classType = Boolean.class, tagName = "followAdditionalWrappers", tagType = TagType.ATTRIBUTE)
    Boolean followAdditionalWrappers;

    @XmlProperty(classType = VASTAdTagUri.class, tagName = "VASTAdTagURI", tagType = TagType.TAG)
    VASTAdTagUri adTagUri;

    /**
     * Error urls are kept as plain strings with TagType.TEXT, unlike Impression, which is bound to
     * VASTImpression objects.
     */
    @XmlProperty(objType = ObjType.ARRAY, classType = String.class, tagName = "Error", tagType = TagType.TEXT)
    ArrayList<String> error;

    @XmlProperty(objType = ObjType.ARRAY, classType = VASTImpression.class, tagName = "Impression", tagType = TagType.TAG)
    ArrayList<VASTImpression> impression;

    @XmlProperty(classType = VASTCreatives.class, tagName = "Creatives", tagType = TagType.TAG)
    VASTCreatives creatives;

    @XmlProperty(classType = VASTExtensions.class, tagName = "Extensions", tagType = TagType.TAG)
    VASTExtensions extensions;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * True unless the attribute says false.
     */
    public boolean isFollowAdditionalWrappers() {
        return followAdditionalWrappers == null || followAdditionalWrappers;
    }

    /**
     * Null when no VASTAdTagURI tag was bound; otherwise the url is in getText of the returned
     * object.
     */
    public VASTAdTagUri getAdTagUri() {
        return adTagUri;
    }

    /**
     * This getter and getImpression have no empty-list fallback, so both can return null when no
     * such tag was bound.
     */
    public ArrayList<String> getError() {
        return error;
    }

    public ArrayList<VASTImpression> getImpression() {
        return impression;
    }

    public VASTCreatives getCreatives() {
        return creatives;
    }

    public VASTExtensions getExtensions() {
        return extensions;
    }

    /**
     * A text-only holder for the url of the next VAST document.
     */
    @XmlClass(tagName = "VASTAdTagURI")
    public static class VASTAdTagUri implements XmlParsable, Serializable {

        @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
        String text;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getText() {
            return text;
        }
    }
}
