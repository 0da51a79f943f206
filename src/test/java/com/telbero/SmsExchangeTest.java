/*
 * Exercises the SMS location exchange end to end: texts are delivered through receiveSms as real
 * SMS_RECEIVED broadcasts, locations come from the shadow LocationManager, and each test checks
 * the reply SMS, the pending-request and history tables, notifications or dialogs. Whether the app
 * counts as running is set through the shadow ActivityManager's task list, which decides between a
 * notification and an on-screen mark or alert. The service tests drive ServiceScreenOn's lifecycle
 * by hand and trigger it by changing provider state or the phone's service state.
 */
package com.telbero;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.telbero.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6, 7, 8 and 10: answering location requests, receiving answers, the pending-request
 * service and the simulators.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsExchangeTest {
    /**
     * The request text as the receiver must recognise it from its "RequestLocation:" start.
     */
    static final String REQUEST = "RequestLocation: Ignore - this message is send by an app";
    /**
     * An answer's fields follow "ResultLocation:" and are split by '@': latitude, longitude, then
     * the time shown in notifications and on markers.
     */
    static final String ANSWER = "ResultLocation:@-38.45@144.1@16/12/2026 07:49 PM";
    /**
     * A failed answer carries its message where the latitude goes and leaves the longitude empty.
     */
    static final String GPS_OFF = "ResultLocation:@Unable to locate - GPS is not enabled on their device. They have been alerted.@@16/12/2026 07:49 PM";

    DatabaseHandler db;
    LocationManager locationManager;

    @Before
    public void setUp() {
        reset();
        db = new DatabaseHandler(app());
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Gives 0401 the phonebook name Ann, which the expected notification and marker texts show
        // as "Ann " with a trailing space.
        addPhonebookContact("Ann", "0401");
    }

    void lastKnownFix(double latitude, double longitude, float accuracy, long age) {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude, accuracy, age));
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * A task whose base activity is MainActivity makes answers count as arriving while the app is
     * running.
     */
    void appIsRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void requestFromANumberNotAllowedIsRefused() throws Exception {
        receiveSms("0401", REQUEST);
        assertEquals("0401", lastSmsTo());
        // A number not on the allowed list gets a refusal back and is not stored as pending.
        assertTrue(lastSmsText().startsWith("ResultLocation:@Unable to locate - you have not been given permission"));
        assertTrue(db.getAllIncomingRequests().isEmpty());
    }

    @Test
    public void allowedRequestIsAnsweredWithTheLastFixAndCleared() throws Exception {
        db.addAllowedUser(new Contact("Ann (0401)", "0401"));
        lastKnownFix(-38.45, 144.1, 10, 0);
        receiveSms("0401", REQUEST);

        // An allowed request starts ServiceScreenOn and, with a good last fix, is answered and
        // taken off the pending list.
        assertEquals(ServiceScreenOn.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("0401", lastSmsTo());
        assertTrue(lastSmsText(), lastSmsText().startsWith("ResultLocation:@-38.45@144.1@"));
        assertTrue(db.getAllIncomingRequests().isEmpty());
    }

    @Test
    public void eachAnswerIsLoggedAsSentToItsOwnRequester() throws Exception {
        db.addAllowedUser(new Contact("Ann (0401)", "0401"));
        // A request already pending for 0402 is answered in the same pass as Ann's new one.
        db.addIncomingRequest(new Contact("", "0402"));
        lastKnownFix(-38.45, 144.1, 10, 0);
        receiveSms("0401", REQUEST);

        List<String> logged = new ArrayList<String>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app().getContentResolver()).getInsertStatements()) {
            if (insert.getUri().toString().equals("content://sms/sent")) {
                logged.add(insert.getContentValues().getAsString("address"));
            }
        }
        // The sent-box copies must carry each requester's own address, in the order answered.
        assertEquals(List.of("0402", "0401"), logged);
    }

    @Test
    public void aCoarseOrOldFixWaitsForTheFirstGoodUpdate() throws Exception {
        db.addAllowedUser(new Contact("Ann (0401)", "0401"));
        // Accuracy 100 metres and ten minutes old is not good enough, so no reply goes until a
        // better fix arrives.
        lastKnownFix(1, 1, 100, 10 * 60 * 1000);
        receiveSms("0401", REQUEST);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // The first good update sends the answer and clears the request.
        shadowOf(locationManager).simulateLocation(fix(-38.45, 144.1, 10, 0));
        idle();
        assertTrue(lastSmsText(), lastSmsText().startsWith("ResultLocation:@-38.45@144.1@"));
        assertTrue(db.getAllIncomingRequests().isEmpty());
    }

    @Test
    public void withLocationOffTheRequestStaysPendingAndTheUserIsAskedToTurnItOn() throws Exception {
        db.addAllowedUser(new Contact("Ann (0401)", "0401"));
        // With GPS off the requester is told so at once, but the request stays pending for when
        // location returns.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        receiveSms("0401", REQUEST);

        assertTrue(lastSmsText().startsWith("ResultLocation:@Unable to locate - GPS is not enabled"));
        assertEquals(1, db.getAllIncomingRequests().size());
        Notification notification = notifications().get(0);
        assertEquals("Please enable your GPS", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification opens the location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void answerWhileTheAppIsNotRunningIsStoredAndNotifiedAndTheNotificationMarksIt() throws Exception {
        // With no running task set, the answer is stored as "latitude,longitude" and notified
        // rather than marked.
        receiveSms("0401", ANSWER);
        assertEquals("-38.45,144.1", db.getAllHistoryRecordsBasedOnContactNumber("0401").get(0).get_longlat());
        Notification notification = notifications().get(0);
        assertEquals("Ann  has been located", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's intent carries the answer's time and place; opening MainActivity with
        // it marks the map from onMapReady.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("16/12/2026 07:49 PM", opened.getStringExtra("Time"));
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        assertTrue(mapLog(), mapLog().contains("marker \"Ann \" (16/12/2026 07:49 PM) at lat/lng: (-38.45,144.1)"));
    }

    @Test
    public void failedAnswerWhileTheAppIsNotRunningIsStoredAndNotified() throws Exception {
        // A failed answer is still stored, with its message in place of the coordinates.
        receiveSms("0401", GPS_OFF);
        assertTrue(db.getAllHistoryRecordsBasedOnContactNumber("0401").get(0).get_longlat().startsWith("Unable to locate"));
        assertTrue(notifications().get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Unable to locate 'Ann ' - "));
    }

    @Test
    public void answerWhileTheAppIsRunningIsMarkedAndEndsTheWait() throws Exception {
        appIsRunning();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The busy screen is raised as locating would, so the answer must end it.
        activity.ShowBusyScreen(true, "Locating\nvia\nSMS");
        receiveSms("0401", ANSWER);

        assertEquals(1, db.getAllHistoryRecordsBasedOnContactNumber("0401").size());
        // Running, the answer starts MainActivity and marks the map at once, with no notification.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mapLog().contains("marker \"Ann \" (16/12/2026 07:49 PM) at lat/lng: (-38.45,144.1)"));
        assertFalse(MainActivity.bShowingDialog);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void failedAnswerWhileTheAppIsRunningShowsTheAlertBox() throws Exception {
        appIsRunning();
        Robolectric.buildActivity(MainActivity.class).setup();
        receiveSms("0401", GPS_OFF);

        assertEquals(1, db.getAllHistoryRecordsBasedOnContactNumber("0401").size());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Running, a failed answer shows an alert naming the friend, with the message's text in
        // the body.
        assertEquals("Unable to locate 'Ann ' ", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("GPS is not enabled on their device. They have been alerted. Once"));
    }

    @Test
    public void serviceAnswersPendingRequestsAndIsStartedAgainWhileAnyRemain() throws Exception {
        lastKnownFix(-38.45, 144.1, 10, 0);
        db.addIncomingRequest(new Contact("", "0401"));
        // One start command with a single pending request; nothing is answered until a trigger
        // fires.
        ServiceController<ServiceScreenOn> service = Robolectric.buildService(ServiceScreenOn.class).create().startCommand(0, 1);

        // Returning to phone service answers the pending request.
        backInService();
        assertEquals("0401", lastSmsTo());
        assertTrue(db.getAllIncomingRequests().isEmpty());

        db.addIncomingRequest(new Contact("", "0402"));
        // A provider change is a trigger too, answering a request added after the first.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        assertEquals("0402", lastSmsTo());
        assertTrue(db.getAllIncomingRequests().isEmpty());

        db.addIncomingRequest(new Contact("", "0403"));
        // Destroying the service while a request is still pending starts it again.
        service.destroy();
        idle();
        assertEquals(ServiceScreenOn.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    void backInService() {
        // A service state of in service is what the phone reports when the network is back.
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
        idle();
    }

    @Test
    public void serviceAnswersWhenBackInServiceBeforeItsFirstStartCommand() {
        lastKnownFix(-38.45, 144.1, 10, 0);
        db.addIncomingRequest(new Contact("", "0401"));
        // Only onCreate runs here, yet the state change still gets the request answered.
        Robolectric.buildService(ServiceScreenOn.class).create();
        backInService();
        assertEquals("0401", lastSmsTo());
    }

    @Test
    public void aDestroyedServiceNoLongerListensAndItsNextInstanceDoes() {
        lastKnownFix(-38.45, 144.1, 10, 0);
        // Two start commands and then destroy: afterwards neither a provider change nor service
        // returning may send anything.
        Robolectric.buildService(ServiceScreenOn.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        db.addIncomingRequest(new Contact("", "0401"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        backInService();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // A new instance listens again and answers the request left pending.
        Robolectric.buildService(ServiceScreenOn.class).create().startCommand(0, 1);
        backInService();
        assertEquals("0401", lastSmsTo());
    }

    @Test
    public void simulatorsStoreAndMarkALocationAndSeedTheHistory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForTestPurposes simulators = new ForTestPurposes();
        // The location simulator stores a fix for its own number, starts MainActivity and marks
        // the map there.
        simulators.SMSReceivedWithSMSLocation_Simulator(activity);
        assertEquals("-38.4519932,144.1051832", db.getAllHistoryRecordsBasedOnContactNumber("0400000001").get(0).get_longlat());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mapLog().contains("at lat/lng: (-38.4519932,144.1051832)"));

        // The history simulator leaves five rows for the first number and one for the second.
        simulators.TestHistory(activity);
        assertEquals(5, db.getAllHistoryRecordsBasedOnContactNumber("0400000001").size());
        assertEquals(1, db.getAllHistoryRecordsBasedOnContactNumber("0400000002").size());
    }
}
