/*
 * Base RelativeLayout for the view that holds the ad content. Every constructor hands off to the
 * subclass's initView. The class keeps the position, size, viewability and destroyed state that
 * subclasses report through updateParams. Position can be set silently or with an immediate
 * UPDATE_CUR_POS push, and the animation hooks and pause/retain do nothing unless a subclass
 * overrides them.
 */
package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Abstract class is base container for inner ad placement processing and managing
 */
public abstract class BaseInnerContainer extends RelativeLayout {

    public static final String URL_MRAID_CACHE_DIR = "android_cache_lib";

    /**
     * Both start at zero rather than null, so they can be read before the parent container assigns
     * real values.
     */
    protected Point currentPosition = new Point(0, 0);
    protected Dimen size = new Dimen(0, 0);

    /**
     * These two are only stored here; this class never reads them.
     */
    protected boolean visibleState = false;
    protected int viewablePercentage;
    private boolean destroyed = false;

    public BaseInnerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside the superclass constructor chain, before any subclass field
        // initializers, so an override must not rely on its own initialized fields.
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseInnerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseInnerContainer(Context context) {
        super(context);
        initView();
    }

    /**
     * method for each view to initialize itself to the desired state and start managing process
     */
    protected abstract void initView();

    public void onShowAnimationStart() {

    }

    public void onHideAnimationStart() {

    }

    public void onShowAnimationEnd() {

    }

    public void onHideAnimationEnd() {

    }

    public void setCurrentPosition(Point currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * update current inner ads parameter
     *
     * @param usedParams
     */
    public abstract void updateParams(int... usedParams);

    /**
     * Unlike setCurrentPosition, this pushes the new position at once through updateParams with
     * UPDATE_CUR_POS.
     */
    public void setCurrentPositionWithUpdate(Point currentPosition) {
        this.currentPosition = currentPosition;
        updateParams(MraidBridge.UPDATE_CUR_POS);
    }

    /**
     * Set the current size of the container/webview
     *
     * @param size
     */
    public void setSize(Dimen size) {
        // Only stored; nothing reaches the ad until a later updateParams call.
        this.size = size;
    }

    public void onPause() {}

    public void onRetain() {}

    /**
     * Resuming clears the destroyed flag, so destroy followed by onResume makes isDestroyed false
     * again.
     */
    public void onResume() {
        destroyed = false;
    }

    public void setViewablePercentage(int viewablePercentage) {
        this.viewablePercentage = viewablePercentage;
    }

    public void setVisibleState(boolean visibleState) {
        this.visibleState = visibleState;
    }


    protected boolean isDestroyed() {
        return destroyed;
    }


    public void destroy() {
        destroyed = true;
    }
}
