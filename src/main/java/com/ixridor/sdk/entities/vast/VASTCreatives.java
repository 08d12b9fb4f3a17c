/*
 * A parsed Creatives element: a list of Creative children, each with an optional sequence
 * attribute and an optional Linear, all filled through defineObject and XmlBinder.bind.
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

@XmlClass(tagName = "Creatives")
public class VASTCreatives implements XmlParsable, Serializable {

    /**
     * ObjType.ARRAY collects the Creative tags into this list; getCreatives returns the field as
     * it is, so it can be null, unlike the never-null list getters elsewhere.
     */
    @XmlProperty(objType = ObjType.ARRAY, classType = VASTCreative.class, tagName = "Creative", tagType = TagType.TAG)
    ArrayList<VASTCreative> creatives;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public ArrayList<VASTCreative> getCreatives() {
        return creatives;
    }

    @XmlClass(tagName = "Creative")
    public static class VASTCreative implements XmlParsable, Serializable {

        /**
         * Boxed so that a missing attribute stays distinct from 0 until getSequence folds both to
         * 0.
         */
        @XmlProperty(classType = Integer.class, tagName = "sequence", tagType = TagType.ATTRIBUTE)
        Integer sequence;

        @XmlProperty(classType = VASTLinear.class, tagName = "Linear", tagType = TagType.TAG)
        VASTLinear linear;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public VASTLinear getLinear() {
            return linear;
        }

        /**
         * 0 when the creative has no sequence.
         */
        public int getSequence() {
            // A creative with sequence="0" and one without the attribute both give 0 here.
            return sequence == null ? 0 : sequence;
        }
    }
}
