/*
 * Groups child properties under one key and renders them as the key, a colon, and the nested
 * builder output of the children. Children come either from the map given at construction or from
 * addProperty, which wraps a single value in a SimpleMraidProperty. Both kinds go into the same
 * map, so output follows that map's insertion order.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;

import java.util.LinkedHashMap;

/**
 * A key followed by the KeyedRequestPropertyBuilder output of its child properties. Children keep
 * insertion order.
 */
public class CombinedMraidProperty extends MraidBaseProperty {

    final String key;
    /**
     * Held by reference, so addProperty also writes into the map the caller passed in. A child
     * added under a key that is already present replaces the old child but keeps its original
     * position, as LinkedHashMap does when a key is put again.
     */
    LinkedHashMap<String, MraidBaseProperty> properties;
    /**
     * Quote setting for the children that addProperty creates. It is separate from
     * useQuotesByDefault, which covers only this property's own key, and subclasses can change it
     * before adding children.
     */
    protected boolean useQuotesByDefaultOnChildren = false;
    protected boolean useQuotesByDefault;

    protected CombinedMraidProperty(String key, LinkedHashMap<String, MraidBaseProperty> properties) {
        this(key, properties, false);
    }

    protected CombinedMraidProperty(String key, LinkedHashMap<String, MraidBaseProperty> properties, boolean useQuotesByDefault) {
        this.key = key;
        this.properties = properties;
        this.useQuotesByDefault = useQuotesByDefault;

        // A null map becomes an empty one, so addProperty and toJson need no null check.
        if(this.properties == null) {
            this.properties = new LinkedHashMap<String, MraidBaseProperty>();
        }
    }

    public static CombinedMraidProperty create(String key, LinkedHashMap<String, MraidBaseProperty> properties) {
        return new CombinedMraidProperty(key, properties);
    }

    public static CombinedMraidProperty create(String key, boolean useQuotesByDefault, LinkedHashMap<String, MraidBaseProperty> properties) {
        return new CombinedMraidProperty(key, properties, useQuotesByDefault);
    }

    protected void addProperty(String key, String value) {
        try {
            properties.put(key, SimpleMraidProperty.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception e) {
            // eat this exception!
        }
    }

    protected void addProperty(String key, int value) {
        try {
            properties.put(key, SimpleMraidProperty.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception e) {
            // eat this exception!
        }
    }

    protected void addProperty(String key, float value) {
        try {
            properties.put(key, SimpleMraidProperty.createWithKeyAndValue(key, value, useQuotesByDefaultOnChildren));
        } catch (Exception e) {
            // eat this exception!
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String toJson() {
        // With no children nothing is rendered, and callers get null rather than a key followed by
        // an empty object.
        if (properties.size() == 0){
            return null;
        }

        String value = "";

        if(useQuotesByDefault) {
            value += "\"";
        }

        value += key;

        if(useQuotesByDefault) {
            value += "\"";
        }

        value += ":";
        // A new builder serializes the same child map. A child that is itself a
        // CombinedMraidProperty nests the same way, to any depth.
        value += KeyedRequestPropertyBuilder.init(properties).build();

        return value;
    }
}
