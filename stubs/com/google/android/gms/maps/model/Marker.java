// Stand-in for the Google Maps Android API (a renderer): just the members this app calls.
package com.google.android.gms.maps.model;

/**
 * A marker placed on a GoogleMap.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return "\"" + options.getTitle() + "\" (" + options.getSnippet() + ") at " + options.getPosition();
    }
}
