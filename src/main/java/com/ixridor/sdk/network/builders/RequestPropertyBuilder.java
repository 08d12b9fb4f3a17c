/*
 * Collects request properties in order and renders them through MraidBaseProperty as a JSON string
 * or a GET query string, depending on which static starter created the builder. The add methods
 * chain and append to one list. addCustomParamsAndPublisherId reads the global NetworkSettings and
 * records whether it added custom data, which callers can query through hasCustomData. The
 * null-handling flags only change add calls made after them, so they must be set first.
 */
package com.ixridor.sdk.network.builders;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.mraid.properties.MraidCustomProperty;
import com.ixridor.sdk.network.mraid.properties.MraidMasterTagProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPlacementProperty;
import com.ixridor.sdk.network.mraid.properties.MraidPublisherIdProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;

/**
 * Builder for fluid property addition and generation to either Json or GET protocol syntax.
 */
@Deprecated
public class RequestPropertyBuilder {
	public enum Type {UNSPECIFIED, JSON, GET};
	/**
	 * Every constructor assigns a list, so the null guards below throw only when
	 * startPropertyBuilder was given a null list.
	 */
	private ArrayList<MraidBaseProperty> properties;
	private Type mType = Type.UNSPECIFIED;
	public static final String ERROR_UNIINITIALIZED = "To start using builder invoke start[Json|Get]Builder() method. ";
	/**
	 * ignoreNull skips null values. throwOnNull makes addProperty(MraidBaseProperty) reject a null
	 * and is checked first when both flags are set. With neither flag set, a null is appended as
	 * it is.
	 */
	private boolean ignoreNull = false;
	private boolean throwOnNull = false;
	/**
	 * Becomes true only when addCustomParamsAndPublisherId appends the custom-data property, and
	 * is never reset.
	 */
	private boolean hasCustomData = false;
	
	private RequestPropertyBuilder(Type type) {
		mType = type;
		properties = new ArrayList<MraidBaseProperty>();
	}

	private RequestPropertyBuilder(Type type, ArrayList<MraidBaseProperty> list) {
		mType = type;
		properties = list;
	}

	public static RequestPropertyBuilder startGetBuilder() {
		return new RequestPropertyBuilder(Type.GET);
	}

	public static RequestPropertyBuilder startJsonBuilder() {
		return new RequestPropertyBuilder(Type.JSON);
	}

	/**
	 * Keeps the caller's list rather than a copy, so later adds change that list as well; output
	 * is always JSON.
	 */
	public static RequestPropertyBuilder startPropertyBuilder(ArrayList<MraidBaseProperty> list) {
		return new RequestPropertyBuilder(Type.JSON, list);
	}
	
	public RequestPropertyBuilder addProperty(MraidBaseProperty property) throws AdParameterException, IllegalArgumentException {
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		if (property == null && throwOnNull) throw new IllegalArgumentException("Trying to add null property");
		else if (property == null && ignoreNull) return this;
		properties.add(property);
		return this;
	}

	public RequestPropertyBuilder addProperty(String key, String value) throws AdParameterException {
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		// Only ignoreNull is checked here and throwOnNull has no effect, so without ignoreNull a
		// null value becomes a property holding null.
		if (value == null && ignoreNull) return this;
		properties.add(SimpleMraidProperty.createWithKeyAndValue(key, value));
		return this;
	}

	/**
	 * To add properties that are added only when not null
	 * @param key
	 * @param value
	 * @return builder to chain operations
	 * @throws AdParameterException if builder is not properly initialized (use start[Type]Builder method before),
	 */
	public RequestPropertyBuilder addNullessProperty(String key, String value) throws AdParameterException {
		// The value is checked before initialization, so a null value returns without throwing
		// even when the builder is uninitialized.
		if (value == null) return this;
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		properties.add(SimpleMraidProperty.createWithKeyAndValue(key, value));
		return this;
	}

	public RequestPropertyBuilder addCustomParamsAndPublisherId() throws AdParameterException {
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		MraidPublisherIdProperty publisherIdProperty = MraidPublisherIdProperty.createWithPublisherId(NetworkSettings.getPublisherId());
		// Custom data is added only when the publisher id is valid and NetworkSettings still
		// reports the data as unsent. This method does not mark the data as sent; that is left to
		// the caller, which can check hasCustomData.
		if (publisherIdProperty.isValid()){
			properties.add(publisherIdProperty);
			if (NetworkSettings.isCustomDataReadyForSending()) {
				properties.add(MraidCustomProperty.
						createWithCustomParams(NetworkSettings.getCustomData()));
				hasCustomData = true;
			}
		}
		return this;
	}

	public RequestPropertyBuilder addMasterTag(int masterTag) throws AdParameterException {
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		MraidMasterTagProperty masterTagProperty = MraidMasterTagProperty.createWithMasterTag(masterTag);
		// An invalid publisher id is silently skipped above, but an invalid master tag aborts with
		// AdParameterException.
		if (masterTagProperty.isValid())
		{
			properties.add(masterTagProperty);
		}
		else throw new AdParameterException("No master tag id is set. Skipping parameter generation.");
		return this;
	}

	
	public RequestPropertyBuilder addSize(AdformEnum.PlacementType placementType, AdSize size) throws AdParameterException{
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		// Interstitials always get a 1x1 placement whatever size is passed. Other types add a
		// dimension only when size is non-null and otherwise add no size property.
		if (placementType == AdformEnum.PlacementType.INTERSTITIAL) 
			properties.add(MraidPlacementProperty.createWithSize(1, 1));
		else if (size != null) properties.add(MraidPlacementProperty.createWithDimension(size.toDimen()));
		return this;
	}
	
	public RequestPropertyBuilder setIgnoreNull(boolean ignoreNull) throws AdParameterException {
		this.ignoreNull = ignoreNull;
		return this;
	}
		
	public RequestPropertyBuilder setThrowOnNull(boolean throwOnNull) throws AdParameterException {
		this.throwOnNull = throwOnNull;
		return this;
	}
	
	public boolean hasCustomData() {
		return hasCustomData;
	}
	
	public ArrayList<MraidBaseProperty> getPropertyList() throws AdParameterException {
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		return properties;
	}
	
	public String build() throws AdParameterException {
		if (properties == null ) throw new AdParameterException(ERROR_UNIINITIALIZED);
		
		// null comes back only for UNSPECIFIED, which none of the three starters creates.
		if (mType == Type.JSON) return MraidBaseProperty.getRequestPropertiesToString(properties);
		else if (mType == Type.GET) return MraidBaseProperty.getUrlPropertiesToString(properties);
		else return null;
	}
}
