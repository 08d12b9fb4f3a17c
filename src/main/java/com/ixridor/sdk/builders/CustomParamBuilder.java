/*
 * Gathers string name/value pairs into one HashMap through chained addCustomParam calls after
 * startCreating(), and buildParams() returns that same map.
 */
package com.ixridor.sdk.builders;

import java.util.HashMap;

public class CustomParamBuilder {
    private HashMap<String, String> customParams;

    private CustomParamBuilder() {
        customParams = new HashMap<>();
    }

    public static CustomParamBuilder startCreating() {
        return new CustomParamBuilder();
    }

    public CustomParamBuilder addCustomParam(final String name, final String value) {
        // Null names are skipped without error. Null values are kept, and a repeated name
        // overwrites its earlier value.
        if (name != null) {
            customParams.put(name, value);
        }

        return this;
    }

    public HashMap<String, String> buildParams() {
        return customParams;
    }
}
