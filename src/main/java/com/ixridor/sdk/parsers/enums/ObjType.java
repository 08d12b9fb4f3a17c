/*
 * Tells XmlBinder to either set a field (SINGLE) or append to its ArrayList (ARRAY).
 */
package com.ixridor.sdk.parsers.enums;

public enum ObjType {
    SINGLE, ARRAY
}
