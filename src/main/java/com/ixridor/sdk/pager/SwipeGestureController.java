package com.ixridor.sdk.pager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.utils.LogUtils;

/**
 * Converts flings into directional swipes and confirmed single taps into onTap for the listener.
 */
public class SwipeGestureController extends GestureDetector.SimpleOnGestureListener {

    public interface Listener {
        void onTap(MotionEvent e);

        void onSwipeDown();

        void onSwipeUp();

        void onSwipeRight();

        void onSwipeLeft();
    }

    private final int swipeMinDistance;
    private final int swipeMaxDistance;
    private final int swipeMinVelocity;

    private GestureDetector detector;
    private Listener listener;

    public SwipeGestureController(Context context, Listener listener) {
        detector = new GestureDetector(context, this);
        this.listener = listener;

        float density = context.getResources().getDisplayMetrics().density;

        // Limits are given in dp and scaled by screen density, so a gesture covers the same
        // physical distance on every screen.
        swipeMinDistance = CoreUtils.dpToPx(100, density);
        swipeMaxDistance = CoreUtils.dpToPx(350, density);
        swipeMinVelocity = CoreUtils.dpToPx(30, density);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down is what lets GestureDetector go on to report flings and taps.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // A missing event is consumed without firing any swipe callback.
        if (e1 == null) {
            LogUtils.e("Error getting motion event!");
            return true;
        }
        if (e2 == null) {
            LogUtils.e("Error getting motion event!");
            return true;
        }

        float xDiff = Math.abs(e1.getX() - e2.getX());
        float yDiff = Math.abs(e1.getY() - e2.getY());

        // Too much distance
        if (xDiff > swipeMaxDistance || yDiff > swipeMaxDistance)
            return false;

        velocityX = Math.abs(velocityX);
        velocityY = Math.abs(velocityY);
        boolean result = false;

        // Horizontal
        if (velocityX > swipeMinVelocity && xDiff > swipeMinDistance) {
            // A start x greater than the end x means the finger moved left.
            if (e1.getX() > e2.getX())
                listener.onSwipeLeft();
            else
                listener.onSwipeRight();

            result = true;
        } else if (velocityY > swipeMinVelocity && yDiff > swipeMinDistance) { // Vertical
            if (e1.getY() > e2.getY())
                listener.onSwipeUp();
            else
                listener.onSwipeDown();

            result = true;
        }

        return result;
    }

    /**
     * Occurs after first onSingleTapUp()
     * If no second tap is detected, process it as single click
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (e == null) {
            LogUtils.e("Error getting motion event!");
            return true;
        }
        // The listener runs before the superclass call, whose result is returned.
        listener.onTap(e);
        return super.onSingleTapConfirmed(e);
    }

    public GestureDetector getDetector() {
        return detector;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
