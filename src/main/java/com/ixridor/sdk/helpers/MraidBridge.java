/*
 * Keeps the MRAID values last sent to an ad web view and turns changes into property objects that
 * the web view fires to the page as change events. Each change method compares the new value with
 * the stored one, stores it and returns a property, or returns null so that runPropertyUpdate
 * sends nothing. The private overloads take a force flag that skips the comparison.
 * forceSettingUpdate replays stored values by update code as one batch and aborts if any of them
 * is still unset. The bridge is also the web view's MraidListener and forwards each command to an
 * outer listener set through setMraidListener.
 */
package com.ixridor.sdk.helpers;

import android.content.Context;
import android.content.Intent;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.mraid.properties.MraidPositionProperty;
import com.ixridor.sdk.mraid.properties.MraidSupportsProperty;
import com.ixridor.sdk.mraid.properties.MraidViewablePercentageProperty;
import com.ixridor.sdk.mraid.properties.MraidViewableProperty;
import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidSizeProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds the last MRAID values pushed to the web view and builds property objects for them. The
 * change methods return null when the value is null, missing a required dimension, or unchanged
 * without force. Callers treat null as "nothing to send".
 */
public class MraidBridge implements MraidListener
{
	/**
	 * Name under which setWebView exposes this object to page scripts.
	 */
	public static final String MRAID_JS_INTERFACE = "mraid";
	/**
	 * Key of the combined capability property built by changeSupports.
	 */
	public static final String VAR_SUPPORTS = "supports";
	/**
	 * Key of the simple placement-type property built by changePlacementType.
	 */
	public static final String VAR_PLACEMENT_TYPE = "placementType";
	/**
	 * Update codes shared with JsParamManager.reset and forceSettingUpdate; each value must stay
	 * distinct.
	 */
	public static final int UPDATE_CUR_POS = 0;
	public static final int UPDATE_DEFAULT_POS = 1;
	public static final int UPDATE_SCREEN_SIZE = 2;
	public static final int UPDATE_MAX_SIZE = 3;
	public static final int UPDATE_SUPPORTS = 4;
	public static final int UPDATE_PLACEMENT_TYPE = 5;
	public static final int UPDATE_STATE = 6;
	public static final int UPDATE_SIZE = 7;
	public static final int UPDATE_VISIBLE = 8;
	public static final int UPDATE_VIEWABLE_PERCENTAGE = 9;
	private final Context context;
	/**
	 * Last current position sent; each new position is compared with it so that repeats are
	 * skipped.
	 */
	private Point currentPosition;
	/**
	 * Set either by the first accepted current position or by changeDefaultPosition, and paired
	 * with defaultDimen in getDefaultPosition.
	 */
	private Point defaultPosition;
	private Dimen maxSize;
	/**
	 * Taken from the first known size unless changeDefaultPosition supplies one.
	 */
	private Dimen defaultDimen;
	private Dimen screenSize;
	/**
	 * The ad's current size; position updates need it, since a position is always sent together
	 * with a size.
	 */
	private Dimen currentDimen;
	/**
	 * Starts as UNKNOWN, which is not null, so a forced update sends it instead of aborting.
	 */
	private AdformEnum.PlacementType placementType = AdformEnum.PlacementType.UNKNOWN;
	/**
	 * Starts as LOADING, which also keeps visibility reported as false until the state moves on.
	 */
	private AdformEnum.State state = AdformEnum.State.LOADING;
	/**
	 * Last visibility sent to the page; it stays false until changeVisibility accepts true.
	 */
	private boolean visible;
	private boolean useCustomClose = false;
	private boolean allowOrientationChange = true;
	private AdformEnum.ForcedOrientation forcedOrientation = AdformEnum.ForcedOrientation.UNKNOWN;
	/**
	 * Capability values, built on first use by changeSupports and reused afterwards.
	 */
	private LinkedHashMap<String, MraidBaseProperty> supportsProperties;
	private AdWebView webView;
	private ExpandProperties expandProperties;
	/**
	 * Last requested update codes; forceSettingUpdate clears the field only after a batch has been
	 * sent.
	 */
	private int[] propertiesToUpdate;
	private MraidListener mraidListener;
	/**
	 * Kept as a float but written only from int percentages, so the cast in forceSettingUpdate
	 * gives back the same number.
	 */
	private float viewablePercentage;

	public MraidBridge(Context context)
	{
		this.context = context;
	}

