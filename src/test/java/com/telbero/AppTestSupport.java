package com.telbero;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;

import com.android.internal.telephony.GsmAlphabet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import phonebook.PhonebookProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh start for the app's static state, the contacts stand-in, SMS
 * broadcasts built from GSM PDUs, and the main looper.
 */
class AppTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the app's static state, which outlives a test, and registers the contacts stand-in. */
    static void reset() {
        ServiceScreenOn.bServiceStarted = false;
        ServiceScreenOn.bListening = false;
        MainActivity.googleMap = null;
        MainActivity._maincontext = null;
        MainActivity.bShowingDialog = false;
        MainActivity.busyScreen = null;
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        Robolectric.setupContentProvider(PhonebookProvider.class, ContactsContract.AUTHORITY);
    }

    /** Puts a contact into the phonebook; returns its phone row, as the contact picker does. */
    static Uri addPhonebookContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        return app().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** A fix from the gps provider, taken age milliseconds ago. */
    static Location fix(double latitude, double longitude, float accuracy, long age) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Delivers an SMS as the phone does: an ordered SMS_RECEIVED broadcast of a GSM SMS-DELIVER PDU. */
    static void receiveSms(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81); // national number
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit alphabet
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x19, 0x49, 0x00, 0x00}); // time stamp
        pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(body)); // length in septets, then the text
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app().sendOrderedBroadcast(intent, null);
        idle();
    }

    static String lastSmsTo() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }

    static String lastSmsText() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    /** What the map stand-in was given, as it logged it. */
    static String mapLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
