// Stand-in for Google Play services: just the members this app calls. The fused location provider
// hands on to the device's android.location.LocationManager (its gps and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        private final Map<LocationListener, android.location.LocationListener> forwarders =
                new HashMap<LocationListener, android.location.LocationListener>();

        private LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * The newest last known fix of the two providers, or null.
         */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            Location newest = null;
            for (String provider : providers) {
                // Only the last known gps and network fixes are compared here; the real fused
                // provider combines its own sources.
                Location location = manager(client).getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            synchronized (forwarders) {
                forwarders.put(listener, forwarder);
            }
            for (String provider : providers) {
                // Only the request's interval reaches the LocationManager, with a minimum distance
                // of 0; the real fused provider also applies priority and fastest interval.
                manager(client).requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder;
            synchronized (forwarders) {
                forwarder = forwarders.remove(listener);
            }
            if (forwarder != null) {
                manager(client).removeUpdates(forwarder);
            }
        }
    };
}
