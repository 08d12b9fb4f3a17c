/*
 * Holds the state and calls shared by the Unity ad plugins: the host activity, a Handler on its
 * main looper, the container layout and the ad. Getters read ad on the caller's thread and return
 * defaults while it is null. Setters wrap their work in runnables; most are posted to mainHandler
 * so they queue behind a subclass's setup task, and a few go through Activity.runOnUiThread
 * instead. Lifecycle calls hand the ad to LifeCycleRunnable, with resume delayed.
 */
package com.ixridor.sdk.unity;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Shared bridge for the Unity plugins. Subclasses create ad and relativeLayout in a task posted to
 * mainHandler, so both stay null until it runs. Setters post to the same handler and therefore run
 * after that setup, in call order; getters called before it give the defaults.
 */
public abstract class BaseUnityPlugin implements UnityAd {

    protected final Activity activity;
    protected Handler mainHandler;
    protected RelativeLayout relativeLayout;
    // Set on the main thread, read by getters on Unity's thread.
    protected volatile Ad ad;

    public BaseUnityPlugin(Activity activity) {
        this.activity = activity;
        // Bound to the activity's main looper, so every post runs on the UI thread in the order
        // posted, whichever thread calls in.
        this.mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public ArrayList<AdSize> getSupportedDimensions() {
        // Reads ad on the caller's thread; before the posted setup has run there are no sizes.
        if (ad == null || ad.getAdSupportedSizes() == null) {
            return null;
        }
        // Returns a new list copied from the ad's sizes, so later changes to the list do not reach
        // the ad.
        return new ArrayList<AdSize>(Arrays.asList(ad.getAdSupportedSizes()));
    }

    @Override
    public int getVideoCloseButtonShowBehavior() {
        // Before setup there is no ad, and 0 is returned in place of the enum's value.
        if (ad != null) {
            return ad.getCloseButtonShowBehavior().getValue();
        }
        return 0;
    }

    @Override
    public boolean getVideoCloseOnComplete() {
        if (ad != null) {
            return ad.isCloseOnComplete();
        }
        return false;
    }

    @Override
    public boolean getVideoMuteOnInit() {
        if (ad != null) {
            return ad.isMuteOnInit();
        }
        return false;
    }

    @Override
    public int getVideoPlayerSkinType() {
        if (ad != null) {
            return ad.getVideoPlayerSkinType().getValue();
        }
        return 0;
    }

    /**
     * Removes every view from the container, then the container from its parent. runOnUiThread
     * runs the task at once when called on the UI thread, ahead of tasks still queued on
     * mainHandler. If setup has not run yet, the null check skips the removal.
     */
    public void dispose(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ad != null && relativeLayout != null) {
                    relativeLayout.removeAllViews();
                    ((ViewGroup)relativeLayout.getParent()).removeView(relativeLayout);
                }
            }
        });
    }

    @Override
    public int getFallbackMasterTag() {
        // -1, no fallback tag, as a new ad has, until the posted setup has run.
        return ad != null ? ad.getFallbackMasterTagId() : -1;
    }

    @Override
    public boolean isAdditionalDimensionsEnabled() {
        return ad != null && ad.isEnabledAdditionalDimensions();
    }

    @Override
    public void onDestroy() {
        // ad is read now, on the caller's thread, not when the task runs. A call made before setup
        // has run hands the runnable null.
        mainHandler.post(new LifeCycleRunnable(LifeCycleRunnable.LifeCycleEvent.DESTROY, ad));
    }

    @Override
    public void onPause() {
        mainHandler.post(new LifeCycleRunnable(LifeCycleRunnable.LifeCycleEvent.PAUSE, ad));
    }

    @Override
    public void onResume() {
        // Resume waits 350 ms, so tasks posted without delay during that time run before it.
        mainHandler.postDelayed(new LifeCycleRunnable(LifeCycleRunnable.LifeCycleEvent.RESUME, ad), 350);
    }


    @Override
    public void setAdSize(int width, int height, boolean isSmart) {
        // Width and height are used only when isSmart is false; see AdSizeRunnable.
        mainHandler.post(new AdSizeRunnable(width, height, isSmart));
    }

    @Override
    public void setAdTag(final String adTag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setAdTag(adTag);
                }
            }
        });
    }

    @Override
    public void setAdTransitionStyle(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    // The Unity int is mapped through AnimationType.parseUnityType.
                    // setModalPresentationStyle below uses the same mapping.
                    ad.setBannerAnimationType(AdformEnum.AnimationType.parseUnityType(type));
                }
            }
        });
    }

    @Override
    public void setAdditionalDimensionsEnabled(final boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // There is no null check here. The task relies on being queued behind the
                // subclass's setup task, which assigns ad first.
                ad.setEnabledAdditionalDimensions(enabled);
            }
        });
    }

    @Override
    public void setDebug(final boolean debugEnabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setDebugMode(debugEnabled);
                }
            }
        });
    }

    @Override
    public void setDimOverlayEnabled(final boolean dimOverlayEnabled) {
        // Goes through runOnUiThread, not mainHandler. On the UI thread it runs immediately, so
        // before setup the null check drops the value instead of queuing it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setDimOverlayEnabled(dimOverlayEnabled);
                }
            }
        });
    }

    @Override
    public void setFallbackMasterTag(final int fallBackMasterTag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setFallbackMasterTagId(fallBackMasterTag);
                }
            }
        });
    }

    @Override
    public void setKeyValues(final HashMap<String, String> keyValues) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable holds the caller's map reference, so edits made to the map before
                // the task runs are what the ad receives.
                if (ad != null) {
                    ad.setKeyValues(keyValues);
                }
            }
        });
    }

    @Override
    public void setKeywords(final ArrayList<String> keywords) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setKeywords(keywords);
                }
            }
        });
    }

    @Override
    public void setListener(final AdListener adListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Like setAdditionalDimensionsEnabled, this has no null check and depends on the
                // setup task having run.
                ad.setListener(adListener);
            }
        });
    }

    @Override
    public void setModalPresentationStyle(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setModalPresentationStyle(AdformEnum.AnimationType.parseUnityType(type));
                }
            }
        });
    }

    @Override
    public void setStateListener(final AdStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ad.setStateListener(stateListener);
            }
        });
    }

    @Override
    public void setSupportedDimensions(final ArrayList<AdSize> adSizes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is copied into an array only when the task runs, so changes the caller
                // makes before then are included.
                AdSize[] sizes = adSizes.toArray(new AdSize[adSizes.size()]);
                ad.setSupportedSizes(sizes);
            }
        });
    }

    @Override
    public void setVideoCloseButtonShowBehavior(final int behavior){
        // The int is mapped with CloseButtonShowBehavior.parseType. Like setDimOverlayEnabled,
        // this goes through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setVideoCloseButtonShowBehavior(
                            VideoSettings.CloseButtonShowBehavior.parseType(behavior));
                }
            }
        });
    }

    @Override
    public void setVideoCloseOnComplete(final boolean closeOnComplete) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setVideoCloseOnComplete(closeOnComplete);
                }
            }
        });
    }

    @Override
    public void setVideoMuteOnInit(final boolean muteOnInit) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.setVideoMuteOnInit(muteOnInit);
                }
            }
        });
    }

    @Override
    public void setVideoPlayerSkinType(final int skinType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    // Mapped through VideoPlayerSkinType.parseType. getVideoPlayerSkinType returns
                    // the matching int through getValue.
                    ad.setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType.parseType(skinType));
                }
            }
        });
    }

    /**
     * Captures the requested size on the caller's thread and applies it on the main thread. Does
     * nothing if the ad has not been created yet.
     */
    public class AdSizeRunnable implements Runnable {
        private int width;
        private int height;
        private boolean isSmart;

        public AdSizeRunnable(int width, int height, boolean isSmart) {
            this.width = width;
            this.height = height;
            this.isSmart = isSmart;
        }

        @Override
        public void run() {
            if (ad != null) {
                // A smart request ignores width and height and passes a SmartAdSize.
                if (isSmart) {
                    ad.setAdSize(new SmartAdSize());
                } else {
                    ad.setAdSize(new AdSize(width, height));
                }
            }
        }
    }

}
