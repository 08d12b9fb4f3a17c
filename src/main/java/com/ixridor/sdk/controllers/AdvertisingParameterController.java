/*
 * Turns view attributes into ad size settings and applies them to Android layout params.
 * parseXmlLayoutParameters keeps only whitelisted XML attributes, defineLayoutParameters parses
 * them into masterTagId, debug and adSize, and the layout methods then size the ad from a smart
 * size, the contract size or the view size. Any dimension that fails isLayoutParameterValid falls
 * back to a device or window dimension. isLayoutParameterValid returns null for a valid dimension
 * and a message otherwise; addIBDisplayWithErrors shows those messages in a placeholder view.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridor.sdk.network.controllers.CoreParameterController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.SmartAdSize;
import com.ixridor.sdk.utils.StringUtils;
import com.ixridor.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvertisingParameterController extends CoreParameterController {
    /**
     * Whitelist for parseXmlLayoutParameters; attributes whose names are not listed here are
     * dropped.
     */
    private final static String[] validAttributes = new String[]{AdvertisingParameterController.KEY_ATTR_MASTER_TAG_ID, AdvertisingParameterController.KEY_ATTR_DEBUG, AdvertisingParameterController.KEY_ATTR_AD_WIDTH, AdvertisingParameterController.KEY_ATTR_AD_HEIGHT, AdvertisingParameterController.KEY_ATTR_AD_POSITION};

    // ========================================================
    // Advertising Attribute
    // ========================================================
    public static final String KEY_ATTR_MASTER_TAG_ID = "mastertag_id";

    public static final String KEY_ATTR_DEBUG = "debug_mode";
    //--
    public static final String KEY_ATTR_AD_WIDTH = "ad_width";
    public static final String KEY_ATTR_AD_HEIGHT = "ad_height";
    public static final String KEY_ATTR_AD_POSITION = "ad_position";

    //--Position
    public static final String VALUE_ATTR_AD_POSITION_TOP = "top";
    public static final String VALUE_ATTR_AD_POSITION_BOTTOM = "bottom";

    // ========================================================
    // Parse params
    // ========================================================

    public static HashMap<String, String> parseXmlLayoutParameters(AttributeSet attrs) {
        // A null AttributeSet gives an empty map; if a name repeats, the later value replaces the
        // earlier one.
        HashMap<String, String> attrsMap = new HashMap<>();

        if (attrs != null) {
            int attributesCount = attrs.getAttributeCount();
            for (int i = 0; i < attributesCount; i++) {
                String attributeName = attrs.getAttributeName(i);
                String attributeValue = attrs.getAttributeValue(i);

                for (String validAttributeName : validAttributes) {
                    if (validAttributeName.equals(attributeName)) {
                        attrsMap.put(attributeName, attributeValue);
                    }
                }
            }
        }

        return attrsMap;
    }

    // ========================================================
    // Create view override
    // ========================================================

    public void addIBDisplayWithErrors(ViewGroup adView) {
        // The placeholder is sized to the resolved default size in pixels, so it matches what a
        // valid layout would get.
        AdSize defaultSize = getAdSizeOrDefaultSize(adView.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultSize.getWidthInPx(adView.getContext()), defaultSize.getHeightInPx(adView.getContext()));

        adView.setLayoutParams(params);
        adView.setBackgroundColor(Color.parseColor("#26ACF3"));

        // Create layout for error messages
        LinearLayout errorsLayout = new LinearLayout(adView.getContext());
        errorsLayout.setGravity(Gravity.CENTER);
        errorsLayout.setOrientation(LinearLayout.VERTICAL);

        // A copy of the ad params gives the error column the same size as the placeholder,
        // centered in it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) params);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adView.addView(errorsLayout, lp);

        // Add layout parameters issues
        if (this.masterTagId == -1) {
            errorsLayout.addView(addInEditInfo(adView.getContext(), "Master TAG is missing!"));
        }
        // Each failing dimension adds a line naming its fallback, e.g. width 100 gives "Minimum
        // supported WIDTH is 150, was provided 100. Using default value of " followed by the
        // default width.
        String descByWidth = isLayoutParameterValid(AdSize.LayoutType.WIDTH, this.adSize);
        if (descByWidth != null) {
            errorsLayout.addView(addInEditInfo(adView.getContext(), descByWidth + " Using default value of " + defaultSize.getWidth() + "."));
        }
        String descByHeight = isLayoutParameterValid(AdSize.LayoutType.HEIGHT, this.adSize);
        if (descByHeight != null) {
            errorsLayout.addView(addInEditInfo(adView.getContext(), descByHeight + " Using default value of " + defaultSize.getHeight() + "."));
        }
    }

    /**
     * Only builds a small centered label; the caller attaches it.
     */
    private TextView addInEditInfo(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    // ========================================================
    // Layout parameters
    // ========================================================

    public void defineLayoutParameters(HashMap<String, String> params) {
        // A null map leaves every field, including any earlier adSize, untouched.
        if (params == null) {
            return;
        }

        // Starting from -1 x -1 makes any dimension missing from the map read as "not defined" in
        // isLayoutParameterValid; an earlier size is discarded.
        this.adSize = new AdSize(-1, -1);

        Set<String> keysSet = params.keySet();
        for (String key : keysSet) {
            if (key.equals(KEY_ATTR_MASTER_TAG_ID)) {
                try {
                    // On a parse failure the error is logged and the previous masterTagId is kept.
                    this.masterTagId = Integer.parseInt(params.get(key));
                } catch (NumberFormatException e) {
                    LogUtils.e("Error parsing master tag.", e);
                }
            } else if (key.equals(KEY_ATTR_DEBUG)) {
                String value = params.get(key);
                // Only the exact lowercase "true" turns debug on; no value here turns it back off.
                if (value.equals("true")) {
                    this.debug = true;
                }
            } else if (key.equals(KEY_ATTR_AD_WIDTH)) {
                String dimenValue = params.get(key);
                // extractDimen keeps only the leading number, so "320dp" becomes 320; a null
                // result makes parseInt throw NumberFormatException, which is caught and logged,
                // leaving width at -1.
                String parsedDimen = extractDimen(dimenValue);

                try {
                    this.adSize.setWidth(Integer.parseInt(parsedDimen));
                } catch (NumberFormatException e) {
                    LogUtils.e("Error parsing width in ad dimension.", e);
                }
            } else if (key.equals(KEY_ATTR_AD_HEIGHT)) {
                String dimenValue = params.get(key);
                String parsedDimen = extractDimen(dimenValue);

                try {
                    this.adSize.setHeight(Integer.parseInt(parsedDimen));
                } catch (NumberFormatException e) {
                    LogUtils.e("Error parsing height in ad dimension.", e);
                }
            }
        }
    }

    /**
     * Returns the optional minus sign and digits at the start of the trimmed text, or null.
     * Because the pattern can match an empty string, find() always matches at position 0, so
     * "320dp" gives "320", "-5px" gives "-5", and "dp320" gives an empty match and therefore null.
     */
    public static String extractDimen(String dimen) {
        if (StringUtils.isEmpty(dimen)) {
            return null;
        }

        Pattern p = Pattern.compile("(-)?[0-9]*");
        Matcher m = p.matcher(dimen.trim());

        if (m.find()) {
            if (StringUtils.isEmpty(m.group())) {
                return null;
            } else {
                return m.group();
            }
        }

        return null;
    }

    /**
     * Width needs at least 150 and height at least 30; -1 means unset. Other negative values fall
     * through to the minimum check, so -5 reports a minimum message rather than "not defined".
     */
    public static String isLayoutParameterValid(AdSize.LayoutType type, AdSize adSize) {
        if (type == null || adSize == null) {
            return "Ad size not defined.";
        }

        int currentSize = -1;
        int requiredSize = -1;

        if (type == AdSize.LayoutType.WIDTH) {
            requiredSize = 150;
            currentSize = adSize.getWidth();
        } else if (type == AdSize.LayoutType.HEIGHT) {
            requiredSize = 30;
            currentSize = adSize.getHeight();
        }

        // requiredSize stays -1 only when type is neither WIDTH nor HEIGHT.
        if (requiredSize == -1 || currentSize == -1) {
            return "Ad " + type.name() + " not defined.";
        }

        // Example: height 20 gives "Minimum supported HEIGHT is 30, was provided 20."
        if (currentSize < requiredSize) {
            return "Minimum supported " + type.name() + " is " + requiredSize + ", was provided " + currentSize + ".";
        }

        return null;
    }

    // ========================================================
    // Layout modification
    // ========================================================

    public void calculateSmartAdSize(Context context, int bannerWidthInPx) {
        // Only SmartAdSize instances are resized; any other size, or none, is left as it is.
        if (adSize == null || !(adSize instanceof SmartAdSize)) {
            return;
        }

        Dimen deviceSize = Utils.pullScreenSize(context);
        int orientation = context.getResources().getConfiguration().orientation;
        float density = context.getResources().getDisplayMetrics().density;

        // Height depends on the device: 90 on tablets, 50 on phones in portrait, and 32 otherwise.
        if (CoreUtils.isTablet(context)) {
            adSize.setHeight(90);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adSize.setHeight(50);
        } else {
            adSize.setHeight(32);
        }

        // A positive banner width is converted to dp; zero or a negative width falls back to the
        // full screen width.
        if (bannerWidthInPx > 0) {
            adSize.setWidth(CoreUtils.pxToDp(bannerWidthInPx, density));
        } else {
            adSize.setWidth(CoreUtils.pxToDp(deviceSize.width, density));
        }

        LogUtils.d("calculated ad size: " + adSize.toString());
    }

    /**
     * Starts from the device-type default and replaces each dimension separately with the contract
     * size if present, else the view size, but only where that dimension is valid. Example:
     * contract 320 x 20 keeps width 320 and the default height. A null adSize returns the default
     * even when a contract size exists.
     */
    public AdSize getAdSizeOrDefaultSize(Context context) {
        AdSize defaultSize = new AdSize((int) Utils.getWidthDeviceType(context), (int) Utils.getHeightDeviceType(context));

        if (this.adSize == null) {
            return defaultSize;
        }

        if (this.contractAdSize != null) {
            String validationResult;

            // Check default width
            validationResult = AdvertisingParameterController.isLayoutParameterValid(AdSize.LayoutType.WIDTH, this.contractAdSize);
            if (validationResult == null) {
                defaultSize.setWidth(this.contractAdSize.getWidth());
            }

            // Check default height
            validationResult = AdvertisingParameterController.isLayoutParameterValid(AdSize.LayoutType.HEIGHT, this.contractAdSize);
            if (validationResult == null) {
                defaultSize.setHeight(this.contractAdSize.getHeight());
            }

        } else {

            String validationResult;

            // Check default width
            validationResult = AdvertisingParameterController.isLayoutParameterValid(AdSize.LayoutType.WIDTH, this.adSize);
            if (validationResult == null) {
                defaultSize.setWidth(this.adSize.getWidth());
            }

            // Check default height
            validationResult = AdvertisingParameterController.isLayoutParameterValid(AdSize.LayoutType.HEIGHT, this.adSize);
            if (validationResult == null) {
                defaultSize.setHeight(this.adSize.getHeight());
            }
        }

        return defaultSize;
    }

    public ViewGroup.LayoutParams maxOutLayoutParams(Dimen windowSize) {
        // A null window size gives null instead of params.
        if (windowSize == null) {
            return null;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT values are overwritten at once with the window's exact size.
        layoutParams.width = windowSize.width;
        layoutParams.height = windowSize.height;
        return layoutParams;
    }

    public ViewGroup.LayoutParams modifyLayoutParams(Context context, ViewGroup.LayoutParams params, boolean fromContract) {
        // Returns null for null input; otherwise mutates and returns the same params object.
        if (context == null || params == null) {
            return null;
        }

        Dimen windowSize = Utils.createDefaultDimen(context);

        AdSize validAdSize = adSize;

        // Priority: smart size, then the contract size (only when fromContract), then the view
        // size, and otherwise the whole window.
        if (validAdSize != null && validAdSize instanceof SmartAdSize) { // Smart Banners

            prepareParamsByAdSize(context, params, windowSize, validAdSize);

        } else if (fromContract && this.contractAdSize != null) { // Contract params

            prepareParamsByAdSize(context, params, windowSize, this.contractAdSize);

        } else if (validAdSize != null) { // View Params

            prepareParamsByAdSize(context, params, windowSize, this.adSize);

        } else {
            params.width = windowSize.width;
            params.height = windowSize.height;
        }

        return params;
    }

    /**
     * Works per dimension: a valid dimension is converted to pixels, and an invalid one takes the
     * window's width or height.
     */
    void prepareParamsByAdSize(Context context, ViewGroup.LayoutParams params, Dimen windowSize, AdSize layoutSize) {
        // Prepare width
        String validationResult = AdvertisingParameterController.isLayoutParameterValid(AdSize.LayoutType.WIDTH, layoutSize);
        if (validationResult == null) {
            params.width = layoutSize.getWidthInPx(context);
        } else {
            params.width = windowSize.width;
        }

        // Prepare height
        validationResult = AdvertisingParameterController.isLayoutParameterValid(AdSize.LayoutType.HEIGHT, layoutSize);
        if (validationResult == null) {
            params.height = layoutSize.getHeightInPx(context);
        } else {
            params.height = windowSize.height;
        }
    }

}
