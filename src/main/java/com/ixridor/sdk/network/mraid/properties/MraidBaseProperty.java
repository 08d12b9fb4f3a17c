/*
 * Base of every request property. Each subclass supplies a key plus two renderings, and the two
 * static joiners turn a list of properties into a full request string.
 * KeyedRequestPropertyBuilder.build calls them with its properties in insertion order.
 */
package com.ixridor.sdk.network.mraid.properties;

import java.util.ArrayList;

/**
 * A request property: a JSON fragment key:value, or key=value for a url.
 */
public abstract class MraidBaseProperty {

    public abstract String getKey();

    public abstract String toJson();

    public abstract String toGet();

    /**
     * Joins the JSON fragments into one object. Null properties and null fragments (an empty
     * CombinedMraidProperty) are left out.
     */
    public static String getRequestPropertiesToString(ArrayList<MraidBaseProperty> properties) {
        StringBuilder builder = new StringBuilder("{");
        for (MraidBaseProperty property : properties) {
            String json = property == null ? null : property.toJson();
            if (json != null) {
                // The builder is longer than 1 only once something follows the opening "{", so the
                // first fragment gets no comma. For example, "a":1 and "b":2 give {"a":1,"b":2},
                // and an empty list gives {}.
                builder.append(builder.length() > 1 ? "," : "").append(json);
            }
        }
        return builder.append("}").toString();
    }

    /**
     * "?a=1&b=2", or "" when there is nothing to send.
     */
    public static String getUrlPropertiesToString(ArrayList<MraidBaseProperty> properties) {
        StringBuilder builder = new StringBuilder();
        for (MraidBaseProperty property : properties) {
            if (property != null) {
                // The first fragment gets "?" and each later one "&". For example, rnd=7 and
                // master_tag_id=3 give ?rnd=7&master_tag_id=3. Unlike the JSON joiner, the result
                // of toGet is not checked for null.
                builder.append(builder.length() == 0 ? "?" : "&").append(property.toGet());
            }
        }
        return builder.toString();
    }
}
