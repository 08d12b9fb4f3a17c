/*
 * A parsed MediaFiles element: a list of MediaFile children, each with type, width and height
 * attributes and its text, bound through defineObject and XmlBinder.bind. The list getter never
 * returns null, and the size getters turn missing attributes into 0.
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

@XmlClass(tagName = "MediaFiles")
public class VASTMediaFiles implements XmlParsable, Serializable {

    @XmlProperty(objType = ObjType.ARRAY, classType = VASTMediaFile.class, tagName = "MediaFile", tagType = TagType.TAG)
    ArrayList<VASTMediaFile> mediaFiles;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Never null.
     */
    public ArrayList<VASTMediaFile> getMediaFiles() {
        // Stores an empty list when none was bound, so the same list is returned on every later
        // call.
        if (mediaFiles == null)
            mediaFiles = new ArrayList<>();
        return mediaFiles;
    }

    /**
     * A video file: its MIME type, size in pixels (0 when not given) and url (the text).
     */
    @XmlClass(tagName = "MediaFile")
    public static class VASTMediaFile implements XmlParsable, Serializable {

        @XmlProperty(classType = String.class, tagName = "type", tagType = TagType.ATTRIBUTE)
        String type;

        /**
         * Boxed so that an absent attribute stays null; getWidth and getHeight unbox only after a
         * null check, which avoids a NullPointerException.
         */
        @XmlProperty(classType = Integer.class, tagName = "width", tagType = TagType.ATTRIBUTE)
        Integer width;

        @XmlProperty(classType = Integer.class, tagName = "height", tagType = TagType.ATTRIBUTE)
        Integer height;

        @XmlProperty(classType = String.class, tagName = "__self-text", tagType = TagType.TEXT)
        String text;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getType() {
            return type;
        }

        public int getWidth() {
            // For example, width="640" gives 640, while a missing attribute gives 0, which cannot
            // be told apart from an explicit 0.
            return width == null ? 0 : width;
        }

        public int getHeight() {
            return height == null ? 0 : height;
        }

        public String getText() {
            return text;
        }
    }
}
