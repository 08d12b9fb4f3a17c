/*
 * Declares the call through which an ImageGalleryActivity gets its fields injected.
 */
package com.velrotor.reader;

public interface ImageGalleryActivity_GeneratedInjector {
    void injectImageGalleryActivity(ImageGalleryActivity imageGalleryActivity);
}
