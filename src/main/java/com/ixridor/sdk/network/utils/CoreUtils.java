/*
 * Stateless Android helpers. They cover screen size and dp/px conversion, device and app
 * identifiers, hex digests, a VAST check, and privacy consent values read from the default
 * SharedPreferences. Every method takes what it needs as arguments. The identifier and digest
 * helpers return null on failure instead of throwing.
 */
package com.ixridor.sdk.network.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.ixridor.sdk.network.entities.Dimen;

import java.security.MessageDigest;

public class CoreUtils {

    /**
     * The whole display in pixels, system bars included.
     */
    public static Dimen pullFullScreenSize(Context context) {
        // Fills a fresh DisplayMetrics. The values follow the current orientation, so width and
        // height swap on rotation.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new Dimen(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(int dp, float density) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * density);
    }

    public static int pxToDp(int px, float density) {
        // An int divided by a float, then rounded: 100 px at density 2.625 gives 38.1, so 38 dp.
        return Math.round(px / density);
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits out of screenLayout. Large and xlarge screens count as tablets;
        // small and normal screens do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the text is a VAST document: a VAST root, after an XML declaration if there is one.
     */
    public static boolean isVast(String response) {
        if (response == null) {
            return false;
        }
        String text = response.trim();
        if (text.startsWith("<?xml")) {
            // Skips past the declaration's closing ?>, so <?xml version="1.0"?> <VAST
            // version="3.0"> leaves <VAST version="3.0">. With no ?>, indexOf gives -1, the
            // substring starts at 1 and the check below fails.
            text = text.substring(text.indexOf("?>") + 2).trim();
        }
        // Case-sensitive. A comment or any other node before the root makes the result false.
        return text.startsWith("<VAST");
    }

    public static boolean isValidUrl(String url) {
        // True only for http and https urls, as URLUtil defines them.
        return URLUtil.isNetworkUrl(url);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationName(Context context) {
        // The label comes from the manifest through the package manager, so it can be a localized
        // string.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            // Null when the package can't be found or any other exception occurs.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The package name read backwards: com.foo.app gives app.foo.com.
     */
    public static String getDomain(String packageName) {
        if (packageName == null) {
            return null;
        }
        // Splits on literal dots. A name with no dot comes back unchanged.
        String[] parts = packageName.split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            // A dot goes after every part except the last one appended, which is the first part of
            // the name.
            builder.append(parts[i]).append(i > 0 ? "." : "");
        }
        return builder.toString();
    }

    /**
     * Null without the phone state permission.
     */
    public static String getDeviceImei(Context context) {
        try {
            // Any exception, not only a missing permission, gives null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        try {
            // Uses the application context for WifiManager. Null if the connection info is missing
            // or anything throws.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String stringToSha1(String text) {
        // Lowercase hex of the SHA-1 digest, 40 characters.
        return digest(text, "SHA-1");
    }

    public static String stringToMd5(String text) {
        // Lowercase hex of the MD5 digest, 32 characters.
        return digest(text, "MD5");
    }

    /**
     * Lowercase hex of the SHA-256 digest, 64 characters.
     */
    public static String stringToHash(String text) {
        return digest(text, "SHA-256");
    }

    /**
     * Lowercase hex; null for null text.
     */
    private static String digest(String text, String algorithm) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            // The text is encoded as UTF-8 before hashing, so the same string gives the same
            // digest on every device.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                // %02x keeps leading zeros and prints the signed byte as unsigned: byte -1 prints
                // ff and byte 10 prints 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unknown algorithm or encoding gives null instead of an exception.
            return null;
        }
    }

    // Consent values that a consent tool stores under the IAB keys in the default preferences.

    private static SharedPreferences preferences(Context context) {
        // Fetched again on every call, so each getter reads the current stored value.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getCMPPresent(Context context) {
        return preferences(context).getBoolean("IABConsent_CMPPresent", false);
    }

    /**
     * 1 or 0, -1 when not known.
     */
    public static int getGdprFromPreferences(Context context) {
        String subjectToGdpr = preferences(context).getString("IABConsent_SubjectToGDPR", null);
        // The value is stored as a string, so it is compared as text. "1" gives 1, "0" gives 0,
        // and a missing key or any other text gives -1.
        return "1".equals(subjectToGdpr) ? 1 : "0".equals(subjectToGdpr) ? 0 : -1;
    }

    public static String getGdprConsentStringFromPreferences(Context context) {
        return preferences(context).getString("IABConsent_ConsentString", null);
    }

    public static boolean isCMPV2Present(Context context) {
        // The key only has to be present; its value does not matter.
        return preferences(context).contains("IABTCF_CmpSdkID");
    }

    public static int getGdprV2FromPreferences(Context context) {
        // Read as an int, unlike the string in the older key; -1 when the key is absent.
        return preferences(context).getInt("IABTCF_gdprApplies", -1);
    }

    public static String getGdprV2ConsentStringFromPreferences(Context context) {
        return preferences(context).getString("IABTCF_TCString", null);
    }

    public static String getIabCcpaFromPreferences(Context context) {
        // Null when the key is absent.
        return preferences(context).getString("IABUSPrivacy_String", null);
    }
}
