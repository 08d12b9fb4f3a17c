/*
 * Keeps only the element's name; none of its children or text is stored.
 */
package com.ixridor.sdk.parsers.entities;

/**
 * Stands for an element that no class maps.
 */
public class XmlEntity {
    private final String name;

    public XmlEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
