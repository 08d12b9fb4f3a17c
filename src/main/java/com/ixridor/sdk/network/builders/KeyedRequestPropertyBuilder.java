/*
 * Assembles the parameters of an ad request. A caller gets a builder from one of the init
 * factories and chains add calls; each call wraps a value in an MraidBaseProperty and stores it
 * under that property's key. build then renders every stored property in insertion order, as one
 * JSON object or as a url query string depending on Type. Two flags shared by all add calls change
 * how bad input is handled and how keys are quoted, so set them before the add calls they should
 * govern. hasCustomData reports whether publisher custom params made it into the map.
 */
package com.ixridor.sdk.network.builders;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCreativeDimensionsProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomDataProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPriceProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Collects request properties in a LinkedHashMap keyed by each property's key. Adding a second
 * property with the same key replaces the first but keeps its original position, and build()
 * writes them in that order.
 */
public class KeyedRequestPropertyBuilder {
    /**
     * build picks the renderer from this: JSON uses getRequestPropertiesToString and GET uses
     * getUrlPropertiesToString.
     */
    public enum Type {JSON, GET}

    /**
     * With the default false, a null property or a rejected key or value is dropped without notice
     * and the chain goes on.
     */
    private boolean throwOnNull = false;
    /**
     * With the default false, the two-argument addProperty overloads write keys bare, as in
     * state:"default".
     */
    private boolean defaultUseQuotesOnKey = false;
    /**
     * Set only by addCustomParamsAndPublisherId and never cleared, even if the custom_params entry
     * is later replaced through addProperty or the live map.
     */
    private boolean hasCustomData = false;
    private Type type = Type.JSON;
    /**
     * Keyed by getKey(), so there is at most one entry per key. The insertion order of keys is the
     * order build writes them in.
     */
    private LinkedHashMap<String, MraidBaseProperty> properties;

    /**
     * Leaves type at its JSON default.
     */
    private KeyedRequestPropertyBuilder() {
        properties = new LinkedHashMap<>();
    }

    private KeyedRequestPropertyBuilder(Type type) {
        properties = new LinkedHashMap<>();
        this.type = type;
    }

    /**
     * The caller's map is used as given, not copied, so later additions show up in it. A null map
     * becomes an empty one.
     */
    private KeyedRequestPropertyBuilder(Type type, LinkedHashMap<String, MraidBaseProperty> properties) {
        this.type = type;
        this.properties = properties;
        if(properties == null) {
            this.properties = new LinkedHashMap<>();
        }
    }

    /**
     * Throws when no master tag property can be created or it reports itself invalid. This way
     * addMasterTag never stores an unusable tag.
     */
    private MraidMasterTagProperty buildMasterTag(int tag) {
        MraidMasterTagProperty property;
        property = MraidMasterTagProperty.createWithMasterTag(tag);
        if(property == null) {
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        } else if(!property.isValid()) {
            throw new IllegalArgumentException("No master tag id is set. Skipping further parameter generation.");
        }
        return property;
    }

    /**
     * The no-argument factory always renders JSON.
     */
    public static KeyedRequestPropertyBuilder init() {
        return new KeyedRequestPropertyBuilder(Type.JSON);
    }

    public KeyedRequestPropertyBuilder addCustomData(HashMap<String, String> customData) {
        // A null or empty map adds nothing. A non-empty one is stored under custom_data and
        // replaces any earlier custom data in its original position.
        if(customData != null && !customData.isEmpty()) {
            MraidCustomDataProperty customDataProperty = MraidCustomDataProperty.createWithCustomData(customData);
            properties.put(customDataProperty.getKey(), customDataProperty);
        }
        return this;
    }

