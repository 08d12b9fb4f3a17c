/*
 * Requests ad contracts over the network and repeats the request on a timer. getRequest builds a
 * task from the contract listener's URL properties, and doBeforeExecution adds the JSON body. On
 * success the listener stores the refresh interval, banner size and impression URL, passes the
 * entity to observers and schedules the next request. VAST wrappers are first resolved through
 * VastWrapperController, whose callbacks rejoin the same notify-and-schedule path. Errors and
 * empty responses go through retryRequest, which may switch to a video fallback tag.
 */
package com.ixridor.sdk.services;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.VastWrapperController;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.builders.KeyedRequestPropertyBuilder;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.tasks.FullContractNetworkTask;
import com.ixridor.sdk.utils.LogUtils;

/**
 * This class loads and refreshes banner ads.
 * 
 */
@SuppressWarnings("deprecation")
public class AdRefreshService extends ObservableService implements VastWrapperController.VastWrapperServiceListener {
	
	/**
	 * Milliseconds. Used as the minimum delay on resume and, divided back to seconds, to derive
	 * the 30 second default refresh.
	 */
	public static final int DEFAULT_DELAY = 1000;
	public static final boolean DEBUG = false;
	
	public interface VideoFallbackListener {
		public void onVideoFallback();
	}

	protected transient AbsLoaderController.ParamListener paramListener;
	protected transient ContractParameterListener contractParameterListener;
	protected BannerSizeEntity bannerSize;
	protected String contractImpressionUrl;
	
	protected transient VideoFallbackListener videoFallbackListener;
	
	protected long timerStop;
	protected long timerPauseOffset = 0;
	/**
	 * Seconds between refreshes taken from the last contract: -1 means unset and 0 stops
	 * refreshing.
	 */
	protected long contractRefreshInterval = -1;
	
	protected transient VastWrapperController mVastWrapperController;
	
	public AdRefreshService() {
		super();
		mVastWrapperController = createVastWrapperController();
	}
	
	private VastWrapperController createVastWrapperController() {
		VastWrapperController c = new VastWrapperController();
		c.setListener(this);
		return c;
	}
	
