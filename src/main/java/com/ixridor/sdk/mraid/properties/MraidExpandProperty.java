/*
 * Wraps an ExpandProperties value and renders its width, height and custom-close flag as a
 * GET-style string or as a JSON fragment under the key expandProperties, with isModal always
 * written as true. Instances come only from the static factory, because the constructor is
 * private.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

/**
 * ExpandProperty class that creates JSON and GET strings from given properties.
 * Includes the {@link ExpandProperties}.useCustomClose() status.
 */
public class MraidExpandProperty extends MraidBaseProperty {
	private final ExpandProperties mExpandProperties;

	private MraidExpandProperty(final ExpandProperties _expandProperties) {
		mExpandProperties = _expandProperties;
	}

	public String toGet() {
		// Keys keep their double quotes and no URL encoding is applied, so width 320 and height 50
		// give "width"=320&"height"=50&"useCustomClose"=false&"isModal"=true.
		return "\"width\"=" + mExpandProperties.getWidthDp() + "&\"height\"=" + mExpandProperties.getHeightDp() + "&\"useCustomClose\"=" + mExpandProperties.useCustomClose() + "&\"isModal\"=true";
	}

	public String toJson() {
		// The result is a key-and-object fragment rather than a complete JSON object, and the
		// outer key is left unquoted.
		return "expandProperties:{\"width\":" + mExpandProperties.getWidthDp() + ",\"height\":" + mExpandProperties.getHeightDp() + ",\"useCustomClose\":" + mExpandProperties.useCustomClose() + ",\"isModal\":true}";
	}

	public static MraidExpandProperty createWithExpandProperties(final ExpandProperties _expandProperties){
		return new MraidExpandProperty(_expandProperties);
	}

	@Override
	public String getKey() {
		return "expandProperties";
	}
}
