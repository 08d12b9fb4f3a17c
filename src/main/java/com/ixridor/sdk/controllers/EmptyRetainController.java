/*
 * A RetainController that retains nothing: it ignores any container set on it and returns null
 * from getInnerContainer and retainInnerView alike.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Empty retain controller
 */
public class EmptyRetainController extends RetainController {
    @Override
    public BaseInnerContainer getInnerContainer() {
        return null;
    }

    @Override
    public void setInnerContainer(BaseInnerContainer view) {
        // Do nothing
    }

    @Override
    public BaseInnerContainer retainInnerView(Context context) {
        return null;
    }
}
