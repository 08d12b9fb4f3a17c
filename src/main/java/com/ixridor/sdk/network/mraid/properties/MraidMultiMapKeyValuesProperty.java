/*
 * Produces the same "keyvalues" JSON array as the single-value key-value property, but from a
 * MultiValueMap in which one key can carry several values. Each value is written as its own
 * key/value object. createWithKeyValues checks every pair with isKeyValid and isValueValid and
 * returns null when no pair survives. Keys and values are cast to String, so the map must hold
 * only strings.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;

public class MraidMultiMapKeyValuesProperty extends MraidBaseProperty {

    public static final String KEY = "keyvalues";

    public static final String[] INVALID_CHARS = new String[]{"\""};

    private final MultiValueMap keyValues;

    public static final String SEPERATOR = ",";

    protected MraidMultiMapKeyValuesProperty(MultiValueMap keyValues) {
        this.keyValues = keyValues;
    }

    static boolean isKeyValid(String key) {
        if(StringUtils.isEmpty(key)) {
            return false;
        }

        for (String invalidChar : INVALID_CHARS) {
            if(key.contains(invalidChar)) {
                return false;
            }
        }

        return true;
    }

    static boolean isValueValid(String value) {
        if(StringUtils.isEmpty(value)) {
            return false;
        }

        for (String invalidChar : INVALID_CHARS) {
            if(value.contains(invalidChar)) {
                return false;
            }
        }

        return true;
    }

    static MultiValueMap validateKeyValues(MultiValueMap keyValues) {

        // The filtered map is backed by a HashMap, so keys come out in hash order rather than in
        // input order.
        MultiValueMap map = MultiValueMap.decorate(new HashMap<String, String>());

        if(keyValues == null) {
            return MultiValueMap.decorate(new HashMap<String, String>());
        }

        if(keyValues.size() == 0) {
            return map;
        }

        // The key check runs again for each value of the same key. A key that fails drops all of
        // its values, and a key whose values all fail never appears in the result.
        for (Object keyString : keyValues.keySet()) {
            for (Object valueString : keyValues.getCollection(keyString)) {
                // Example: key color with the values red, an empty string and blue keeps color
                // with red and blue.
                if(isKeyValid((String)keyString) && isValueValid((String) valueString)) {
                    map.put(keyString, valueString);
                }
            }
        }

        return map;
    }

    public static MraidMultiMapKeyValuesProperty createWithKeyValues(MultiValueMap keyValues) {

        if(keyValues == null)
            return null;

        MultiValueMap validKeyValues = validateKeyValues(keyValues);

        if(validKeyValues.size() == 0) {
            return null;
        }

        return new MraidMultiMapKeyValuesProperty(validKeyValues);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String toJson() {
        StringBuilder builder = new StringBuilder();

        builder.append("\"");
        builder.append(getKey());
        builder.append("\"");
        builder.append(":");
        builder.append("[");


        for (Object keyString : keyValues.keySet()) {
            // Example: color with red and blue yields two objects, {"key":"color","value":"red"}
            // and {"key":"color","value":"blue"}.
            for (Object valueString : keyValues.getCollection(keyString)) {
                builder.append("{");
                builder.append("\"key\":");
                builder.append(JSONObject.quote((String)keyString));
                builder.append(SEPERATOR);
                builder.append("\"value\":");
                builder.append(JSONObject.quote((String)valueString));
                builder.append("}");
                builder.append(SEPERATOR);
            }
        }

        // Strips the comma left after the last object before the array is closed.
        if(builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }

        builder.append("]");

        return builder.toString();
    }
}
