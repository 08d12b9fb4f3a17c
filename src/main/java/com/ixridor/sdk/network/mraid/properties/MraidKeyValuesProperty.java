/*
 * Turns a string map into the JSON entry "keyvalues":[{"key":..,"value":..},...].
 * createWithKeyValues first filters the map through validateKeyValues, which drops any pair whose
 * key or value is empty or contains a double quote. It returns null when no pair is left, so an
 * instance made through it always holds at least one pair.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MraidKeyValuesProperty extends MraidBaseProperty {

    public static final String KEY = "keyvalues";

    /**
     * Keys and values that contain a double quote are rejected.
     */
    public static final String[] INVALID_CHARS = new String[]{"\""};

    private final HashMap<String, String> keyValues;

    public static final String SEPERATOR = ",";

    protected MraidKeyValuesProperty(HashMap<String, String> keyValues) {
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

    static HashMap<String, String> validateKeyValues(HashMap<String, String> keyValues) {
        // A LinkedHashMap, so the surviving pairs keep the order in which the input map's keys are
        // iterated.
        HashMap<String, String> validKeyValues = new LinkedHashMap<String, String>();

        if(keyValues == null) {
            return validKeyValues;
        }

        if(keyValues.size() == 0) {
            return validKeyValues;
        }

        for (String key : keyValues.keySet()) {
            // Key and value must both pass. Example: a=1, b="" and a key containing a double quote
            // leave only a=1.
            if(isKeyValid(key) && isValueValid(keyValues.get(key))) {
                validKeyValues.put(key, keyValues.get(key));
            }
        }

        return validKeyValues;
    }

    public static MraidKeyValuesProperty createWithKeyValues(HashMap<String, String> keyValues) {

        if(keyValues == null)
            return null;

        HashMap<String, String> validKeyValues = validateKeyValues(keyValues);

        if(validKeyValues.size() == 0) {
            return null;
        }

        return new MraidKeyValuesProperty(validKeyValues);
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


        for (String key : keyValues.keySet()) {
            builder.append("{");
            builder.append("\"key\":");
            // JSONObject.quote escapes the text and adds the surrounding quotes, so keys and
            // values are not wrapped by hand.
            builder.append(JSONObject.quote(key));
            builder.append(SEPERATOR);
            builder.append("\"value\":");
            builder.append(JSONObject.quote(keyValues.get(key)));
            builder.append("}");
            builder.append(SEPERATOR);
        }

        // Removes the comma after the last object before the array is closed. Example: the single
        // pair a=1 gives "keyvalues":[{"key":"a","value":"1"}].
        if(builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }

        builder.append("]");

        return builder.toString();
    }
}
