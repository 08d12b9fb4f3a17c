/*
 * Carries a current or default ad position together with its size, for delivery to the page. The
 * values are held as given and are converted from pixels through Utils.pxToDp only when toJson
 * builds the text. The key depends on the type.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.utils.Utils;

/**
 * Current or default position of the ad, in dp, e.g. currentPosition:{"x":0,"y":10,"width":320,"height":50}.
 */
public class MraidPositionProperty extends MraidBaseProperty {

    public enum PositionType {
        CURRENT_POSITION, DEFAULT_POSITION
    }

    private final PositionType type;
    /**
     * Stored as given and not copied, so the text reflects the Point and Dimen as they are when
     * toJson runs.
     */
    private final Point position;
    private final Dimen dimen;

    private MraidPositionProperty(PositionType type, Point position, Dimen dimen) {
        this.type = type;
        this.position = position;
        this.dimen = dimen;
    }

    public static MraidPositionProperty createWithPositionAndDimen(PositionType type, Point position, Dimen dimen) {
        return new MraidPositionProperty(type, position, dimen);
    }

    @Override
    public String getKey() {
        return type == PositionType.CURRENT_POSITION ? "currentPosition" : "defaultPosition";
    }

    @Override
    public String toGet() {
        // Only the JSON form is supported, and calling this always throws.
        throw new IllegalStateException("Function not implemented");
    }

    @Override
    public String toJson() {
        // The key is left unquoted and no braces enclose the whole, so the result is a fragment
        // for the caller to embed.
        return getKey() + ":{\"x\":" + Utils.pxToDp(position.x) + ",\"y\":" + Utils.pxToDp(position.y)
                + ",\"width\":" + Utils.pxToDp(dimen.width) + ",\"height\":" + Utils.pxToDp(dimen.height) + "}";
    }
}
