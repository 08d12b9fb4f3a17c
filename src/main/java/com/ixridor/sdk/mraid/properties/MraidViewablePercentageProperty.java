/*
 * Holds a viewable-percentage integer and renders it only as a JSON-style fragment under the key
 * viewablePercentage. Its GET form throws IllegalStateException, so any GET rendering that reaches
 * toGet fails.
 */
package com.ixridor.sdk.mraid.properties;

import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

/**
 * ViewablePercentageProperty class that creates a JSON string from the given viewable percentage.
 */
public class MraidViewablePercentageProperty extends MraidBaseProperty {

	private final int viewablePercentage;

	MraidViewablePercentageProperty(int _viewablePercentage) {
		viewablePercentage = _viewablePercentage;
	}

	public static MraidViewablePercentageProperty createWithViewablePercentage(int _viewablePercentage) {
		return new MraidViewablePercentageProperty(_viewablePercentage);
	}

	@Override
	public String getKey() {
		return "viewablePercentage";
	}

	@Override
	public String toGet() {
		throw new IllegalStateException("Function not implemented");
	}

	@Override
	public String toJson() {
		// A value of 75 yields "viewablePercentage: 75", with a space after the colon, unlike the
		// fragments of the sibling properties.
		return "viewablePercentage: " + viewablePercentage;
	}
}
