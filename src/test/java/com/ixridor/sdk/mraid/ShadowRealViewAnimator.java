package com.ixridor.sdk.mraid;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run the framework's own code: Robolectric's shadow of it neither wraps the
 * shown child's index nor starts the in and out animations the SDK's animators wait for.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
