/*
 * Reads the shouldUseCustomClose flag from the command parameters and passes it to the web view's
 * MRAID listener; nothing happens when no listener is set.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

public class MraidCommandCustomClose extends MraidBaseCommand {

	public MraidCommandCustomClose(Map<String, String> params, AdWebView
			webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}

		boolean shouldUseCustomClose = getBooleanFromParamsForKey
				("shouldUseCustomClose");

		webView.getMraidListener()
				.onMraidUseCustomClose(shouldUseCustomClose);
	}
}
