// Stands in for io.nlopez.smartlocation (Smart Location Library): a local stand-in, because the
// library is not served. Only the members the app calls.
package io.nlopez.smartlocation.location.config;

/**
 * How often and how precisely fixes are wanted. NAVIGATION asks for the most precise provider
 * first (GPS) and for every update.
 */
public class LocationParams {

    public static final LocationParams NAVIGATION = new LocationParams(true, 500, 0);

    private final boolean preciseFirst;
    private final long interval;
    private final float distance;

    private LocationParams(boolean preciseFirst, long interval, float distance) {
        this.preciseFirst = preciseFirst;
        this.interval = interval;
        this.distance = distance;
    }

    public boolean isPreciseFirst() {
        return preciseFirst;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }
}
