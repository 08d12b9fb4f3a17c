/*
 * Routes an MRAID open request to the MRAID listener by URL scheme, after rejecting a missing URL
 * with an error event.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

public class MraidCommandOpen extends MraidBaseCommand {

	public MraidCommandOpen(Map<String, String> params, AdWebView webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		String url = getStringFromParamsForKey("url");

		// A null URL fires an OPEN error instead of calling the listener. An empty string passes
		// this check and goes to onMraidOpen.
		if (url == null) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand
					.OPEN, "Url can not be null.");
			return;
		}
		if (!isPhoneUrl(url)) {
			webView.getMraidListener().onMraidOpen(url);
		} else {
			webView.getMraidListener().onMraidPhoneUrl(url);
		}
	}

	/**
	 * sms: and smsto: count as phone URLs too; all go to onMraidPhoneUrl.
	 */
	private boolean isPhoneUrl(String url) {
		// The prefix match is case-sensitive, so "TEL:123" is handled by onMraidOpen.
		return url.startsWith("tel:")
				|| url.startsWith("sms:")
				|| url.startsWith("smsto:");
	}
}
