package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

public class InterstitialAnimator extends SimpleAdAnimator {

    public InterstitialAnimator(Context context, AdformEnum.AnimationType animationType
            , Dimen expandHeight
            , BaseAnimator.Listener listener) {
        super(context, animationType, expandHeight, listener);
        this.listener = listener;
    }

    @Override
    protected void showAnimated(final View adobject, ViewGroup.LayoutParams params) {
        // Posted, so the hardware layer is set on a later pass, after super.showAnimated has added
        // the view and started showNext.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.setLayerType(adobject, View.LAYER_TYPE_HARDWARE);
            }
        });

        super.showAnimated(adobject, params);
    }

    @Override
    protected void cleanUpAfterHide(View currentView, View scrapView) {
        // Hiding leaves no children.
        removeAllViews();
    }

    @Override
    protected void cleanUpAfterShow(View currentView, View scrapView) {
        // Keeps only the view just shown.
        destroyAllExcept(currentView);
    }
}
