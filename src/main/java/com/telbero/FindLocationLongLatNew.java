/*
 * Gets the device's location through the fused location API and reports it, either by SMS to the
 * number given as From or, in map-only mode, by starting MainActivity with the coordinates. The
 * caller creates the object and then calls Connect. onConnected checks that a location provider is
 * on and that Play Services is present, then uses a recent, accurate last-known fix or requests
 * high-accuracy updates for one minute. onLocationChanged reports each reading more accurate than
 * the best so far. The outcomes go through SendSMS, which also posts a notification leading to
 * location settings in the no-GPS case, and then disconnects the client.
 */
package com.telbero;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class  FindLocationLongLatNew
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    public double lattitude;
    public double longtitude;
    public  long Time ;
    Context _ctx;
    String  _From, _displayName;
    Utilities utl =new Utilities();
    Boolean _ForMapInitialisationOnly;

    LocationListener locationListener;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Durations in milliseconds: ONE_MIN is 60000, TWO_MIN is 120000 and FIVE_MIN is 300000.
     */
    private static final long ONE_MIN = 1000 * 60;
    private static final long TWO_MIN = ONE_MIN * 2;
    private static final long FIVE_MIN = ONE_MIN * 5;
    private static final long POLLING_FREQ = 1000 * 30;                // The desired interval between location updates in milliseconds
    /**
     * Updates may arrive as often as every 5000 ms even though 30000 ms is requested.
     */
    private static final long FASTEST_UPDATE_FREQ = 1000 * 5;
    private static final float MIN_ACCURACY = 25.0f;                  // Accuracy in meters good enough to stop listening
    private static final float MIN_LAST_READ_ACCURACY = 500.0f;       // Accuracy in meters a last known location must meet
    /**
     * Best fix seen so far, set from the last-known location in onConnected and replaced in
     * onLocationChanged by any reading with a smaller accuracy radius.
     */
    private Location mBestReading;



    LocationManager locationManager;
    /**
     * connect() returns at once; the work starts in onConnected once the client is connected.
     */
    public void Connect(){
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }
    public void Disconnect(){
        // The isConnected check lets SendSMS call this again after an earlier disconnect without
        // effect.
        if (mGoogleApiClient!= null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    // Constructor
   public  FindLocationLongLatNew(Context ctx, String From, boolean ForMapInitialisationOnly) {
        _ctx = ctx;
        _From=From;
       // From must be non-null because length() is called on it; an empty string skips the name
       // lookup and leaves _displayName null.
       if (_From.length()>0){
           _displayName = utl.getContactDisplayNameByNumber(_From, ctx,true);
       }

        _ForMapInitialisationOnly=ForMapInitialisationOnly;
       // locationManager is kept only to check whether the network or GPS provider is on.
       locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
       mLocationRequest = LocationRequest.create();
       mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
       mLocationRequest.setInterval(POLLING_FREQ);
       mLocationRequest.setFastestInterval(FASTEST_UPDATE_FREQ);
       // Registers this object for both connection callbacks and connection failures; it stays
       // idle until Connect is called.
       mGoogleApiClient = new GoogleApiClient.Builder(_ctx)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }


    /**
     * Reports a result and then disconnects the client. Outside map-only mode the location, which
     * may be null, and the message are handed to utl.SendLocationInformationSMS for the number in
     * _From.
     */
    public void SendSMS(Location location,String Message){
        // Map-only mode. NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK
        // replaces any existing task with a fresh MainActivity, which marks the extras' place on
        // its own map once that map is ready.
        if (_ForMapInitialisationOnly){
            Intent i = new Intent();
            i.setClass(_ctx, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if(location != null) {
                i.putExtra("latitude", String.valueOf(location.getLatitude()));
                i.putExtra("longitude", String.valueOf(location.getLongitude()));
                i.putExtra("Time", utl.getDate(location.getTime()));
                i.putExtra("displayname", "You");
            }
            else{
                // location and gps are not enabled for some reason.
                utl.ToastMessage(_ctx,false,"Location / GPS service is not enabled on your device, you need that to use your Google map");
            }
            // The activity starts even when location is null, just without coordinate extras,
            // after the toast has been shown.
            _ctx.startActivity(i);

        }
        else{
            // The check ignores case, so the message sent from onConnected, "GPS is not enabled on
            // their device...", also posts the no-GPS notification.
            if(Message.toLowerCase().startsWith("gps is not enabled")){
                //this runs where location cannot be fetched. you must run a notification to ask the user to enable its gps settings.
                utl.SendLocationInformationSMS(_ctx, _From, location, Message);

                runNotification_noGPS(_ctx);
            }
            else {
                utl.SendLocationInformationSMS(_ctx, _From, location, Message);
            }
        }
        Disconnect();
    }

    public void runNotification_noGPS(Context context){
        Bitmap photo= null;

        // A failed photo lookup leaves photo null and the notification is still built.
        try{photo = utl.getContactPhotofromPhoneBook(context,_From,0);}
        catch(Exception ex){}

        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Touching the notification opens the system location settings screen; FLAG_UPDATE_CURRENT
        // updates the extras of any matching pending intent still held.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle("Location Update").setContentText("Please enable your GPS");
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("Location Update");
        inboxStyle.addLine("Please enable your GPS");
        inboxStyle.addLine("'" + _displayName + "' wants to know your location");
        inboxStyle.addLine("Touch here to enable it");

        mBuilder.setStyle(inboxStyle);
        mBuilder.setSmallIcon(R.drawable.locateme).setLargeIcon(photo);
        mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL); //without defaults it will be dead quiet
        mBuilder.setContentIntent(contentIntent).build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses id 0 for every notification, so a new one replaces any earlier one still shown.
        mNotificationManager.notify(0, mBuilder.build());

    }


    @Override
    public void onConnected(Bundle arg0) {
        // With neither the network nor the GPS provider on, the client is disconnected and the
        // no-GPS message goes out at once without a location.
        if(!CheckIfTheLocationServiceIsEnabled()) {
            Disconnect();
            SendSMS(null, "GPS is not enabled on their device. They have been alerted.");
        }
        else if (servicesAvailable()){
            mBestReading = bestLastKnownLocation(MIN_LAST_READ_ACCURACY, FIVE_MIN);
            if (mBestReading != null){
                // A fix more than 120000 ms old is not sent. For example, a last fix taken three
                // minutes ago with 40 m accuracy leads to requesting fresh updates for one minute.
                if(mBestReading.getAccuracy() > MIN_LAST_READ_ACCURACY || mBestReading.getTime() < System.currentTimeMillis() - TWO_MIN)
                {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,this);
                    // A one-thread scheduler removes the updates after 60000 ms, so listening
                    // stops after a minute even if no fix beats MIN_ACCURACY.
                    ScheduledExecutorService stopper = Executors.newScheduledThreadPool(1);
                    stopper.schedule(new Runnable() {
                        @Override
                        public void run() {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, FindLocationLongLatNew.this);
                        }
                    }, ONE_MIN, TimeUnit.MILLISECONDS);
                    // The scheduled removal still runs; the pool's thread ends after it.
                    stopper.shutdown();
                }
                else{
                    // A fix that passes both checks is sent at once, without requesting updates.
                    SendSMS(mBestReading,"");
                }
            }
            else {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                // Schedule a runnable to remove the updates after a period of time
                ScheduledExecutorService stopper = Executors.newScheduledThreadPool(1);
                stopper.schedule(new Runnable() {
                    @Override
                    public void run() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, FindLocationLongLatNew.this);
                    }
                }, ONE_MIN, TimeUnit.MILLISECONDS);
                // Shutting down still lets the pending removal run once; the thread then ends.
                stopper.shutdown();
            }
        }
        else{
            // servicesAvailable has already shown the Play Services error dialog before this
            // message is sent.
            SendSMS(null,"Google Play Service is not enabled");
        }

    }

    /**
     * Only the fused provider's single last location is checked. With no last location,
     * bestAccuracy stays Float.MAX_VALUE, which is above any minAccuracy, so the method returns
     * null. A fix with 30 m accuracy passes a 500 m limit, while one at 600 m is rejected.
     */
    private Location bestLastKnownLocation(float minAccuracy, long minTime) {

        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {

            // Check the LocationListener's accuracy
            float accuracy = lastLocation.getAccuracy();
            long time = lastLocation.getTime();
            if (accuracy < bestAccuracy) {
                bestResult = lastLocation;
                bestAccuracy = accuracy;
                bestTime = time;
            }
        }
        // Return best reading or null
        if (bestAccuracy > minAccuracy || bestTime < minTime) {
            return null;
        }
        else {
            return bestResult;
        }

    }



    public void onConnectionSuspended(int arg0) {
    }


    public void onConnectionFailed(ConnectionResult arg0) {
    }


    /**
     * The error dialog needs an Activity, so _ctx must be one whenever Play Services is
     * unavailable, or the cast throws.
     */
    private boolean servicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_ctx);
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) _ctx, 0).show();
            return false;
        }
    }



    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only a reading with a smaller accuracy radius than the best so far is sent, so worse
        // readings during the one-minute window are dropped.
        if (mBestReading == null  || location.getAccuracy() < mBestReading.getAccuracy()) {
            // When we do not have a reading or there is a better reading, send it
            mBestReading = location;
            // Below 25 m accuracy, updates stop at once instead of waiting for the scheduled
            // removal.
            if (mBestReading.getAccuracy() < MIN_ACCURACY) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            SendSMS(mBestReading, "");
        }
    }
    @Override
    public void onProviderDisabled(String provider) {
    }


    /**
     * True when either the network or the GPS provider is enabled; if the check throws, both flags
     * stay false and the result is false.
     */
    public boolean CheckIfTheLocationServiceIsEnabled(){

        boolean bNetworkProviderEnabled = false;
        boolean bGPSProviderEnabled = false;
        try {
            bNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            bGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        return (bNetworkProviderEnabled || bGPSProviderEnabled);
    }


    public void PromptUserToTurnOnLocation(){

        Toast.makeText(_ctx.getApplicationContext(), "Turn On Location, Jordan wants to know about your location", Toast.LENGTH_LONG).show();
        // Opens the system location settings screen from _ctx.
        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        _ctx.startActivity(myIntent);
    }




}
