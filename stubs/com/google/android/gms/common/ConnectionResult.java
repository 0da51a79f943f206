// Stand-in for Google Play services (not served by Maven Central; its client binds to the Google
// Play services app, which Robolectric lacks): just the members this app calls.
package com.google.android.gms.common;

/**
 * The result of connecting to Google Play services.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
