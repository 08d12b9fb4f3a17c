/*
 * Converts a pixel Dimen to the values written for the MRAID bridge and stores them as width and
 * height children of a combined property. The key of the combined property comes from SizeType.
 * The Context supplies the display density that each side is converted with.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;

/**
 * A size for the MRAID bridge in dp, e.g. size:{width:320,height:50}.
 */
public class MraidSizeProperty extends CombinedMraidProperty {

    public enum SizeType {
        /**
         * Each constant carries the key its property is written under. For example, SCREEN_SIZE
         * writes screenSize.
         */
        SIZE("size"), SCREEN_SIZE("screenSize"), MAX_SIZE("maxSize");

        private final String key;

        SizeType(String key) {
            this.key = key;
        }
    }

    private MraidSizeProperty(Context context, SizeType type, Dimen dimen) {
        super(type.key, null);
        // The density is read from the Context at construction and is not stored with the
        // property.
        float density = context.getResources().getDisplayMetrics().density;
        addProperty("width", CoreUtils.pxToDp(dimen.width, density));
        addProperty("height", CoreUtils.pxToDp(dimen.height, density));
    }

    public static MraidSizeProperty createWithDimen(Context context, SizeType type, Dimen dimen) {
        return new MraidSizeProperty(context, type, dimen);
    }
}
