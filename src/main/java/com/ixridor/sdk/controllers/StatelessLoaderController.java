package com.ixridor.sdk.controllers;

import android.content.Context;

/**
 * controller that reacts every time if some event arrives
 */

public abstract class StatelessLoaderController extends AbsLoaderController {


    /**
     * constructor
     */
    protected StatelessLoaderController(Context context) {
        super(context);
    }

    @Override
    public void load() {
        // Unlike the stateful variant, lifecycle state and ad tag are ignored; only the debug flag
        // or a ready device id lets the load proceed.
        inLoad = true;
        if (debug) {
            onDebugLoad();
        } else if (isDeviceIdReady){
            onLoad();
        }
    }

}
