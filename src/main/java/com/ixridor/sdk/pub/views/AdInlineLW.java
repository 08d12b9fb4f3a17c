/*
 * Shows an inline ad inside a view that has a view ID, and keeps its pause and resume state in
 * step with the screen and window. The application context must implement
 * AdApplicationService.ServiceListener. Pause and resume come from screen-off and user-present
 * broadcasts, from window attach and detach, and from window visibility changes. WorldState
 * filters out repeated signals so the base class sees each change only once. When an expand ends,
 * the view takes the inner container that the application's ad service holds. It either destroys
 * that container or attaches it again as the shown content, and then loads a new ad.
 */
package com.ixridor.sdk.pub.views;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.EmptyRetainController;
import com.ixridor.sdk.controllers.RefreshController;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

import java.util.Observable;

public class AdInlineLW extends AdInline {

    /**
     * Holds the last lifecycle change that was applied. It starts as UNDEFINED, so the first
     * onPause or onResume always reaches super.
     */
    private WorldState state = WorldState.UNDEFINED;
    /**
     * Is false only after a one-part expand finishes while the view's width or height is zero. The
     * next onSizeChanged call then pushes the size params to the shown container and sets this
     * back to true.
     */
    private boolean updatedAfterExpand = true;

    /**
     * Is registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so it fires
     * only while the view is attached.
     */
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off pauses the view. User-present, which fires after unlock and not at
            // screen-on, resumes it.
            if(intent !=null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                onPause();
            }else if(intent !=null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                onResume();
            }
        }
    };

    /**
     * Sets the ID before init, because init throws when the ID is NO_ID. The XML constructors
     * depend on an id attribute instead.
     */
    public AdInlineLW(Context context, int id) {
        super(context);
        setId(id);
        init();
    }
    public AdInlineLW(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public AdInlineLW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdInlineLW(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }


    /**
     * Switches to an EmptyRetainController and installs the refresh listener, then decides whether
     * to load.
     */
    private void init() {
        if (getId() == View.NO_ID) {
            throw new IllegalArgumentException("For the AdView to be used in ListView, you must provide its unique ID!");
        }
        retainController = new EmptyRetainController();
        initListeners();

        // Clears a recorded expand state when the ad activity is not visible, because that state
        // is left over.
        if(!AdActivity.isVisible() && Utils.isExpandState(getContext())){
            Utils.cleanUpExpandState(getContext());
        }

        // Loads only when no expand state remains, so a view created while an expand is still open
        // does not start its own request.
        if(!Utils.isExpandState(getContext())) {
            loadAd();
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        getContext().registerReceiver(screenStateReceiver, filter);

        // Treats attaching as a resume. The state guard ignores this call if the view is already
        // resumed.
        onResume();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getContext().unregisterReceiver(screenStateReceiver);
        onPause();
    }
    @Override
    protected  void onExpandFinish(AdformEnum.ExpandType expandType){
        // Throws ClassCastException if the Application does not implement ServiceListener.
        AdApplicationService.ServiceListener applicationContext = (AdApplicationService.ServiceListener) getContext().getApplicationContext();

        SingleInnerContainer sic;

        sic = (SingleInnerContainer) applicationContext.getAdService().getInnerContainer();
        // Clears the container from the service so it is handed over once. A second call finds
        // null and returns without loading.
        applicationContext.getAdService().setInnerContainer(null);

        if(sic == null){
            return;
        }

        // For a two-part expand, the expanded container is thrown away. The container shown here
        // gets its forced state reset and a new size.
        if(expandType == AdformEnum.ExpandType.TWO_PART) {
            sic.destroy();

            if(viewAnimator.getShown() != null){
                SingleInnerContainer shownContainer = (SingleInnerContainer) viewAnimator.getShown();
                shownContainer.setForcedState(AdformEnum.State.UNDEFINED);
                shownContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
            }

        }else if(expandType == AdformEnum.ExpandType.ONE_PART) {
            // For a one-part expand, the expanded container is rewired to this view's listeners
            // and MRAID controller and attached again.
            visibilityStateController.setWorkState(VisibilityStateController.WorldState.ON_RESUME);

            sic.setLoaderListener(singleInnerLoaderListener);
            sic.setParamListener(this);
            sic.setMraidListener(mraidController);
            sic.setWeakRefBaseContainer(this);

            // Is inserted before the current last child, so that child stays on top of it.
            addView(sic, getChildCount() - 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Recomputes position, size and default position from this view's current layout.
            positionController.positionUpdate();
            sic.setCurrentPosition(positionController.getCurrentPosition());
            sic.setSize(new Dimen(getWidth(), getHeight()));
            sic.renewDefaultByCurrentPosition();

            // Without a measured size the params are pushed later from onSizeChanged
            if(getWidth() == 0 || getHeight() == 0){
                updatedAfterExpand = false;
            }else{
                sic.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
            }
            show(sic, false);
        }

        // Runs for both expand types once a container was handed over.
        loadAd();
    }


    @Override
    public void onPause() {
        if(state == WorldState.ON_PAUSE){
            return;
        }
        state = WorldState.ON_PAUSE;
        super.onPause();
    }
    @Override
    public void onResume() {
        if(state == WorldState.ON_RESUME){
            return;
        }
        state = WorldState.ON_RESUME;
        super.onResume();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // In edit mode it returns before super.
        if (isInEditMode()) {
            return;
        }

        // Uses the new width and height once to finish a deferred one-part expand, and skips super
        // for that call. It assumes the shown container is a SingleInnerContainer.
        if(!updatedAfterExpand){
            updatedAfterExpand = true;

            positionController.positionUpdate();
            SingleInnerContainer sic = (SingleInnerContainer) viewAnimator.getShown();
            sic.setCurrentPosition(positionController.getCurrentPosition());
            sic.setSize(new Dimen(w,h));
            sic.renewDefaultByCurrentPosition();
            sic.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
        }else{
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE resumes. INVISIBLE and GONE both pause.
        if(visibility == View.VISIBLE){
            onResume();
        }else{
            onPause();
        }

    }

    /**
     * Reports debug content as shown whenever the animator has any shown view. It passes refresh
     * results to onContractLoaded and marks video fallback.
     */
    private void initListeners() {
        refreshListener = new RefreshController.Listener() {
            @Override
            public boolean isDebugContentShown() {
                if(viewAnimator.getShown() != null){
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public void onUpdate(Observable o, Object arg) {
                onContractLoaded(arg);
            }

            @Override
            public void onVideoFallback() {
                isThisFallback = true;
            }
        };
    }

    /**
     * Describes State of AdInlineLW group
     */
    public enum WorldState {
        UNDEFINED(-1),
        ON_RESUME(0),
        ON_PAUSE(1);

        private int value;

        WorldState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 and 1 back to their values and any other int to UNDEFINED. For example,
         * parseType(-1) takes the default branch, so parseType(getValue()) gives back every
         * constant.
         */
        public static WorldState parseType(int i) {
            switch (i) {
                case 0:
                    return ON_RESUME;
                case 1:
                    return ON_PAUSE;
                default:
                    return UNDEFINED;
            }
        }
    }

}