    /**
     * Nothing is added unless NetworkSettings yields a valid publisher id. Custom params go in
     * only alongside that id and only when settings report them ready, and hasCustomData records
     * that case.
     */
    public KeyedRequestPropertyBuilder addCustomParamsAndPublisherId() {
        // The publisher id is read from NetworkSettings at call time, not when the builder is
        // created.
        MraidPublisherIdProperty publisherIdProperty = MraidPublisherIdProperty.createWithPublisherId(NetworkSettings.getPublisherId());
        if(publisherIdProperty == null) {
            return this;
        }
        if(publisherIdProperty.isValid()) {
            properties.put(publisherIdProperty.getKey(), publisherIdProperty);
            // The custom params are stored under custom_params, a key separate from
            // addCustomData's custom_data, so both can be present in one request.
            if(NetworkSettings.isCustomDataReadyForSending()) {
                MraidCustomProperty customProperty = MraidCustomProperty.createWithCustomParams(NetworkSettings.getCustomData());
                properties.put(customProperty.getKey(), customProperty);
                hasCustomData = true;
            }
        }
        return this;
    }

    /**
     * Only one tag is used, chosen by useFallbackTag. If it is rejected, the
     * IllegalArgumentException propagates and the map stays unchanged.
     */
    public KeyedRequestPropertyBuilder addMasterTag(int masterTag, int fallbackMasterTag, boolean useFallbackTag) throws IllegalArgumentException {
        MraidMasterTagProperty property;
        // Only one tag is checked. For example, (5, 9, true) stores 9, and (5, 0, true) throws
        // even though 5 is valid.
        if(!useFallbackTag) {
            property = buildMasterTag(masterTag);
        } else {
            property = buildMasterTag(fallbackMasterTag);
        }
        properties.put(property.getKey(), property);
        return this;
    }

    /**
     * A price of exactly 0 is skipped; every other value, including a negative one, is stored.
     */
    public KeyedRequestPropertyBuilder addPrice(double price) {
        // The comparison is exact, so 0.0 and -0.0 are skipped while 0.0001 is stored.
        if(price == 0)
            return this;
        MraidPriceProperty property = new MraidPriceProperty(price);
        // A second addPrice call replaces the first price in place.
        properties.put(property.getKey(), property);
        return this;
    }

    /**
     * A null property throws when throwOnNull is set and is ignored otherwise.
     */
    public KeyedRequestPropertyBuilder addProperty(MraidBaseProperty property) {
        if(property == null && throwOnNull) {
            throw new IllegalArgumentException("Trying to add null property");
        } else if(property == null) {
            return this;
        }
        // A property whose key is already present replaces the old one but keeps the old position
        // in build output.
        properties.put(property.getKey(), property);
        return this;
    }

    public KeyedRequestPropertyBuilder addProperty(String key, String value) {
        // Reads defaultUseQuotesOnKey at call time, so setUseQuotesOnKey affects only later calls.
        return addProperty(key, value, defaultUseQuotesOnKey);
    }

    /**
     * A rejected key or value is rethrown with context only when throwOnNull is set. Otherwise it
     * is dropped, and any earlier property under that key stays.
     */
    public KeyedRequestPropertyBuilder addProperty(String key, String value, boolean useQuotesOnKey) {
        try {
            // The factory throws before put runs, so a null or empty key or value leaves the map
            // exactly as it was.
            properties.put(key, SimpleMraidProperty.createWithKeyAndValue(key, value, useQuotesOnKey));
        } catch(IllegalArgumentException ex) {
            if(throwOnNull) {
                // The factory's message is appended, giving for example "Error trying to add a
                // property. Value is null."
                throw new IllegalArgumentException("Error trying to add a property. "+ex.getMessage());
            }
        }
        return this;
    }

    public KeyedRequestPropertyBuilder addProperty(String key, float value) {
        return addProperty(key, value, defaultUseQuotesOnKey);
    }

    public KeyedRequestPropertyBuilder addProperty(String key, float value, boolean useQuotesOnKey) {
        try {
            // Only the key is checked for float values. For example, 2.5f is stored as the text
            // 2.5 and written unquoted.
            properties.put(key, SimpleMraidProperty.createWithKeyAndValue(key, value, useQuotesOnKey));
        } catch(IllegalArgumentException ex) {
            if(throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. "+ex.getMessage());
            }
        }
        return this;
    }

    public KeyedRequestPropertyBuilder addProperty(String key, int value) {
        return addProperty(key, value, defaultUseQuotesOnKey);
    }

