/*
 * Wraps one full-screen ad container in an Android activity. The subclass supplies the container,
 * and getInitializedView stacks it, with an optional dimming fade layer beneath, inside a root
 * layout that swallows touches. The lifecycle methods forward to that container. Between onResume
 * and onPause a receiver for a general activity broadcast is registered, and it answers with this
 * controller's unique id. The controller reports back to the host only through ControllerListener,
 * which sends broadcasts and finishes the activity.
 */
package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.FadeAnimator;
import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.receivers.GeneralActivityReceiver;

public abstract class BaseActivityController {

    /**
     * Must be included in Bundle, passed in constructor
     */
    public static final String BUNDLE_ACTIVITY_UNIQUE_ID = "BUNDLE_ACTIVITY_UNIQUE_ID";

    protected String uniqueId;
    protected Context context;

    protected RelativeLayout baseContainer;
    protected Bundle extras;
    /**
     * Subclass constructors may overwrite this from their extras. It decides both whether the fade
     * layer is added to the layout and whether it is animated.
     */
    protected boolean dimOverlayEnabled = true;

    protected FadeAnimator fadeAnimator;

    private GeneralActivityReceiver generalActivityReceiver;

    protected ControllerListener controllerListener;

    public enum Type {

        UNKNOWN(-1),
        EXPAND(0),
        RESIZE(1),
        INTERSTITIAL(2),
        VIDEO(3);

        private int value;

        Type(int val) {
            value = val;
        }

        /**
         * Maps stored ints back to constants: 2 gives INTERSTITIAL, while any value outside 0 to
         * 3, such as 7, gives UNKNOWN instead of failing.
         */
        public static Type parseType(int val) {
            switch (val) {
                case 0:
                    return EXPAND;
                case 1:
                    return RESIZE;
                case 2:
                    return INTERSTITIAL;
                case 3:
                    return VIDEO;
                default:
                    return UNKNOWN;
            }
        }

        public int getValue() {
            return value;
        }
    }

    protected BaseActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
        this.extras = extras;
        // extras must not be null, since it is dereferenced before anything else is set.
        this.uniqueId = extras.getString(BUNDLE_ACTIVITY_UNIQUE_ID);
        this.controllerListener = controllerListener;
        this.context = context;
        fadeAnimator = new FadeAnimator(context);
    }

    public abstract ActivityContainer getCoreContainer();

    public abstract void resetView(String errMsg);

    public final View getInitializedView() {
        baseContainer = new RelativeLayout(context);
        // Returning true consumes every touch that reaches the root layout, so touches no child
        // handles do not pass through to what lies below.
        baseContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (dimOverlayEnabled) {
            // Index 0 puts the fade layer beneath the core container, so the dimming shows behind
            // the ad.
            baseContainer.addView(fadeAnimator, 0);
        }
        // getInitializedView is called after the subclass constructor has finished, so this
        // returns the container built there.
        baseContainer.addView(getCoreContainer());

        return baseContainer;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        getCoreContainer().onConfigurationChanged(newConfig);
        fadeAnimator.onRotate();
    }

    public void onPause() {
        // Unregisters the receiver created by the preceding onResume, so pause and resume calls
        // must stay paired in that order.
        context.unregisterReceiver(generalActivityReceiver);
        getCoreContainer().onPause();
    }

    public void onResume() {
        // A new receiver is built on each resume, so the one unregistered in onPause is never
        // registered a second time.
        generalActivityReceiver = new GeneralActivityReceiver(new GeneralActivityReceiver.GeneralActivityBCListener() {
            @Override
            public String getUniqueId() {
                return uniqueId;
            }
        });
        context.registerReceiver(generalActivityReceiver, new IntentFilter("com.ixridor.app.GENERAL_ACTIVITY_RECEIVER"));
        getCoreContainer().onResume();
    }

    public void destroy() {
        getCoreContainer().destroy();
    }

    public interface ControllerListener {
        void sendControllerBroadcast(Intent intent);

        void finishActivity();
    }

    public interface ActivityCreationInterface {

        Intent fillIntentData(Intent intent);

        Type getControllerType();
    }

    public String getUniqueId(){
        return uniqueId;
    }
}
