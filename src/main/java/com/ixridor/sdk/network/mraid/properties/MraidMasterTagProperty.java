/*
 * Holds the master tag id and writes it as an unquoted number under master_tag_id. isValid accepts
 * only positive ids, and KeyedRequestPropertyBuilder checks it before storing the property.
 */
package com.ixridor.sdk.network.mraid.properties;

public class MraidMasterTagProperty extends MraidBaseProperty {

    private final int masterTag;

    MraidMasterTagProperty(int masterTag) {
        this.masterTag = masterTag;
    }

    public static MraidMasterTagProperty createWithMasterTag(int masterTag) {
        return new MraidMasterTagProperty(masterTag);
    }

    public boolean isValid() {
        return masterTag > 0;
    }

    @Override
    public String getKey() {
        return "master_tag_id";
    }

    @Override
    public String toGet() {
        return getKey() + "=" + masterTag;
    }

    @Override
    public String toJson() {
        // For example, 123 gives "master_tag_id":123 in JSON and master_tag_id=123 in a url.
        return "\"" + getKey() + "\":" + masterTag;
    }
}
