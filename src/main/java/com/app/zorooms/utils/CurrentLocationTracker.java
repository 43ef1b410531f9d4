package com.app.zorooms.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Gets the device's location once, from the GPS and network providers that are switched on. A
 * last known fix is handed over at once; without one, the first fresh fix from either provider
 * is, or null when none arrives in time.
 */
public class CurrentLocationTracker {

    /**
     * How long to wait for a fresh fix before giving up with null.
     */
    private static final long LOCATION_TIMEOUT_MS = 20000;

    private LocationManager locationManager;
    private LocationResult locationResult;
    private Handler handler;
    private boolean delivered;

    /**
     * Receives the location; null when none could be had.
     */
    public interface LocationResult {
        void gotLocation(Location location);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver(null);
        }
    };

    public boolean canAccessLocation(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the look-up; the result comes once, on the main thread.
     *
     * @return false when neither the GPS nor the network provider is switched on; nothing is
     * delivered then
     */
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        delivered = false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            return false;
        }

        handler = new Handler(Looper.getMainLooper());
        final Location lastKnown = getNewestLastKnownLocation(gpsEnabled, networkEnabled);
        if (lastKnown != null) {
            // Posted, so the caller always hears back after this call has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(lastKnown);
                }
            });
            return true;
        }

        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        }
        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        }
        handler.postDelayed(timeout, LOCATION_TIMEOUT_MS);
        return true;
    }

    private Location getNewestLastKnownLocation(boolean gpsEnabled, boolean networkEnabled) {
        Location gpsLocation = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        Location networkLocation = networkEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
        if (gpsLocation == null) {
            return networkLocation;
        }
        if (networkLocation == null) {
            return gpsLocation;
        }
        return gpsLocation.getTime() >= networkLocation.getTime() ? gpsLocation : networkLocation;
    }

    /**
     * Hands over the first result only, and stops listening.
     */
    private void deliver(Location location) {
        if (delivered) {
            return;
        }
        delivered = true;
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(locationListener);
        locationResult.gotLocation(location);
    }
}
