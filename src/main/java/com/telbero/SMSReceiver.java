/*
 * Handles incoming SMS for a two-way location protocol: a "RequestLocation:" text asks this device
 * for its position, and a "ResultLocation:" text carries another device's answer. onReceive first
 * makes sure ServiceScreenOn is running, then joins the message parts into MessageBody. For a
 * request, it either sends a refusal by SMS or saves the request and starts a location lookup with
 * FindLocationLongLatNew. For a result, it splits the text on '@' and saves a History row. It then
 * shows a notification when no activity is running, or opens MainActivity via
 * UpdateMapWithLocation when one is.
 */
package com.telbero;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fired When a SMS arrives
 */


public class SMSReceiver extends BroadcastReceiver
{
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String TAG = "SMSBroadcastReceiver";
	/**
	 * From and Time come from the last PDU. Later, From is replaced by the contact display name
	 * and Time by the time field in a reply.
	 */
	String From,Time;
	Context _context;
	DatabaseHandler db;
	Utilities utl = new Utilities();
	/**
	 * Holds the bodies of all PDUs joined together. It starts empty, so an intent with another
	 * action or no extras leaves it empty, and neither protocol branch below runs.
	 */
	String MessageBody ="";
	/**
	 * Set only when a ResultLocation reply is parsed; they then go to the notification extras or
	 * the map marker.
	 */
	double latitude = 0;
	double longitude = 0;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		_context = context;
		
		db = new DatabaseHandler(context);	
		
		utl.ToastMessageTestMode(context, false, "SMS Received triggered");
		
		// start the background service if not started
	  	try{
	  		// bServiceStarted is a static flag that ServiceScreenOn sets when created or started
	  		// and clears in onDestroy. Any exception here is swallowed, so SMS handling goes on
	  		// even if the service cannot be started.
	  		if (!ServiceScreenOn.bServiceStarted)
	  			context.startService(new Intent(context,ServiceScreenOn.class));
		}catch (Exception ex) {}
	  	
