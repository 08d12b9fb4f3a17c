package com.ixridor.sdk.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that hands touch interception to a TouchHandler once an ad is ready.
 */
public class WebviewInterstitialPager extends ViewPager implements PageableAdHandler {

    public WebviewInterstitialPager(Context context) {
        super(context);
    }

    public WebviewInterstitialPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TouchHandler touchHandler;

    @Override
    public void initAdContainer(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchHandler == null) return super.onInterceptTouchEvent(ev);
        // Default interception applies until a handler is set and reports a ready ad; after that,
        // the handler decides whether the pager takes the event.
        if (!touchHandler.isAdReady()) return super.onInterceptTouchEvent(ev);
        return touchHandler.handleTouch(ev);
    }
}
