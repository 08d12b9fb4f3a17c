/*
 * Draws a random int once per instance and writes it under rnd. Create a new property for every
 * request so that each request carries a different value.
 */
package com.ixridor.sdk.network.mraid.properties;

import java.util.Random;

/**
 * A random number that keeps caches from answering a request.
 */
public class MraidRandomNumberProperty extends MraidBaseProperty {

    private final int number;

    MraidRandomNumberProperty(int number) {
        this.number = number;
    }

    public static MraidRandomNumberProperty createWithRandomNumber() {
        // nextInt with a bound returns a value from 0 to Integer.MAX_VALUE minus 1, so the number
        // is never negative.
        return new MraidRandomNumberProperty(new Random().nextInt(Integer.MAX_VALUE));
    }

    @Override
    public String getKey() {
        return "rnd";
    }

    @Override
    public String toGet() {
        return getKey() + "=" + number;
    }

    @Override
    public String toJson() {
        return "\"" + getKey() + "\":" + number;
    }
}