	public MraidPositionProperty changeCurrentPosition(Point viewCoord)
	{
		// The public form never forces, so an unchanged position returns null.
		return changeCurrentPosition(viewCoord, false);
	}

	/**
	 * Needs currentDimen to be set first, since the position is sent together with the size. The
	 * first accepted position is also copied as the default position.
	 */
	private MraidPositionProperty changeCurrentPosition(Point viewCoord, boolean ignoreSameValue)
	{
		if(isPropertyNotValid(viewCoord))
			return null;

		if(isPropertyNotValid(currentDimen))
			return null;

		// The stored value may still be null before the first position; the new value is never
		// null at this point.
		if(viewCoord.equals(currentPosition) && !ignoreSameValue)
			return null;

		currentPosition = viewCoord;
		// Only the first accepted position becomes the default, so positions (0,10) then (0,60)
		// keep a default of (0,10). It is copied, so later changes to the caller's Point object
		// leave the default where it is.
		if(defaultPosition == null)
			defaultPosition = new Point(currentPosition);

		return MraidPositionProperty.createWithPositionAndDimen(MraidPositionProperty.PositionType.CURRENT_POSITION, currentPosition, currentDimen);
	}

	public MraidPositionProperty changeDefaultPosition(Point defPos, Dimen adDimen)
	{
		return changeDefaultPosition(defPos, adDimen, false);
	}

	/**
	 * A null adDimen falls back to the current size.
	 */
	public MraidPositionProperty changeDefaultPosition(Point defPos, Dimen adDimen, boolean ignoreSameValue)
	{
		if(isPropertyNotValid(defPos))
			return null;

		// Only the position is compared, so a new size with the same position returns null unless
		// forced.
		if(defPos.equals(defaultPosition) && !ignoreSameValue)
			return null;

		defaultPosition = defPos;
		if (adDimen == null) defaultDimen = currentDimen;
		else defaultDimen = adDimen;

		return MraidPositionProperty.createWithPositionAndDimen(MraidPositionProperty.PositionType.DEFAULT_POSITION, defaultPosition, defaultDimen);
	}

	public MraidSizeProperty changeSize(Dimen dimen)
	{
		return changeSize(dimen, false);
	}

	public MraidSizeProperty changeSize(Dimen dimen, boolean ignoreSameValue)
	{
		if(dimen == null)
			return null;

		// An unchanged size returns null unless forced; forceChangeSize relies on the force flag
		// to resend it.
		if(dimen.equals(currentDimen) && !ignoreSameValue)
			return null;

		// Goes through setAdDimension, so the first size also becomes the default size when none
		// is set.
		setAdDimension(dimen);
		if(defaultDimen == null)
			defaultDimen = new Dimen(currentDimen);

		return MraidSizeProperty.createWithDimen(context, MraidSizeProperty.SizeType.SIZE, currentDimen);
	}

	public MraidBaseProperty changePlacementType(AdformEnum.PlacementType placementType)
	{
		return changePlacementType(placementType, false);
	}

	private MraidBaseProperty changePlacementType(AdformEnum.PlacementType placementType, boolean ignoreSame)
	{
		if(isPropertyNotValid(placementType))
			return null;

		// Enum constants are unique, so comparing by identity is enough here.
		if(this.placementType == placementType && !ignoreSame)
			return null;

		this.placementType = placementType;
		return SimpleMraidProperty.createWithKeyAndValue(VAR_PLACEMENT_TYPE, AdformEnum.PlacementType.getPlacementString(placementType));
	}

	public MraidSizeProperty changeScreenSize(Dimen screenSize)
	{
		return changeScreenSize(screenSize, false);
	}

	private MraidSizeProperty changeScreenSize(Dimen screenSize, boolean ignoreSame)
	{
		if(screenSize == null)
			return null;

		if(screenSize.equals(this.screenSize) && !ignoreSame)
			return null;

		this.screenSize = screenSize;
		return MraidSizeProperty.createWithDimen(context, MraidSizeProperty.SizeType.SCREEN_SIZE, screenSize);
	}

	private MraidSizeProperty changeMaxSize(Dimen maxSize, boolean ignoreSame)
	{
		if(maxSize == null)
			return null;

		if(maxSize.equals(this.maxSize) && !ignoreSame)
			return null;

		this.maxSize = maxSize;
		return MraidSizeProperty.createWithDimen(context, MraidSizeProperty.SizeType.MAX_SIZE, maxSize);
	}

