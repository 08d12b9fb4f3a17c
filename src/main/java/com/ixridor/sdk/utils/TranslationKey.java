/*
 * Keys for the title, message and two buttons of the store-picture dialog.
 */
package com.ixridor.sdk.utils;

/**
 * Texts of the SDK's own dialogs that an app may translate through {@link com.ixridor.sdk.AdformSDK#setTranslations}.
 */
public enum TranslationKey {
    STORE_PICTURE_TITLE,
    STORE_PICTURE_MESSAGE,
    STORE_PICTURE_CANCEL,
    STORE_PICTURE_OK
}
