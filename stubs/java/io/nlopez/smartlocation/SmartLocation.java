// Stands in for io.nlopez.smartlocation (Smart Location Library): a local stand-in, because the
// library is not served. Only the members the app calls.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.nlopez.smartlocation.location.LocationState;
import io.nlopez.smartlocation.location.config.LocationParams;

/**
 * Entry point: {@code SmartLocation.with(context).location()}. Fixes come from the system
 * LocationManager: the last known location of its enabled providers first, otherwise the next
 * update a provider reports.
 */
public class SmartLocation {

    private static final String TAG = "SmartLocation";

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {

        private final Context context;
        private final LocationManager locationManager;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private LocationParams params = LocationParams.NAVIGATION;
        private boolean oneFix;
        private LocationListener locationListener;

        LocationControl(Context context) {
            this.context = context;
            // In this stub, fixes come straight from the platform LocationManager. By default, the
            // library's location() goes through the Google Play Services fused provider and falls
            // back to LocationManager only when that provider is unavailable.
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Only one fix is delivered, then the control stops listening.
         */
        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationControl config(LocationParams params) {
            if (params != null) {
                this.params = params;
            }
            return this;
        }

        public LocationState state() {
            return new LocationState(context);
        }

        /**
         * Delivers the freshest last known location on the main thread. When there is none yet, or
         * when updates are wanted (no oneFix), it listens to the enabled providers.
         */
        public void start(final OnLocationUpdatedListener listener) {
            if (locationManager == null || listener == null) {
                return;
            }
            List<String> providers = enabledProviders();
            final Location last = lastKnown(providers);
            if (last != null) {
                mainHandler.post(() -> listener.onLocationUpdated(last));
                if (oneFix) {
                    return;
                }
            }
            listen(providers, listener);
        }

        /**
         * Stops the updates this control listens to, if any.
         */
        public void stop() {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
        }

        private List<String> enabledProviders() {
            List<String> order = new ArrayList<>();
            if (params.isPreciseFirst()) {
                order.add(LocationManager.GPS_PROVIDER);
                order.add(LocationManager.NETWORK_PROVIDER);
            } else {
                order.add(LocationManager.NETWORK_PROVIDER);
                order.add(LocationManager.GPS_PROVIDER);
            }
            order.add(LocationManager.PASSIVE_PROVIDER);
            List<String> enabled = new ArrayList<>();
            for (String provider : order) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        enabled.add(provider);
                    }
                } catch (IllegalArgumentException e) {
                    // provider not present on this device
                }
            }
            return enabled;
        }

        private Location lastKnown(List<String> providers) {
            Location best = null;
            for (String provider : providers) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.d(TAG, "no last location from " + provider + ": " + e.getMessage());
                }
            }
            return best;
        }

        private void listen(List<String> providers, final OnLocationUpdatedListener listener) {
            locationListener = new LocationListener() {
                private boolean delivered;

                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        // several providers may answer; only the first fix counts
                        if (delivered) {
                            return;
                        }
                        delivered = true;
                        locationManager.removeUpdates(this);
                    }
                    listener.onLocationUpdated(location);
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
            for (String provider : providers) {
                try {
                    locationManager.requestLocationUpdates(provider, params.getInterval(),
                            params.getDistance(), locationListener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.d(TAG, "no updates from " + provider + ": " + e.getMessage());
                }
            }
        }
    }
}
