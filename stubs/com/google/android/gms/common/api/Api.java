// Stand-in for Google Play services: just the members this app calls.
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built with.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
