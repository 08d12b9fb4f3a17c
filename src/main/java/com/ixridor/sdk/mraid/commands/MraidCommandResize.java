/*
 * Collects MRAID resize parameters (size, offsets, close-button position and offscreen flag) and
 * passes them to the listener's onResize. getClosePosition maps the close-position text onto
 * ClosePositionRules and throws AdParameterException for empty or unknown values. execute reads
 * the parameters in a fixed order inside one try block and calls onResize even when a read fails.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.utils.StringUtils;

import java.util.Map;

public class MraidCommandResize extends MraidBaseCommand {

	public MraidCommandResize(Map<String, String> params, AdWebView webView) {
		super(params, webView);
	}

	private ClosePositionRules getClosePosition(String closePosition)
			throws AdParameterException {
		if (StringUtils.isEmpty(closePosition)) {
			throw new AdParameterException("Close position empty");
		}

		// Matching is exact and case-sensitive, so "Top-Left" is rejected the same way as an
		// unknown value.
		if (closePosition.equals("top-left")) {
			return ClosePositionRules.TOP_LEFT;

		} else if (closePosition.equals("top-right")) {
			return ClosePositionRules.TOP_RIGHT;

		} else if (closePosition.equals("center")) {
			return ClosePositionRules.CENTER;

		} else if (closePosition.equals("bottom-left")) {
			return ClosePositionRules.BOTTOM_LEFT;

		} else if (closePosition.equals("bottom-right")) {
			return ClosePositionRules.BOTTOM_RIGHT;

		} else if (closePosition.equals("top-center")) {
			return ClosePositionRules.TOP_CENTER;

		} else if (closePosition.equals("bottom-center")) {
			return ClosePositionRules.BOTTOM_CENTER;
		}
		throw new AdParameterException("Invalid close position: " +
				closePosition);
	}

	@Override
	public void execute() {
		if (webView.getMraidListener() == null) {
			return;
		}
		int width = 0;
		int height = 0;
		int offsetX = 0;
		int offsetY = 0;
		ClosePositionRules closePosition = ClosePositionRules.TOP_RIGHT;
		boolean allowOffscreen = true;

		// The first AdParameterException stops every read after it. For example, if offsetX fails,
		// offsetY, closePosition and allowOffscreen keep their defaults of 0, TOP_RIGHT and true.
		// width and height keep the values already read.
		try {
			width = getIntFromParamsForKey("width");
			height = getIntFromParamsForKey("height");
			offsetX = getIntFromParamsForKey("offsetX");
			offsetY = getIntFromParamsForKey("offsetY");
			closePosition = getClosePosition(
					getStringFromParamsForKey("customClosePosition"));
			allowOffscreen = getBooleanFromParamsForKey("allowOffscreen");
		} catch (AdParameterException e) {
			e.printStackTrace();
		}
		webView.getMraidListener().onResize(width, height, offsetX, offsetY,
				closePosition, allowOffscreen);
	}

}
