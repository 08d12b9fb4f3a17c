/*
 * Turns an MRAID calendar-event request into an Android insert intent and hands it to the web
 * view's MRAID listener. execute builds the intent through createCalendarEventIntent. That method
 * first checks that a calendar insert activity resolves on the device, then feeds the command
 * parameters through CalendarEventBuilder. Every failure path fires a CALENDAR_EVENT error event
 * on the web view and returns null instead of an intent.
 */
package com.ixridor.sdk.mraid.commands;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.ixridor.sdk.builders.CalendarEventBuilder;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.utils.Utils;

import java.util.Map;

public class MraidCommandCreateCalendar extends MraidBaseCommand {

	/**
	 * MIME type of a calendar event item. Both the support check and the built intent use it, so
	 * both resolve against the same kind of activity.
	 */
	private static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd"
			+ ".android.cursor" + ".item/event";

	private static final int MAX_NUMBER_DAYS_IN_MONTH = 31;

	private Intent createCalendarEventIntent(AdWebView adWebView, Map<String,
			String> params) {

		MraidCommandBuilder.MraidJavascriptCommand cmd = MraidCommandBuilder
				.MraidJavascriptCommand.CALENDAR_EVENT;
		// Prefix shared by the error messages below; the command enum becomes text through string
		// concatenation.
		String ops = cmd + " is not supported on this device.";

		// ANDROID_CALENDAR_CONTENT_TYPE is supported on android 4.0 and above
		if (!isCalendarSupported(adWebView.getContext())) {
			String errorMessage = ops + "This action is supported only in " +
					"Android ICS and above";

			adWebView.fireErrorEvent(cmd, errorMessage);

			return null;
		}

		try {
			Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
					.setType(ANDROID_CALENDAR_CONTENT_TYPE);

			// start and description are validated before any field is copied into the intent. Any
			// IllegalArgumentException thrown while the builder runs has its own message forwarded
			// as the error text.
			calendarIntent = CalendarEventBuilder.start(params)
					.validateNotNull("start")
					.validateNotNull("description")
					.addParamIfNotNull("description").addValidDate("start")
					.addValidDate("end").addParamIfNotNull("location")
					.addParamIfNotNull("summary")
					.addValidTransparency("transparency")
					.addValidStatus("status").addReccurence()
					.buildIntent(calendarIntent);

			// NEW_TASK lets the intent be started from a Context that is not an Activity.
			calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			return calendarIntent;
		} catch (ActivityNotFoundException e) {
			String errorMessage = ops + "No calendar app found.";

			adWebView.fireErrorEvent(MraidCommandBuilder
							.MraidJavascriptCommand.CALENDAR_EVENT,
					errorMessage);

		} catch (IllegalArgumentException e) {
			adWebView.fireErrorEvent(MraidCommandBuilder
							.MraidJavascriptCommand.CALENDAR_EVENT,
					e.getMessage());
		} catch (Exception ex) {
			String errorMessage = ops + "This action is supported only in " +
					"Android ICS and above";
			adWebView.fireErrorEvent(MraidCommandBuilder
							.MraidJavascriptCommand.CALENDAR_EVENT,
					errorMessage);
		}
		return null;
	}

	/**
	 * Static and needs only a Context. Returns whether Utils.isIntentAvailable finds a handler for
	 * the same insert intent that is built later.
	 */
	public static boolean isCalendarSupported(Context context) {
		Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
				.setType(ANDROID_CALENDAR_CONTENT_TYPE);

		return Utils.isIntentAvailable(context, calendarIntent);
	}

	public MraidCommandCreateCalendar(Map<String, String> params, AdWebView
			webView) {
		super(params, webView);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		// Runs even when building fails, in which case the listener receives null.
		webView.getMraidListener().onMraidCalendarEvent
				(createCalendarEventIntent(webView, params));
	}
}