	public MraidSizeProperty changeMaxSize(Dimen maxSize)
	{
		return changeMaxSize(maxSize, false);
	}

	/**
	 * When forced with the same state, the field is left as is and the property is still built.
	 */
	private MraidBaseProperty changeState(AdformEnum.State state, boolean ignoreSame)
	{
		// A null state is never stored, so getState keeps returning the last real state.
		if(isPropertyNotValid(state))
			return null;

		if(this.state == state && !ignoreSame)
			return null;
		else if(this.state != state)
			this.state = state;

		return SimpleMraidProperty.createWithKeyAndValue("state", AdformEnum.State.getStateString(state));
	}

	public MraidBaseProperty changeState(AdformEnum.State state)
	{
		return changeState(state, false);
	}

	/**
	 * While LOADING or HIDDEN the ad is always reported as not viewable, whatever the caller
	 * passes.
	 */
	public MraidViewableProperty changeVisibility(boolean viewable, boolean forceChange)
	{
		if(state != null && state == AdformEnum.State.LOADING || state != null && state == AdformEnum.State.HIDDEN)
			viewable = false;

		// The override happens before the comparison. For example, with state LOADING, stored
		// false and a caller passing true, viewable becomes false, matches the stored flag, and
		// null is returned unless forced.
		if(visible != viewable || forceChange)
			visible = viewable;
		else
			return null;

		return MraidViewableProperty.createWithViewable(viewable);
	}

	public MraidBaseProperty changeSupports()
	{
		if (this.context == null)
		{
			// Without a context no capability can be checked; inside forceSettingUpdate this null
			// aborts the whole batch.
			return null;
		}
		// Built once and cached, so later calls send the same capability values.
		if(this.supportsProperties == null) this.supportsProperties = KeyedRequestPropertyBuilder.init()
			.addProperty(MraidSupportsProperty.createWithTelephoneAvailability(this.context))
			.addProperty(MraidSupportsProperty.createWithSmsAvailability(this.context))
			.addProperty(MraidSupportsProperty.createWithExternalStorageAvailability(this.context))
			.addProperty(MraidSupportsProperty.createWithCalendarAvailability(this.context))
			.addProperty(MraidSupportsProperty.createWithVideoAvailability(this.context))
			.addProperty(MraidSupportsProperty.createWithViewablePercentageAvailability(this.context))
			.getProperties();
		// Groups the six capability values under the supports key.
		return CombinedMraidProperty.create(VAR_SUPPORTS, this.supportsProperties);
	}

	public void setAdDimension(Dimen adDimension)
	{
		// Only stores the size and builds no property, so nothing reaches the page from this call.
		this.currentDimen = adDimension;
		if(defaultDimen == null)
			this.defaultDimen = adDimension;
	}

	/**
	 * Registers this bridge as the web view's MRAID listener and exposes it to page JavaScript as
	 * "mraid". The argument must be non-null.
	 */
	public void setWebView(AdWebView webView)
	{
		this.webView = webView;
		webView.setMraidListener(this);
		this.webView.addJavascriptInterface(this, MRAID_JS_INTERFACE);
	}

	/**
	 * Resends the current size even if unchanged; nothing is sent while no size is known.
	 */
	public void forceChangeSize()
	{
		// changeSize returns null while currentDimen is null, and runPropertyUpdate ignores null.
		MraidBaseProperty changeSize = changeSize(this.currentDimen, true);
		runPropertyUpdate(changeSize);
	}

	public void forceChangeCurrentPosition()
	{
		// Needs both a stored position and a stored size; otherwise the result is null and nothing
		// is sent.
		MraidBaseProperty changePosition = changeCurrentPosition(this.currentPosition, true);
		runPropertyUpdate(changePosition);
	}

	public ViewCoords getDefaultPosition()
	{
		// Pairs the stored default position and size, either of which may still be null.
		return ViewCoords.createViewCoord(defaultPosition, defaultDimen);
	}

	public void setPlacementType(AdformEnum.PlacementType placementType)
	{
		// Stores only. Because changePlacementType compares against this field, a later call with
		// the same type returns null, and the type then reaches the page only through
		// forceSettingUpdate.
		this.placementType = placementType;
	}

