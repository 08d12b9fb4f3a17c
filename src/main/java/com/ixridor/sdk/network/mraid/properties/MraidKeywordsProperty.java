/*
 * Turns a list of keywords into the JSON entry "keywords":["..",".."]. createWithKeywords keeps
 * only the keywords that pass isValid and returns null when none is left, so toJson always has at
 * least one keyword to write. The input order and any duplicates are kept.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.ArrayList;

public class MraidKeywordsProperty extends MraidBaseProperty {

    public static final String KEY = "keywords";

    public static final String[] INVALID_CHARS = new String[]{"\""};

    private final ArrayList<String> keywords;

    public static final String SEPERATOR = ",";

    private MraidKeywordsProperty(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public static MraidKeywordsProperty createWithKeywords(ArrayList<String> keywords) {

        if(keywords == null) {
            return null;
        }

        ArrayList<String> validKeywords = validateKeywords(keywords);

        if(validKeywords.size() == 0) {
            return null;
        }

        return new MraidKeywordsProperty(validKeywords);
    }

    static boolean isValid(String keyword) {

        if(StringUtils.isEmpty(keyword)) {
           return false;
        }

        // A comma is rejected here as well as a double quote, whereas the key-value classes reject
        // only the double quote.
        if(keyword.contains(SEPERATOR)){
            return false;
        }

        for (String invalidChar : INVALID_CHARS) {
            if(keyword.contains(invalidChar)) {
                return false;
            }
        }

        return true;
    }

    static ArrayList<String> validateKeywords(ArrayList<String> keywords) {

        ArrayList<String> validKeywords = new ArrayList<String>();

        if(keywords == null) {
            return validKeywords;
        }

        // Example: sport, an empty string, a,b and news keep only sport and news.
        for (String keyword : keywords) {
            if(isValid(keyword)) {
                validKeywords.add(keyword);
            }
        }

        return validKeywords;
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

        for (String keyword : keywords) {
            builder.append(JSONObject.quote(keyword));
            builder.append(SEPERATOR);
        }

        // Drops the comma after the last keyword. Example: sport and news give
        // "keywords":["sport","news"].
        if(builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }

        builder.append("]");

        return builder.toString();
    }
}
