/*
 * Reads the "ad" object of a contract reply from a streaming JsonReader into a serializable
 * holder. readEntity consumes exactly one JSON object, so the caller's reader resumes right after
 * it. The nested tagData and bannerSize objects are handed to their own readEntity methods. Any
 * field the reply leaves out keeps its default: null, or -1 for refreshInterval.
 */
package com.ixridor.sdk.network.entities;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;

/**
 * The "ad" object of a contract reply. The refresh interval is in seconds, -1 when the reply has
 * none; bid price and currency are set only in header bidding replies.
 */
public class AdEntity implements Serializable {
    private String id;
    /**
     * A reply that sends "refreshInterval":null also leaves -1, because null values are skipped
     * before the name is checked.
     */
    private int refreshInterval = -1;
    private TagDataEntity tagDataEntity;
    private BannerSizeEntity bannerSizeEntity;
    /**
     * Boxed so that a missing price is null rather than 0.0.
     */
    private Double bidPrice;
    private String currency;

    public AdEntity() {
    }

    public AdEntity(String id, int refreshInterval, TagDataEntity tagDataEntity, BannerSizeEntity bannerSizeEntity, Double bidPrice, String currency) {
        this.id = id;
        this.refreshInterval = refreshInterval;
        this.tagDataEntity = tagDataEntity;
        this.bannerSizeEntity = bannerSizeEntity;
        this.bidPrice = bidPrice;
        this.currency = currency;
    }

    public TagDataEntity getTagDataEntity() {
        return tagDataEntity;
    }

    public void setTagDataEntity(TagDataEntity tagDataEntity) {
        this.tagDataEntity = tagDataEntity;
    }

    public BannerSizeEntity getBannerSizeEntity() {
        return bannerSizeEntity;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public Double getBidPrice() {
        return bidPrice;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * JSON nulls and unknown keys are skipped.
     */
    public static AdEntity readEntity(JsonReader reader) throws IOException {
        AdEntity ad = new AdEntity();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The null check comes before the name dispatch. For example, "bidPrice":null or
            // "tagData":null leaves that field at its default instead of making nextDouble or the
            // nested reader fail.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("id")) {
                ad.id = reader.nextString();
            } else if (name.equals("refreshInterval")) {
                // nextInt throws NumberFormatException for a value such as 30.5, and
                // AdServingEntity's parser turns that into AdParseException.
                ad.refreshInterval = reader.nextInt();
            } else if (name.equals("tagData")) {
                ad.tagDataEntity = TagDataEntity.readEntity(reader);
                if (ad.tagDataEntity == null) {
                    reader.skipValue();
                }
            } else if (name.equals("bannerSize")) {
                ad.bannerSizeEntity = BannerSizeEntity.readEntity(reader);
            } else if (name.equals("bidPrice")) {
                ad.bidPrice = reader.nextDouble();
            } else if (name.equals("currency")) {
                ad.currency = reader.nextString();
            } else {
                // Skips the whole value, nested objects and arrays included, so an unknown key
                // cannot throw the reader out of step.
                reader.skipValue();
            }
        }
        reader.endObject();
        return ad;
    }
}
