/*
 * Sends a POST to the ad exchange mobile API and turns the HTTP reply into a ContractResponse that
 * carries either an AdServingEntity or a NetworkError. handleResponse drives the flow: it reads
 * the body only for status 200, picks a parser by whether CoreUtils.isVast recognises the body,
 * runs the matching validator, and logs any error the result carries. getServerUrl supplies the
 * scheme and host, and the constructor supplies the relative path. signRequest adds the User-Agent
 * from ContractProperties when one is known.
 */
package com.ixridor.sdk.network.tasks;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.network.AuthorizationError;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.StringUtils;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.params.CoreProtocolPNames;

public class ContractNetworkTask extends NetworkTask<ContractEntity>
{
	/**
	 * Shared parser from AdServingEntity, used by parseAdServing; its result is cast to
	 * ContractResponse there.
	 */
	NetworkResponseParser<AdServingEntity> responseParser = AdServingEntity.responseParser;
	private boolean isCustomDataSet = false;




	public ContractNetworkTask(String url)
	{
		// A null url gives the bare path "adx/mobile/api/" rather than a path ending in "null".
		super(NetworkRequest.Method.POST, "adx/mobile/api/" + (url == null ? "" : url), ContractEntity.class);
	}




	protected ContractResponse createResponseWithError(NetworkError.Type type, int code, String message, AdformEnum.BannerType adType)
	{
		return new ContractResponse<>(new NetworkError(type, code, message), adType);
	}




	@Override
	protected NetworkResponse handleResponse(HttpResponse httpResponse) throws IOException, AuthorizationError
	{
		// A missing response or body is reported as a SERVER error with code 0, since there is no
		// status code to report.
		if (httpResponse == null)
		{
			return createResponseWithError(NetworkError.Type.SERVER, 0, "Error getting a proper network response", null);
		}

		if (httpResponse.getEntity() == null)
		{
			return createResponseWithError(NetworkError.Type.SERVER, 0, "Error getting a proper network response", null);
		}

		int statusCode = httpResponse.getStatusLine().getStatusCode();

		String rawResponse = null;

		// Only a 200 reply is read. Any other status leaves rawResponse null and is reported below
		// with that status, so a 404 becomes a SERVER error with code 404 and message "Empty
		// response". A 200 with an empty body also ends up there, because responseToRawString
		// returns null for it.
		if (statusCode == HttpStatus.SC_OK)
		{
			rawResponse = responseToRawString(httpResponse);
		}

		if (rawResponse == null)
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Empty response", null);
		}

		NetworkResponse networkResponse;

		// Each branch parses first and then validates the parse result, so the validator sees both
		// errors set by the parser and parsed entities.
		if (CoreUtils.isVast(rawResponse))
		{
			networkResponse = parseVastXml(rawResponse, statusCode);
			networkResponse = validateVastXml((ContractResponse) networkResponse, statusCode);
		}
		else
		{
			networkResponse = parseAdServing(rawResponse, statusCode);
			networkResponse = validateAdServing((ContractResponse) networkResponse, statusCode);
		}
		if (networkResponse.getError() != null)
		{
			LogUtils.e(networkResponse.getError().getMessage());
		}

		return networkResponse;
	}




	ContractResponse parseAdServing(String rawResponse, int statusCode)
	{
		if (StringUtils.isEmpty(rawResponse))
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response", AdformEnum.BannerType.BANNER);
		}

		ContractResponse contractResponse = null;
		try
		{
			// Parse failures are logged and leave contractResponse null, which the check below
			// turns into an error that includes the raw body.
			contractResponse = (ContractResponse) responseParser.parse(rawResponse, AdServingEntity.class);
			if (contractResponse != null)
			{
				contractResponse.setBannerType(AdformEnum.BannerType.BANNER);
			}
		} catch (IOException | AdParseException e)
		{
			LogUtils.e(e.getMessage(), e);
		}

		if (contractResponse == null)
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response (" + rawResponse + ")", AdformEnum.BannerType.BANNER);
		}

		return contractResponse;
	}




	protected ContractResponse parseVastXml(String rawResponse, int statusCode)
	{
		throw new IllegalStateException("vast parsing is not implemented");
	}




	public boolean isCustomDataSet()
	{
		return isCustomDataSet;
	}




	@Override
	protected NetworkResponse parseJsonResponseBody() throws IOException, AdParseException
	{
		return null; // not needed, parsing is done on another object
	}




	@Override
	protected String responseToRawString(HttpResponse httpResponse) throws IOException
	{
		String response = super.responseToRawString(httpResponse);

		if (StringUtils.isEmpty(response))
		{
			return null;
		}

		LogUtils.d("Contract response:" + response);

		return response;
	}




	public void setCustomDataSet(boolean customDataSet)
	{
		isCustomDataSet = customDataSet;
	}




	@Override
	protected void signRequest(HttpRequest request) throws AuthorizationError
	{
		// A missing request, missing params or missing user agent each leaves the request
		// unchanged instead of failing.
		if (request == null)
		{
			return;
		}

		if (request.getParams() == null)
		{
			return;
		}

		if (ContractProperties.getUserAgent() == null)
		{
			return;
		}

		request.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ContractProperties.getUserAgent());
	}




	protected ContractResponse validateAdServing(ContractResponse networkResponse, int statusCode)
	{
		// Checks run in a fixed order and the first failure wins. An error already on the response
		// is passed through untouched; otherwise the entity must exist, be an AdServingEntity,
		// have valid ad and tag data, and have a non-empty source. The banner type is set before
		// these checks, so a passed-through error still carries it.
		if (networkResponse == null)
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Response error.", AdformEnum.BannerType.BANNER);
		}

		networkResponse.setBannerType(AdformEnum.BannerType.BANNER);

		if (networkResponse.getError() != null)// if there is already an error on this response
		{
			return networkResponse;
		}

		if (networkResponse.getEntity() == null)
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity.", AdformEnum.BannerType.BANNER);
		}

		if (!(networkResponse.getEntity() instanceof AdServingEntity))
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Not an AdServing entity!", AdformEnum.BannerType.BANNER);
		}

		AdServingEntity entity = (AdServingEntity) networkResponse.getEntity();
		if (!AdServingEntity.isAdEntityValid(entity))
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (Ad entity is empty)", AdformEnum.BannerType.BANNER);
		}

		if (!AdServingEntity.isTagDataEntityValid(entity))
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (TagData entity is empty)", AdformEnum.BannerType.BANNER);
		}

		if (StringUtils.isEmpty(AdServingEntity.getSource(entity)))
		{
			return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (Source is empty)", AdformEnum.BannerType.BANNER);
		}

		return networkResponse;
	}




	ContractResponse validateVastXml(ContractResponse networkResponse, int statusCode)
	{
		return networkResponse;
	}




	protected String getProtocol()
	{
		// The scheme follows NetworkSettings.isHttpsEnabled on every call, so changing the setting
		// affects URLs built afterwards.
		if (NetworkSettings.isHttpsEnabled())
		{
			return "https://";
		}

		return "http://";
	}




	@Override
	protected String getServerUrl()
	{
		return getProtocol() + NetworkSettings.adxDomain + "/";
	}
}
