/*
 * Checks an MRAID storePicture request before passing its image uri to the listener's
 * onMraidSavePicture. The checks run in order: the uri key must be present, external storage must
 * be mounted, and the uri value must be non-empty. Each failure fires its own STORE_PICTURE error
 * event and stops.
 */
package com.ixridor.sdk.mraid.commands;

import android.os.Environment;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

public class MraidCommandStorePicture extends MraidBaseCommand {

	public static final String URI_KEY = "uri";

	public MraidCommandStorePicture(Map<String, String> params, AdWebView
			webView) {
		super(params, webView);
	}

	private boolean isExternalStorageWritable() {
		// Writable here means the state is exactly MEDIA_MOUNTED. A read-only mount reports a
		// different state and counts as not writable.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}

		if (!params.containsKey(URI_KEY)) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand
					.STORE_PICTURE, "Image"
					+ " " + "store function requires image uri to work.");
			return;
		}
		if (!isExternalStorageWritable()) {
			webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand
					.STORE_PICTURE, "Image"
					+ " " + "store function requires external storage write "
					+ "permissions.");
			return;
		}
		String url = params.get(URI_KEY);
		if ((url == null) || (url.length() == 0)) {
			webView
					.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand
							.STORE_PICTURE,
							"Image" + " store " + "function requires a valid "
									+ "image uri.");
			return;
		}
		webView.getMraidListener().onMraidSavePicture(url);
	}
}
