/*
 * The smallest request property: a key, a value held as text, and two flags that decide quoting.
 * The factories check their input and choose the flags, and toJson and toGet render the stored
 * text. The number overloads set isInteger so their values are written bare. Every overload
 * without a useQuotesOnKey argument writes the key unquoted.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.utils.StringUtils;

/**
 * A single key:value pair. The value is quoted unless isInteger is set, and the key is quoted only
 * when useQuotesOnKey is set.
 */
public class SimpleMraidProperty extends MraidBaseProperty{
	final String key;
	final String value;
	/**
	 * When true, the value is written without quotes. Despite the name, this holds for floats too.
	 */
	final boolean isInteger;
	/**
	 * When true, the key is wrapped in double quotes in toJson. It has no effect on toGet.
	 */
	final boolean useQuotesOnKey;

	SimpleMraidProperty(String key, String value, boolean isInteger, boolean useQuotesOnKey) {
		this.key = key;
		this.value = value;
		this.isInteger = isInteger;
		this.useQuotesOnKey = useQuotesOnKey;
	}

	SimpleMraidProperty(String key, String value) {
		// Defaults to a quoted value and a bare key.
		this(key, value, false, false);
	}

	/**
	 * A string value under an unquoted key, as in a JavaScript object: state:"default". Unlike the
	 * overloads below, it checks neither key nor value.
	 */
	public static SimpleMraidProperty createWithKeyAndValue(String key, String value) {
		return new SimpleMraidProperty(key, value);
	}

	public static SimpleMraidProperty createWithKeyAndValue(String key, String value, boolean useQuotesOnKey) {
		// A key that StringUtils.isEmpty reports as empty is rejected before any property is
		// created, so the builder's catch leaves its map unchanged.
		if(StringUtils.isEmpty(key)) {
			throw new IllegalArgumentException("Key is null.");
		}

		// Only string values must be non-empty. Number overloads always produce text.
		if(StringUtils.isEmpty(value)) {
			throw new IllegalArgumentException("Value is null.");
		}

		return new SimpleMraidProperty(key, value, false, useQuotesOnKey);
	}

	public static SimpleMraidProperty createWithKeyAndValue(String key, int value) {
		// Delegates with an unquoted key.
		return createWithKeyAndValue(key, value, false);
	}

	public static SimpleMraidProperty createWithKeyAndValue(String key, int value, boolean useQuotesOnKey) {
		if(StringUtils.isEmpty(key)) {
			throw new IllegalArgumentException("Key is null.");
		}

		// For example, -3 is stored as the text -3 and written as key:-3.
		return new SimpleMraidProperty(key, String.valueOf(value), true, useQuotesOnKey);
	}

	public static SimpleMraidProperty createWithKeyAndValue(String key, float value) {
		// Delegates with an unquoted key.
		return createWithKeyAndValue(key, value, false);
	}

	public static SimpleMraidProperty createWithKeyAndValue(String key, float value, boolean useQuotesOnKey) {
		if(StringUtils.isEmpty(key)) {
			throw new IllegalArgumentException("Key is null.");
		}

		// Floats are also marked isInteger so they are written unquoted. For example, 2.5f gives
		// key:2.5.
		return new SimpleMraidProperty(key, String.valueOf(value), true, useQuotesOnKey);
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String toGet() {
		// Writes the stored key and value with no quotes, whatever the flags say. For example, w
		// with 10 gives w=10.
		return key + "=" + value;
	}

	@Override
	public String toJson() {
		// Example: key "w" with integer 10 gives "w":10 with key quotes and w:10 without.
		String json = "";
		if(useQuotesOnKey) {
			json += "\"";
		}
		json += key;
		if(useQuotesOnKey) {
			json += "\"";
		}
		json += ":";

		// The quotes wrap only the stored text, so a string value 320 gives key:"320", while the
		// int 320 gives key:320.
		if(!isInteger) {
			json += "\"";
		}
		json += value;
		if(!isInteger) {
			json += "\"";
		}

		return json;
	}
}
