/*
 * Surface controller built with a null player type and a zero bottom margin, whose handle destroys
 * the surface only when passed true.
 */
package com.ixridor.sdk.controllers;

import android.graphics.Color;

public class SurfaceFlickerController extends SurfaceController {


    public SurfaceFlickerController(MandatoryViewEvents mandatoryViewEvents) {
        super(mandatoryViewEvents, null);
    }

    @Override
    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }


    public void handle(boolean hasToDestroy) {
        if (hasToDestroy) {
            destroy();
        }
    }
}
