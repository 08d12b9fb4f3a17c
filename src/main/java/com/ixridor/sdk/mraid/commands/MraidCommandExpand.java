/*
 * Forwards an MRAID expand request, with an optional URL, a size and a custom-close flag, to the
 * MRAID listener as ExpandProperties.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.Map;

public class MraidCommandExpand extends MraidBaseCommand {

	public MraidCommandExpand(Map<String, String> params, AdWebView webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		String url = getStringFromParamsForKey("url");

		// -1 marks a size that was not set
		float width = -1.0F;
		float height = -1.0F;

		// If reading either size throws AdParameterException, the exception is swallowed and any
		// size not yet read stays -1. A failed width leaves height at -1 as well, since height is
		// read second.
		try {
			width = getFloatFromParamsForKey("width");
			height = getFloatFromParamsForKey("height");
		} catch (AdParameterException ignored) {
		}

		boolean useCustomClose = getBooleanFromParamsForKey("useCustomClose");

		webView.getMraidListener().onMraidExpand(url,
				ExpandProperties.createExpandProperties((int) width, (int)
						height, useCustomClose));
	}
}
