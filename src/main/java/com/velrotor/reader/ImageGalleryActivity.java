/*
 * An activity that adds nothing to Hilt_ImageGalleryActivity.
 */
package com.velrotor.reader;

public class ImageGalleryActivity extends Hilt_ImageGalleryActivity {
}
