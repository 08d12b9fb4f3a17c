/*
 * Holds a single viewable flag that is fixed at creation, and exposes it under the key "viewable".
 * Its toJson writes an unquoted key with a space after the colon, so its fragment looks different
 * from the quoted fragments the other properties write.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

/**
 * Whether the ad is viewable, e.g. "viewable: true".
 */
public class MraidViewableProperty extends MraidBaseProperty {

    private final boolean viewable;

    private MraidViewableProperty(boolean viewable) {
        this.viewable = viewable;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static MraidViewableProperty createWithViewable(boolean viewable) {
        return new MraidViewableProperty(viewable);
    }

    @Override
    public String getKey() {
        return "viewable";
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String toJson() {
        return "viewable: " + viewable;
    }
}
