/*
 * Base RelativeLayout for ad containers. It starts hidden and keeps ad request settings in an
 * AdvertisingParameterController, and most public getters and setters only forward to that
 * controller. Screen, full-screen and max sizes are computed on first request and cached. Status
 * bar height and visibility are probed at construction and feed the max size, so resetScreenDimens
 * clears and refills all of them together. The controller and the unique id survive view
 * recreation through SavedState, which writes them to a Parcel behind presence flags. Subclasses
 * supply show, hide, prepare and the inner layout params, and loadImpression fires a one-shot GET
 * for an inner container's impression URL.
 */
package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.LogUtils;
import com.ixridor.sdk.utils.Utils;

import java.util.HashMap;

/**
 * BaseCoreContainer class is responsible of main SDK container setup and abstraction for other container types to be implemented.
 */
public abstract class BaseCoreContainer extends RelativeLayout implements InnerParamListener {

    /**
     * Static, so every instance shares it. Each container's init overwrites it with the current
     * display density, so the last container constructed sets the value all of them see.
     */
    public static float deviceDensity = 1;

    /**
     * These three are lazily filled caches. Null means the next getter call recomputes the value,
     * which resetScreenDimens relies on.
     */
    protected Dimen fullScreenSize;
    protected Dimen screenSize;
    protected Dimen maxSize;
    protected AbsOrientationController orientationController;

    protected AdvertisingParameterController coreParameterController;
    protected boolean isStatusBarVisible = true;
    /**
     * -1 marks the height as not yet measured, and prepareStatusBarSize checks for it. Any other
     * value, including one set by a subclass, stops a new probe.
     */
    protected int statusBarHeight = -1;
    protected String uniqueId;

    /**
     * Set by destroy and never cleared in this class.
     */
    private boolean destroyed = false;

