/*
 * Image button whose picture comes from Base64 strings supplied by subclasses, one per screen
 * density bucket. getBitmapByDensity picks a string from the device's densityDpi, decodes it into
 * a Bitmap once and caches it in mBitmap. setShowImage shows that cached bitmap or clears the
 * image.
 */
package com.ixridor.sdk.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageButton;

public abstract class BaseImageButton extends ImageButton{
	protected Context mContext;
	protected Bitmap mBitmap;
	
	public BaseImageButton(Context context){
		this(context, null);
	}
	
	public BaseImageButton(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public BaseImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public abstract String getEncodedLdpi();
	public abstract String getEncodedMdpi();
	public abstract String getEncodedHdpi();
	public abstract String getEncodedXHdpi();
	public abstract String getEncodedXXHdpi();
	public abstract String getEncodedXXXHdpi();
	public abstract String getEncoded560();

	/**
	 * The context is used only on the first successful call. Later calls return the cached bitmap
	 * whatever context is passed, so a density change after that has no effect.
	 */
	public Bitmap getBitmapByDensity(Context context) {
		if (mBitmap == null) {
			String encodedString = null;
			int density = context.getResources().getDisplayMetrics().densityDpi;
			// Up to 120 dpi uses ldpi, up to 240 hdpi, up to 320 xhdpi, up to 480 xxhdpi, up to
			// 560 the 560 image, and up to 640 xxxhdpi. Above 640 the mdpi image is used.
			if (density <= DisplayMetrics.DENSITY_LOW) {
				encodedString = getEncodedLdpi();
			} else {
				if (density <= DisplayMetrics.DENSITY_HIGH) {
					encodedString = getEncodedHdpi();
				} else {
					if (density <= DisplayMetrics.DENSITY_XHIGH) {
						encodedString = getEncodedXHdpi();
					} else {
						// For example, 400 dpi is above 320 and at most 480, so the xxhdpi string
						// is used.
						if (density <= DisplayMetrics.DENSITY_XXHIGH) {
							encodedString = getEncodedXXHdpi();
						} else {
							if (density <= DisplayMetrics.DENSITY_560) {
								encodedString = getEncoded560();
							} else {
								if (density <= DisplayMetrics.DENSITY_XXXHIGH) {
									encodedString = getEncodedXXXHdpi();
								} else {
									encodedString = getEncodedMdpi();
								}
							}
						}
					}
				}
			}
			// BitmapFactory returns null for bytes it cannot decode. A null result leaves mBitmap
			// null, so decoding is tried again on the next call.
			byte[] array = Base64.decode(encodedString, Base64.DEFAULT);
			mBitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
		}
		return mBitmap;		
	}
	
	public void setShowImage(boolean isShow) {
		if (isShow) {
			setImageBitmap(getBitmapByDensity(mContext));
		} else {
			setImageBitmap(null);
		}
	}
}
