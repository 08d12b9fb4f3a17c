package com.ixridor.sdk.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Controller that keeps track of device rotation and holds a rotated screenshot placeholder.
 */
@Deprecated
public class PlaceholderController2 implements Serializable {

    /**
     * Delay until the placeholder gets hidden/removed.
     */
    public static final int HIDE_DELAY = 1500;

    /**
     * Not serialized, so these fields, like the screenshot and hideRunnable below, are null after
     * deserialization.
     */
    private transient ImageView placeholder;
    private transient Handler handler;

    /**
     * Keeps track of last stored bitmap from a rotation of the view container.
     */
    private transient Bitmap screenshot;

    /**
     * Hides the placeholder; posted with a delay.
     */
    private transient Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hideImmediate();
        }
    };

    /**
     * Keeps track of last rotation of the device.
     *
     * @see Surface
     */
    private int lastRotation;

    public PlaceholderController2(ViewGroup baseContainer) {
        if (baseContainer == null) {
            throw new IllegalArgumentException("View must be provided when using a placeholder controller.");
        }

        handler = new Handler();
        placeholder = new ImageView(baseContainer.getContext());

        baseContainer.addView(placeholder, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        );

        // Taken as the baseline, so the first handleRotation compares against the rotation at
        // construction.
        lastRotation = getScreenRotation(baseContainer.getContext());
    }

    /**
     * Returns the rotation of the screen from its "natural" orientation.
     *
     * @return The rotation of the screen from its "natural" orientation. The returned value may be
     * {@link Surface#ROTATION_0 Surface.ROTATION_0} (no rotation),
     * {@link Surface#ROTATION_90 Surface.ROTATION_90},
     * {@link Surface#ROTATION_180 Surface.ROTATION_180}, or
     * {@link Surface#ROTATION_270 Surface.ROTATION_270}; 0 if it could not be read.
     */
    private int getScreenRotation(Context context) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        try {
            // Any failure to call getRotation returns 0, which equals ROTATION_0.
            Method method = display.getClass().getDeclaredMethod("getRotation");
            return (Integer) method.invoke(display);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Get bitmap from provided view.
     *
     * @param view   - view to convert to a Bitmap
     * @param width  - width of the view for the Bitmap
     * @param height - height of the view for the Bitmap
     * @return Bitmap - screenshot representation of the provided view
     */
    public static Bitmap loadBitmapFromView(View view, int width, int height) {

        // A zero size returns null instead of letting createBitmap throw.
        if (view == null || width == 0 || height == 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out at the bitmap's size, since its layout params may be MATCH_PARENT or
        // WRAP_CONTENT, which are negative.
        view.layout(0, 0, width, height);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Rotate a Bitmap.
     *
     * @param source  - bitmap to rotate
     * @param degrees - number of degrees to rotate for
     * @return Rotated bitmap
     */
    private Bitmap rotate(Bitmap source, float degrees) {
        // No screenshot (a zero size) stays none.
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degrees);

        // For 90 or 270 degrees the result swaps its sides, for example 1080x1920 becomes
        // 1920x1080.
        return Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
    }

    public void destroy() {
        if (handler != null)
            handler.removeCallbacks(hideRunnable);
        handler = null;
        if (placeholder != null)
            placeholder.setImageBitmap(null);
    }

    public void handleRotation(ViewGroup view, Dimen dimen) {

        if (view == null || dimen == null) {
            throw new IllegalArgumentException("View must be provided when using a placeholder controller.");
        }

        int currentRotation = getScreenRotation(view.getContext());

        // A new screenshot is taken only when the rotation has changed. hideImmediate recycles the
        // previous one first.
        if (lastRotation != currentRotation) {
            // A hide still pending from before would clear the new screenshot.
            if (handler != null)
                handler.removeCallbacks(hideRunnable);
            hideImmediate();
            placeholder.setImageBitmap(null);
            placeholder.setBackgroundColor(Color.TRANSPARENT);
            screenshot = loadBitmapFromView(view, dimen.width, dimen.height);
            LogUtils.d("Going from " + printRotation(lastRotation) + " > " + printRotation(currentRotation));

            // The screenshot of the old layout is turned to match the new screen. Going to 0 turns
            // by 90 when coming from 90, otherwise by 270. ROTATION_180 leaves it unturned.
            switch (currentRotation) {
                case Surface.ROTATION_0:
                    screenshot = rotate(screenshot, (lastRotation != Surface.ROTATION_90)
                            ? 270
                            : 90
                    );
                    break;
                case Surface.ROTATION_90:
                    screenshot = rotate(screenshot, 270);
                    break;
                case Surface.ROTATION_270:
                    screenshot = rotate(screenshot, 90);
                    break;
            }
        }

        // Updated on every call, so each change is reported once.
        lastRotation = currentRotation;
    }

    public void hideImmediate() {

        placeholder.setImageBitmap(null);
        placeholder.setBackgroundColor(Color.TRANSPARENT);

        // The bitmap is unusable after recycle, so the reference is cleared with it.
        if (screenshot != null)
            screenshot.recycle();
        screenshot = null;
    }

    /**
     * Does nothing until a rotation has produced a screenshot.
     */
    public void show() {

        if (screenshot != null) {
            placeholder.setImageBitmap(screenshot);
            placeholder.setBackgroundColor(Color.TRANSPARENT);
            placeholder.invalidate();
            placeholder.requestLayout();
            placeholder.bringToFront();
        }
    }

    private static String printRotation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return "0";
            case Surface.ROTATION_90:
                return "90";
            case Surface.ROTATION_180:
                return "180";
            case Surface.ROTATION_270:
                return "270";
            default:
                return null;
        }
    }

    public void hide() {
        // Hides after HIDE_DELAY (1500 ms). Calling this after destroy() fails, because destroy()
        // clears the handler.
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }
}
