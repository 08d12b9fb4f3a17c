/*
 * Keeps one shared LocationController that listens for device location fixes and remembers the
 * latest one for getLastLocation. setEnabled turns listening on or off by calling onResume or
 * onPause; onResume only registers the listener when enabled is true and it is not already
 * registered, and onPause unregisters it and forgets the stored fix. getInstance creates the
 * shared object on first use, newInstance and destroyInstance replace or drop it after stopping
 * its updates, and getInstanceOrThrow fails until one of the creating methods has run.
 */
package com.ixridor.sdk.network.controllers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixridor.sdk.utils.LogUtils;

public class LocationController {
    private static LocationController instance;
    private final LocationManager locationManager;
    boolean enabled = false;
    boolean isUpdating = false;
    private Location lastLocation;

    LocationController(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each fix overwrites lastLocation; the other provider callbacks do nothing.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LogUtils.d(location.toString());
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * The context is only used on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static LocationController getInstance(Context context) {
        if (instance == null)
            instance = new LocationController(context);
        return instance;
    }

    public static LocationController getInstanceOrThrow() throws IllegalAccessException {
        if (instance == null)
            throw new IllegalAccessException("Location Controller is not initialized");
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled)
            onResume();
        else
            onPause();
    }

    public void onPause() {
        if (isUpdating) {
            isUpdating = false;
            locationManager.removeUpdates(locationListener);
            // Clearing the fix means getLastLocation returns null after a pause until a new fix
            // arrives.
            lastLocation = null;
        }
    }

    public void onResume() {
        if (!enabled) {
            return;
        }

        if (!isUpdating) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // The true flag limits the choice to enabled providers; null means none qualifies, and
            // isUpdating stays false so a later onResume tries again.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            if (bestProvider != null) {
                // Asks for updates at most every 1,800,000 ms, which is 30 minutes, with no
                // minimum distance between fixes.
                locationManager.requestLocationUpdates(bestProvider, 30 * 60 * 1000, 0, locationListener);
                isUpdating = true;
            } else {
                LogUtils.e("Error initializing LocationManager provider. Have you added required permissions?");
            }
        }
    }

    /**
     * Lets a LocationManager be supplied directly instead of looked up from a Context.
     */
    LocationController(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public static void destroyInstance() {
        // Stops the old instance's updates, so its listener is not left registered.
        if (instance != null)
            instance.onPause();
        instance = null;
    }

    public static LocationController newInstance(Context context) {
        destroyInstance();
        instance = new LocationController(context);
        return instance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
