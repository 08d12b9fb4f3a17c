/*
 * An immutable pair of an int identifier and a long value, with final fields and only getters; it
 * implements Serializable with no explicit serialVersionUID.
 */
package com.ixridor.sdk.entities;

import java.io.Serializable;

/**
 * A point in the host's content, in seconds, where a mid-roll may be shown. The identifier is what
 * a CUE_POINT schedule offset names.
 */
public class CuePoint implements Serializable {
    private final int identifier;
    private final long value;

    public CuePoint(int identifier, long value) {
        this.identifier = identifier;
        this.value = value;
    }

    public int getIdentifier() {
        return identifier;
    }

    public long getValue() {
        return value;
    }
}
