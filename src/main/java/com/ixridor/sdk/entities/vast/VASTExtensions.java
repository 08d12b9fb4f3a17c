/*
 * A parsed Extensions element: a list of Extension children, each carrying a type attribute and,
 * depending on its content, a CustomTracking or a mid-roll Schedule. All fields are filled through
 * defineObject and XmlBinder.bind.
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

@XmlClass(tagName = "Extensions")
public class VASTExtensions implements XmlParsable, Serializable {

    @XmlProperty(objType = ObjType.ARRAY, classType = VASTExtension.class, tagName = "Extension", tagType = TagType.TAG)
    ArrayList<VASTExtension> extensions;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Never null.
     */
    public ArrayList<VASTExtension> getExtensions() {
        // Creates and stores an empty list on the first call when none was bound, so callers can
        // loop without a null check, and later calls return that same list.
        if (extensions == null)
            extensions = new ArrayList<>();
        return extensions;
    }

    /**
     * An extension of the given type: the ad server's skip tracking (CustomTracking) or a mid-roll
     * Schedule (type "MidRollSchedule").
     */
    @XmlClass(tagName = "Extension")
    public static class VASTExtension implements XmlParsable, Serializable {

        /**
         * The raw type attribute string; nothing here ties it to which of the two children is
         * present.
         */
        @XmlProperty(classType = String.class, tagName = "type", tagType = TagType.ATTRIBUTE)
        String type;

        /**
         * Both children are mapped on every Extension, so either, both or neither may be set,
         * whatever the type says.
         */
        @XmlProperty(classType = VASTCustomTracking.class, tagName = "CustomTracking", tagType = TagType.TAG)
        VASTCustomTracking customTracking;

        @XmlProperty(classType = VASTMidRollSchedule.class, tagName = "Schedule", tagType = TagType.TAG)
        VASTMidRollSchedule midRollSchedule;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getType() {
            return type;
        }

        public VASTCustomTracking getCustomTracking() {
            return customTracking;
        }

        public VASTMidRollSchedule getMidRollSchedule() {
            return midRollSchedule;
        }
    }
}
