/*
 * Validates the uri parameter of an MRAID playVideo request and hands it to the MRAID listener.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

public class MraidCommandPlayVideo extends MraidBaseCommand {

	public MraidCommandPlayVideo(Map<String, String> params, AdWebView
			webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		// A missing key and a value that is present but null or empty get separate error messages.
		// Only a non-empty uri reaches onMraidPlayVideo.
		if (!params.containsKey("uri")) {
			webView
					.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand
							.PLAY_VIDEO, "Play "
							+ "video function requires video uri to work.");
			return;
		}
		String url = params.get("uri");
		if ((url == null) || (url.length() == 0)) {
			webView
					.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand
							.PLAY_VIDEO, "Play "
							+ "video function requires a valid video uri.");
			return;
		}
		webView.getMraidListener().onMraidPlayVideo(url);
	}
}
