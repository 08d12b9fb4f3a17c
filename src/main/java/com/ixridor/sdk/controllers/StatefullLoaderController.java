/*
 * Loader controller that only starts a load while its host is resumed, tracking the host lifecycle
 * in worldState. onResume refreshes the advertising id and marks the state RESUMED, and onPause
 * marks it PAUSED. load records the request and then picks the debug or the normal path.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.utils.StringUtils;

/**
 * controller that reacts to world values (application) in order
 * to decide if load should be proceeded
 */

public abstract class StatefullLoaderController extends AbsLoaderController {
    public enum WorldState {
        UNINITIALIZED(-1), RESUMED(0), PAUSED(1);
        private int value;

        WorldState(int value) {
            this.value = value;
        }

        /**
         * Maps the int codes back to states: 0 gives RESUMED, 1 gives PAUSED, and any other
         * number, including -1, gives UNINITIALIZED.
         */
        public static WorldState parseType(int type) {
            switch (type) {
                case 0:
                    return RESUMED;
                case 1:
                    return PAUSED;
                default:
                    return UNINITIALIZED;
            }
        }

        public int getValue() {
            return value;
        }
    }

    WorldState worldState = WorldState.UNINITIALIZED;
    protected transient Context context;

    /**
     * constructor
     */
    protected StatefullLoaderController(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void load() {
        // inLoad is set even when nothing is loaded, for example before the first onResume. A
        // non-empty adTag forces the debug path, and a normal load also needs a device id or the
        // ready flag.
        inLoad = true;
        if (worldState == WorldState.RESUMED) {
            if (debug || !StringUtils.isEmpty(adTag)) {
                onDebugLoad();
            } else if (deviceId != null || isDeviceIdReady) {
                onLoad();
            }
        }
    }


    /**
     * when view is resumed
     */
    public void onResume() {
        reloadAdvertisingId(context);
        worldState = WorldState.RESUMED;
    }


    /**
     * get state of the world
     */
    public WorldState getWorldState() {
        return worldState;
    }

    /**
     * when view is paused
     */
    public void onPause() {
        worldState = WorldState.PAUSED;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