	public AdformEnum.State getState()
	{
		return state;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Pushes the given properties to the web view;
	 * if empty or null, the default set of properties is updated
	 */
	public void forceSettingUpdate(int... propertiesToUpdate)
	{
		// Stored before the web view check, so the codes stay recorded even when the call returns
		// early.
		this.propertiesToUpdate = propertiesToUpdate;
		if(webView == null)
			return;

		try
		{
			// A null or empty argument falls back to getDefaultSettings().
			if(propertiesToUpdate != null && propertiesToUpdate.length == 0 || propertiesToUpdate == null)
				this.propertiesToUpdate = getDefaultSettings();
			// The builder is set to throw on a null property. Any setting still unknown, such as a
			// current position before a size exists, aborts the whole batch into the catch below.
			// Nothing is then sent, and the stored list is not cleared.
			KeyedRequestPropertyBuilder builder = KeyedRequestPropertyBuilder.init()
				.setThrowOnNull(true);

			// Every case passes force=true, so unchanged values are still sent. Only unset values
			// yield null.
			for(int prop : this.propertiesToUpdate)
			{
				// Codes that match no case are skipped, and properties are added in the same order
				// as the codes.
				switch (prop)
				{
					case UPDATE_SCREEN_SIZE:
						builder.addProperty(changeScreenSize(screenSize, true));
						break;
					case UPDATE_MAX_SIZE:
						builder.addProperty(changeMaxSize(maxSize, true));
						break;
					case UPDATE_DEFAULT_POS:
						builder.addProperty(changeDefaultPosition(defaultPosition, defaultDimen, true));
						break;
					case UPDATE_CUR_POS:
						builder.addProperty(changeCurrentPosition(currentPosition, true));
						break;
					case UPDATE_STATE:
						builder.addProperty(changeState(state, true));
						break;
					case UPDATE_PLACEMENT_TYPE:
						builder.addProperty(changePlacementType(placementType, true));
						break;
					case UPDATE_SUPPORTS:
						builder.addProperty(changeSupports());
						break;
					case UPDATE_VISIBLE:
						builder.addProperty(changeVisibility(visible, true));
						break;
					case UPDATE_SIZE:
						builder.addProperty(changeSize(currentDimen, true));
						break;
					case UPDATE_VIEWABLE_PERCENTAGE:
						// This case always yields a property, since changeViewablePercentage never
						// returns null, so it never aborts the batch.
						builder.addProperty(changeViewablePercentage((int) viewablePercentage));
						break;
				}

			}

			// The collected list goes to runPropertyUpdate, which sends one property on its own
			// and two or more as a single batch.
			ArrayList<MraidBaseProperty> properties = builder.getPropertyAsArrayList();
			runPropertyUpdate(properties);
			this.propertiesToUpdate = null;
		}
		catch (IllegalArgumentException error)
		{
			// toString() lists the bridge's values, so the log shows which one was unset.
			LogUtils.e("Null property: " + toString(), error);
		}
	}

	/**
	 * Defaults first, then the extra codes in the given order, with no de-duplication. For
	 * example, appending UPDATE_SIZE gives eight codes, the last being 7.
	 */
	public static int[] getDefaultSettingsWithAppend(int... values)
	{
		int[] defaultSettings = getDefaultSettings();
		// Sized for both parts; with no extra arguments the result is a plain copy of the
		// defaults.
		int[] returnVal = new int[defaultSettings.length + values.length];
		int pos = 0;
		int i;
		for(i = 0; i < defaultSettings.length; ++i, ++pos)
		{
			returnVal[pos] = defaultSettings[i];
		}

		for(i = 0; i < values.length; ++i, ++pos)
			returnVal[pos] = values[i];

		return returnVal;
	}

	/**
	 * Returns a new array on each call, so callers may modify it. Size, visibility and viewable
	 * percentage are not part of the default set.
	 */
	public static int[] getDefaultSettings()
	{
		// A default batch is built and fired in this order: positions, then sizes, then supports,
		// placement type and state.
		return new int[]
			{
				UPDATE_CUR_POS,
				UPDATE_DEFAULT_POS,
				UPDATE_SCREEN_SIZE,
				UPDATE_MAX_SIZE,
				UPDATE_SUPPORTS,
				UPDATE_PLACEMENT_TYPE,
				UPDATE_STATE
			};
	}

	@Override
	public void onMraidOpen(String url)
	{
		// Each forwarding callback in this class does nothing when no outer listener is set.
		if(mraidListener != null)
			mraidListener.onMraidOpen(url);
	}

	@Override
	public void onResize(int width, int height, int offsetX, int offsetY,
		ClosePositionRules positionRules, boolean allowOffscreen)
	{
		if(mraidListener != null)
			mraidListener.onResize(width, height, offsetX, offsetY, positionRules, allowOffscreen);
	}

	@Override
	public void onMraidExpand(String url, ExpandProperties properties)
	{
		// The custom-close flag is recorded before forwarding, so it is current even without a
		// listener. The properties must be non-null.
		useCustomClose = properties.useCustomClose();
		if (mraidListener != null)
			mraidListener.onMraidExpand(url, properties);
	}

	@Override
	public void onMraidClose()
	{
		if(mraidListener != null)
			mraidListener.onMraidClose();
	}

	@Override
	public void onMraidUseCustomClose(boolean useCustomClose)
	{
		// Recorded before forwarding, as in onMraidExpand, so the flag is kept even without a
		// listener.
		this.useCustomClose = useCustomClose;
		if(mraidListener != null)
			mraidListener.onMraidUseCustomClose(useCustomClose);
	}

	public void runPropertyUpdate(ArrayList<MraidBaseProperty> propertyList)
	{
		if(propertyList == null)
			return;

		// A single property goes through the single-property path. Two or more are fired as one
		// batch.
		if(propertyList.size() == 0)
			return;
		else if(propertyList.size() == 1)
		{
			runPropertyUpdate(propertyList.get(0));
			return;
		}

		// With no web view attached, the update is dropped.
		if(webView == null)
			return;

		webView.fireChangeEventForProperties(propertyList);
	}

	public void runPropertyUpdate(MraidBaseProperty property)
	{
		// Null is the change methods' "nothing to send" result, so it is dropped here.
		if(property == null)
			return;

		webView.fireChangeEventForProperty(property);
	}

	private boolean isPropertyNotValid(Object property)
	{
		return property == null;
	}

	public MraidViewablePercentageProperty changeViewablePercentage(int percentage)
	{
		// Nothing is compared with the stored value, so every call builds a property, even for the
		// same percentage.
		viewablePercentage = percentage;
		return MraidViewablePercentageProperty.createWithViewablePercentage(percentage);
	}

	public void setMraidListener(MraidListener mraidListener)
	{
		this.mraidListener = mraidListener;
	}

	@Override
	public void onMraidPhoneUrl(String url)
	{
		if(mraidListener != null)
			mraidListener.onMraidPhoneUrl(url);
	}

	@Override
	public void onMraidSetOrientation(boolean allowOrientationChange, AdformEnum.ForcedOrientation forcedOrientation)
	{
		// Orientation values are only forwarded and are not stored by this bridge.
		if(mraidListener != null)
			mraidListener.onMraidSetOrientation(allowOrientationChange, forcedOrientation);
	}

	@Override
	public void onMraidPlayVideo(String url)
	{
		if(mraidListener != null)
			mraidListener.onMraidPlayVideo(url);
	}

	/**
	 * Drops the web view and listener references, so later callbacks are no longer forwarded.
	 */
	public void destroy()
	{
		if (webView != null)
		{
			webView = null;
		}
		// After this, every forwarding callback becomes a no-op, and a batch sent through
		// runPropertyUpdate returns early.
		mraidListener = null;
	}

	@Override
	public void onMraidCalendarEvent(Intent calendarIntent)
	{
		if(mraidListener != null)
			mraidListener.onMraidCalendarEvent(calendarIntent);
	}

	@Override
	public String onMraidGetScreenshot()
	{
		if(mraidListener != null && webView != null)
		{
			String path = mraidListener.onMraidGetScreenshot();
			if(!StringUtils.isEmpty(path))
				webView.fireScreenshotLoaded("file://" + path);
			else
				webView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.GET_SCREENSHOT, "Could not save image to device memory.");
		}

		// Returns null in every case; the page learns the outcome only through the events above.
		return null;
	}

	@Override
	public void onMraidSavePicture(String url)
	{
		if(mraidListener != null)
			mraidListener.onMraidSavePicture(url);
	}

	@Override
	public String toString()
	{
		return "MraidBridge{" +
			"webView=" + webView +
			"currentPosition=" + currentPosition +
			", defaultPosition=" + defaultPosition +
			", maxSize=" + maxSize +
			", screenSize=" + screenSize +
			", currentDimen=" + currentDimen +
			", defaultDimen=" + defaultDimen +
			", placementType=" + placementType +
			", state=" + state +
			", visible=" + visible +
			"}";
	}
}
