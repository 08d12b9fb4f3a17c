package com.ixridor.sdk.network.mraid.properties;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The publisher's custom parameters as a JSON object of strings.
 */
public class MraidCustomProperty extends MraidBaseProperty {

    private final String key;
    /**
     * Held by reference, not copied, so changes made to the map before rendering appear in the
     * output.
     */
    private final HashMap<String, String> values;

    MraidCustomProperty(String key, HashMap<String, String> values) {
        this.key = key;
        this.values = values;
    }

    public static MraidCustomProperty createWithCustomParams(HashMap<String, String> customParams) {
        return new MraidCustomProperty("custom_params", customParams);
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
        // For example, {"a":"1"} under custom_params gives "custom_params":{"a":"1"}. JSONObject
        // writes the values, while the key is written exactly as given.
        return "\"" + key + "\":" + new JSONObject(values);
    }
}