		//---Log the Intent received---
		Log.i(TAG, "Intent recieved: " + intent.getAction());
		if (intent.getAction().equals(SMS_RECEIVED)) 
		{	
			// Retrieve the SMS message received
			Bundle bundle = intent.getExtras();
			
			if (bundle != null)
			{
				// Retrieve the SMS message received
				Object[] pdus = (Object[]) bundle.get("pdus");
				// A long SMS arrives as several PDUs, and their bodies are joined in order, so the
				// prefix checks below see the whole text.
				final SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < messages.length; i++) 
				{
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					
					MessageBody += messages[i].getMessageBody();
					From = messages[i].getOriginatingAddress();
					Time =  getDate(messages[i].getTimestampMillis(), "dd/MM/yyyy hh:mm aa&d");
				}						
			}
		}
		
		if (MessageBody.startsWith("RequestLocation:"))
		{
			// The sender must be in the permission list kept by DatabaseHandler. Otherwise a
			// refusal is sent back and the broadcast is not aborted.
			if (IsThisNumberAllowed(From) == false)
			{				
				// The Handler is bound to the receiver's thread, and the zero delay runs the send
				// after onReceive returns, on that same looper.
				Handler mHandler = new Handler();
				Runnable mRunnable = new Runnable() { @Override
			        public void run() {
			        	
						// The refusal uses the reply format, so splitting it on '@' gives
						// "ResultLocation:", the text, an empty field and the date. That is four
						// parts, which the requester's "unable" branch expects.
						String messageToSend = "ResultLocation:@Unable to locate - you have not been given permission yet by this user to share their location via this app@@"
								+ utl.getDate(System.currentTimeMillis());
			        	
						String number = From;						
						SmsManager sm = SmsManager.getDefault();
						
						sm.sendTextMessage(number, null, messageToSend, null, null);
						
						ContentValues values = new ContentValues();
					    values.put("address", number);
					    values.put("body", messageToSend);
					    // Records a copy of the refusal in the sent SMS provider, so it shows up
					    // among sent messages.
					    _context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
				}};
			
				mHandler.postDelayed(mRunnable, 0);
		
			}
			else
			{
				// The request comes from a permitted number, so abortBroadcast stops
				// lower-priority receivers of this ordered broadcast from getting it.
				this.abortBroadcast();
				
				// save it in db so that the request can be processed later
				// if the location can't be found now
				db.addIncomingRequest(new Contact("" ,From));
				
				// get the GPS location details and send a message to requestor with that info
				FindLocationLongLatNew findlocation = new FindLocationLongLatNew(context, From, false);
				// The request is saved first so that ServiceScreenOn can retry it through
				// AnyPendingRequests if this lookup cannot finish now.
				findlocation.Connect();				
			}			
		} 
		// Check to see if msg starts with 'ResultLocation'		
		else if (MessageBody.startsWith("ResultLocation:"))
		{
			// check if activity is running
			boolean bActivityRunning = utl.isActivityRunning(context);
			
			// With no activity running, the result goes to history plus a notification; otherwise
			// UpdateMapWithLocation handles it in the app.
			if (bActivityRunning == false)
			{
				// app is not active
				
				String[] Location=MessageBody.split("@");
				// For example, "ResultLocation:@12.5@-3.25@time" splits into four parts, with
				// latitude, longitude and time at indexes 1 to 3. Shorter messages are dropped
				// without a word.
				if (Location.length < 4) return;
				Time = Location[3];
				
				// if the message begins with 'Unable to locate'
				if (Location[1].toLowerCase().startsWith("unable"))
				{						
					// save the history
					db.addHistory(new History(Time, "received", From, Location[1], Location[1]));
					
					// get the display name from phone contact list
					From = utl.getContactDisplayNameByNumber(From, _context, true);
					
					// get the notification
					runNotification_nolocation(context, Location[1]);
				}
				else
				{
					try {
						// If either coordinate does not parse, the message is dropped with no
						// history row and no notification.
						latitude = Double.valueOf(Location[1]);
						longitude = Double.valueOf(Location[2]);
					} catch (NumberFormatException e) { return; }
					
					// The history row stores the raw sender number and "lat,lon" text, for example
					// "12.5,-3.25". From becomes a display name only after this.
					db.addHistory(new History(Time, "received", From, Location[1] + "," + Location[2], Location[1] + "," + Location[2]));
					
					// get the display name from phone contact list
					From = utl.getContactDisplayNameByNumber(From, _context, true);
					
					// get the notification
					runNotification(context);
				}					
			}
			else
			{
				UpdateMapWithLocation(context, intent);
			}		
		}
	}
	
	/**
	 * Builds the dialog on MainActivity's static context, so it relies on that activity having set
	 * _maincontext. Both buttons have empty handlers, so either one just closes the dialog.
	 */
	public void CreateAlertBox(String Title, String msg) 
	{ 
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(MainActivity._maincontext, utl.DialogTheme()));	
		
		// A reply that says GPS is off is swapped for a longer explanation before it is shown.
		if (msg.toLowerCase().contains("gps is not enabled"))
		{
			msg = "GPS is not enabled on their device. They have been alerted. Once they enable GPS on their device, this app will automatically send you their location.";
		}
        
		// set dialog message
		builder.setMessage(msg);
		builder.setTitle(Title);
		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{	
			@Override
	        public void onClick(DialogInterface dialog, int id) 
	        {
				
	        }	    
	    });	    
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	    {	
	    	@Override
	    	public void onClick(DialogInterface dialog,int which) {
	    		}
	    	}
	    );   
		
		builder.show();
	} 
	
	
	public boolean IsThisNumberAllowed(String number)
	{
		return db.CheckIfThisUserIsInTheList(number);	
	}
	
	/**
	 * Formats epoch milliseconds with the given SimpleDateFormat pattern, using the default time
	 * zone and locale.
	 */
	public static String getDate(long milliSeconds, String dateFormat) 
	{
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);  
   
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
	
	/**
	 * Shows a notification that the sender has been located
	 * @param context
	 */
	@SuppressLint("NewApi")
	public void runNotification(Context context){

		// Stays null if the photo lookup throws, and the notification then has no large icon.
		Bitmap bitmap = null;
	    
	    try{
	    	bitmap = utl.getContactPhotofromPhoneBook(context, From,0);
	    }
	    catch(Exception ex){}
	    
	    // What happens when the notification item is clicked	   
	    Intent notificationIntent = new Intent (context, MainActivity.class);
	    // Values are passed as strings for MainActivity to read on tap. With request code 0 and
	    // FLAG_UPDATE_CURRENT, an existing PendingIntent takes on these newest extras.
	    notificationIntent.putExtra("latitude", String.valueOf(latitude) );
	    notificationIntent.putExtra("longitude", String.valueOf(longitude) );
	    notificationIntent.putExtra("Time", Time );
	    notificationIntent.putExtra("displayname", From );
	    
	    PendingIntent contentIntent = 
	    		PendingIntent.getActivity(context, 0, notificationIntent, 
	    		        PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        	.setContentTitle("Location Update")
        	.setContentText(From + " has been located");

			NotificationCompat.InboxStyle notiStyle = new NotificationCompat.InboxStyle();
			notiStyle.setBigContentTitle("Location Update");
			notiStyle.addLine(From + " has been located");
			notiStyle.addLine("Touch to see in the Map");
			
	        mBuilder.setStyle(notiStyle);
	   
	 // Only the InboxStyle lines show when the notification is expanded. The content text is what
	 // shows when it is collapsed.
	 mBuilder.setSmallIcon(R.drawable.locateme).setLargeIcon(bitmap);   
	 mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);   
	 
	 
	 // contentIntent
	 mBuilder.setContentIntent(contentIntent).build();
	       
	    
	    // Gets an instance of the NotificationManager service
	    NotificationManager mNotificationManager =
	        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Builds the notification and issues it.
	    mNotificationManager.notify(0, mBuilder.build());
	}
	
	
	/**
	 * Shows a failure reply. It must run after From holds the display name, because the name is
	 * put into the text.
	 */
	@SuppressLint("NewApi")
	public void runNotification_nolocation(Context context, String Message){

		Bitmap bitmap = null;
	    
	    try{
	    	bitmap = utl.getContactPhotofromPhoneBook(context, From,0);
	    }
	    catch(Exception ex){}
	    
	    // clicking the notification opens nothing
	    Intent notificationIntent = new Intent();
	    
	    // The intent names no target, and auto-cancel is set, so tapping only dismisses the
	    // notification.
	    PendingIntent contentIntent = 
	    		PendingIntent.getActivity(context, 0, notificationIntent, 
	    		        0);
	    
	    // For example, "Unable to locate - GPS off" becomes "Unable to locate 'Sam' -  GPS off",
	    // where Sam is the display name in From.
	    String notificationText = Message.replace("Unable to locate -", "Unable to locate '" + From + "' - ");

	    Notification.Builder mBuilder = new Notification.Builder(context)
        	.setContentTitle("Location Update")
        	.setContentText(notificationText);

		utl.ToastMessageTestMode(_context, false, "Message.length() - " + String.valueOf(notificationText.length()));
		
		// BigTextStyle lets the whole text show when the notification is expanded instead of being
		// cut to one line.
		Notification.BigTextStyle notiStyle = new Notification.BigTextStyle();
		notiStyle.bigText(notificationText);
		
        mBuilder.setStyle(notiStyle);
	 mBuilder.setSmallIcon(R.drawable.locateme).setLargeIcon(bitmap);   
	 mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);   
	 
	 
	 // contentIntent
	 mBuilder.setContentIntent(contentIntent).build();
	       
	    
	    // Gets an instance of the NotificationManager service
	    NotificationManager mNotificationManager =
	        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Builds the notification and issues it.
	    mNotificationManager.notify(0, mBuilder.build());
	}
	
	
	
	/**
	 * Used while the app's activity is running. It aborts the broadcast, parses MessageBody again,
	 * saves history with the raw number, brings MainActivity forward, and then shows an alert or
	 * places a map marker.
	 */
	public void UpdateMapWithLocation(Context context, Intent intent)
	{
		this.abortBroadcast();
		
		String[] Location=MessageBody.split("@");
		if (Location.length < 4) return;
		Time = Location[3];
		
		db = new DatabaseHandler(context);
		
		if (Location[1].toLowerCase().startsWith("unable")){
						
			// save the history
			db.addHistory(new History(Time, "received", From, Location[1], Location[1]));
			
			intent.setClass(context, MainActivity.class);
			// NEW_TASK is needed when starting an activity from a receiver context.
			// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
			// one. The intent still carries the SMS extras.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			
			// create alert dialog box for fail
			CreateAlertBox("Unable to locate '" + utl.getContactDisplayNameByNumber(From, context, true) + "' ", Location[1]);
		}
		else
		{
			try {
				latitude = Double.valueOf(Location[1]);
				longitude = Double.valueOf(Location[2]);
			} catch (NumberFormatException e) { return; }
			
			db.addHistory(new History(Time, "received", From, Location[1] + "," + Location[2], Location[1] + "," + Location[2]));
			
			intent.setClass(context, MainActivity.class);			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			
			// PlaceAMark is a static call on MainActivity, so it relies on the activity started
			// just above.
			MainActivity.PlaceAMark(latitude, longitude, Time, utl.getContactDisplayNameByNumber(From, _context, true));
		}
	}
	

		
	
}
