/*
 * Banner version of SimpleAdAnimator: after a hide it passes itself to Utils.destroyAllInner, and
 * after a show it drops every child except the one now displayed.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

/**
 * Banner animator. Destroys all inner containers after hiding.
 */
public class BannerAnimator extends SimpleAdAnimator {


    public BannerAnimator(Context context, AdformEnum.AnimationType animationType, Dimen expandHeight, Listener listener) {
        super(context
                , animationType
                , expandHeight
                , listener);
    }

    @Override
    protected void cleanUpAfterHide(View currentView, View scrapView) {
        Utils.destroyAllInner(BannerAnimator.this);
    }

    @Override
    protected void cleanUpAfterShow(View currentView, View scrapView) {
        destroyAllExcept(currentView);
    }

    @Override
    public BaseInnerContainer getShown() {
        // Casts the first child, so a child that is not a BaseInnerContainer throws
        // ClassCastException; with no children the null passes through.
        return (BaseInnerContainer) super.getShown();
    }
}
