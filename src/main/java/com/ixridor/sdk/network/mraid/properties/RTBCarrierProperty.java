package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Emits a nested "carrier" object holding name, mcc and mnc, with quoted keys on the object and
 * its children.
 */
public class RTBCarrierProperty extends CombinedMraidProperty {
	public static final String KEY = "carrier";

	private RTBCarrierProperty(Context context) {
		super(KEY, null);
		useQuotesByDefault = true;
		useQuotesByDefaultOnChildren = true;

		//get information from telephony manager.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = telephonyManager.getNetworkOperatorName();

		// An empty operator name counts as absent, so it takes part in the all-absent check below.
		if (carrierName != null && carrierName.length() == 0) {
			carrierName = null;
		}

		String networkOperator = telephonyManager.getNetworkOperator();

		// On CDMA phones with a ready SIM, the SIM operator code replaces the network operator
		// code.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				networkOperator = telephonyManager.getSimOperator();
			}
		}

		String carrierMcc = null;
		String carrierMnc = null;

		//mcc is the first up to 3 digits of networkOperator, mnc is the rest
		if (networkOperator != null) {
			// Example: "310260" gives mcc "310" and mnc "260". "31" gives mcc "31" and no mnc.
			carrierMcc = networkOperator.substring(0, mccLength(networkOperator));
			if (carrierMcc.length() == 0) {
				carrierMcc = null;
			}
			carrierMnc = networkOperator.substring(mccLength(networkOperator));
			if (carrierMnc.length() == 0) {
				carrierMnc = null;
			}
		}

		addProperty("name", carrierName);

		if(carrierMcc != null) {
			// Leading zeros are lost, so "01" becomes 1. NumberFormatException is an
			// IllegalArgumentException, so createWithContext turns a non-numeric code into null.
			addProperty("mcc", Integer.parseInt(carrierMcc));
		}

		if(carrierMnc != null) {
			addProperty("mnc", Integer.parseInt(carrierMnc));
		}

		//throw exception if all parameters are null.
		if(carrierName == null && carrierMcc == null && carrierMnc == null) {
			// createWithContext catches this and returns null.
			throw new IllegalArgumentException("No carrier was found");
		}
	}

	/**
	 * Creates object with context, but does not throw exception if no carrier was found.
	 * Instead returns null;
	 * @param context
	 */
	public static RTBCarrierProperty createWithContext(Context context) {
		if(context == null) {
			// A null context gives an instance with a null name and no mcc or mnc, not null.
			return new RTBCarrierProperty(null, -1, -1);
		}

		try {
			return new RTBCarrierProperty(context);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private RTBCarrierProperty(String name, int mcc, int mnc) {
		super(KEY, null);
		useQuotesByDefault = true;
		useQuotesByDefaultOnChildren = true;

		addProperty("name", name);

		// -1 marks mcc or mnc as absent, so the field is left out.
		if(mcc != -1) {
			addProperty("mcc", mcc);
		}

		if(mnc != -1) {
			addProperty("mnc", mnc);
		}
	}

	/**
	 * Creates property with custom values. Passing -1 on mcc or mnc, while unwanted parameter,
	 * will skip it.
	 * @param name name of carrier
	 * @param mcc mobile country code
	 * @param mnc mobile network code
	 */
	public static RTBCarrierProperty createWithProperties(String name, int mcc, int mnc) {
		return new RTBCarrierProperty(name, mcc, mnc);
	}

	/**
	 * Returns the length of the leading mcc part of the network operator code.
	 *
	 * @return 3, or the whole length if the code is shorter
	 */
	private int mccLength(String networkOperator) {
		// Capping at 3 keeps both substring calls within the code's length.
		return Math.min(3, networkOperator.length());
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