    public BaseCoreContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseCoreContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseCoreContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public BaseCoreContainer(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from every constructor. The container stays GONE until a subclass shows it. The
     * parameter controller created here may later be replaced by onRestoreInstanceState.
     */
    private void init() {
        setVisibility(GONE);
        coreParameterController = new AdvertisingParameterController();
        deviceDensity = getContext().getResources().getDisplayMetrics().density;
        // Measures the status bar once, since statusBarHeight still holds -1 at this point.
        prepareStatusBarSize();
    }

    @Override
    public Dimen getFullScreenSize() {
        // Computed once and then reused, so after a rotation resetScreenDimens must drop the stale
        // value.
        if (fullScreenSize == null) {
            fullScreenSize = CoreUtils.pullFullScreenSize(getContext());
        }
        return fullScreenSize;
    }

    @Override
    public Dimen getMaxSize() {
        if (maxSize == null) {
            // Takes the screen size and subtracts the status bar only when it is visible. For
            // example, 1080x1920 with a visible 72 px bar gives 1080x1848, while a hidden bar
            // leaves the height at 1920.
            Dimen orientationLess = getScreenSize();
            maxSize = new Dimen(orientationLess.width, orientationLess.height - (isStatusBarVisible ? statusBarHeight : 0));
        }
        return maxSize;
    }


    /**
     * Builds the root view's bounds in screen coordinates from its on-screen origin plus its
     * current width and height. Before layout both sizes are 0, so the rect is empty.
     */
    public Rect getRootViewRectInScreen() {
        View root = getRootView();
        Rect loc = new Rect();
        int[] tmpLoc = new int[2];
        root.getLocationOnScreen(tmpLoc);
        loc.left = tmpLoc[0];
        loc.top = tmpLoc[1];
        loc.right = loc.left + root.getWidth();
        loc.bottom = loc.top + root.getHeight();
        return loc;
    }

    /**
     * Same as getRootViewRectInScreen but relative to the window, so the window's own offset on
     * screen is not included.
     */
    public Rect getRootViewRectInWindow() {
        View root = getRootView();
        Rect loc = new Rect();
        int[] tmpLoc = new int[2];
        root.getLocationInWindow(tmpLoc);
        loc.left = tmpLoc[0];
        loc.top = tmpLoc[1];
        loc.right = loc.left + root.getWidth();
        loc.bottom = loc.top + root.getHeight();
        return loc;
    }

    public Dimen getScreenSize() {
        if (screenSize == null) {
            screenSize = Utils.pullScreenSize(getContext());
        }
        return screenSize;
    }

    /**
     * Bounds of this container itself, in window coordinates.
     */
    public Rect getViewRect() {
        Rect loc = new Rect();
        int[] tmpLoc = new int[2];
        getLocationInWindow(tmpLoc);
        loc.left = tmpLoc[0];
        loc.top = tmpLoc[1];
        loc.right = loc.left + getWidth();
        loc.bottom = loc.top + getHeight();
        return loc;
    }

    /**
     * The impression is sent only when both the container and its URL are present; otherwise the
     * method silently does nothing.
     */
    public void loadImpression(final SingleInnerContainer innerContainer) {
        if (innerContainer == null) {
            return;
        }
        if (innerContainer.getImpressionUrl() == null) {
            return;
        }

        RawNetworkTask request = new RawNetworkTask(NetworkRequest.Method.GET, innerContainer.getImpressionUrl());
        request.setSuccessListener(new SuccessListener() {
            @Override
            public void onSuccess(NetworkTask task, NetworkResponse response) {
                if (innerContainer != null) {
                    // Clearing the URL makes later calls for the same container return early, so a
                    // successful impression is sent once. After an error the URL stays, and a
                    // later call tries again.
                    innerContainer.setImpressionUrl(null);
                }
                LogUtils.d("Impression loaded successfully");
            }
        });
        request.setErrorListener(new ErrorListener() {
            @Override
            public void onError(NetworkTask task, NetworkError error) {
                LogUtils.e("Can't load impression: " + error.toString());
            }
        });
        // The result arrives through the listeners above; this method does not wait for it.
        request.execute();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the object produced by onSaveInstanceState below; a Parcelable of any other type
        // throws ClassCastException here.
        final SavedState customState = (SavedState) state;
        // Replaces the controller created in init with the saved one, so settings made before the
        // restore are dropped.
        coreParameterController = customState.coreParameterController;
        uniqueId = customState.uniqueId;
        // The super state is unwrapped before it is passed to RelativeLayout, which expects its
        // own state object.
        super.onRestoreInstanceState(customState.getSuperState());
    }

    public void onResume() {
        // The id is generated only once, and an id restored from saved state is kept.
        if (uniqueId == null) {
            uniqueId = Utils.generateUniqueId(this);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the RelativeLayout state so the view state and the two custom fields travel
        // together.
        SavedState customState = new SavedState(superState);
        customState.coreParameterController = coreParameterController;
        customState.uniqueId = uniqueId;
        return customState;
    }

    protected void prepareStatusBarSize() {
        // Probes only while the height is still -1; resetScreenDimens sets it back to -1 to force
        // a new probe.
        if (statusBarHeight == -1) {
            Utils.determineStatusBarVisibility(getContext(), new Utils.StatusBarSizeListener() {

                @Override
                public void onStatusBarVisibilityChange(boolean visible) {
                    // Updates the flag that getMaxSize reads. A maxSize that is already cached is
                    // not recomputed by this change.
                    isStatusBarVisible = visible;
                }
            });
            statusBarHeight = Utils.getStatusBarHeight(getContext());
        }
    }

    /**
     * Drops every cached dimension and rebuilds them all at once, for use after a rotation or size
     * change.
     */
    protected void resetScreenDimens() {
        screenSize = null;
        maxSize = null;
        fullScreenSize = null;
        // reset status bar state as well
        isStatusBarVisible = true;
        statusBarHeight = -1;
        // The status bar is probed before getMaxSize below because the max size subtracts
        // statusBarHeight. With -1 still in place and the bar visible, the height would come out
        // one pixel larger.
        prepareStatusBarSize();
        getScreenSize();
        getFullScreenSize();
        getMaxSize();
    }

    protected void setOrientation(int screenOrientation) {
        Context context = getContext();
        Activity activity;
        try {
            // Only an Activity context can change orientation. Any other context throws
            // ClassCastException, which is caught and only logged.
            activity = (Activity) context;
            activity.setRequestedOrientation(screenOrientation);
        } catch (ClassCastException e) {
            LogUtils.e("Can't modify orientation", e);
        }
    }

    /**
     * This accessor and the ones below forward straight to the parameter controller with no checks
     * of their own.
     */
    public int getFallbackMasterTagId() {
        return coreParameterController.getFallbackMasterTagId();
    }

    public void setFallbackMasterTagId(int mtId) {
        coreParameterController.setFallbackMasterTagId(mtId);
    }

    public void setAdTag(String adTag) {
        coreParameterController.setAdTag(adTag);
    }

    public String getAdTag() {
        return coreParameterController.getAdTag();
    }

    public boolean isEnabledAdditionalDimensions() {
        return coreParameterController.isEnableAdditionalDimensions();
    }

    public void setEnabledAdditionalDimensions(boolean enabledAdditional) {
        coreParameterController.setEnableAdditionalDimensions(enabledAdditional);
    }

    public void setAdSize(AdSize adSize) {
        coreParameterController.setAdSize(adSize);
    }

    public AdSize getAdSize() {
        return coreParameterController.getAdSize();
    }

    /**
     * Sets the price; a null price clears it.
     *
     * @param price
     */
    public void setPrice(Double price) {
        // A null price goes through clearPrice instead of being passed to the controller.
        if (price == null) {
            clearPrice();
            return;
        }
        coreParameterController.setPrice(price);
    }

    public Double getPrice() {
        return coreParameterController.getPrice();
    }

    public void clearPrice() {
        // Clearing stores 0.0, so getPrice afterwards returns 0.0, not null.
        coreParameterController.setPrice(0.0);
    }

    public void setSupportedSizes(AdSize... sizes) {
        coreParameterController.setSupportedAdSizes(sizes);
    }

    public void setMasterTagId(int mtId) {
        coreParameterController.setMasterTagId(mtId);
    }

    public int getMasterTagId() {
        return coreParameterController.getMasterTagId();
    }

    public void setDebugMode(boolean debug) {
        coreParameterController.setDebug(debug);
    }

    public boolean isDebug() {
        return coreParameterController.isDebug();
    }

    public void setCustomData(HashMap<String, String> customData) {
        coreParameterController.setCustomData(customData);
    }

    public HashMap<String, String> getCustomData() {
        return coreParameterController.getCustomData();
    }

    public void removeKeyValue(String key) {
        coreParameterController.removeKeyValue(key);
    }

    public AdSize[] getAdSupportedSizes() {
        return coreParameterController.getAdSupportedSizes();
    }

    /**
     * Null until onResume or a restore supplies a value.
     */
    protected String getUniqueId() {
        return uniqueId;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Only sets the flag that subclasses read through isDestroyed.
     */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Show and start to prepare each type container to fit the screen and create correct view sizes for the ad placement
     *
     * @param innerContainer
     * @param withCloseDelay
     */
    protected abstract void show(BaseInnerContainer innerContainer, boolean withCloseDelay);

    /**
     * Hide the ad placement and clean up
     *
     * @param finishActivity
     */
    protected abstract void hide(boolean finishActivity);

    /**
     * Prepare specific parameters needed for the successful ad creation
     *
     * @param innerContainer
     */
    protected abstract void prepare(BaseInnerContainer innerContainer);

    /**
     * Layout parameters for the inner container in the current view placement
     *
     * @return
     */
    protected abstract ViewGroup.LayoutParams getInnerViewLayoutParams();

    /**
     *  <p>
    *   Call this method to pause the container.
    *   To be able to use this method properly,
    *   that would pause container calls to {@link #onPause()}
    *   and {@link #onResume()} and set the corresponding call to the activity's lifecycle event, if such is present.
     *  </p>
     */
    public void onPause() {

    }

    /**
     * static savedState class for storing container state upon lifecycle events
     */
    public static class SavedState implements Parcelable {
        /**
         * Package-visible and read through getSuperState.
         */
        Parcelable superState;

        private AdvertisingParameterController coreParameterController;
        private String uniqueId;

        /**
         * Used only by EMPTY_STATE, which has no super state.
         */
        SavedState() {
            superState = null;
        }

        SavedState(Parcelable superState) {
            // EMPTY_STATE is stored as null here, and the Parcel constructor maps a null super
            // state back to EMPTY_STATE, so the two constructors undo each other in that case.
            this.superState = superState != EMPTY_STATE ? superState : null;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(superState, flags);
            // Each optional field is written as an int flag (1 present, 0 absent), followed by the
            // value only when present. The Parcel constructor must read them back in exactly this
            // order.
            out.writeInt(coreParameterController != null ? 1 : 0);
            if (coreParameterController != null) {
                // Written with Java serialization, so the controller's class must be Serializable.
                out.writeSerializable(coreParameterController);
            }
            out.writeInt(uniqueId == null ? 0 : 1);
            if (uniqueId != null) {
                out.writeString(uniqueId);
            }
        }

        /**
         * Anonymous subclass that stands for no super state.
         */
        public static final SavedState EMPTY_STATE = new SavedState() {
        };

        public SavedState(Parcel in) {
            // Uses the RelativeLayout class loader to recreate the framework's own view state.
            Parcelable superState = in.readParcelable(RelativeLayout.class.getClassLoader());
            this.superState = superState != null ? superState : EMPTY_STATE;
            final int isCoreControllerNonNull = in.readInt();
            // Reads back the flag written by writeToParcel; any value other than 1 leaves the
            // field null.
            if (isCoreControllerNonNull == 1) {
                coreParameterController = (AdvertisingParameterController) in.readSerializable();
            }
            final int nonNullUid = in.readInt();
            if (nonNullUid == 1) {
                uniqueId = in.readString();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Parcelable getSuperState() {
            return superState;
        }

        /**
         * Required by Parcelable, which uses it to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
