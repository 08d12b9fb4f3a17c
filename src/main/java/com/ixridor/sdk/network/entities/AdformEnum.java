/*
 * Groups the SDK's small enums, each pairing constants with an int code, plus static parsers that
 * turn an int or string from ad data back into a constant. None of the parsers throws on
 * unexpected input. Instead each one picks its own fallback: a sentinel such as UNKNOWN or
 * UNDEFINED, a regular constant, a caller-supplied default, or null. Some parsers use a numbering
 * that differs from getValue, so a code does not always parse back to the constant it came from.
 */
package com.ixridor.sdk.network.entities;

public class AdformEnum {

    public enum PlacementType {
        UNKNOWN(-1),
        INLINE(0),
        INTERSTITIAL(1),
        VIDEO(2);

        private int value;

        PlacementType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }


        /**
         * Maps 0, 1 and 2 to the matching constants, and every other id, including UNKNOWN's own
         * -1, falls to UNKNOWN. So parseType(getValue()) round-trips for all four constants.
         */
        public static PlacementType parseType(int id) {
            switch (id) {
                case 0:
                    return INLINE;
                case 1:
                    return INTERSTITIAL;
                case 2:
                    return VIDEO;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Returns the lowercase name of each constant. Every constant has a case, so no current
         * constant reaches the null default, and passing null makes the switch throw
         * NullPointerException.
         */
        public static String getPlacementString(PlacementType placementType) {
            switch (placementType) {
                case INLINE:
                    return "inline";
                case UNKNOWN:
                    return "unknown";
                case INTERSTITIAL:
                    return "interstitial";
                case VIDEO:
                    return "video";
                default:
                    return null;
            }

        }
    }


    public enum BannerType {
        BANNER(0),
        VIDEO(1);

        private int value;

        BannerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Only id 0 yields BANNER; any other id, for example -1 or 5, yields VIDEO, so this parser
         * has no unknown result.
         */
        public static BannerType parseType(int id) {
            switch (id) {
                case 0:
                    return BANNER;
                default:
                    return VIDEO;
            }
        }
    }

    public enum VideoPlayerSkinType {
        DEFAULT(0),
        MINIMAL(1);
        private int value;

        VideoPlayerSkinType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Unlike most parsers here, any id other than 0 or 1 returns null, so callers must check
         * the result before using it.
         */
        public static VideoPlayerSkinType parseType(int id) {
            switch (id) {
                case 0:
                    return DEFAULT;
                case 1:
                    return MINIMAL;
                default:
                    return null;
            }
        }
    }

    public enum AdPositionType {
        UNKNOWN(-1),
        TOP(0),
        BOTTOM(1);

        private int value;

        AdPositionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Lowercases the input first, so "Top" and "BOTTOM" also match; null, text with
         * surrounding spaces or any other text gives UNKNOWN.
         */
        public static AdPositionType parseType(String adPosition) {
            if(adPosition == null) return UNKNOWN;
            if(adPosition.toLowerCase().equals("top")) return TOP;
            if(adPosition.toLowerCase().equals("bottom")) return BOTTOM;
            return UNKNOWN;
        }
    }

    /**
     * BANNER, EXPAND and RESIZE share value 0, so getValue cannot tell them apart.
     */
    public enum CoreType {
        UNDEFINED(-1),
        BANNER(0),
        EXPAND(0),
        RESIZE(0),
        INTERSTITIAL(1);
        private int value;

        CoreType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * The ids here are not the getValue codes. parseType(1) gives EXPAND even though
         * INTERSTITIAL.getValue() is 1, parseType(3) gives INTERSTITIAL, and ids outside 0 to 3
         * give UNDEFINED.
         */
        public static CoreType parseType(int id) {
            switch (id) {
                case 0:
                    return BANNER;
                case 1:
                    return EXPAND;
                case 2:
                    return RESIZE;
                case 3:
                    return INTERSTITIAL;
                default:
                    return UNDEFINED;
            }
        }
    }

    public enum ExpandType {
        UNDEFINED(-1),
        ONE_PART(0),
        TWO_PART(1);

        private int value;

        ExpandType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Only -1 yields UNDEFINED; any other id outside 0 and 1 falls back to ONE_PART, so
         * parseType(4) returns ONE_PART.
         */
        public static ExpandType parseType(int id) {
            switch (id) {
                case -1:
                    return UNDEFINED;
                case 0:
                    return ONE_PART;
                case 1:
                    return TWO_PART;
                default:
                    return ONE_PART;
            }
        }
    }

    public enum ResizeCloseType {
        UNDEFINED(-1),
        TOP_LEFT(0),
        TOP_RIGHT(1),
        BOTTOM_LEFT(2),
        BOTTOM_RIGHT(3),
        CENTER(4),
        TOP_CENTER(5),
        BOTTOM_CENTER(6);
        private int value;

        ResizeCloseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Ids 0 to 6 match getValue, so each constant round-trips; anything else, including -1,
         * gives UNDEFINED.
         */
        public static ResizeCloseType parseType(int id) {
            switch (id) {
                case 0:
                    return TOP_LEFT;
                case 1:
                    return TOP_RIGHT;
                case 2:
                    return BOTTOM_LEFT;
                case 3:
                    return BOTTOM_RIGHT;
                case 4:
                    return CENTER;
                case 5:
                    return TOP_CENTER;
                case 6:
                    return BOTTOM_CENTER;
                default:
                    return UNDEFINED;
            }
        }

        /**
         * Compares case-sensitively against hyphenated names, so "top-left" gives TOP_LEFT but
         * "Top-Left" or "top_left" give UNDEFINED, as does null.
         */
        public static ResizeCloseType parseType(String id) {
            if (id == null) {
                return UNDEFINED;
            } else {
                if (id.equals("top-left")) {
                    return TOP_LEFT;
                } else if (id.equals("top-right")) {
                    return TOP_RIGHT;
                } else if (id.equals("center")) {
                    return CENTER;
                } else if (id.equals("bottom-left")) {
                    return BOTTOM_LEFT;
                } else if (id.equals("bottom-right")) {
                    return BOTTOM_RIGHT;
                } else if (id.equals("top-center")) {
                    return TOP_CENTER;
                } else if (id.equals("bottom-center")) {
                    return BOTTOM_CENTER;
                } else {
                    return UNDEFINED;
                }
            }
        }
    }

    public enum OrientationType {
        UNDEFINED(-1),
        PORTRAIT(0),
        LANDSCAPE(1);

        private int value;

        OrientationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * The explicit -1 case returns the same UNDEFINED as the default for unrecognized ids.
         */
        public static OrientationType parseType(int id) {
            switch (id) {
                case -1:
                    return UNDEFINED;
                case 0:
                    return PORTRAIT;
                case 1:
                    return LANDSCAPE;
                default:
                    return UNDEFINED;
            }
        }
    }

    public enum AnimationType {
        NO_ANIMATION(-1),
        SLIDE(0),
        FADE(1);

        private int value;

        AnimationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Codes -1, 0 and 1 map to the matching constants, and any other id returns the
         * appAnimationType argument unchanged. For example, parseType(7, FADE) returns FADE, and a
         * null argument comes back as null.
         */
        public static AnimationType parseType(int id, AnimationType appAnimationType) {
            switch (id) {
                case -1:
                    return NO_ANIMATION;
                case 0:
                    return SLIDE;
                case 1:
                    return FADE;
                default:
                    return appAnimationType;
            }
        }

        /**
         * Uses a separate numbering in which 2 means NO_ANIMATION, and every id other than 0 or 1
         * gives NO_ANIMATION. NO_ANIMATION's own -1 therefore only round-trips through the default
         * case.
         */
        public static AnimationType parseUnityType(int id) {
            switch (id) {
                case 0:
                    return SLIDE;
                case 1:
                    return FADE;
                case 2:
                    return NO_ANIMATION;
                default:
                    return NO_ANIMATION;
            }
        }
    }

    public enum State {
        UNDEFINED(-1),
        LOADING(0),
        DEFAULT(1),
        EXPANDED(2),
        RESIZED(3),
        HIDDEN(4);

        private int value;

        State(int value) {
            this.value = value;
        }

        /**
         * Unrecognized ids, including UNDEFINED's -1, give LOADING, so this parser never returns
         * UNDEFINED.
         */
        public static State parseType(int id) {
            switch (id) {
                case 0:
                    return LOADING;
                case 1:
                    return DEFAULT;
                case 2:
                    return EXPANDED;
                case 3:
                    return RESIZED;
                case 4:
                    return HIDDEN;
                default:
                    return LOADING;
            }
        }

        /**
         * UNDEFINED has no case and returns null, and a null state makes the switch throw
         * NullPointerException.
         */
        public static String getStateString(State state) {
            switch (state) {
                case LOADING:
                    return "loading";
                case DEFAULT:
                    return "default";
                case EXPANDED:
                    return "expanded";
                case RESIZED:
                    return "resized";
                case HIDDEN:
                    return "hidden";
                default:
                    return null;
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum ForcedOrientation {
        UNKNOWN(-1),
        NONE(0),
        LANDSCAPE(1),
        PORTRAIT(2);
        private int value;

        ForcedOrientation(int value) {
            this.value = value;
        }

        /**
         * Codes 0 to 2 round-trip with getValue; anything else, including -1, gives UNKNOWN.
         */
        public static ForcedOrientation parseType(int id) {
            switch (id) {
                case 0:
                    return NONE;
                case 1:
                    return LANDSCAPE;
                case 2:
                    return PORTRAIT;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Accepts only an exact, case-sensitive "portrait", "landscape" or "none"; null or any
         * other text gives UNKNOWN.
         */
        public static ForcedOrientation parseType(String id) {
            if (id == null) {
                return UNKNOWN;
            } else {
                if (id.equals("portrait")) {
                    return PORTRAIT;
                } else if (id.equals("landscape")) {
                    return LANDSCAPE;
                } else if (id.equals("none")) {
                    return NONE;
                } else {
                    return UNKNOWN;
                }
            }
        }

        public int getValue() {
            return this.value;
        }
    }


    /**
     * Unlike the other enums, these constants carry no int code, so only name() or ordinal()
     * identify them.
     */
    public enum VideoPlayerType {
        CONTENT_PLAYER,

        playerType,

        AD_PLAYER

    }

}
