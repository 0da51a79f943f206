/*
 * Keeps a sticky background service that retries saved location requests. It listens for the
 * phone's service state and for location providers being enabled. When service returns or a
 * provider is enabled, it takes the first saved request from DatabaseHandler and starts
 * FindLocationLongLatNew for that number. The static flags are shared: SMSReceiver reads
 * bServiceStarted to decide whether to start this service, and bListening keeps the phone-state
 * listener from being registered twice. On destroy it unregisters both listeners and, if requests
 * remain, sends a "com.startservice" broadcast.
 */
package com.telbero;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Background service that watches the phone service state and the location
 * providers, and processes pending location requests when they become available
 */

public class ServiceScreenOn extends Service 
{
	public LocationManager locationManager;
	public MyLocationListener listener;
	
	DatabaseHandler db;
	/**
	 * Static so that SMSReceiver can check it without binding. It is true from onCreate or
	 * onStartCommand until onDestroy.
	 */
	static boolean bServiceStarted;
	Utilities util = new Utilities();
	static Integer laststate =0;
	TelephonyManager tm;
	Context ctx;
	Intent intent;
	
	 // Phone state
    ServiceStateListener serviceStateListener = new ServiceStateListener();
   
    /**
     * Static across service instances. It is reset in onDestroy so the next instance registers the
     * listener again.
     */
    static boolean bListening = false;
	
    
	@Override
	  public void onCreate() 
	{
		super.onCreate();
				
		ctx = getApplicationContext();
		db = new DatabaseHandler(this);
		
		 // Check phone state
        tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (!bListening)
        {
        	tm.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        	bListening = true;
        }
        
		  bServiceStarted = true;
	}
	
	private class ServiceStateListener extends PhoneStateListener 
	{
		 @Override
	        public void onServiceStateChanged(ServiceState serviceState) 
		 	{
           super.onServiceStateChanged(serviceState);
           
           // Only STATE_IN_SERVICE triggers a retry; the other states at most show a test-mode
           // toast.
           switch (serviceState.getState()) {
	                case ServiceState.STATE_EMERGENCY_ONLY:
	                    break;
	                case ServiceState.STATE_IN_SERVICE:
	                	util.ToastMessageTestMode(getApplicationContext(), false,"Service is on now");
	                	util.ToastMessageTestMode(getApplicationContext(), false,"Service is on now - Checking pending requests");
	                	
	                	// check if any pending requests
	                	AnyPendingRequests();
	                    break;
	                case ServiceState.STATE_OUT_OF_SERVICE:
	                	util.ToastMessageTestMode(getApplicationContext(), false,"Service is out of service now");
	                    break;
	                case ServiceState.STATE_POWER_OFF:
	                    break;                    
	            }
		 	}
	};
	  
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
	    bServiceStarted = true;
	        
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// The same listener object is reused across repeated start commands. onLocationChanged is
		// empty, so these updates only matter for the provider enabled callbacks, and 0/0 asks for
		// every update.
		if (listener == null)
			listener = new MyLocationListener();
			
		// Register for network and GPS updates
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		
		
		// Check phone state
	        if (!bListening)
	        {
	        	// tm is set in onCreate, which the system runs before onStartCommand.
	        	tm.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
	        	bListening = true;
	        }
	    
	    
	    // START_STICKY asks the system to recreate the service after it is killed.
	    return START_STICKY;
	}
	
	public IBinder onBind(Intent arg0) 
	{
	  return null;
	}
		
	
	public class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location loc) 
		{
		}

		@Override
		public void onProviderDisabled(String provider) 
		{		
		}

		/**
		 * Fires for either registered provider, network or GPS, even though the toast mentions
		 * GPS.
		 */
		@Override
		public void onProviderEnabled(String provider) 
		{
			util.ToastMessageTestMode(getApplicationContext(), false,"GPS is enabled now - Checking pending requests");
					
			// check if any pending requests					
			AnyPendingRequests();			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
		}		
	};
	
	
	@Override
	  public void onDestroy() 
	{
	    super.onDestroy();
	    
	    bServiceStarted = false;
	    
	    locationManager.removeUpdates(listener);
	    tm.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
	    bListening = false;
	    
	    // check if there is any pending requests, if there are, then let us continue the service for later
	    if (Should_i_ContinueService() == true)
	    {
	    	Intent broadcastIntent = new Intent("com.startservice");
	    	sendBroadcast(broadcastIntent);
	    }
	  }
	
	
	
	
	/**
	 * Only the first saved request is handed to FindLocationLongLatNew on each call. The rest wait
	 * for the next service-state or provider event.
	 */
	public void AnyPendingRequests()
	{	
		// get all the contacts from db.incomingMessages 
		List<Contact> ListOfIncomingMessages = db.getAllIncomingRequests();
		int count = ListOfIncomingMessages.size();
		
		util.ToastMessageTestMode(getApplicationContext(), false,"Checking pending requests, count is: " + String.valueOf(count));
		
		 if (count > 0) // pending requests, lets send requests
	        {
	             Contact contact = ListOfIncomingMessages.get(0);
	             
			    	FindLocationLongLatNew findlocation = new FindLocationLongLatNew(ServiceScreenOn.this, 
			        												contact.getPhoneNumber(),
			        												false);
			    	findlocation.Connect();
	        }
	}
	
	

    

    /**
     * Returns true whenever the incoming-request table has at least one entry.
     */
    public boolean Should_i_ContinueService()
    {
		// get all the contacts from db.incomingMessages 
		List<Contact> ListOfIncomingMessages = db.getAllIncomingRequests();
		int count = ListOfIncomingMessages.size();
		
		util.ToastMessageTestMode(getApplicationContext(), false,"Checking pending requests, count is: " + String.valueOf(count));
		
		if (count > 0) // pending requests, lets send requests
        {
        	 return true;        	
        }
		
    	return false;
    }
    
}
