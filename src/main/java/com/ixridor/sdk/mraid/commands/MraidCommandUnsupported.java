/*
 * Only logs an error for an unsupported MRAID command. It never calls the listener and logs
 * nothing when no listener is set.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.utils.LogUtils;

import java.util.Map;

public class MraidCommandUnsupported extends MraidBaseCommand {

	public MraidCommandUnsupported(Map<String, String> params, AdWebView
			webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		LogUtils.e("Unsupported functionality!");
	}
}
