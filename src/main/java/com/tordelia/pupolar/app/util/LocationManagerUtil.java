/*
 * Singleton that gets network-provider locations, saves them in private preferences and passes
 * each accepted fix to registered LocationCallback objects. requestLocation checks for fine or
 * coarse permission and may ask for it with request code 60001; otherwise it registers a listener
 * and saves the last known location at once. onPermissionResult closes the loop: when the result
 * for 60001 grants everything, it calls requestLocation again with tips off. One preferences file
 * holds two key pairs: the current pair, written on every saved fix, and a last pair, written only
 * through saveLastLongitude and saveLastLatitude.
 */
package com.tordelia.pupolar.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import com.tordelia.pupolar.app.base.AppContext;

public class LocationManagerUtil {
    private final static String TAG = "LocationManagerUtil";
    private static LocationManagerUtil instance;
    private LocationUpdater[] updaters;
    /**
     * Plain ArrayList; onLocationChanged calls the callbacks in the order they were added.
     */
    private List<LocationCallback> callbacks;
    private LocationManager locationManager;
    private String spName = "SP_NAME_LocationManagerUtil";
    private String longitudeKey = "SP_KEY_LONGITUDE";
    private String latitudeKey = "SP_KEY_LATITUDE";
    private String lastLongitudeKey = "SP_KEY_LAST_LONGITUDE";
    private String lastLatitudeKey = "SP_KEY_LAST_LATITUDE";

    /**
     * Listener handed to LocationManager. It filters, saves and forwards fixes, and reads hasFix
     * only to log the first fix after a loss.
     */
    private class LocationUpdater implements LocationListener {
        Location lastLocation;
        boolean hasFix = false;

        public void onLocationChanged(Location newLocation) {
            // A fix at exactly 0,0 is dropped without saving or notifying callbacks.
            if (newLocation.getLatitude() == 0.0 && newLocation.getLongitude() == 0.0) {
                return;
            }
            if(!hasFix) {
                Logger2.debug(TAG, "Got first location.");
            }

            this.lastLocation = newLocation;

            Logger2.debug(TAG, "the newLocation is " + newLocation.getLongitude() + "x" + newLocation.getLatitude());
            // Saved before the callbacks run, so a callback that reads getSavedLatitude sees this
            // fix, narrowed from double to float.
            saveLocation(lastLocation);

            for(LocationCallback callback : callbacks) {
                callback.onLocationReceived(lastLocation);
            }

            // Set after the callbacks, so the first-fix message is logged again after each reset
            // below.
            hasFix = true;
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                // Both unavailable states clear hasFix; AVAILABLE leaves it as it was.
                case LocationProvider.TEMPORARILY_UNAVAILABLE:{
                    hasFix = false;
                    break;
                }
            }
        }

        public void onProviderEnabled(String provider) {
            Logger2.debug(TAG, " support current " + provider);
        }

        public void onProviderDisabled(String provider) {
            Logger2.debug(TAG, "no support current " + provider);
            hasFix = false;
        }
    }

    private LocationManagerUtil() {
        updaters = new LocationUpdater[2];
        updaters[0] = new LocationUpdater();
        updaters[1] = new LocationUpdater();
        callbacks = new ArrayList<>();
        // Uses the application context, so the singleton holds no Activity.
        this.locationManager = (LocationManager) AppContext.application.getSystemService(Context.LOCATION_SERVICE);
    }


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LocationManagerUtil getInstance() {
        if (null == instance) {
            instance = new LocationManagerUtil();
        }
        return instance;
    }

    /**
     * Reports only whether the network provider, the one requestLocation uses, is switched on; it
     * does not check permission.
     */
    public static boolean isNetworkProviderEnabled() {
        LocationManager locationManager = (LocationManager) AppContext.application.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isEnabled) {
            return true;
        }
        return false;
    }

    public static final void openLocationSettings(Context activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(final Activity activity, boolean isShowPermissionTips) {
        // Returns early only when both fine and coarse are denied, so either grant is enough to
        // continue.
        if (ActivityCompat.checkSelfPermission(AppContext.application, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(AppContext.application, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (isShowPermissionTips) {
                // 60001 must match the code onPermissionResult checks, or a grant will not trigger
                // a new request.
                PermissionUtil.requestPermissions(activity, PermissionUtil.locationPermissions,
                        60001);
            }
            return;
        }

        try {
            // Asks for updates at most every 1000 ms and after at least 1 metre of movement. A
            // failure to register is logged, and the cached location below is still read.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    1000,
                    1,
                    updaters[0]);
        } catch (Exception ex) {
            Logger2.error(TAG, ex.getMessage());
        }
        // The cached fix is saved at once but is not sent to callbacks and not filtered for 0,0;
        // callbacks hear only from the listener.
        Location newLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (null != newLocation) {
            Logger2.error(TAG, newLocation.getLatitude()+" * "+newLocation.getLongitude());
            saveLocation(newLocation);
        } else {
            Logger2.error(TAG, "getLastKnownLocation return null !");
        }
    }

    /**
     * 处理位置权限获取结果回调
     *
     * @return true if all location permissions were granted and the location was requested
     */
    public boolean onPermissionResult(Activity activity, int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        boolean result = false;
        if (60001 == requestCode) {
            // Returns false when the arrays differ in length, for example two permissions with one
            // result.
            if (null == permissions || permissions.length != grantResults.length) {
                return false;
            }

            // Any single denial returns false. With all granted, the request is retried with tips
            // off, so it cannot prompt again in a loop.
            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_GRANTED != grantResult) {
                    return false;
                }
            }

            result = true;
            requestLocation(activity, false);
        }
        return result;
    }

    public float getSavedLongitude() {
        // Returns 0 for each coordinate until a location has been saved.
        return AppContext.application.getSharedPreferences(spName, Context.MODE_PRIVATE).getFloat(longitudeKey, 0);
    }

    public float getSavedLatitude() {
        return AppContext.application.getSharedPreferences(spName, Context.MODE_PRIVATE).getFloat(latitudeKey, 0);
    }

    /**
     * The last pair is kept apart from the pair saveLocation writes; apply writes to disk
     * asynchronously.
     */
    public void saveLastLongitude(float longitude) {
        SharedPreferences preferences = AppContext.application.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(lastLongitudeKey, longitude);
        edit.apply();
    }

    public void saveLastLatitude(float latitude) {
        SharedPreferences preferences = AppContext.application.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(lastLatitudeKey, latitude);
        edit.apply();
    }

    public float getLastLongitude() {
        return AppContext.application.getSharedPreferences(spName, Context.MODE_PRIVATE).getFloat(lastLongitudeKey, 0);
    }

    public float getLastLatitude() {
        return AppContext.application.getSharedPreferences(spName, Context.MODE_PRIVATE).getFloat(lastLatitudeKey, 0);
    }

    public void addCallback(LocationCallback callback) {
        this.callbacks.add(callback);
    }

    public boolean hasCallback(LocationCallback callback) {
        return this.callbacks.contains(callback);
    }

    public void removeCallback(LocationCallback callback){
        this.callbacks.remove(callback);
    }

    /**
     * The doubles are cast to float because SharedPreferences has no double type.
     */
    private void saveLocation(Location location) {
        SharedPreferences preferences = AppContext.application.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(longitudeKey, (float) location.getLongitude());
        edit.putFloat(latitudeKey, (float) location.getLatitude());
        edit.apply();
    }
}
