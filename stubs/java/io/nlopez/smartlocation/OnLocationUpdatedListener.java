// Stands in for io.nlopez.smartlocation (Smart Location Library): a local stand-in, because the
// library is not served. Only the members the app calls.
package io.nlopez.smartlocation;

import android.location.Location;

/**
 * Receives the fixes that {@link SmartLocation.LocationControl#start} obtains.
 */
public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
