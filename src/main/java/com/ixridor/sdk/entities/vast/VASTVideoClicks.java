/*
 * A parsed VideoClicks element: one ClickThrough plus lists of ClickTracking and CustomClick
 * children, each a text-only element sharing BaseClickEventTracking. Values arrive through
 * defineObject and XmlBinder.bind. The two list getters create an empty list when none was bound,
 * while getClickThrough can return null.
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
 * The click-through url and the urls to hit on a click.
 */
@XmlClass(tagName = "VideoClicks")
public class VASTVideoClicks implements XmlParsable, Serializable {

    @XmlProperty(classType = VASTClickThrough.class, tagName = "ClickThrough", tagType = TagType.TAG)
    VASTClickThrough clickThrough;

    /**
     * Each ClickTracking tag is added to this list as bound; getClickTracking only replaces a
     * missing list.
     */
    @XmlProperty(objType = ObjType.ARRAY, classType = VASTClickTracking.class, tagName = "ClickTracking", tagType = TagType.TAG)
    ArrayList<VASTClickTracking> clickTracking;

    @XmlProperty(objType = ObjType.ARRAY, classType = VASTCustomClick.class, tagName = "CustomClick", tagType = TagType.TAG)
    ArrayList<VASTCustomClick> customClick;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTClickThrough getClickThrough() {
        return clickThrough;
    }

    /**
     * Never null.
     */
    public ArrayList<VASTClickTracking> getClickTracking() {
        // Stores the new empty list in the field, so later calls and all callers share one list
        // object.
        if (clickTracking == null)
            clickTracking = new ArrayList<>();
        return clickTracking;
    }

    /**
     * Never null.
     */
    public ArrayList<VASTCustomClick> getCustomClick() {
        if (customClick == null)
            customClick = new ArrayList<>();
        return customClick;
    }

    /**
     * A url given as the element's text.
     */
    public static abstract class BaseClickEventTracking implements XmlParsable, Serializable {

        @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
        String text;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            // Passes this, so the binder receives the concrete subclass instance, such as a
            // VASTClickTracking.
            XmlBinder.bind(this, name, value);
        }

        public String getText() {
            return text;
        }
    }

    @XmlClass(tagName = "ClickThrough")
    public static class VASTClickThrough extends BaseClickEventTracking {
    }

    @XmlClass(tagName = "ClickTracking")
    public static class VASTClickTracking extends BaseClickEventTracking {
    }

    @XmlClass(tagName = "CustomClick")
    public static class VASTCustomClick extends BaseClickEventTracking {
    }
}
