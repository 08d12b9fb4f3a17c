/*
 * A callback for parsed objects; each value arrives with its TagType and the name of its node.
 */
package com.ixridor.sdk.parsers.interfaces;

import com.ixridor.sdk.parsers.enums.TagType;

/**
 * Receives each child, attribute and text the parser reads for this object.
 */
public interface XmlParsable {
    void defineObject(TagType tagType, String name, Object value);
}
