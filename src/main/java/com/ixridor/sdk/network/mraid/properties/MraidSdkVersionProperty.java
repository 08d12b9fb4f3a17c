/*
 * Carries an SDK version string under the key sdk_version for JSON output; toGet throws
 * IllegalStateException.
 */
package com.ixridor.sdk.network.mraid.properties;

public class MraidSdkVersionProperty extends MraidBaseProperty {

    public static final String SDK_VERSION = "sdk_version";

    private final String value;

    MraidSdkVersionProperty(String value) {
        this.value = value;
    }

    public static MraidSdkVersionProperty createWithSdkVersion(String value) {
        return new MraidSdkVersionProperty(value);
    }

    @Override
    public String getKey() {
        return SDK_VERSION;
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("not supported");
    }

    @Override
    public String toJson() {
        // The value is placed between double quotes, so x gives "sdk_version":"x", and a null
        // value becomes the text null inside the quotes.
        return "\"" + SDK_VERSION + "\":\"" + value + "\"";
    }

}
