/*
 * Wraps an integer publisher ID for query-string and JSON output; isValid accepts only positive
 * IDs.
 */
package com.ixridor.sdk.network.mraid.properties;

public class MraidPublisherIdProperty extends MraidBaseProperty {

    private final int publisherId;

    MraidPublisherIdProperty(int publisherId) {
        this.publisherId = publisherId;
    }

    public static MraidPublisherIdProperty createWithPublisherId(int publisherId) {
        return new MraidPublisherIdProperty(publisherId);
    }

    public boolean isValid() {
        return publisherId > 0;
    }

    @Override
    public String getKey() {
        return "publisher_id";
    }

    @Override
    public String toGet() {
        return "publisher_id=" + publisherId;
    }

    @Override
    public String toJson() {
        // -1 is written as "publisher_id":null, while any other number, including 0, is written as
        // a plain number.
        return "\"publisher_id\":" + ((publisherId == -1) ? "null" : publisherId);
    }

}
