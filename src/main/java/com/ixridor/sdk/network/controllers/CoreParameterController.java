/*
 * Holds the targeting and request parameters for an ad request: tag ids, ad tag, sizes, price,
 * timeout, debug flags and three collections of keywords, key-values and search words. Every
 * string entering those collections through the add and set methods passes through
 * trimStringByLength, so no string stored that way is longer than 200 characters. The add methods
 * append to the current collection, the MultiValueMap setters swap in a freshly built map, and the
 * clear methods empty the current one in place. Getters hand back the live collections, so changes
 * made through them are not trimmed.
 */
package com.ixridor.sdk.network.controllers;

import com.ixridor.sdk.collections.MultiValueMap;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CoreParameterController implements Serializable {
    /**
     * Upper bound on characters kept per stored string; longer strings are cut to their first 200
     * characters.
     */
    private static final int MAX_VALUE_LENGTH = 200;

    /**
     * Stays -1 until setMasterTagId is called; fallbackMasterTagId starts at -1 the same way.
     */
    protected int masterTagId = -1;
    protected int fallbackMasterTagId = -1;
    protected String adTag;
    protected String debugContent;
    protected boolean debug = false;
    protected double price;
    private int requestTimeOut;
    protected AdSize contractAdSize = null;
    protected AdSize adSize = null;
    protected AdSize adSupportedSizes[] = null;
    protected ArrayList<String> keywords = new ArrayList<>();
    /**
     * The setters read this back per key through getCollection, so one key may carry several
     * values.
     */
    protected MultiValueMap keyValues = MultiValueMap.decorate(new HashMap<String, String>());
    protected MultiValueMap searchWords = MultiValueMap.decorate(new HashMap<String, String>());
    protected boolean enableAdditionalDimensions;
    protected HashMap<String, String> customData;

    /**
     * Returns a new list with every element trimmed, keeping order and null elements; a null list
     * gives null.
     */
    private ArrayList<String> trimArrayList(ArrayList<String> older) {
        if(older == null)
            return null;

        ArrayList<String> newList = new ArrayList<>();
        for(String s : older)
            newList.add(trimStringByLength(s));

        return newList;
    }

    /**
     * Builds a new LinkedHashMap, trimming both key and value of each entry; if two keys share the
     * same first 200 characters, the later entry in iteration order overwrites the earlier one.
     */
    private HashMap<String, String> trimHashMap(HashMap<String, String> older) {
        if(older == null)
            return null;

        HashMap<String, String> newList = new LinkedHashMap<>();
        for(Map.Entry<String, String> entry: older.entrySet())
            newList.put(trimStringByLength(entry.getKey()), trimStringByLength(entry.getValue()));

        return newList;
    }

    /**
     * Returns null for null, the string itself up to 200 characters, and otherwise its first 200
     * characters; for example a 250-character string keeps characters 0 to 199 and logs a warning
     * showing its first 30.
     */
    private String trimStringByLength(String string) {
        if(string == null)
            return null;

        if(string.length() > MAX_VALUE_LENGTH) {
            String trimmedString = string.substring(0, Math.min(string.length(), MAX_VALUE_LENGTH));
            // substring(0, 30) cannot go out of range here because the string is known to exceed
            // 200 characters.
            LogUtils.w("String:" + string.substring(0, 30) + "... exceeds maximum length:" + MAX_VALUE_LENGTH + ", trimmed to: " + trimmedString);
            return trimmedString;
        }

        return string;
    }

    public void addKeyValue(String k, String v) {
        // Keys that StringUtils.isEmpty rejects are dropped without notice; the value is not
        // checked and may be stored as null.
        if(StringUtils.isEmpty(k)) {
            return;
        }
        this.keyValues.put(trimStringByLength(k), trimStringByLength(v));
    }

    public void addKeyword(String k) {
        if(StringUtils.isEmpty(k)) {
            return;
        }
        this.keywords.add(trimStringByLength(k));
    }

    public void addSearchWord(String k, String v) {
        if(StringUtils.isEmpty(k)) {
            return;
        }
        this.searchWords.put(trimStringByLength(k), trimStringByLength(v));
    }

    /**
     * The key is trimmed as addKeyValue stores it, so a key over 200 characters is found.
     */
    public void removeKeyValue(String k) {
        if(StringUtils.isEmpty(k)) {
            return;
        }
        this.keyValues.remove(trimStringByLength(k));
    }

    /**
     * Unlike the MultiValueMap overload, this clears and refills the existing map object, so a
     * reference obtained earlier from getKeyValues sees the new entries; a null argument leaves
     * the current entries untouched.
     */
    @Deprecated
    public void setKeyValues(HashMap<String, String> keyValues) {
        if(keyValues == null) {
            return;
        }
        this.keyValues.clear();
        this.keyValues.putAll(trimHashMap(keyValues));
    }

    /**
     * searchValues must not be null, since its key set is read directly; each key and each of its
     * values is trimmed into a new map that replaces the field, leaving any map previously
     * returned by getSearchWords unchanged.
     */
    public void setSearchWords(MultiValueMap searchValues) {
        MultiValueMap trimmedMap = MultiValueMap.decorate(new HashMap<String, String>());
        for(String key: (Set<String>) searchValues.keySet()) {
            for(String val: (Collection<String>) searchValues.getCollection(key)) {
                trimmedMap.put(trimStringByLength(key), trimStringByLength(val));
            }
        }
        this.searchWords = trimmedMap;
    }

    /**
     * Same rebuild as setSearchWords, so empty keys are kept here even though addKeyValue would
     * skip them.
     */
    public void setKeyValues(MultiValueMap keyValues) {
        MultiValueMap trimmedMap = MultiValueMap.decorate(new HashMap<String, String>());
        for(String key: (Set<String>) keyValues.keySet()) {
            for(String val: (Collection<String>) keyValues.getCollection(key)) {
                trimmedMap.put(trimStringByLength(key), trimStringByLength(val));
            }
        }
        this.keyValues = trimmedMap;
    }

    public void clearKeyValues() {
        this.keyValues.clear();
    }

    public void clearKeywords() {
        this.keywords.clear();
    }

    public void clearSearchWords() {
        this.searchWords.clear();
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public AdSize[] getAdSupportedSizes() {
        return adSupportedSizes;
    }

    public String getAdTag() {
        return adTag;
    }

    public AdSize getContractAdSize() {
        return contractAdSize;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    public String getDebugContent() {
        return debugContent;
    }

    public int getFallbackMasterTagId() {
        return fallbackMasterTagId;
    }

    /**
     * Returns the live map, not a copy; entries put into it directly are not length-trimmed.
     */
    public MultiValueMap getKeyValues() {
        return keyValues;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public int getMasterTagId() {
        return masterTagId;
    }

    public double getPrice() {
        return price;
    }

    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    public MultiValueMap getSearchWords() {
        return searchWords;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isEnableAdditionalDimensions() {
        return enableAdditionalDimensions;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setContractAdSize(AdSize contractAdSize) {
        this.contractAdSize = contractAdSize;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugContent(String debugContent) {
        this.debugContent = debugContent;
    }

    public void setEnableAdditionalDimensions(boolean enableAdditionalDimensions) {
        this.enableAdditionalDimensions = enableAdditionalDimensions;
    }

    public void setFallbackMasterTagId(int fallbackMasterTagId) {
        this.fallbackMasterTagId = fallbackMasterTagId;
    }

    /**
     * A null list is ignored; otherwise the field becomes a trimmed copy, so later changes to the
     * caller's list do not reach it.
     */
    public void setKeywords(ArrayList<String> keywords) {
        if(keywords == null) {
            return;
        }
        this.keywords = trimArrayList(keywords);
    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRequestTimeOut(int requestTimeOut) {
        this.requestTimeOut = requestTimeOut;
    }

    /**
     * Stores the varargs array itself; called with no arguments it holds an empty array.
     */
    public void setSupportedAdSizes(AdSize... adSizes) {
        adSupportedSizes = adSizes;
    }
}
