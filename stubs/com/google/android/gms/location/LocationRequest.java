// Stand-in for Google Play services: just the members this app calls.
package com.google.android.gms.location;

/**
 * How often location updates are wanted. The stand-in hands only the interval on to the
 * LocationManager, so priority and fastest interval are accepted and not kept.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
