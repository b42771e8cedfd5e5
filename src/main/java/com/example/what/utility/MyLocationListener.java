/*
 * Writes each location update's longitude and latitude as two verbose log entries under one tag.
 * The provider and status callbacks do nothing.
 */
package com.example.what.utility;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

public class MyLocationListener {

    private String TAG = "Longitude";
    private Location location;

    /**
     * The location must be non-null, because both coordinates are read from it directly.
     */
    public void onLocationChanged(Location location) {
        String Text = "Longitude: " + location.getLongitude();
        Log.v(TAG, Text);
        Text = "Latitude: " + location.getLatitude();
        Log.v(TAG, Text);
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
