package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.res.Configuration;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * Abstract orientation controller class.
 *
 */
public abstract class AbsOrientationController implements Serializable {

    /**
     * Interface for OrientationController listener.
     */
    public interface Listener {
        void onOrientationChange();
        Context getContext();
        Dimen getScreenSize();
    }

    /**
     * This starts as UNDEFINED, so isOrientationChanging reports no change until a subclass
     * records a real orientation.
     */
    protected AdformEnum.OrientationType lastOrientation = AdformEnum.OrientationType.UNDEFINED;
    protected transient Listener listener;

    /**
     * Width greater than height counts as landscape. A square or taller screen counts as portrait,
     * so 1080x1920 gives PORTRAIT. The listener must be set before this is called.
     */
    protected AdformEnum.OrientationType getCurrentOrientation() {
        Dimen displaySize = listener.getScreenSize();
        return displaySize.width > displaySize.height ? AdformEnum.OrientationType.LANDSCAPE : AdformEnum.OrientationType.PORTRAIT;
    }

    /**
     * Check for orientation changes.
     * @param context Application context.
     * @return Status whether orientation is being changed or not.
     */
    public boolean isOrientationChanging(Context context) {
        if (context == null) {
            return false;
        }
        // This returns true only when the system orientation is the opposite of lastOrientation.
        // An UNDEFINED last value or any other configuration value gives false.
        int currentOrientation = context.getResources().getConfiguration().orientation;
        if ((Configuration.ORIENTATION_LANDSCAPE == currentOrientation && lastOrientation == AdformEnum.OrientationType.PORTRAIT) ||
                (Configuration.ORIENTATION_PORTRAIT == currentOrientation && lastOrientation == AdformEnum.OrientationType.LANDSCAPE)) {
            return true;
        }
        return false;
    }

    /**
     * Set OrientationController listener.
     * @param listener OrientationController listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Get last orientation.
     * @return Last known orientation.
     */
    public AdformEnum.OrientationType getLastOrientation() {
        return lastOrientation;
    }
}
