/*
 * A parsed CustomTracking element: a list of Tracking children, each made of an event name from
 * its event attribute and its text, filled through defineObject and XmlBinder.bind.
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

@XmlClass(tagName = "CustomTracking")
public class VASTCustomTracking implements XmlParsable, Serializable {

    /**
     * Each Tracking tag is added here; getTracking returns the field unchanged, so it may be null
     * when nothing was bound.
     */
    @XmlProperty(objType = ObjType.ARRAY, classType = VASTTracking.class, tagName = "Tracking", tagType = TagType.TAG)
    ArrayList<VASTTracking> tracking;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public ArrayList<VASTTracking> getTracking() {
        return tracking;
    }

    @XmlClass(tagName = "Tracking")
    public static class VASTTracking implements XmlParsable, Serializable {

        /**
         * Kept as the raw attribute string; nothing here checks it against known event names.
         */
        @XmlProperty(classType = String.class, tagName = "event", tagType = TagType.ATTRIBUTE)
        String event;

        @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
        String text;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getEvent() {
            return event;
        }

        public String getText() {
            return text;
        }
    }
}
