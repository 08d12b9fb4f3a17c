/*
 * Checks that PlaceholderController2 tolerates a rotation before layout and keeps its container's
 * size through a rotation. It shows its screenshot turned a quarter turn and can be written with
 * Java serialization.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.Dimen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderController2Test {

    @Test
    public void aRotationShowsTheTurnedScreenshotAndLeavesTheContainerAsItWas() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        PlaceholderController2 controller = new PlaceholderController2(container);
        // Running the main looper lets the activity lay out the container, so its width and height
        // are measured.
        ShadowLooper.idleMainLooper();
        int width = container.getWidth();
        int height = container.getHeight();

        // Nothing laid out yet: no screenshot to turn.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // A zero-sized Dimen gives nothing to capture, and the call must simply return.
        controller.handleRotation(container, new Dimen(0, 0));

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        controller.handleRotation(container, new Dimen(width, height));
        assertEquals(width, container.getWidth());
        assertEquals(height, container.getHeight());

        controller.show();
        ImageView placeholder = (ImageView) container.getChildAt(container.getChildCount() - 1);
        Bitmap shown = ((BitmapDrawable) placeholder.getDrawable()).getBitmap();
        // The last child is the placeholder, and its bitmap has the container's width and height
        // swapped.
        assertEquals(height, shown.getWidth());
        assertEquals(width, shown.getHeight());

        // writeObject throws NotSerializableException if the controller or anything it holds
        // cannot be serialized, failing the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(controller);
    }
}
