/*
 * Tracks which of six named settings a web view has reported, and notifies the listener the first
 * time every tracked flag is true. reset chooses which settings are still awaited.
 * onConfigurationPreset marks each reported name true and checks the map. destroy drops the
 * listener, so later completions notify nobody.
 */
package com.ixridor.sdk.helpers;

import com.ixridor.sdk.containers.AdWebView;

import java.util.Collection;
import java.util.HashMap;

/**
 * Helper class to listen to mraid params settings.
 */
public class JsParamManager implements JsLoadBridge.ParamHandler
{
	/**
	 * Maps each setting name to whether it has been reported; an unlisted name passed in is stored
	 * as true and never blocks readiness.
	 */
	private HashMap<String, Boolean> configurationPreset;
	private boolean areParametersSet = false;
	private Listener listener;

	public JsParamManager(Listener listener)
	{
		this.listener = listener;
		reset();
	}

	@Override
	public void onConfigurationPreset(AdWebView webView, String input)
	{
		// After completion, reports are ignored until reset clears the flag, so the listener fires
		// at most once per reset.
		if(areParametersSet)
			return;

		configurationPreset.put(input, true);
		if(isConfigurationPresetReady())
		{
			areParametersSet = true;
			if(listener != null)
				listener.onParamFinishedSetting(webView);
		}
	}

	public void reset(int... settingsNeeded)
	{
		areParametersSet = false;

		if(configurationPreset == null)
			configurationPreset = new HashMap<>();

		// With no arguments all six settings start false and must all be reported; with arguments
		// all start true and only the listed ones are set back to false, e.g. reset(UPDATE_STATE)
		// waits for one "state" report.
		boolean settingExist = settingsNeeded.length > 0;
		configurationPreset.put("screenSize", settingExist);
		configurationPreset.put("maxSize", settingExist);
		configurationPreset.put("defaultPosition", settingExist);
		configurationPreset.put("currentPosition", settingExist);
		configurationPreset.put("state",  settingExist);
		configurationPreset.put("placementType",   settingExist);

		for(int set : settingsNeeded)
		{
			switch (set)
			{
				case MraidBridge.UPDATE_SCREEN_SIZE:
					configurationPreset.put("screenSize", false);
					break;

				case MraidBridge.UPDATE_MAX_SIZE:
					configurationPreset.put("maxSize", false);
					break;

				case MraidBridge.UPDATE_DEFAULT_POS:
					configurationPreset.put("defaultPosition", false);
					break;

				case MraidBridge.UPDATE_CUR_POS:
					configurationPreset.put("currentPosition", false);
					break;

				case MraidBridge.UPDATE_STATE:
					configurationPreset.put("state", false);
					break;

				case MraidBridge.UPDATE_PLACEMENT_TYPE:
					configurationPreset.put("placementType", false);
					break;
			}
		}
	}

	private boolean isConfigurationPresetReady()
	{
		Collection<Boolean> values = configurationPreset.values();
		for(boolean value : values)
			if(!value)
				return false;
		return true;
	}

	public boolean areParametersSet()
	{
		return areParametersSet;
	}

	public void destroy()
	{
		listener = null;
	}

	public interface Listener
	{
		void onParamFinishedSetting(AdWebView webView);
	}
}
