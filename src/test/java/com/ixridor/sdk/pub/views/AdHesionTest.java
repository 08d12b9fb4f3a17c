/*
 * Robolectric tests for AdHesion, a banner pinned to the top or bottom of its parent. The show
 * helper places it as an app would, turns animation off, and records every visibility callback in
 * order. It then resumes the banner, waits, loads the ad and shows the creative. The swipe helper
 * sends a short series of touch events straight to a view. The tests then check the banner's
 * margins and position, the close button, and the visibility reports as it slides away and back.
 */
package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.resources.CloseImageButton;
import com.ixridor.sdk.utils.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdHesionTest {
    private AdServer server;
    private Activity activity;
    /**
     * Filled by the state listener with each isVisible value, in call order; the tests compare the
     * whole history.
     */
    private final List<Boolean> visible = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start().useForSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Placed as an app's code would, shown and hidden without animation.
     */
    private AdInline show(AdformEnum.AdPositionType position, boolean closeButton) {
        // A fresh FrameLayout becomes the content view, so the AdHesion is the only thing in the
        // layout.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdHesion hesion = new AdHesion(activity);
        hesion.setAdPositionType(position);
        hesion.setMasterTagId(1001);
        hesion.setAdSize(new AdSize(320, 50));
        // With no animation, the margins and positions can be checked right after each idle.
        hesion.setBannerAnimationType(AdformEnum.AnimationType.NO_ANIMATION);
        hesion.setShowCloseButton(closeButton);
        // Set to true here for every test; the top-banner test switches it off and on to compare
        // the two.
        hesion.setHideOnSwipe(true);
        hesion.setStateListener(new AdStateListener() {
            @Override
            public void onAdOpen(AdInline adInline) {
            }

            @Override
            public void onAdClose(AdInline adInline) {
            }

            @Override
            public void onAdVisibilityChange(AdInline adInline, boolean isVisible) {
                visible.add(isVisible);
            }
        });
        root.addView(hesion);
        hesion.onResume();
        // The banner finds its scrolling parents shortly after it resumes.
        Creative.idle(500);
        hesion.loadAd();
        // The loaded AdInline is the hesion's first child, and the tests measure it against the
        // hesion.
        AdInline ad = (AdInline) hesion.getChildAt(0);
        Creative.show(ad);
        Creative.idle(500);
        return ad;
    }

    /**
     * Sends down, two moves (halfway, then to toY) and up, 50 ms apart at x = 100. Passing fromY
     * 300 and toY 100 makes an upward swipe.
     */
    private static void swipe(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static int bottomMargin(View view) {
        // Throws ClassCastException if the view's layout params carry no margins.
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
    }

    @Test
    public void bottomBannerSlidesAwayOnASwipeForTwoSecondsAndItsCloseButtonClosesIt() {
        AdInline ad = show(AdformEnum.AdPositionType.BOTTOM, true);
        View hesion = (View) ad.getParent();
        // A bottom banner sits flush with the hesion's bottom edge, and its first visibility
        // report is true.
        assertEquals(hesion.getHeight(), ad.getBottom());
        assertEquals(List.of(true), visible);

        swipe(hesion, 300, 100);
        Creative.idle(1000);
        // The upward swipe pushes the 50-px banner below the edge with a bottom margin of -50, so
        // its bottom moves 50 px past the hesion's, and false is reported.
        assertEquals(-50, bottomMargin(ad));
        assertEquals(hesion.getHeight() + 50, ad.getBottom());
        assertEquals(List.of(true, false), visible);
        // After 2000 ms more, the margin is back to 0 and true is reported again, giving the
        // history true, false, true.
        Creative.idle(2000);
        assertEquals(0, bottomMargin(ad));
        assertEquals(hesion.getHeight(), ad.getBottom());
        assertEquals(List.of(true, false, true), visible);

        // The close button is the shown container's second child, placed at its top-right corner.
        SingleInnerContainer container = (SingleInnerContainer) ad.viewAnimator.getShown();
        View close = container.getChildAt(1);
        assertTrue(close instanceof CloseImageButton);
        assertEquals(container.getWidth(), close.getRight());
        assertEquals(0, close.getTop());
        close.performClick();
        Creative.idle(100);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(null, ad.viewAnimator.getShown());
        // A full minute after closing, the server still has only the first contract, so a closed
        // banner does not refresh.
        Creative.idle(60000);
        assertEquals(1, server.getContractBodies().size());
    }

    @Test
    public void topBannerSitsAtTheTopHasNoCloseButtonUnlessAskedAndSlidesUpOnlyWhenHidingOnSwipe() {
        AdInline ad = show(AdformEnum.AdPositionType.TOP, false);
        AdHesion hesion = (AdHesion) ad.getParent();
        assertEquals(0, ad.getTop());
        // Without a close button, the shown container holds only the creative.
        assertEquals(1, ((ViewGroup) ad.viewAnimator.getShown()).getChildCount());

        // With hiding on swipe turned off, a downward swipe leaves the top banner at top 0.
        hesion.setHideOnSwipe(false);
        swipe(hesion, 100, 300);
        Creative.idle(1000);
        assertEquals(0, ad.getTop());

        hesion.setHideOnSwipe(true);
        swipe(hesion, 300, 100);
        Creative.idle(1000);
        // An upward swipe with hiding on slides a top banner out through its top margin: -50 for a
        // 50-px banner, with the bottom margin left at 0.
        assertEquals(-50, ((ViewGroup.MarginLayoutParams) ad.getLayoutParams()).topMargin);
        assertEquals(-50, ad.getTop());
        assertEquals(0, bottomMargin(ad));
    }
}
