/*
 * Passes each touch to the registered ad container's handleTouch while that container reports an
 * ad ready, then hands it to normal ViewPager paging.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BasicInterstitialPager extends ViewPager implements PageableAdHandler {
    TouchHandler touchHandler;

    public BasicInterstitialPager(Context context) {
        super(context);
    }


    public BasicInterstitialPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initAdContainer(TouchHandler adContainer) {
        this.touchHandler = adContainer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchHandler != null && touchHandler.isAdReady()) {
            touchHandler.handleTouch(ev);
        }

        // The value returned by handleTouch is ignored, so paging runs even when an ad is ready.
        return super.onTouchEvent(ev);
    }
}
