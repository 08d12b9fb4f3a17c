/*
 * The kind of XML node a value came from, used by XmlProperty and XmlParsable.defineObject.
 */
package com.ixridor.sdk.parsers.enums;

public enum TagType {
    TAG, ATTRIBUTE, TEXT, TEXT_SELF
}
