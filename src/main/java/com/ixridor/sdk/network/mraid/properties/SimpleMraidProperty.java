package com.ixridor.sdk.network.mraid.properties;

/**
 * A string value under an unquoted key, as in a JavaScript object: state:"default".
 */
public class SimpleMraidProperty extends SimpleMraidProperty2 {

    SimpleMraidProperty(String key, String value) {
        super(key, value, false, false);
    }

    public static SimpleMraidProperty createWithKeyAndValue(String key, String value) {
        return new SimpleMraidProperty(key, value);
    }
}
