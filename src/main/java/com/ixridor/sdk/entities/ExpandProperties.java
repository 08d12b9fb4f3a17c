/*
 * Describes how an ad expands: the size from the base class plus whether a custom close button is
 * used and whether the expansion is modal. Instances come only from the two static factories, and
 * the three-argument form leaves isModal at false. Any negative pixel size is stored as -1, and
 * equality compares both flags and both the pixel and the dp sizes.
 */
package com.ixridor.sdk.entities;

public class ExpandProperties extends BaseExpansionProperties {
    private boolean useCustomClose;
    private boolean isModal;

    /**
     * expand properties object
     *
     * @param widthInDp       new width
     * @param heightInDp      new height
     * @param useCustomClose  whether a custom close button is used
     * @param isModal         whether the expanded ad has a modal appearance
     */
    public static ExpandProperties createExpandProperties(int widthInDp, int heightInDp, boolean useCustomClose, boolean isModal) {
        return new ExpandProperties(widthInDp, heightInDp, useCustomClose, isModal);
    }

    /**
     * Without an isModal argument the flag keeps its default of false.
     */
    public static ExpandProperties createExpandProperties(int widthInDp, int heightInDp, boolean useCustomClose) {
        return new ExpandProperties(widthInDp, heightInDp, useCustomClose);
    }

    private ExpandProperties(int widthInDp, int heightInDp, boolean useCustomClose, boolean isModal) {
        super(widthInDp, heightInDp);
        this.useCustomClose = useCustomClose;
        this.isModal = isModal;
    }

    private ExpandProperties(int widthInDp, int heightInDp, boolean useCustomClose) {
        super(widthInDp, heightInDp);
        this.useCustomClose = useCustomClose;
    }

    @Override
    public boolean equals(Object obj) {
        // Two ExpandProperties are equal only when all six values match; for any other type the
        // inherited Object equals is used, which is false here because obj cannot be this
        // instance.
        if (obj instanceof ExpandProperties) {
            ExpandProperties expandProperties = (ExpandProperties) obj;

            if (useCustomClose != expandProperties.useCustomClose) {
                return false;
            } else if (isModal != expandProperties.isModal()) {
                return false;
            } else if (getWidth() != expandProperties.getWidth()) {
                return false;
            } else if (getHeight() != expandProperties.getHeight()) {
                return false;
            } else if (getWidthDp() != expandProperties.getWidthDp()) {
                return false;
            } else if (getHeightDp() != expandProperties.getHeightDp()) {
                return false;
            }
            return true;
        }
        return super.equals(obj);
    }

    public boolean isModal() {
        return isModal;
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        // Every negative height, e.g. -5, is stored as -1, while 0 and positive values pass
        // through unchanged; this also runs inside the base constructor.
        if (getHeight() < 0){
            this.height = -1;
        }
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // Same rule as for height: any negative width becomes -1.
        if (getWidth() < 0){
            this.width = -1;
        }
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    public boolean useCustomClose() {
        return useCustomClose;
    }
}
