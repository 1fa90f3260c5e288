/*
 * Takes a single location snapshot when it is built, with no listener and no later updates, so
 * callers read latitude and longitude right after constructing it. Only fixes the system already
 * has cached count, so a device that never had a fix yields nothing.
 */
package com.syveto;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known position once, GPS first, then network. Without a fix or permission both stay 0.0.
 */
public class GPSTracker {
    public double latitude;
    public double longitude;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = lastKnown(locationManager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(locationManager, LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * Returns null for a missing location service, a provider with no cached fix, a missing
     * permission or an unknown provider, so the constructor handles all of these as one case.
     */
    private static Location lastKnown(LocationManager locationManager, String provider) {
        try {
            return locationManager == null ? null : locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission for this provider, or no such provider
            return null;
        }
    }
}