	/**
	 * Returns null instead of the task when no contract listener is set or building the request
	 * properties throws IllegalArgumentException.
	 */
	@Override
	protected FullContractNetworkTask doBeforeExecution(FullContractNetworkTask task) {
		try {
			if (contractParameterListener != null) {
				KeyedRequestPropertyBuilder builder = contractParameterListener.getRequestProperties();
				String json = builder.build();
				LogUtils.d("Request params: " + json);
				// The flag is read back in the success listener, so custom data is marked as sent
				// only after a successful response.
				task.setCustomDataSet(builder.hasCustomData());
				task.setJsonEntity(json);
			} else {
				return null;
			}
		} catch (IllegalArgumentException e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
		return task;
	}
	
	protected FullContractNetworkTask getRequest() {
		// The listener fields are transient, so after deserialization they are null and are
		// recreated here before being attached.
		if (successListener == null) { 
			successListener = createSuccessListener();
		}

		if (errorListener == null) { 
			errorListener = createErrorListener();
		}

		FullContractNetworkTask task = new FullContractNetworkTask(getUrlProperties());

		task.setSuccessListener(successListener);
		task.setErrorListener(errorListener);
		
		return task;
	}
	
	String getUrlProperties() {
		if (contractParameterListener == null) {
			return null;
		}
		try {
			if (contractParameterListener.getUrlProperties() == null) {
				return null;
			}
			
			return contractParameterListener.getUrlProperties().build();
		} catch (IllegalArgumentException e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * These initializers run before the constructor body, so the listeners exist from construction
	 * on.
	 */
	transient SuccessListener successListener = createSuccessListener();
	transient ErrorListener errorListener = createErrorListener();
	
	private ErrorListener createErrorListener() {
		return new ErrorListener() {
			
			@Override
			public void onError(final NetworkTask task, final NetworkError e) {
				// Clearing the interval first means the rescheduling in retryRequest uses the 30
				// second default unless a video fallback applies.
				resetParams();
				if (contractParameterListener == null) return;
				
				retryRequest(e, null);
			}
		};
	}

	private SuccessListener createSuccessListener() {
		return new SuccessListener() {
			
			@Override
			public void onSuccess(final NetworkTask task, final NetworkResponse r) {
				ContractResponse response = (ContractResponse) r;
				AdformEnum.BannerType bannerType = response.getBannerType();
				// Parameters are cleared before the new entity is read. An AdServingEntity without
				// an ad entity therefore leaves the interval at -1, and the next request comes
				// after 30 seconds.
				resetParams();
				if (contractParameterListener == null) return;
				
				if (((ContractNetworkTask) task).isCustomDataSet()) {
					AdformSDK.setCustomDataAsSent();
				}
				
				if (response.getEntity() != null) {	
					if (response.getEntity() instanceof AdServingEntity) {
						AdServingEntity entity = (AdServingEntity) response.getEntity();
						if (entity.getAdEntity() != null) {
							contractRefreshInterval = entity.getAdEntity().getRefreshInterval();
							bannerSize = entity.getAdEntity().getBannerSizeEntity();
						}
						contractImpressionUrl = AdServingEntity.getImpressionUrl(entity);
					} else if (response.getEntity() instanceof VASTRoot) {
						//check for vast wrapper and handle
						VASTRoot vast = (VASTRoot) response.getEntity();
						if (mVastWrapperController == null) {
							mVastWrapperController = createVastWrapperController();
						}
						
						if (mVastWrapperController.isVastWrapper(vast)) {
							// A wrapper is not passed to observers yet; the controller, whose
							// listener is this service, reports back through onVastWrapperResponse
							// or onVastWrapperError.
							mVastWrapperController.loadWrapper(vast, true);
							return;
						}
					}
					
					triggerObservers(response.getEntity());
					scheduleNextGetInfo();
				} else {
					// A response without an entity is retried, passing the banner type so that a
					// video fallback can be tried.
					retryRequest(null, bannerType);
				}
			}
		};
	}

	@Override
	public void onVastWrapperResponse(final VASTRoot vast) {
		triggerObservers(vast);
		scheduleNextGetInfo();
	}

	void retryRequest(final NetworkError e,
			final AdformEnum.BannerType bannerType) {
		// Fallback applies only to a video banner, only when a fallback tag id other than -1 is
		// set, and only if the current load is not already the fallback. The new request is then
		// sent with no delay and no error is reported.
		if (bannerType == AdformEnum.BannerType.VIDEO && paramListener != null
				&& paramListener.getFallbackMasterTagId() != -1
				&& !paramListener.isThisFallback()) {
			onVideoFallback();
			scheduleRequest(getRequest(), 0);
			return;
		}
		if (e != null) {
			notifyError(e);
		}
		scheduleNextGetInfo();
	}

	void onVideoFallback() {
		if (videoFallbackListener != null) {
			videoFallbackListener.onVideoFallback();
		}
	}

	/**
	 * For example, an interval of 15 gives a delay of 15 and a request 15000 getCurrent units
	 * later. A negative interval other than -1 leaves the delay at 0. That freezes the service
	 * once requestSequenceNumber is above 0 and otherwise requests at once.
	 */
	protected void scheduleNextGetInfo() {
		// Use the contract's refresh interval in seconds; 0 stops refreshing,
		// an unset interval (-1) falls back to 30 seconds.
		long delay = 0;
		if (contractRefreshInterval > -1) {
			delay = contractRefreshInterval;
		}
		if (contractRefreshInterval == 0) {
			freezeService();
		} else {
			if (contractRefreshInterval == -1) {
				delay = DEFAULT_DELAY * 30 / 1000;
			}
			
			if (delay == 0 && requestSequenceNumber > 0) {
				freezeService();
			} else {
				timerStop = getCurrent() + (delay * 1000);
				scheduleRequest(getRequest(), timerStop - getCurrent());
			}
		}
	}

	@Override
	protected void onFreezeService() {
	}

	@Override
	protected void onStartService() {
		scheduleRequest(getRequest(), 0);
	}

	@Override
	protected void onPauseService() {
		// Remaining time until the next request; negative if it was already due.
		timerPauseOffset = timerStop - getCurrent();
		if (mVastWrapperController != null) {
			mVastWrapperController.onPauseService();
		}
	}

	@Override
	protected void onResumeService() {
		long timerDiff = timerStop - getCurrent();
		
		// Waits at least DEFAULT_DELAY, so a timer that ran out while paused fires 1000 after
		// resume rather than at once.
		scheduleRequest(getRequest(), timerDiff > DEFAULT_DELAY ? timerDiff : DEFAULT_DELAY);
	}

	@Override
	protected void onStopService() {
		resetParams();
		if (mVastWrapperController != null) {
			mVastWrapperController.onStopService();
		}
	}

	protected void resetParams() {
		contractRefreshInterval = -1;
		contractImpressionUrl = null;
	}

	/**
	 * Marks the service changed before notifying, so observers receive the error object.
	 */
	private void notifyError(NetworkError e) {
		setChanged();
		notifyObservers(e);
	}

	@Override
	public void onVastWrapperError(final NetworkError e) {
		notifyError(e);
		scheduleNextGetInfo();
	}
	
	public void setParamListener(AbsLoaderController.ParamListener paramListener) {
		this.paramListener = paramListener;
	}
	
	public void setContractParameterListener(ContractParameterListener listener) {
		contractParameterListener = listener;
	}
	
	public void setVideoFallbackListener(VideoFallbackListener videoFallbackListener) {
		this.videoFallbackListener = videoFallbackListener;
	}
	
	public String getContractImpressionUrl() {
		return contractImpressionUrl;
	}
	
	/**
	 * Returns the base class's request counter, which scheduleNextGetInfo also uses to decide
	 * whether a zero delay freezes the service.
	 */
	public int getLoadCount() {
		return requestSequenceNumber;
	}
	
	@Override
	public ObservableService.Status getStatus() {
		return super.getStatus();
	}
}
