/*
 * Carries a fixed price and renders it as a JSON number under dynamic_price; toGet throws
 * IllegalStateException.
 */
package com.ixridor.sdk.network.mraid.properties;

public class MraidPriceProperty extends MraidBaseProperty {

    private final double price;

    public MraidPriceProperty(double price) {
        this.price = price;
    }

    @Override
    public String getKey() {
        return "dynamic_price";
    }

    @Override
    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String toJson() {
        // Java's default double formatting applies, e.g. 3 gives "dynamic_price":3.0.
        return "\"dynamic_price\":" + price;
    }


}
