/*
 * Lists the mid-roll schedule kinds, each with a fixed number, and parses a string into one of
 * them by number or by name.
 */
package com.ixridor.sdk.entities;

/**
 * How the offsets of a mid-roll schedule are read.
 */
public enum MidRollType {
    PERCENTAGE(0),
    FIXED(1),
    EVERY_X_SECONDS(2),
    CUE_POINT(3),
    EVERY_X_CUE_POINTS(4);

    private int value;

    MidRollType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Takes the number or the name (any case); anything else, null included, gives null.
     */
    public static MidRollType parse(String type) {
        if (type == null) {
            return null;
        }
        for (MidRollType midRollType : values()) {
            // The input is trimmed first, so both " 2 " and "every_x_seconds" give
            // EVERY_X_SECONDS.
            if (type.trim().equals(String.valueOf(midRollType.value)) || type.trim().equalsIgnoreCase(midRollType.name())) {
                return midRollType;
            }
        }
        return null;
    }
}
