package com.ixridor.sdk.controllers;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * Controller for controling positional logic of Views
 */
public class PositionController implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Delay in milliseconds before a scheduled visibility check runs. Scroll events arriving in
     * that window share one pending check, because positionUpdateWithDelay will not post a second
     * one.
     */
    public static final int VISIBILITY_CHECK_DELAY = 200;
    /**
     * parent view's coordinates
     */
    private ArrayList<ViewCoords> parentCoords;

    /**
     * Status bar dimen subtracted from the current position
     */
    private Dimen statusBarDimen = new Dimen(0, 0);

    /**
     * Listener for position events
     */
    private Listener listener;

    /**
     * View needed to control
     */
    private ArrayList<View> hookedViews;

    /**
     * Listener for visibility updates
     */
    private VisibilityUpdater visibilityListener;
    private ScrollListener scrollListener;

    /**
     * Flag indicating whether parent has been found and listeners hooked
     */
    private boolean parentFound = false;

    /**
     * Flag indicating whether view is visible
     */
    private boolean isVisible = false;

    /**
     * Flag indicating whether listeners are connected
     */
    boolean isConnected = false;

    /**
     * Runnable used for updating visibility state
     */
    private Runnable visibilityRunnable;

    /**
     * Visibility percent
     */
    private float visibilityPercent;

    /**
     * Current position of the listener's view
     */
    private Point currentPosition;

    /**
     * Visibility coefficient for the visibility check.
     * This value indicates how much part of the view we should
     * see in parent to consider view visible.
     * 0.5 is default. Which means we must see at least a half of the view.
     */
    private double visibilityCoeficient = 0.5;

    private Runnable parentGetterRunnable;
    private ViewParent viewParent;


    /**
     * Interface for controlled view, which must indicate its position
     */
    public interface Listener {
        /**
         * Get view, which position must be controlled
         *
         * @return - listener's View
         */
        public View getView();

        /**
         * Get View which can be resized and whose position must be controlled.
         *
         * @return - return view which can resize or null if view cannot be resized.
         */
        View getResizedView();

        /**
         * Get size of the screen
         *
         * @return - return dimen of the device's screen
         */
        public Dimen getScreenSize();

    }

    /**
     * Listener for visibility updates
     */
    public interface VisibilityUpdater {
        /**
         * Called whenever visibility single change
         *
         * @param isVisible - true - currently listener is visible
         * @param percent
         */
        public void onVisibilityUpdate(boolean isVisible, float percent);
    }

    /**
     * Listener for scroll updates
     */
    public interface ScrollListener {
        /**
         * Called when parent view has scrolled
         */
        public void onScroll(Point point);
    }


    /**
     * Create PositionController
     *
     * @param listener - VisibilityController listener must not be null
     * @throws java.lang.IllegalArgumentException if listener is null
     */
    public PositionController(Listener listener) {
        // The controller keeps no state of its own without a listener, so a null listener is
        // rejected here rather than failing later.
        if (listener == null)
            throw new IllegalArgumentException("Position controller cannot work without its listener!");
        this.listener = listener;
        parentCoords = new ArrayList<ViewCoords>();
        hookedViews = new ArrayList<View>();
    }

    /**
     * Connect listeners to the parent view
     */
    private void connectListeners() {
        // This does nothing until completeHook has run. A call from onResume made before the
        // parent lookup succeeds attaches nothing; hookListeners connects once the walk up the
        // tree has finished.
        if (!parentFound) {
            return;
        }
        // hookedViews is null after destroy, so later connect or disconnect calls are ignored.
        if (hookedViews != null) {
            for (View view : hookedViews) {
                view.getViewTreeObserver().addOnScrollChangedListener(this);
            }
            // Marked connected even when no scrolling ancestor was found. This flag alone decides
            // whether positionUpdate reports to the visibility listener.
            isConnected = true;
        }
    }

    /**
     * Disconnect listeners from the parent
     */
    private void disconnectListeners() {
        if (hookedViews != null) {
            for (View view : hookedViews) {
                view.getViewTreeObserver().removeOnScrollChangedListener(this);
            }
            isConnected = false;
        }
    }

    /**
     * Method for finding parent of the listener's view.
     * The parent is found manually with some delay.
     */
    private void findParent() {
        // The parent is looked up only once. After the lookup succeeds, later calls return here.
        if (viewParent != null)
            return;
        if (listener == null)
            return;
        if (parentGetterRunnable == null) {
            parentGetterRunnable = new Runnable() {
                @Override
                public void run() {
                    if (listener == null)
                        return;
                    // getParent is null while the view is not attached yet. The next
                    // positionUpdate then schedules another attempt.
                    viewParent = listener.getView().getParent();
                    // The walk starts at the view itself, so its direct parent is checked too.
                    if (viewParent != null)
                        hookListeners(listener.getView());
                }
            };
        } else {
            // Repeated calls restart the wait, so at most one lookup is pending. It runs 100 ms
            // after the latest call.
            listener.getView().removeCallbacks(parentGetterRunnable);
        }
        listener.getView().postDelayed(parentGetterRunnable, 100);
    }

    /**
     * Method for check of the visibility of the view in certain rectangle.
     *
     * @param view      - view which visibility must be controlled
     * @param container - container, where view's visibility must be calculated
     * @return - true if view is visible in the container's rect, false otherwise
     */
    private boolean isViewVisible(ViewCoords view, ViewCoords container) {
        // Each edge may stick out of the container by up to visibilityCoeficient of the view's
        // size. For example, with a width of 100, a coefficient of 0.5 and a container at x=0, a
        // view at x=-50 still passes, while x=-51 fails. Each edge is checked on its own, not by
        // area.
        if (view.getX() < container.getX() - view.getWidth() * visibilityCoeficient)
            return false;
        if (view.getY() < container.getY() - view.getHeight() * visibilityCoeficient)
            return false;
        if (view.getX() + view.getWidth() > container.getX() + container.getWidth() + view.getWidth() * visibilityCoeficient)
            return false;
        if (view.getY() + view.getHeight() > container.getY() + container.getHeight() + view.getHeight() * visibilityCoeficient)
            return false;
        return true;
    }

    /**
     * Method, which counts visibility of the view in preset containers.
     *
     * @return - true if view is visible in all preset containers, false otherwise
     * @see #parentCoords
     */
    private boolean isViewVisibleInPresetContainers() {
        if (listener == null)
            return false;
        if (listener.getView() == null)
            return false;
        if (!listener.getView().isShown())
            return false;
        // No containers exist before completeHook, so the view counts as invisible until its
        // parent has been found.
        if (parentCoords.size() == 0)
            return false;
        // A resized view, when present, is measured instead of the listener's own view.
        ViewCoords currentView = ViewCoords.createViewCoord(listener.getResizedView() == null ?
                listener.getView() : listener.getResizedView());
        for (ViewCoords coords : parentCoords) {
            // The view has to pass in every container, meaning each scrolling ancestor and the
            // screen.
            if (!isViewVisible(currentView, coords))
                return false;
        }
        return true;
    }

    /**
     * Returns the share of the view's own area that lies inside the container, from 0 to 100. For
     * example, a 100x100 view at 0,0 and a 100x100 container at 50,0 overlap 50x100 = 5000 of
     * 10000, which is 50%.
     */
    float calculateVisibilityPercentage(ViewCoords view, ViewCoords container) {
        int right = container.getX() + container.getWidth();
        int currentRight = view.getX() + view.getWidth();
        int left = container.getX();
        int currentLeft = view.getX();
        int bottom = container.getY() + container.getHeight();
        int currentBottom = view.getY() + view.getHeight();
        int top = container.getY();
        int currentTop = view.getY();
        int rightLeftIntersection = Math.min(right, currentRight) - Math.max(left, currentLeft);
        int bottomTopIntersection = Math.min(bottom, currentBottom) - Math.max(top, currentTop);
        // A negative overlap means the two rectangles are apart. Clamping it to 0 makes such a
        // view count as 0% visible instead of a bogus positive area.
        int areaOfIntersection = Math.max(0, rightLeftIntersection) * Math.max(0, bottomTopIntersection);
        // A view without area shows nothing, and 0 / 0 would give NaN.
        if (view.getHeight() * view.getWidth() == 0)
            return 0;
        return ((float) areaOfIntersection / (view.getHeight() * view.getWidth())) * 100.0f;
    }

    /**
     * In case of no more parents available we must add device containers
     * and add listener. We add device containers because any view is visible
     * when there are no parent views. They can be treated as a parents for
     * the view.
     */
    void completeHook() {
        // The screen rectangle is always added after the ancestors, so the view must also lie on
        // screen.
        parentFound = true;
        parentCoords.add(ViewCoords.createViewCoord(0, 0, listener.getScreenSize().width, listener.getScreenSize().height));
    }

    /**
     * Method for stopping all controller's work
     */
    public void destroy() {
        // Listeners are removed before hookedViews is cleared because removal iterates that list.
        // Callbacks are removed before the listener is cleared because removal needs its view. A
        // pending visibility check may still run, but positionUpdate then returns early.
        disconnectListeners();
        hookedViews = null;
        if (listener.getView() != null) {
            listener.getView().removeCallbacks(parentGetterRunnable);
        }
        listener = null;
    }

    /**
     * Returns current visibility percentage
     *
     * @return visibility percentage
     */
    public float getVisibilityPercent() {
        if (listener == null)
            return 0;
        if (listener.getView() == null)
            return 0;
        if (!listener.getView().isShown())
            return 0;
        if (parentCoords.size() == 0)
            return 0;

        // Starts at 100% and keeps the lowest value over all containers, so the most clipping
        // container decides the result.
        float percentage = 100.0f;
        ViewCoords currentView = ViewCoords.createViewCoord(listener.getResizedView() == null ?
                listener.getView() : listener.getResizedView());
        for (ViewCoords coords : parentCoords) {
            float currentPercentage = calculateVisibilityPercentage(currentView, coords);
            if (currentPercentage < percentage)
                percentage = currentPercentage < 0 ? 0 : currentPercentage;
        }
        return percentage;
    }

    /**
     * Find parents of the view and hook listeners
     *
     * @param view from which you need to find parent views and hook
     *             listeners
     */
    void hookListeners(View view) {
        if (view == null)
            return;
        // The walk stops at the decor view or at an ancestor whose parent is not a View. Each
        // iteration first steps to the parent and then checks that parent's type.
        while (!isTopView(view)) {
            ViewParent parent = view.getParent();
            if (parent instanceof View)
                view = (View) parent;
            // Scroll and list ancestors are both observed for scroll events and used as clipping
            // containers. Their coordinates are captured once, at hook time.
            if (view instanceof ScrollView) {
                if (view.getViewTreeObserver() != null) {
                    hookedViews.add(view);
                    parentCoords.add(ViewCoords.createViewCoord(view));
                }
            }

            if (view instanceof ListView) {
                hookedViews.add(view);
                parentCoords.add(ViewCoords.createViewCoord(view));
            }
        }
        // The screen container is added and parentFound is set before connecting, because
        // connectListeners does nothing without them.
        completeHook();
        connectListeners();
    }


    /**
     * Check if view is. DecorView hidden class
     *
     * @param view - view that needed to check
     * @return true - view is decor view / false otherwise
     */
    boolean isDecorView(View view) {
        if (view == null)
            return false;
        // The decor view is recognised only by this exact class name. If the name differs, the
        // walk stops instead at the first ancestor whose parent is not a View.
        if (view.getClass().getName().equals("com.android.internal.policy.impl.PhoneWindow$DecorView"))
            return true;
        return false;
    }


    boolean isTopView(View view) {
        if (view == null)
            return true;
        if (isDecorView(view))
            return true;
        ViewParent parent = view.getParent();
        // The root view's parent is a ViewParent that is not a View, so this also ends the walk.
        return parent == null || !isParentTypeView(parent);
    }

    /**
     * Event from the scene to update position
     */
    public void onResume() {
        // connectListeners has no effect here until the parent has been found. The delayed update
        // also starts the parent lookup.
        positionUpdateWithDelay();
        connectListeners();
    }

    /**
     * Update position. Current position is treated
     * through Listener interface. At this position
     * method reports the current visibility of the view.
     */
    public void positionUpdate() {
        if (listener == null)
            return;
        // Every update retries the parent lookup until one succeeds.
        findParent();
        setCurrentPosition(Utils.currentLocation(listener.getView()));
        isVisible = isViewVisibleInPresetContainers();
        float percent = getVisibilityPercent();
        visibilityPercent = percent;
        // isVisible and visibilityPercent are always updated. The listener is told only while
        // connected, so nothing is reported between onPause and onResume.
        if (isConnected && visibilityListener != null) {
            visibilityListener.onVisibilityUpdate(isVisible, percent);
        }
    }

    /**
     * Updates position with some delay
     */
    public void positionUpdateWithDelay() {
        // A check is already pending, and it will read the latest position when it runs.
        if (visibilityRunnable != null)
            return;
        visibilityRunnable = new Runnable() {

            @Override
            public void run() {
                positionUpdate();
                // Cleared after running so that the next scroll can schedule a new check.
                visibilityRunnable = null;
            }
        };
        if (listener == null)
            return;
        if (listener.getView() != null)
            listener.getView().postDelayed(visibilityRunnable, VISIBILITY_CHECK_DELAY);
    }

    /**
     * Set current position of the view. The scroll listener
     * is notified when there are hooked views.
     *
     * @param currentPoint - current position of the view
     */
    public void setCurrentPosition(Point currentPoint) {
        if (currentPoint == null)
            return;
        if (listener == null)
            return;
        // Coordinates are made relative to the area below the status bar. For example, y=300 with
        // a status bar height of 75 becomes 225.
        currentPosition = new Point(currentPoint.x - statusBarDimen.width, currentPoint.y - statusBarDimen.height);
        // Scroll positions are reported only when at least one scroll or list ancestor has been
        // hooked.
        if (scrollListener != null && hookedViews.size() > 0) {
            scrollListener.onScroll(currentPosition);
        }
    }

    public void setStatusBarDimen(Dimen statusBarDimen) {
        if (statusBarDimen == null)
            return;
        // Passing the same instance again changes nothing.
        if (this.statusBarDimen == statusBarDimen)
            return;
        this.statusBarDimen = statusBarDimen;
    }

    public Point getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Convenience method for checking type of the view
     * as view
     *
     * @param parent
     * @return true if view can be treated as View
     */
    boolean isParentTypeView(ViewParent parent) {
        if (parent instanceof View)
            return true;
        return false;
    }

    /**
     * Method that returns the current visibility of the view
     *
     * @return - true if view is visible, false otherwise
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Stop Controller updating process
     */
    public void onPause() {
        disconnectListeners();
    }


    @Override
    public void onScrollChanged() {
        // A scroll in any hooked view's tree triggers a delayed, coalesced update.
        positionUpdateWithDelay();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setVisibilityListener(VisibilityUpdater visibilityListener) {
        this.visibilityListener = visibilityListener;
    }
}