    public KeyedRequestPropertyBuilder addProperty(String key, int value, boolean useQuotesOnKey) {
        try {
            // Only the key is checked for int values. For example, -3 is stored as the text -3 and
            // written unquoted.
            properties.put(key, SimpleMraidProperty.createWithKeyAndValue(key, value, useQuotesOnKey));
        } catch(IllegalArgumentException ex) {
            if(throwOnNull) {
                throw new IllegalArgumentException("Error trying to add a property. "+ex.getMessage());
            }
        }
        return this;
    }

    /**
     * With additional dimensions enabled or a SmartAdSize contract, an empty dimension list is
     * sent. Otherwise the contract size comes first, followed by the supported sizes: 320x50 plus
     * two supported sizes gives 3 entries.
     */
    public KeyedRequestPropertyBuilder addSizes(AdSize contractSize, AdSize[] supportedSizes, boolean enabledAdditionalDimensions) {
        MraidCreativeDimensionsProperty property;
        // The other arguments are ignored in this branch, so the request carries an empty
        // dimension list.
        if(enabledAdditionalDimensions || contractSize instanceof SmartAdSize) {
            property = MraidCreativeDimensionsProperty.createWithDimension(new AdSize[0]);
        } else {
            // The length counts only the non-null parts, so j ends exactly at the array length.
            // Null elements inside supportedSizes are copied through.
            AdSize newArray[] = new AdSize[(contractSize != null ? 1 : 0) + (supportedSizes != null ? supportedSizes.length : 0)];

            int j = 0;
            if(contractSize != null) {
                newArray[j++] = contractSize;
            }

            if(supportedSizes != null) {
                for(int i=0;i<supportedSizes.length; i++) {
                    newArray[j++] = supportedSizes[i];
                }
            }

            property = MraidCreativeDimensionsProperty.createWithDimension(newArray);
        }
        // Nothing is stored if the factory returns no property.
        if(property == null) {
            return this;
        }
        // A later addSizes call replaces the earlier dimension list.
        properties.put(property.getKey(), property);
        return this;
    }

    public String build() {
        // values() is copied into a list so the renderers see the properties in insertion order.
        ArrayList<MraidBaseProperty> propertiesArray = new ArrayList<>(properties.values());
        // If init(Type) was given null, neither branch matches and build returns null.
        if(type == Type.JSON) {
            return MraidBaseProperty.getRequestPropertiesToString(propertiesArray);
        } else if(type == Type.GET) {
            return MraidBaseProperty.getUrlPropertiesToString(propertiesArray);
        } else {
            return null;
        }
    }

    /**
     * Returns the live map, so changes made through it affect the next build().
     */
    public LinkedHashMap<String, MraidBaseProperty> getProperties() {
        return properties;
    }

    public ArrayList<MraidBaseProperty> getPropertyAsArrayList() {
        // Returns a new list, so adding to or removing from it does not change the builder. The
        // property objects themselves are shared.
        return new ArrayList<>(properties.values());
    }

    public boolean hasCustomData() {
        // true only after addCustomParamsAndPublisherId stored custom params.
        return hasCustomData;
    }

    /**
     * Applies only to add calls made after it.
     */
    public KeyedRequestPropertyBuilder setThrowOnNull(boolean throwOnNull) throws IllegalArgumentException {
        this.throwOnNull = throwOnNull;
        return this;
    }

    /**
     * Sets the useQuotesOnKey default taken by the two-argument addProperty overloads.
     */
    public KeyedRequestPropertyBuilder setUseQuotesOnKey(boolean useQuotesOnKey) {
        this.defaultUseQuotesOnKey = useQuotesOnKey;
        return this;
    }

    public static KeyedRequestPropertyBuilder init(Type type) {
        // Any Type is accepted as given.
        return new KeyedRequestPropertyBuilder(type);
    }

    public static KeyedRequestPropertyBuilder init(LinkedHashMap<String, MraidBaseProperty> properties) {
        // Always uses JSON. The passed map is shared with the caller, as described on the
        // constructor.
        return new KeyedRequestPropertyBuilder(Type.JSON, properties);
    }
}
