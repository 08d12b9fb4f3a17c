/*
 * Filters a multi-valued map of search words down to string pairs whose key and value are both
 * non-empty and free of double quotes, then serializes those pairs as a JSON array under the key
 * "msw". The static factory runs validateKeyValues and returns null instead of an instance when no
 * pair is left, so an instance built through the factory holds at least one pair. toJson walks
 * every key and each of its values and emits one object per pair, while toGet is not supported and
 * throws.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;

public class MraidMultiMapSearchWordsProperty extends MraidBaseProperty {

    public static final String KEY = "msw";
    public static final String SEPERATOR = ",";
    /**
     * Any pair containing a double quote is rejected during validation.
     */
    public static final String[] INVALID_CHARS = {"\""};

    /**
     * Holds the map chosen by the factory; the constructor itself checks nothing, so same-package
     * or subclass code that calls it directly skips validation.
     */
    private final MultiValueMap searchWords;

    protected MraidMultiMapSearchWordsProperty(MultiValueMap searchWords) {
        super();
        this.searchWords = searchWords;
    }

    /**
     * @param searchWords MultiMap with search words.
     * @return MraidMultiMapSearchWordsProperty instance validated for key and value.
     *         <code>null</code> if after validation map has no elements to pass.
     */
    public static MraidMultiMapSearchWordsProperty createWithSearchWords(MultiValueMap searchWords) {
        if(searchWords == null) {
            return null;
        }

        // Validation copies the accepted pairs into a new map and only reads the caller's map, so
        // the caller's map is left unchanged.
        MultiValueMap validatedMap = validateKeyValues(searchWords);

        // Zero means the input was empty or every pair was rejected, e.g. a single key "a" whose
        // only value contains a double quote ends in an empty map and a null result.
        if(validatedMap.size() == 0) {
            return null;
        }

        return new MraidMultiMapSearchWordsProperty(validatedMap);
    }

    /**
     * An empty key, as judged by StringUtils.isEmpty, fails, and so does any key that contains one
     * of INVALID_CHARS.
     */
    static boolean isKeyValid(String key) {
        if(StringUtils.isEmpty(key)) {
            return false;
        }

        for(String character : INVALID_CHARS) {
            if(key.contains(character)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same rule as isKeyValid, applied to a single value.
     */
    static boolean isValueValid(String value) {
        if(StringUtils.isEmpty(value)) {
            return false;
        }

        for(String character : INVALID_CHARS) {
            if(value.contains(character)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks whether keys and values contain invalid characters and also whether values exist.
     * When validation fails the key-value pair is left out.
     * @param searchWords MultiMap that must be validated.
     * @return MultiMap containing only valid key-value pairs.
     */
    static MultiValueMap validateKeyValues(MultiValueMap searchWords) {
        MultiValueMap validatedSearchWords = MultiValueMap.decorate(
                new HashMap<>());

        if(searchWords == null) {
            return MultiValueMap.decorate(new HashMap<>());
        }

        if(searchWords.size() == 0) {
            return validatedSearchWords;
        }

        // Keys and values are cast to String, so any other type throws ClassCastException. Each
        // value is checked together with its key: a key holding a quote drops all of its values,
        // while a bad value drops only its own pair, e.g. key k with values "a" and "" keeps just
        // k=a.
        for(Object objectKey : searchWords.keySet()) {
            String key = (String) objectKey;
            for(String value : (Collection<String>) searchWords.getCollection(key)) {
                if(isKeyValid(key) && isValueValid(value)) {
                    validatedSearchWords.put(key, value);
                }
            }
        }

        return validatedSearchWords;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String toJson() {
        StringBuilder builder = new StringBuilder();

        builder.append("\"");
        builder.append(getKey());
        builder.append("\"");

        builder.append(":");
        builder.append("[");

        // Pairs come out in the iteration order of the HashMap-backed map, not in insertion order.
        for(Object objectKey : searchWords.keySet()) {
            String key = (String) objectKey;
            for(String value : (Collection<String>) searchWords.getCollection(key)) {
                // JSONObject.quote escapes the strings, and each object is followed by a comma,
                // e.g. key k with values a and b gives
                // {"key":"k","value":"a"},{"key":"k","value":"b"}, before the last comma is
                // removed.
                builder.append("{");

                builder.append("\"key\":");
                builder.append(JSONObject.quote(key));

                builder.append(SEPERATOR);

                builder.append("\"value\":");
                builder.append(JSONObject.quote(value));

                builder.append("}");

                builder.append(SEPERATOR);
            }
        }

        // drop the trailing separator
        if(builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }

        builder.append("]");

        return builder.toString();
    }

    @Override
    public String toGet() {
        // Calling this always throws IllegalStateException, so this property can only be sent as
        // JSON.
        throw new IllegalStateException("Function not implemented");
    }

}
