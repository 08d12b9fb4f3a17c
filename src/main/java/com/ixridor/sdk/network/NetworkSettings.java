/*
 * Holds process-wide static settings that request building reads: the ad server domain, the
 * publisher id with optional custom data, GDPR and CCPA values, and an HTTPS switch. Custom data
 * is sent once: it is stored together with the publisher id and counts as ready until
 * setCustomDataAsSent marks it. No method here resets the sent flag. All fields are plain statics
 * with no synchronization.
 */
package com.ixridor.sdk.network;

import java.util.HashMap;

/**
 * Class that stores application settings for ADX server connection.
 */
public class NetworkSettings {

    /**
     * Once this is true, isCustomDataReadyForSending returns false even after new data is set,
     * because nothing here clears it.
     */
    protected static boolean isCustomDataSent = false;
	public static final String ADX_SERVER_DOMAIN_DEFAULT = "adx.adform.net";
	public static final String ADX_SERVER_DOMAIN_EUR = "adx.adform.net";
	public static final String ADX_SERVER_DOMAIN_USA = "adx2.adform.net";

	/**
	 * Starts as the European host, which is the same string as the default constant; setAdxDomain
	 * accepts any string without checking it.
	 */
	public static String adxDomain = ADX_SERVER_DOMAIN_EUR;

  public static String getAdxDomain() {
    return adxDomain;
  }

  public static void setAdxDomain(String adxDomain) {
    NetworkSettings.adxDomain = adxDomain;
  }

  /**
   * -1 means that no publisher id has been set.
   */
  private static int publisherId = -1;

    public static int getPublisherId() {
        return publisherId;
    }

    public static void setPublisherIdAndCustomData(int _publisherId, HashMap<String, String> customParams) {
        // Null and empty maps are both stored as null, so readers see only one "no data" state.
        if (!isCustomDataEmpty(customParams)) customData = customParams;
        else customData = null;
        publisherId = _publisherId;
    }

    protected static HashMap<String, String> customData;

    public static HashMap<String, String> getCustomData() {        
        return customData;
    }
    
    public static boolean isCustomDataReadyForSending() {
		return !isCustomDataEmpty(customData) && !isCustomDataSent;
	}
    
    public static boolean isCustomDataSent() {
    	return isCustomDataSent;
    }
    
    public static void setCustomDataAsSent() {
    	isCustomDataSent = true;
    }
    
    private static boolean isCustomDataEmpty(HashMap<String, String> customDataParam) {
    	// True for a null map or a zero-size map; && binds tighter than ||, so the test reads
    	// (non-null and empty) or null.
    	return customDataParam != null && customDataParam.size() == 0 || customDataParam == null;
    }
    
    private static String gdprConsent;

    public static String getGdprConsent() {
        return gdprConsent;
    }

    public static void setGdprConsent(String gdprConsent) {
        NetworkSettings.gdprConsent = gdprConsent;
    }
    
    /**
     * Boxed, so null can mean the value has not been set, as distinct from true or false.
     */
    private static Boolean gdpr;

    public static Boolean getGdpr() {
        return gdpr;
    }

    public static void setGdpr(Boolean gdpr) {
        NetworkSettings.gdpr = gdpr;
    }
    
    private static String ccpa;

    public static String getCcpa() {
        return ccpa;
    }

    public static void setCcpa(String ccpa) {
        NetworkSettings.ccpa = ccpa;
    }

    private static boolean httpsEnabled = true;

    public static boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public static void setHttpsEnabled(boolean httpsEnabled) {
        NetworkSettings.httpsEnabled = httpsEnabled;
    }
}
