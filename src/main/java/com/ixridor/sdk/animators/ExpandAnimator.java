/*
 * SimpleAdAnimator for expanded ads that, once a show or hide settles, asks Utils.setLayerType for
 * a hardware layer on the current view and prunes children: all of them after a hide, all but the
 * current one after a show.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

/**
 * Animator for expanded ads. Doesn't handle any resizing.
 */
public class ExpandAnimator extends SimpleAdAnimator {

    public ExpandAnimator(Context context
            , AdformEnum.AnimationType animationType
            , Dimen expandHeight
            , BaseAnimator.Listener listener) {

        super(context, animationType, expandHeight, listener);
    }

    @Override
    protected void showAnimated(View adobject, ViewGroup.LayoutParams params) {
        super.showAnimated(adobject, params);
    }

    @Override
    protected void cleanUpAfterHide(final View currentView, View scrapView) {
        // The layer change is posted, so it runs on a later pass of the UI thread's message queue,
        // after removeAllViews below has already returned.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.setLayerType(currentView, View.LAYER_TYPE_HARDWARE);
            }
        });
        removeAllViews();
    }

    @Override
    protected void cleanUpAfterShow(final View currentView, View scrapView) {
        post(new Runnable() {
            @Override
            public void run() {
                Utils.setLayerType(currentView, View.LAYER_TYPE_HARDWARE);
            }
        });
        destroyAllExcept(currentView);
    }
}
