/*
 * Supplies the close button's image as Base64 PNG text for every density bucket that
 * BaseImageButton asks for. All seven getters return the same constant, so the image does not
 * change with the screen's density.
 */
package com.ixridor.sdk.resources;

import android.content.Context;

/**
 * The SDK's close button. Its image is a plain placeholder, a grey disc (32x32 PNG), at every
 * density.
 */
public class CloseImageButton extends BaseImageButton {

    /**
     * A single Base64 string split across lines; the pieces are concatenated into one constant.
     */
    private static final String CLOSE_PNG = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAZklEQVR42u3Xyw0AIAhEQUujfMuyAKNB"
            + "+a1xSTy/uQmtvTQi0jWvJBqCscZNCK/4FcI7foSIiqsQ0fEtIiu+RPwNyI5PCAIIIICAcgD/AghA+UICsZJB"
            + "LKUQaznEYQJxmkEcp9EzAKuxbV0SoLwrAAAAAElFTkSuQmCC";

    public CloseImageButton(Context context) {
        super(context);
    }

    @Override
    public String getEncodedLdpi() {
        return CLOSE_PNG;
    }

    @Override
    public String getEncodedMdpi() {
        return CLOSE_PNG;
    }

    @Override
    public String getEncodedHdpi() {
        return CLOSE_PNG;
    }

    @Override
    public String getEncodedXHdpi() {
        return CLOSE_PNG;
    }

    @Override
    public String getEncodedXXHdpi() {
        return CLOSE_PNG;
    }

    @Override
    public String getEncodedXXXHdpi() {
        return CLOSE_PNG;
    }

    @Override
    public String getEncoded560() {
        return CLOSE_PNG;
    }
}
