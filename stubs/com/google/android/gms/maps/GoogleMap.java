// Stand-in for the Google Maps Android API (a renderer): just the members this app calls. It draws
// nothing: it keeps the markers and camera moves it is given and logs each (tag "GoogleMap").
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<CameraUpdate> cameraMoves = new ArrayList<CameraUpdate>();

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        Log.i(TAG, "marker " + marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraMoves.add(update);
        Log.i(TAG, "camera " + update);
    }
}
