/*
 * Drives MainActivity and AllowedUsers through their views under Robolectric and checks what each
 * tap leaves in the database, the views, dialogs, sent SMS and the map log. Each test begins with
 * reset() and a DatabaseHandler on the app context, seeds rows straight into it, then builds the
 * activity, so the activity reads the same tables. The helpers carry the view layout the tests
 * rely on: a tile row's first child is its picture and its second its label. Timed behaviour is
 * checked by moving the main looper forward instead of waiting.
 */
package com.telbero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.telbero.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5 and 9: the start, friends, a friend's page, history, allowed users and locating
 * oneself.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Uses the same database name on the same application context as the app, so rows added here
     * are what the screens load.
     */
    DatabaseHandler db;

    @Before
    public void setUp() {
        // Static fields such as the map and the busy flag would otherwise carry over from the
        // previous test.
        reset();
        db = new DatabaseHandler(app());
    }

    static MainActivity start() {
        // setup() runs create, start and resume, so onCreate has put the friends fragment in place
        // before the test looks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View tile(Activity activity, int index) {
        // Each child of userlistlayout is one tile row; child 0 is the picture that takes clicks
        // and long presses, child 1 the label.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.userlistlayout)).getChildAt(index)).getChildAt(0);
    }

    static int labelColor(Activity activity, int index) {
        return ((TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.userlistlayout)).getChildAt(index)).getChildAt(1)).getCurrentTextColor();
    }

    static void confirm() {
        // Presses the positive button of the newest AlertDialog, then idles the main looper so the
        // work it posts has run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a contact with the add control, as the contact picker answers. */
    static void pick(Activity activity, Uri picked) {
        activity.findViewById(R.id.addnewuser).performClick();
        // Checks that the add control asks for a phone-typed pick, then answers that same request
        // with the picked phone row, as the picker would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(Phone.CONTENT_TYPE, request.intent.getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Starts the app with one saved friend and taps the friend's tile. */
    MainActivity openFriendPage() {
        // The saved friend's name carries the number in brackets, the form the test expects
        // picking to store, while the phonebook holds the bare name.
        addPhonebookContact("Ann Lee", "0401");
        db.addContact(new Contact("Ann Lee (0401)", "0401"));
        MainActivity activity = start();
        // The click starts a fragment transaction; idling the looper commits it before the page is
        // used.
        tile(activity, 0).performClick();
        idle();
        return activity;
    }

    @Test
    public void startLoadsTheFontsAndShowsTheMapWithTheFriendsList() {
        GlobalApplication application = (GlobalApplication) app();
        assertNotNull(application.font_nature);
        assertNotNull(application.font_helvetica);
        // Typeface.DEFAULT no longer being the typeface defaultFromStyle(NORMAL) gives shows the
        // static DEFAULT field was swapped at start.
        assertNotSame(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.DEFAULT);

        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FriendsFragment);
        // The map callback has already run by the end of setup, so the static map and context are
        // set.
        assertNotNull(MainActivity.googleMap);
        assertSame(activity, MainActivity._maincontext);
    }

    @Test
    public void friendsArePickedDrawnRemovedAndOpened() {
        // Saved before the activity starts, Bob is drawn first at index 0, and the later pick
        // appends Ann at index 1.
        db.addContact(new Contact("Bob (0402)", "0402"));
        Uri picked = addPhonebookContact("Ann Lee", "0401");
        MainActivity activity = start();
        LinearLayout tiles = activity.findViewById(R.id.userlistlayout);
        assertEquals(1, tiles.getChildCount());

        pick(activity, picked);
        assertEquals(2, tiles.getChildCount());
        // The label puts each word of the phonebook name on its own line, while the stored name is
        // "Ann Lee (0401)".
        assertEquals("Ann\nLee", ((TextView) ((ViewGroup) tiles.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals("Ann Lee (0401)", db.getAllContacts().get(1).getName());
        assertEquals(Color.BLACK, labelColor(activity, 0));
        assertEquals(Color.BLACK, labelColor(activity, 1));

        // Long-pressing tile 0, which is Bob, and confirming removes him from the screen and the
        // table, leaving Ann as the only tile.
        tile(activity, 0).performLongClick();
        confirm();
        assertEquals(1, tiles.getChildCount());
        assertEquals(1, db.getAllContacts().size());
        assertEquals("0401", db.getAllContacts().get(0).getPhoneNumber());

        // After the removal Ann is tile 0, so this click opens her page.
        tile(activity, 0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FriendsFragmentDetail);
        assertEquals("Ann Lee (0401)", ((TextView) activity.findViewById(R.id.textviewname)).getText().toString());
    }

    @Test
    public void locatingAFriendTrimsHistorySendsTheRequestAndFollowsUpAfter20Seconds() {
        // Seven rows for the friend's number, so the trim when locating has two to remove.
        for (int i = 0; i < 7; i++) {
            db.addHistory(new History("t" + i, "received", "0401", "1,1", "1,1"));
        }
        MainActivity activity = openFriendPage();
        activity.findViewById(R.id.testuserlocation).performClick();
        confirm();

        // Seven seeded rows less the two oldest gives five.
        assertEquals(5, db.getAllHistoryRecordsBasedOnContactNumber("0401").size());
        assertEquals("0401", lastSmsTo());
        assertTrue(lastSmsText().startsWith("RequestLocation:"));
        // Insert 0 is the phonebook row from openFriendPage, so insert 1 is the request copied to
        // the SMS sent box.
        assertEquals("content://sms/sent", shadowOf(app().getContentResolver()).getInsertStatements().get(1).getUri().toString());
        Dialog busy = ShadowDialog.getLatestDialog();
        assertEquals("Locating\nvia\nSMS", ((TextView) busy.findViewById(R.id.pleasewaittextview)).getText().toString());
        assertTrue(busy.isShowing());

        // Moving the clock 20 seconds runs the delayed follow-up; confirming it must both dismiss
        // the busy dialog and clear bShowingDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        AlertDialog followUp = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(followUp).getMessage().toString().startsWith("Location SMS has not been retrieved yet"));
        confirm();
        assertFalse(busy.isShowing());
        assertFalse(MainActivity.bShowingDialog);
    }

    @Test
    public void leavingTheFriendPageWhileLocatingShowsNoFollowUp() {
        MainActivity activity = openFriendPage();
        activity.findViewById(R.id.testuserlocation).performClick();
        confirm();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Leaving the page within the 20 seconds must drop the follow-up, so the newest
        // AlertDialog is still the confirmation the test already saw.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A geocoder that knows every place's street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Answers any coordinates with one address whose first line is "Street at " plus them, so
         * the test can tell which rows were resolved.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Street at " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void historyShowsTheFiveNewestResolvesAddressesAndMarksOnTheMap() throws Exception {
        // Six rows, oldest first: t1 at "1,1", t2 a failure text, t3 to t6 one place. Newest first
        // they are t6, t5, t4, t3, t2, t1, and the page shows the first five.
        db.addHistory(new History("t1", "received", "0401", "1,1", "1,1"));
        db.addHistory(new History("t2", "received", "0401", "Unable to locate - phone off", "Unable to locate - phone off"));
        for (int i = 3; i <= 6; i++) {
            db.addHistory(new History("t" + i, "received", "0401", "-38.45,144.1", "-38.45,144.1"));
        }
        MainActivity activity = openFriendPage();
        activity.findViewById(R.id.historydetail).performClick();
        idle();
        // The busy dialog is up while history loads; waitFor then sleeps and idles the looper up
        // to 500 times until the flag clears.
        assertEquals("Loading History...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pleasewaittextview)).getText().toString());
        waitFor(() -> !MainActivity.bShowingDialog);

        assertEquals(View.GONE, activity.findViewById(R.id.norecordsfound).getVisibility());
        assertEquals("Ann Lee was near\nStreet at -38.45,144.1\nt6", ((TextView) activity.findViewById(R.id.textviewhistory1)).getText().toString());
        // The fifth slot is t2, whose failure text is shown with the time and with its map control
        // hidden.
        assertEquals("Unable to locate - phone off\nt2", ((TextView) activity.findViewById(R.id.textviewhistory5)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textviewhistory5_location).getVisibility());
        // Index 3 newest first is t3, now saved with its street; index 5 is t1, beyond the five
        // shown, and keeps its raw "1,1".
        assertEquals("Street at -38.45,144.1", db.getAllHistoryRecordsBasedOnContactNumber("0401").get(3).get_longlat_human());
        assertEquals("1,1", db.getAllHistoryRecordsBasedOnContactNumber("0401").get(5).get_longlat_human());

        activity.findViewById(R.id.textviewhistory1_location).performClick();
        // Clicking the first row's control marks t6 on the map; the title carries a trailing space
        // after the name.
        assertTrue(mapLog(), mapLog().contains("marker \"Ann Lee \" (t6) at lat/lng: (-38.45,144.1)"));
    }

    @Test
    public void leavingHistoryBeforeItLoadsEndsTheBusyScreen() throws Exception {
        db.addHistory(new History("t1", "received", "0401", "1,1", "1,1"));
        MainActivity activity = openFriendPage();
        activity.findViewById(R.id.historydetail).performClick();
        // Running the pending transaction attaches the history page, so the busy screen is up
        // before the back press that must end it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(MainActivity.bShowingDialog);
        activity.onBackPressed();
        waitFor(() -> !MainActivity.bShowingDialog);
    }

    @Test
    public void allowedUsersAreAddedListedAndRemoved() {
        db.addAllowedUser(new Contact("Bob (0402)", "0402"));
        Uri picked = addPhonebookContact("Ann", "0401");
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.allowedusers);
        // Builds AllowedUsers from the intent the menu item started, as the system would.
        AllowedUsers activity = Robolectric.buildActivity(AllowedUsers.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertSame(((GlobalApplication) app()).font_nature, ((TextView) activity.findViewById(R.id.toolbar_title)).getTypeface());
        LinearLayout tiles = activity.findViewById(R.id.userlistlayout);
        assertEquals(1, tiles.getChildCount());

        pick(activity, picked);
        assertEquals(2, tiles.getChildCount());
        // The picked number is now an allowed user.
        assertTrue(db.CheckIfThisUserIsInTheList("0401"));
        assertEquals(Color.BLACK, labelColor(activity, 0));
        assertEquals(Color.BLACK, labelColor(activity, 1));

        // Bob is tile 0 again, so the long press and confirm take 0402 off the allowed list.
        tile(activity, 0).performLongClick();
        confirm();
        assertEquals(1, tiles.getChildCount());
        assertFalse(db.CheckIfThisUserIsInTheList("0402"));
    }

    @Test
    public void locateMeMarksYouOnTheMapOrSaysLocationIsOff() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // An accurate fix taken now, so locating oneself can use it at once.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-38.45, 144.1, 10, 0));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.locateme);
        idle();
        // Locating oneself starts MainActivity again; building it from that intent makes its map
        // callback mark "You" at the fix with zoom 14.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Clearing the log leaves only what the second activity's map did.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class, started).setup();
        assertTrue(mapLog().contains("marker \"You\""));
        assertTrue(mapLog().contains("camera lat/lng: (-38.45,144.1) zoom 14.0"));

        // With GPS off the same menu item gives a toast instead of a mark.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(activity).clickMenuItem(R.id.locateme);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location / GPS service is not enabled on your device"));
    }
}
