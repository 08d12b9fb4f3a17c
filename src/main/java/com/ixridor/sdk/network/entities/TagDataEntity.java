/*
 * Holds an ad tag's impression URL and script source. The values are set either through the
 * constructor and setters or by readEntity, which consumes one JSON object from an Android
 * JsonReader.
 */
package com.ixridor.sdk.network.entities;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;

public class TagDataEntity implements Serializable {
    private String impressionUrl;
    private String src;

    public TagDataEntity(String impressionUrl, String src) {
        this.impressionUrl = impressionUrl;
        this.src = src;
    }

    public TagDataEntity() {}

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getSrc() {
        return src;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * If the reader is not at the start of an object, returns null without consuming anything, so
     * the caller's stream position is unchanged.
     */
    public static TagDataEntity readEntity(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return null;
        }
        reader.beginObject();
        String impressionUrl = null;
        String src = null;

        while (reader.hasNext()) {

            String name = reader.nextName();
            // A JSON null is skipped and leaves that field null, unknown keys are skipped too, and
            // a repeated key keeps its last value.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            if (name.equals("impressionUrl")) {
                impressionUrl = reader.nextString();
            } else if (name.equals("src")) {
                src = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new TagDataEntity(impressionUrl, src);
    }


}
