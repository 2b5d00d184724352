/*
 * Obtains a single location fix from the GPS and network providers and reports it, or a timeout,
 * to a LocationChanged callback. That callback must also be a Context and an Activity, since it is
 * cast to both. updateLocation arms a timeout runnable on a Handler, checks which providers are
 * enabled, offers the location settings when neither is, and registers for updates on each enabled
 * provider. The first onLocationChanged cancels the timeout and unregisters all updates. If no fix
 * arrives in time, the runnable unregisters, shows a toast and calls onLocalizationTimeOut. After
 * removeListener, later events are only logged.
 */
package com.orange.myorange.assistance.shops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.orange.eden.util.MyLog;
import com.orange.myorange.R;
import com.orange.myorange.util.ui.CustomDialog;

public class MyLocationManager implements LocationListener, android.content.DialogInterface.OnClickListener {
    /**
     * Milliseconds, as Handler.postDelayed expects, so a fix must arrive within 20 seconds of
     * updateLocation.
     */
    private static final long GPS_FIX_TIMEOUT = 20000;

    private LocationManager locManager;//the system location manager
    private boolean gps_enabled = false;//whether or not the GPS is enabled
    private boolean network_enabled = false;//same thing for providers other than Satellite
    private LocationChanged listener;//the listener we should inform back

    private static final String TAG = "MyLocationListener";

    /**
     * Bound to the Looper of the thread that constructs this object, which is where the timeout
     * runnable runs.
     */
    private Handler mHandler = new Handler();

    interface LocationChanged {
        void onLocationChanged(float latitude, float longitude);
        void onLocalizationTimeOut();
    }

    private Runnable noLocationFixRunnbale = new Runnable() {

        public void run() {
            removeUpdates();
            if (listener != null) {
                Toast.makeText((Context) listener, R.string.shops_fail_locate, Toast.LENGTH_LONG).show();
                listener.onLocalizationTimeOut();
            } else {
                MyLog.e(TAG, "listener is null");
            }
        }
    };

    public MyLocationManager(LocationChanged _listener) {
        locManager = (LocationManager) ((Context) _listener).getSystemService(Context.LOCATION_SERVICE);
        //save the listener
        listener = _listener;
    }

    public boolean isProviderEnabled(String _provider) { 
        return locManager.isProviderEnabled(_provider);
    }

    //launched the location update
    public void requestLocationUpdates(String _provider) {
        // A minimum time and distance of zero ask for updates as often as the provider delivers
        // them, but only the first is used because onLocationChanged unregisters.
        locManager.requestLocationUpdates(_provider, 0, 0, this);
    }

    /**
     * Removes all the updates passed on to the {@link MyLocationManager#onLocationChanged(Location)} method.
     *
     */
    public void removeUpdates() {
        locManager.removeUpdates(this);
    }

    /**
     * Removes the reference to the listener of this activity so that the non longer
     * gets called back.
     * This should only be called in the context of {@link Activity#onDestroy()}
     */
    public void removeListener() {
        listener = null;
    }

    /**
     * Asks for a new location
     */
    public void updateLocation() {

        // The timeout is posted before the provider checks, so it still fires when no provider is
        // enabled and the settings dialog is showing.
        mHandler.postDelayed(noLocationFixRunnbale, GPS_FIX_TIMEOUT);

        try {
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        // The dialog cannot be cancelled, so the user must pick Settings or OK, and both choices
        // are handled in onClick.
        if (!gps_enabled && !network_enabled) {//will ask the user to enable them
            CustomDialog.Builder builder = new CustomDialog.Builder((Context) listener);
            builder.setTitle(R.string.shops_attention);
            builder.setMessage(R.string.shops_enable_location);
            builder.setPositiveButton(R.string.settings, this);
            builder.setNegativeButton(R.string.ok, this);
            builder.setCancelable(false);
            builder.create().show();
        }

        if (gps_enabled) {
            requestLocationUpdates(LocationManager.GPS_PROVIDER);
        }

        if (network_enabled) {
            requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Cancelling the timeout and unregistering from both providers here means the first fix
        // from either provider ends the request.
        mHandler.removeCallbacks(noLocationFixRunnbale);
        removeUpdates();
        if (location != null) {
            MyLog.i(TAG, "onLocationChanged");
            // Coordinates are narrowed from double to float to fit the callback, then passed as
            // latitude first and longitude second.
            float mLon = (float) location.getLongitude();
            float mLat = (float) location.getLatitude();
            String mAlt = "Altitiude: " + location.getAltitude();
            String mAcc = "Accuracy: " + location.getAccuracy();
            String mTime = "Time: " + location.getTime();
            MyLog.i(TAG, mLon + "\n" + mLat + "\n" + mAlt + "\n" + mAcc + "\n" + mTime);
            if (listener != null) {
                listener.onLocationChanged(mLat, mLon);
            } else {
                MyLog.e(TAG, "listener is null");
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        MyLog.d(TAG, "onProviderDisabled, provider:" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        MyLog.d(TAG, "onProviderEnabled, provider:" + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        MyLog.d(TAG, "onStatusChanged, provider:" + provider + " ,status:" + status);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //handling the clicks on the alert dialogue - in case we lack location providers
        if (which == AlertDialog.BUTTON_NEGATIVE){
            // OK means the user declined to enable a provider, so the listening activity is closed
            // through its onBackPressed.
            MyLog.i(TAG, "Sorry, location is not determined. To fix this please enable location providers");
            if (listener != null) {
                ((Activity) listener).onBackPressed();
            } else {
                MyLog.e(TAG, "listener is null");
            }
        } else if (which == AlertDialog.BUTTON_POSITIVE) {
            // Settings opens the system location source screen; this method does not request
            // location again.
            if (listener != null) {
                ((Activity) listener).startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));//open location settings screen
            } else {
                MyLog.e(TAG, "listener is null");
            }
        }
    }
}
