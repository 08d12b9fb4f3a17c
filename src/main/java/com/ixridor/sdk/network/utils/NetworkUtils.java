/*
 * Classifies the device's active network connection with ConnectivityManager and, for mobile
 * links, TelephonyManager. getOpenRTBConnectionStatus converts the result to integer connection
 * codes. getCurrentNetworkStatus first requires a network that is connected or connecting, then
 * uses isConnectedViaMobile to decide between looking up the radio generation and choosing between
 * Wi-Fi and other connections. getInstance creates a single shared instance on first use and
 * reuses it afterwards.
 */
package com.ixridor.sdk.network.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public class NetworkUtils
{
	/**
	 * Created on the first getInstance call and returned on every later call, whatever context is
	 * passed then.
	 */
	private static NetworkUtils sInstance;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;

	private Context mContext;




	public NetworkUtils(Context context)
	{
		this.mContext = context;
		connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}




	public static NetworkUtils getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new NetworkUtils(context);
		}

		return sInstance;
	}




	public static int getOpenRTBConnectionStatus(Context context)
	{
		// Passes the application context rather than the caller's, so an instance created here
		// does not keep the caller's context alive.
		Context appContext = context.getApplicationContext();

		NetworkUtils.NetworkStatus networkStatus = NetworkUtils.getInstance(appContext).getCurrentNetworkStatus();

		if (networkStatus == null)
		{
			return 0;
		}

		// These codes differ from NetworkStatus.getValue: Wi-Fi returns 2 here but has value 1 in
		// the enum, and an LTE link (ReachableViaMobile4G) gives 6. NotReachable and a null status
		// both give 0; null comes from a missing phone-state permission.
		switch (networkStatus)
		{
		case ReachableViaWiFiNetwork:
			return 2;
		case ReachableViaOtherConnection:
			return 3;
		case ReachableViaMobile2G:
			return 4;
		case ReachableViaMobile3G:
			return 5;
		case ReachableViaMobile4G:
			return 6;
		default:
			return 0;
		}
	}




	public NetworkStatus getCurrentNetworkStatus()
	{
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting())
		{
			return NetworkStatus.NotReachable;
		}

		if (isConnectedViaMobile())
		{
			// Without READ_PHONE_STATE the generation is not read, so the method returns null
			// instead of a status. Callers must handle null as well as NotReachable.
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			{
				return null;
			}

			switch(telephonyManager.getNetworkType())
			{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NetworkStatus.ReachableViaMobile2G;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return NetworkStatus.ReachableViaMobile3G;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return NetworkStatus.ReachableViaMobile4G;
				// Mobile network types not listed above, including unknown ones, are counted as
				// 3G.
				default:
					return NetworkStatus.ReachableViaMobile3G;
			}
		}
		else
		{
			// Any connection that is neither mobile nor Wi-Fi, such as Ethernet, is reported as
			// ReachableViaOtherConnection.
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return NetworkStatus.ReachableViaWiFiNetwork;
			}
			else
			{
				return NetworkStatus.ReachableViaOtherConnection;
			}
		}
	}




	@SuppressWarnings("deprecation")
	public boolean isConnectedViaMobile()
	{
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// With no active network the result is false. Only the five TYPE_MOBILE variants below
		// count as mobile.
		if (activeNetworkInfo != null)
		{
			int networkType = activeNetworkInfo.getType();
			switch (networkType)
			{
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_MMS:
					return true;
				default:
					return false;
			}
		}

		return false;
	}




	public enum NetworkStatus
	{
		NotReachable(0), ReachableViaWiFiNetwork(1), ReachableViaOtherConnection(2), ReachableViaMobile2G(3), ReachableViaMobile3G(4), ReachableViaMobile4G(5);

		int mValue;




		NetworkStatus(int value)
		{
			mValue = value;
		}




		/**
		 * Inverse of getValue for 0 to 5; any other value returns null.
		 */
		public static NetworkStatus getValueFromInt(int value)
		{
			switch (value)
			{
			case 0:
				return NotReachable;
			case 1:
				return ReachableViaWiFiNetwork;
			case 2:
				return ReachableViaOtherConnection;
			case 3:
				return ReachableViaMobile2G;
			case 4:
				return ReachableViaMobile3G;
			case 5:
				return ReachableViaMobile4G;
			default:
				return null;
			}
		}




		public int getValue()
		{
			return mValue;
		}
	}
}
