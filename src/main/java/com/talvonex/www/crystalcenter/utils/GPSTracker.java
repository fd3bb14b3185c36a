/*
 * Reads one cached location when constructed, preferring the GPS provider and falling back to the
 * network provider, then keeps it for the getters. It never requests updates, so the values do not
 * change afterwards. showSettingsAlert offers to open the system location settings.
 */
package com.talvonex.www.crystalcenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvonex.www.crystalcenter.R;

/**
 * Last known fix from the GPS or network provider. The caller holds the location permission.
 */
public class GPSTracker {

    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is enabled, even if neither has a cached fix; in that case
        // latitude and longitude stay 0.0.
        canGetLocation = gpsEnabled || networkEnabled;
        Location location = null;
        if (gpsEnabled)
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The network provider is tried only when GPS gave nothing, so any GPS fix wins even if a
        // newer network fix exists.
        if (location == null && networkEnabled)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void showSettingsAlert(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.GPSSettings_st)
                .content(R.string.GPSSettingsDesc_st)
                .positiveText(R.string.Settings_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Opening settings leaves this activity in place; a changed provider state
                        // is seen only by a tracker created afterwards.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }
}
