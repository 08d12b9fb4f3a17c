/*
 * Passes an MRAID screenshot request straight to the web view's MRAID listener without reading any
 * parameters; nothing happens without a listener.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

public class MraidCommandGetScreenshot extends MraidBaseCommand {

	public MraidCommandGetScreenshot(Map<String, String> params, AdWebView
			webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}

		webView.getMraidListener().onMraidGetScreenshot();
	}
}
