/*
 * Keeps an inner container alive across activity re-creation by parking it in a RetainFragment
 * attached to the activity. retainInnerView has to run first: it finds the fragment by the stored
 * tag or creates and adds one, and only after that do getInnerContainer and setInnerContainer
 * reach it. The fragment reference is transient but the tag is serialized, so a restored
 * controller can find its fragment again by tag.
 */
package com.ixridor.sdk.controllers;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.helpers.RetainFragment;
import com.ixridor.sdk.utils.LogUtils;

import java.io.Serializable;

public class RetainController implements Serializable {
    private transient RetainFragment  retainFragment;
    private String retainControllerTag;

    public BaseInnerContainer getInnerContainer() {
        if (retainFragment == null) {
            return null;
        }

        return retainFragment.getInnerContainer();
    }

    public BaseInnerContainer retainInnerView(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            retainFragment = (RetainFragment) activity.getFragmentManager().findFragmentByTag(retainControllerTag);

            if (retainFragment == null) {
                retainFragment = new RetainFragment();
                // The fragment's own toString becomes the tag, kept both here and on the fragment,
                // so later lookups by this controller find the same instance.
                retainControllerTag = retainFragment.toString();
                retainFragment.setFragmentTag(retainControllerTag);
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, retainFragment, retainFragment.getFragmentTag()).commit();
            }

            return retainFragment.getInnerContainer();
        } else {
            LogUtils.e("Passed context is not activity type, cannot retain inner view");
            return null;
        }
    }

    public void setInnerContainer(BaseInnerContainer container) {
        if (retainFragment == null) {
            return;
        }

        retainFragment.setInnerContainer(container);
    }
}
