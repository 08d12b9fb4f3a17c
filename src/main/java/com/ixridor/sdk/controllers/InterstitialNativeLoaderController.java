/*
 * Loads one interstitial ad and then presents it in AdActivity. load() picks a path by the runtime
 * type of the contract: an AdServingEntity becomes an HTML SingleInnerContainer and a VASTRoot
 * becomes a VideoInnerContainer. Results reach the Listener through onBannerLoadFinish or
 * onBannerLoadFail. show() then hands whichever container exists to the application's ad service
 * and starts the activity, whose controller type follows which container is set. reset() destroys
 * both containers and clears their fields.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InnerParamListener;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

public class InterstitialNativeLoaderController {

	/**
	 * Key for the animation type's int value inside the bundle stored under WEB_EXTRA.
	 */
	public static final String OUTPUT_ANIMATION_TYPE = "OUTPUT_ANIMATION_TYPE";

	private transient Context context;
    private transient InterstitialSettingsListener interstitialSettingsListener;
	private transient Listener listener;

	/**
	 * At most one of these two is non-null after load(), since each path calls reset() before
	 * creating its own container; show() and getControllerType() tell the paths apart by which one
	 * is set.
	 */
	private transient SingleInnerContainer innerContainer;
	private transient VideoInnerContainer videoInnerContainer;
	private String uniqueId;
	/**
	 * Filled by getScreenSize() on first use and reused afterwards.
	 */
	private Dimen screenSize;
	/**
	 * Sent to the activity as presentationStyle.getValue(); FADE unless setPresentationStyle
	 * changes it.
	 */
	private AdformEnum.AnimationType presentationStyle = AdformEnum.AnimationType.FADE;
    /**
     * Package-private and sent as the DIM_OVERLAY_ENABLED extra of the activity intent.
     */
    boolean dimOverlayEnabled = true;

	public InterstitialNativeLoaderController(Context context,
			String uniqueId, InterstitialSettingsListener interstitialSettingsListener) {
		this.context = context;
		this.uniqueId = uniqueId;
        this.interstitialSettingsListener = interstitialSettingsListener;
	}

	/**
	 * Computes the screen size from context on the first call and returns the same Dimen on later
	 * calls; the HTML container's size callbacks and the video settings' banner size both come
	 * from here.
	 */
	public Dimen getScreenSize() {
		if (screenSize == null){
			screenSize = Utils.pullScreenSize(context);
		}
		return screenSize;
	}

	//<editor-fold desc="------------------------------------------- LOAD -----------------------------------------------------------">
	public void load(ContractEntity contractEntity){
		// Without a listener nothing is loaded and not even a failure is reported, so setListener
		// has to come before load().
		if (listener == null){
			return;
		}

		// A contract of any type other than the two handled below falls through every branch and
		// produces no callback at all.
		if (contractEntity == null){
			listener.onBannerLoadFail("No ad serving entity provided");
		} else if (contractEntity instanceof AdServingEntity) {
			AdServingEntity servingEntity =  (AdServingEntity) contractEntity;

			String responseBody = AdServingEntity.getSource(servingEntity);

			// The previous ad's containers are released first. onLoadComplete assigns this field
			// again with the container it reports.
			reset();
			innerContainer = createInnerContainer();
			// The container fills its parent in both directions.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			innerContainer.setLayoutParams(layoutParams);

			innerContainer.setImpressionUrl(AdServingEntity.getImpressionUrl(servingEntity));
			// The outcome is reported through onLoadComplete of the listener built in
			// createInnerContainer.
			innerContainer.showContent(responseBody, true, false, false);
		} else if (contractEntity instanceof VASTRoot){
            // Needs a non-null InterstitialSettingsListener here. Changes are made on the object
            // returned by clone(), not on the one getVideoSettings() returned: the close button
            // always shows and the banner size is the cached screen size.
            VideoSettings clone = interstitialSettingsListener.getVideoSettings().clone();
            clone.setCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.ALWAYS);
            clone.setBannerSize(getScreenSize());

            VASTRoot vastRoot =  (VASTRoot) contractEntity;
            // Uses the innerListener and innerParamListener fields. Those report an INLINE
            // placement and a size re-read from CoreUtils, unlike the HTML path. The previous ad's
            // containers are released first.
            reset();
            videoInnerContainer = new VideoInnerContainer(context, innerListener, innerParamListener, AdformEnum.VideoPlayerSkinType.DEFAULT, AdformEnum.VideoPlayerType.AD_PLAYER, false);

            // getDimension gives the resource value in pixels, which FullscreenController takes as
            // the close button size.
            float closeButtonSize = context.getResources().getDimension(R.dimen.video_container_size);
            FullscreenController fullscreenController = new FullscreenController(context, new FullscreenController.Listener() {
                @Override
                public View getView() {
                    // Reads the field at call time, so after reset() this returns null rather than
                    // the container it was built for.
                    return videoInnerContainer;
                }
            }, closeButtonSize);
            videoInnerContainer.setFullscreenController(fullscreenController);

            // Starts the VAST load with the adjusted settings; success or failure comes back
            // through innerListener.
            videoInnerContainer.showContent(clone, vastRoot);
		}
	}

	//</editor-fold>

    public void reset() {
		// Each container is destroyed before its field is cleared; with none loaded this is a
		// no-op.
		if (innerContainer != null) {
			innerContainer.destroy();
		}

		innerContainer = null;

		if (videoInnerContainer != null) {
			videoInnerContainer.destroy();
		}
		videoInnerContainer = null;
	}

	public void show() {
		// The application object must implement AdApplicationService.ServiceListener, otherwise
		// this cast throws ClassCastException.
		AdApplicationService.ServiceListener applicationContext = (AdApplicationService.ServiceListener) context.getApplicationContext();

		// load keeps at most one of the containers. If neither exists, the activity is still
		// started.
		if (getInnerContainer() != null) {
			applicationContext.getAdService().setInnerContainer(getInnerContainer());
		} else if (getVideoInnerContainer() != null) {
			applicationContext.getAdService().setInnerContainer(getVideoInnerContainer());
		}

		// Declared final so the anonymous ActivityCreationInterface below can capture it.
		final Bundle extraBundle = new Bundle();
		extraBundle.putInt(OUTPUT_ANIMATION_TYPE, presentationStyle.getValue());

		AdActivity.startActivity(context, new BaseActivityController.ActivityCreationInterface() {
			@Override
			public Intent fillIntentData(Intent intent) {
				// uniqueId and dimOverlayEnabled are read from the fields when the intent is
				// filled, not when show() runs.
				intent.putExtra("BUNDLE_ACTIVITY_UNIQUE_ID", uniqueId);
				intent.putExtra("WEB_EXTRA", extraBundle);
				intent.putExtra("DIM_OVERLAY_ENABLED", dimOverlayEnabled);

				return intent;
			}

			@Override
			public BaseActivityController.Type getControllerType() {
				// VIDEO whenever a video container exists, otherwise INTERSTITIAL, including when
				// load() left no container.
				BaseActivityController.Type result = BaseActivityController.Type.INTERSTITIAL;
				if (getVideoInnerContainer() != null) {
					result = BaseActivityController.Type.VIDEO;
				}

				return result;
			}
		});
	}

	//<editor-fold desc="------------------------------------------------- CONTAINERS CREATION --------------------------------------------">
	private SingleInnerContainer createInnerContainer() {
		// The HTML container gets a load listener that only forwards completion and a parameter
		// listener describing a full-screen interstitial.
		return new SingleInnerContainer(context, new InnerLoaderListener() {
			@Override
			public void onLoadComplete(BaseInnerContainer singleInnerContainer) {
				innerContainer = (SingleInnerContainer) singleInnerContainer;

				if (listener != null){
					listener.onBannerLoadFinish(singleInnerContainer);
				}
			}

			// Content validation, parameter updates and readiness are ignored here; a non-MRAID
			// report is only logged.
			@Override
			public void onJSContentValidation(BaseInnerContainer singleInnerContainer, boolean isHTML) {

			}

			@Override
			public void onBannerNotMraid(BaseInnerContainer singleInnerContainer) {
				LogUtils.e("Banner reported as not mraid!");
			}

			@Override
			public void onParamUpdate(BaseInnerContainer singleInnerContainer) {
			}

			@Override
			public void onReady(BaseInnerContainer singleInnerContainer) {
			}
		}, new InnerParamListener() {
			@Override
			public void onVisibilityReport(boolean aboveAll) {
			}

			// Full-screen and maximum size are both the cached screen size and the placement is
			// INTERSTITIAL, which is how this listener differs from innerParamListener.
			@Override
			public Dimen getFullScreenSize() {
				return getScreenSize();
			}

			@Override
			public Dimen getMaxSize() {
				return getScreenSize();
			}

			@Override
			public AdformEnum.PlacementType getPlacementType() {
				return AdformEnum.PlacementType.INTERSTITIAL;
			}

			@Override
			public AdformEnum.State getState() {
				return AdformEnum.State.DEFAULT;
			}
		});
	}
	//</editor-fold>

	public SingleInnerContainer getInnerContainer() {
		return innerContainer;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public VideoInnerContainer getVideoInnerContainer() {
		return videoInnerContainer;
	}

	public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
		this.dimOverlayEnabled = dimOverlayEnabled;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setPresentationStyle(AdformEnum.AnimationType presentationStyle) {
		this.presentationStyle = presentationStyle;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	//<editor-fold desc="------------------------------------------ VIDEOAD --------------------------------------------------------------">
    VideoInnerContainer.InnerListener innerListener = new VideoInnerContainer.InnerListener() {

        @Override
        public void onReady(BaseInnerContainer singleInnerContainer) {

        }

        // Forwards completion to listener when one is set; the field is not written here because
        // load() already stored videoInnerContainer.
        @Override
        public void onLoadComplete(BaseInnerContainer singleInnerContainer) {
            if (listener != null){
                listener.onBannerLoadFinish(singleInnerContainer);
            }
        }

        @Override
        public void onLoadFail(BaseInnerContainer singleInnerContainer, String message) {
            if (listener != null){
                listener.onBannerLoadFail(message);
            }
        }

        @Override
        public void onCloseClick(BaseInnerContainer singleInnerContainer) {

        }

        @Override
        public void onPlaybackStart() {
        }

        @Override
        public void onPlaybackComplete(boolean fullyWatched) {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onPlaying() {
        }
    };

    /**
     * Created before the constructor body assigns context, which works because context is read
     * only when a size is requested.
     */
    InnerParamListener innerParamListener = new InnerParamListener() {
        @Override
        public void onVisibilityReport(boolean aboveAll) {

        }

        @Override
        public Dimen getFullScreenSize() {
            return CoreUtils.pullFullScreenSize(context);
        }

        @Override
        public Dimen getMaxSize() {
            return CoreUtils.pullFullScreenSize(context);
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INLINE;
        }

        @Override
        public AdformEnum.State getState() {
            return AdformEnum.State.DEFAULT;
        }
    };
	//</editor-fold>

	public interface Listener {
		/**
		 * Called with the container whose content finished loading, from either path.
		 */
		void onBannerLoadFinish(BaseInnerContainer baseInnerContainer);

		/**
		 * Gets the message for a null contract or the video container's own failure message.
		 */
		void onBannerLoadFail(String message);
	}

	/**
	 * Supplies the video settings that each VAST load starts from.
	 */
	public interface InterstitialSettingsListener {
        VideoSettings getVideoSettings();

	}
}
