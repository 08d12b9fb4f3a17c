/*
 * A RefreshController subclass built with null for both extra constructor arguments, with load and
 * onResume overridden to do nothing.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

/**
 * A refresh controller that never loads: its refresh service is never created, so every service
 * call does nothing. Used where another loader brings the ads.
 */
public class EmptyRefreshController extends RefreshController {

    public EmptyRefreshController(Context context) {
        super(context, null, null);
    }

    @Override
    public void load() {
    }

    @Override
    public void onResume() {
    }
}
