/*
 * Turns the raw JSON text of a contract reply into a ContractResponse that carries the type string
 * and the parsed AdEntity. The parser walks the top-level object itself and hands the "ad" object
 * to AdEntity.readEntity. The static helpers reach into the nested tag data and return null at the
 * first missing level, so callers need no chain of null checks.
 */
package com.ixridor.sdk.network.entities;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;

import java.io.IOException;
import java.io.StringReader;

/**
 * A contract reply for banners and interstitials: {"type":..,"ad":{..}}.
 */
public class AdServingEntity extends ContractEntity {

    /**
     * Gives a ContractResponse. JSON of the wrong shape becomes an AdParseException.
     */
    public static final NetworkResponseParser<AdServingEntity> responseParser = new NetworkResponseParser<AdServingEntity>() {
        @Override
        public NetworkResponse<AdServingEntity> parse(String raw, Class<AdServingEntity> entityClass) throws IOException, AdParseException {
            // The reader wraps only the given string and is closed in the finally block whether
            // parsing succeeds or fails.
            JsonReader reader = new JsonReader(new StringReader(raw));
            try {
                String type = null;
                AdEntity ad = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // A JSON null for "type" or "ad" leaves that local null, and it ends up null
                    // in the entity.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else if (name.equals("type")) {
                        type = reader.nextString();
                    } else if (name.equals("ad")) {
                        ad = AdEntity.readEntity(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // The response is always tagged AdformEnum.BannerType.BANNER, whatever the type
                // string says.
                return new ContractResponse<AdServingEntity>(new AdServingEntity(type, ad), AdformEnum.BannerType.BANNER);
            } catch (IllegalStateException | NumberFormatException e) {
                throw new AdParseException("Error parsing contract: " + e.getMessage(), e);
            } finally {
                reader.close();
            }
        }
    };

    private final String type;
    private final AdEntity adEntity;

    public AdServingEntity(String type, AdEntity adEntity) {
        this.type = type;
        this.adEntity = adEntity;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    public static boolean isAdEntityValid(AdServingEntity entity) {
        // A reply without an "ad" object parses, but it fails this check.
        return entity != null && entity.adEntity != null;
    }

    public static boolean isTagDataEntityValid(AdServingEntity entity) {
        return isAdEntityValid(entity) && entity.adEntity.getTagDataEntity() != null;
    }

    public static String getSource(AdServingEntity entity) {
        // Returns null when the entity, its ad or its tag data is missing. Otherwise it returns
        // whatever getSrc holds, which may itself be null.
        return isTagDataEntityValid(entity) ? entity.adEntity.getTagDataEntity().getSrc() : null;
    }

    public static String getImpressionUrl(AdServingEntity entity) {
        // Follows the same null chain as getSource, ending at the tag data's impression url.
        return isTagDataEntityValid(entity) ? entity.adEntity.getTagDataEntity().getImpressionUrl() : null;
    }
}
