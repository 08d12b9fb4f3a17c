/*
 * Applies an MRAID orientation-properties request. It reads allowOrientationChange and
 * forceOrientation from the parameters, converts the orientation text with
 * ForcedOrientation.parseType, and passes both values to the MRAID listener.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.network.entities.AdformEnum;

import java.util.Map;

public class MraidCommandOrientationProperties extends MraidBaseCommand {

	public MraidCommandOrientationProperties(Map<String, String> params,
											 AdWebView webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		boolean allowOrientationChange = getBooleanFromParamsForKey
				("allowOrientationChange");
		String forceOrientation = getStringFromParamsForKey
				("forceOrientation");

		AdformEnum.ForcedOrientation forcedOrientation = AdformEnum
				.ForcedOrientation.parseType(forceOrientation);
		// A value that parseType maps to UNKNOWN fires an ORIENTATION_PROPERTIES error and skips
		// the listener. In that case allowOrientationChange is not applied either.
		if (forcedOrientation == AdformEnum.ForcedOrientation.UNKNOWN) {
			webView.fireErrorEvent(MraidCommandBuilder
					.MraidJavascriptCommand.ORIENTATION_PROPERTIES,
					"Undefined orientation");
			return;
		}

		webView.getMraidListener().onMraidSetOrientation
				(allowOrientationChange, forcedOrientation);
	}
}
