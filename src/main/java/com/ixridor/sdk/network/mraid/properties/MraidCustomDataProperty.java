/*
 * Renders exactly like MraidCustomProperty but under the key custom_data, so one ad's data does
 * not replace the publisher-wide custom_params. addCustomData creates it only for a non-empty map.
 */
package com.ixridor.sdk.network.mraid.properties;

import java.util.HashMap;

/**
 * One ad's own custom data, sent with each of its requests.
 */
public class MraidCustomDataProperty extends MraidCustomProperty {

    MraidCustomDataProperty(HashMap<String, String> customData) {
        super("custom_data", customData);
    }

    public static MraidCustomDataProperty createWithCustomData(HashMap<String, String> customData) {
        return new MraidCustomDataProperty(customData);
    }
}
