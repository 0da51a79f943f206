// Stand-in for the Google Maps Android API (a renderer): just the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: where the camera looks, and how far in.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return target + " zoom " + zoom;
    }
}
