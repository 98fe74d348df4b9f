/*
 * Obtains one device location and passes it to a LocationListener, or passes null when it can't.
 * getCurrentLocation checks both location permissions against the app's current activity;
 * getLocationUpdates then checks the location settings and starts high-accuracy updates, and the
 * callback unsubscribes after the first result. The fused client is created lazily and shared with
 * that callback, and a listener has to be given through the constructor before any request. Two
 * private helpers offer a last-known-location path that falls back to a SmartLocation one-shot
 * fix.
 */
package vn.velvatec.member.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Date;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.ui.BaseActivity;

public class LocationUtils {
    private String TAG = "LocationUtils";
    public LocationListener listener;
    private double startTime;

    public LocationUtils() {
    }

    public LocationUtils(LocationListener listener) {
        this.listener = listener;
        startTime = new Date().getTime();
    }

    /**
     * Both fine and coarse permission must be granted. If either is missing, the listener gets
     * null at once, on the calling thread.
     */
    public void getCurrentLocation() {
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocationUpdates(activity);
        } else {
            listener.onCompleted(null);
        }
    }

    /**
     * A failed task, or a null result because no fix is cached, falls back to SmartLocation. The
     * completion listener is tied to activity, so it is dropped if that activity stops first.
     */
    private void getLocationWithFusedLocationProviderClient(Activity activity) {
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

        fusedLocationClient.getLastLocation()
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        listener.onCompleted(task.getResult());
                    } else {
                        getLocationWithSmartLocation();
                    }
                })
                .addOnFailureListener(Exception::printStackTrace);
    }

    private void getLocationWithSmartLocation() {
        // Off the main thread the method re-posts itself to the UI thread. With no current
        // activity the request is dropped and the listener is never called.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Context context = MOVIMemberApp.getInstance();
            SmartLocation.LocationControl locationControl = SmartLocation.with(context).location();
            // With location services off or no provider available, the listener gets null instead
            // of waiting for a fix.
            if (locationControl.state().locationServicesEnabled() && locationControl.state().isAnyProviderAvailable()) {
                locationControl.oneFix()
                        .config(LocationParams.NAVIGATION)
                        .start(location -> listener.onCompleted(location));
            } else {
                listener.onCompleted(null);
            }
        } else {
            // SmartLocation must be started on the main thread
            if (MOVIMemberApp.getInstance().getCurrentActivity() != null) {
                MOVIMemberApp.getInstance().getCurrentActivity().runOnUiThread(this::getLocationWithSmartLocation);
            }
        }
    }

    /**
     * Runs on the main looper. It reads fusedLocationClient at call time, and getLocationUpdates
     * sets that field before subscribing.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            // Only a single location is needed, so stop updates after the first result
            fusedLocationClient.removeLocationUpdates(locationCallback);
            if (locationResult != null && locationResult.getLastLocation() != null) {
                listener.onCompleted(locationResult.getLastLocation());
            } else {
                listener.onCompleted(null);
            }
        }
    };

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Asks for fixes every 10 s, at most every 2 s, though only the first is used. If the settings
     * check fails, for instance with location switched off, the listener gets null and no
     * resolution prompt is shown. The client is built once, from the first activity passed, and
     * reused after that.
     */
    protected void getLocationUpdates(Activity activity) {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        }

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(2 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = com.google.android.gms.location.LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(response ->
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper()));
        task.addOnFailureListener(e -> listener.onCompleted(null));
    }

    public interface LocationListener {
        void onCompleted(Location location);
    }
}
