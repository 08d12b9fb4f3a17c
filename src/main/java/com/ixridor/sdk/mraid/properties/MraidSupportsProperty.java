/*
 * Reports whether the device supports one MRAID feature, as a named boolean written "name=value"
 * for GET or "name:value" for JSON. Each static factory fixes the feature and gets the flag in one
 * of three ways: it checks storage state and permission, it asks whether an intent can be handled,
 * or it sets the flag to true. The Type enum maps each feature to the name used in the output.
 */
package com.ixridor.sdk.mraid.properties;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.utils.Utils;

public class MraidSupportsProperty extends MraidBaseProperty {
	public static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";
	public static enum Type {
		TEL(0),
		SMS(1),
		STORE_PICTURE(2),
		CALENDAR(3),
		VIDEO(4),
		VIEWABLE_PERCENTAGE(5);
		
		/**
		 * A numeric code kept with each constant; the output strings come from printType, not from
		 * this value.
		 */
		private int value;
		
		Type(int value) {
			this.value = value;
		}
		
		/**
		 * Every current constant has a case, so the trailing null is returned only for a constant
		 * added later without one, and that null would appear as the text "null" in toGet and
		 * toJson.
		 */
		public static String printType(Type type) {
			switch (type) {
				case TEL:
					return "tel";
				case SMS:
					return "sms";
				case STORE_PICTURE:
					return "storePicture";
				case CALENDAR:
					return "calendar";
				case VIDEO:
					return "inlineVideo";
				case VIEWABLE_PERCENTAGE:
					return "viewablePercentage";
			}
			return null;
		}
		
		public int getValue() {
			return value;
		}
	}
	private final Type mType;
	private final boolean mValue;

	private MraidSupportsProperty(final Type type, final boolean value) {
		mType = type;
		mValue = value;
	}

	/**
	 * Reports support only when external storage is mounted and WRITE_EXTERNAL_STORAGE is granted
	 * to the caller or to this app; if storage is not mounted, the result is false and the
	 * permission is not checked.
	 */
	public static MraidSupportsProperty createWithExternalStorageAvailability(Context context) {
		boolean ableToStore = false; 
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ableToStore = (context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED );
		}
		return new MraidSupportsProperty(Type.STORE_PICTURE, ableToStore);	
	}

	/**
	 * Builds an ACTION_VIEW intent with an empty sms: URI and lets Utils.isIntentAvailable decide
	 * whether it can be handled.
	 */
	public static MraidSupportsProperty createWithSmsAvailability(Context context){
		Intent sms = new Intent(Intent.ACTION_VIEW);
		sms.setData(Uri.parse("sms:"));
		return new MraidSupportsProperty(Type.SMS, Utils.isIntentAvailable(context, sms));
	}
	
	/**
	 * Runs the same check for the dialer, using ACTION_DIAL with an empty tel: URI.
	 */
	public static MraidSupportsProperty createWithTelephoneAvailability(Context context) {
		Intent tel = new Intent(Intent.ACTION_DIAL);
		tel.setData(Uri.parse("tel:"));
		return new MraidSupportsProperty(Type.TEL, Utils.isIntentAvailable(context, tel));
	}
	
	public static MraidSupportsProperty createWithCalendarAvailability(Context context) {
		return new MraidSupportsProperty(Type.CALENDAR, Utils.isCalendarSupported(context));
	}
	
	/**
	 * Inline video and viewable percentage are always reported as supported, and the Context
	 * argument is not used.
	 */
	public static MraidSupportsProperty createWithVideoAvailability(Context context) {
		return new MraidSupportsProperty(Type.VIDEO, true);
	}
	public static MraidSupportsProperty createWithViewablePercentageAvailability(Context context) {
		return new MraidSupportsProperty(Type.VIEWABLE_PERCENTAGE, true);
	}
	
	@Override
	public String getKey() {
		return Type.printType(mType);
	}
	
	/**
	 * For example, an available SMS feature gives sms=true here, and toJson gives sms:true with
	 * the key unquoted.
	 */
	public String toGet() {
		return Type.printType(mType) + "=" + mValue;
	}

	public String toJson() {
		return Type.printType(mType) + ":" + mValue;
	}
}
