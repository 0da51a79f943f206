/*
 * A stateless helper class with no fields: its only persistent state is the app's default
 * SharedPreferences, which every preference-backed method reads and writes through the typed
 * get/set helpers near the end. Contact methods resolve a phone number through the
 * ContactsContract phone-lookup filter to a contact id, then to a name, photo URI or circular
 * bitmap. Location exchange is done by SMS: one side sends a "RequestLocation:" text, the other
 * answers each pending request stored in DatabaseHandler with a "ResultLocation:@..." text and
 * copies every outgoing message into the sent-SMS provider. The remaining methods answer
 * time-window, trial and screen-measurement questions.
 */
package com.telbero;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utilities {


    public String getPremiumString(Context ctx) {
        // Premium purchase
        String Premiumbase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Returns a constant; the context argument is not read.
        return Premiumbase64EncodedPublicKey;
    }

    /**
     * Reads the "premiumversion" flag, so an account counts as premium only after something has
     * stored true under that key.
     */
    public boolean IsThisPremiumAccount(Context ctx) {
        // This is primarily to read the premium version from the shared preferences.
        boolean bPremiumVersion = false;
        bPremiumVersion = getBooleanFromShared("premiumversion", false, ctx);
        return bPremiumVersion;
    }

    /**
     * Always returns true; no stored state is consulted.
     */
    public boolean IsMeFullVersion(Context ctx) {
        boolean bMeVersioncheck = true;


        return bMeVersioncheck;
    }

    /**
     * The first call ever stores the current time under "date_firstlaunch", so the launch clock
     * starts on that call and later calls measure from it.
     */
    public boolean HasThisManyDaysSinceLaunch(Context context, int DaysSince) {
        // Custom date code
        boolean bDaysExpired = false;
        Long date_firstLaunch;
        date_firstLaunch = getLongFromShared("date_firstlaunch", 0, context);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            setLongIntoShared("date_firstlaunch", date_firstLaunch, context);
        }
        // The 24L forces long arithmetic so large day counts cannot overflow int; for DaysSince 7
        // the window is 7 * 86,400,000 = 604,800,000 ms after the first launch.
        if (System.currentTimeMillis() >= (date_firstLaunch + (DaysSince * 24L * 60 * 60 * 1000))) {
            bDaysExpired = true;
        }
        return bDaysExpired;
    }

    public boolean getIfTheStoredDefaultMessageAppStilltheDefaultSMSApp(Context ctx) {
        // Check the Stored Default Message App is Still the Default SMS App
        boolean bWeHaveIt = false;
        // The stored value is a semicolon-separated list of package names; an empty string skips
        // the split and returns false.
        String StoredMessageApp = getStringFromShared("DefaultMessagingAppList", "", ctx);
        if (StoredMessageApp.length() != 0) {
            // Example: "a;b;c" with "b" as the system default SMS package returns true and also
            // stores "b" under "DefaultMessagingApp" as a side effect.
            String[] StoredMessageAppSingle = StoredMessageApp.split(";");
            // Let's search in here
            for (String s : StoredMessageAppSingle)
                if (s.equals(Telephony.Sms.getDefaultSmsPackage(ctx))) {
                    bWeHaveIt = true;
                    setStringIntoShared("DefaultMessagingApp", s, ctx);
                    break;
                }
        }
        return bWeHaveIt;
    }

    public boolean isActivityRunning(Context ctx) {
        // Main Activity running
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The result is true when any listed task's base activity belongs to this app's package,
        // compared case-insensitively; the loop keeps scanning after a match.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                isActivityFound = true;
            }
        }
        return isActivityFound;
    }

    /**
     * Delegates to a new DatabaseHandler for the given number; no other work is done here.
     */
    public void CleanDatabaseHistoryTable(Context ctx, String PhoneNumber) {
        DatabaseHandler db = new DatabaseHandler(ctx);
        db.ClearHistoryKeepTop5RecordsOnly_perContact(PhoneNumber);
    }

    public String getHumanReadableAddressesFromLonLat(double Lattitude, double Longtitude, Context ctx) {
        // Converting lattitude and longtitue to human readable street address.
        String add = "";
        // Geocoding uses the device's default locale, so street names come back in that language.
        Geocoder geoCoder = new Geocoder(ctx, Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(Lattitude, Longtitude, 1);

            if (addresses.size() > 0) {
                if (addresses.get(0).getAddressLine(0) != null)
                    add = addresses.get(0).getAddressLine(0);
                if (addresses.get(0).getAddressLine(1) != null)
                    add = add + " " + addresses.get(0).getAddressLine(1);
                if (addresses.get(0).getAddressLine(2) != null)
                    add = add + " " + addresses.get(0).getAddressLine(2);
            }

        } catch (IOException e) {
            // On a geocoder I/O failure the raw coordinates are returned as text instead of an
            // address.
            add = "lattitude: " + Lattitude + " , longtitude:" + Longtitude;
            e.printStackTrace();
        }
        return add;
    }

    public int DialogTheme() {
        return android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
    }

    public int DialogThemeForDelete() {
        return android.R.style.Theme_Holo_DialogWhenLarge;
    }

    /**
     * The numberin parameter is not read; the recipients come only from the stored incoming
     * requests.
     */
    public void SendLocationInformationSMS(Context _ctx, String numberin, Location location, String Message) {
        // Send Location information by SMS to every pending incoming request
        String messageToSend;
        boolean bClearPendingMessages = false;
        if (location != null) {
            bClearPendingMessages = true;
            // Fields are separated by "@", e.g. latitude 51.5 and longitude -0.12 give
            // "ResultLocation:@51.5@-0.12@" followed by getDate of the fix time.
            messageToSend = "ResultLocation:@" + String.valueOf(location.getLatitude()) + "@" + String.valueOf(location.getLongitude()) + "@" + getDate(location.getTime());
        } else
            messageToSend = "ResultLocation:@Unable to locate - " + Message + "@@" + getDate(System.currentTimeMillis());

        // Pending incoming requests are cleared only once a location is known
        DatabaseHandler db = new DatabaseHandler(_ctx);
        // Every pending request receives the same text; when no location is known the requests
        // stay stored so a later call can answer them again.
        List<Contact> contacts = db.getAllIncomingRequests();
        int IncomingRequestsSize = contacts.size();
        for (int i = 0; i < IncomingRequestsSize; ++i) {
            Contact IncomingRequest = contacts.get(i);
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(IncomingRequest.getPhoneNumber(), null, messageToSend, null, null);

            // Write this to SMS Log manually.
            ContentValues values = new ContentValues();
            values.put("address", IncomingRequest.getPhoneNumber());
            values.put("body", messageToSend);
            // Sending through SmsManager does not add the message to the sent folder here, so it
            // is inserted into the provider by hand with just address and body.
            _ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), values);

            if (bClearPendingMessages == true)
                db.Remove_IR_BasedOnPhoneNumberAndName("", IncomingRequest.getPhoneNumber());
        }
    }

    /**
     * The returned dialog is not shown; the caller must call show() and later dismiss it.
     */
    public Dialog GetSplashTranparentBusyScreen(Context ctx, String text) {
        // Get a transparent busy Screen
        Dialog pd = new Dialog(ctx, android.R.style.Theme_Black);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.splashscreen, null);
        TextView tv = view.findViewById(R.id.pleasewaittextview);
        tv.setText(text);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background must be set before setContentView so the splash layout is
        // drawn over the underlying screen.
        pd.getWindow().setBackgroundDrawableResource(
                R.color.transparent); //Make dialog box transparent
        pd.setContentView(view);
        return pd;
    }

    public void RequestLocationInformationSMS(Context _ctx, String numberin) {
        // The "RequestLocation:" prefix is the counterpart of the "ResultLocation:" reply built by
        // SendLocationInformationSMS.
        String messageToSend = "RequestLocation: Ignore - this message is send by an app";
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(numberin, null, messageToSend, null, null);

        // Write this to SMS Log manually.
        ContentValues values = new ContentValues();
        values.put("address", numberin);
        values.put("body", messageToSend);
        _ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
    }

    /**
     * Every matching row is visited and each overwrites result, so the last contact id wins; 0 is
     * returned when the number matches no contact.
     */
    public long fetchContactIdFromPhoneNumber(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor queryCursor = context.getContentResolver().query(uri,
                new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
        long result = 0;
        if (queryCursor.moveToFirst()) {
            do {
                result = queryCursor.getLong(queryCursor.getColumnIndex(PhoneLookup._ID));
            } while (queryCursor.moveToNext());
        }
        queryCursor.close();
        return result;
    }


    /**
     * Contact id 0 from an unmatched number still builds URIs, which then normally find no photo
     * and yield null.
     */
    public Uri ReturnLargePicIfAvailableElseThumbnailPicOrElseNull(String PhoneNumber, Context context) {
        Uri result = null;
        long id = fetchContactIdFromPhoneNumber(PhoneNumber, context);
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, id);
        Uri starphoto = Uri.withAppendedPath(person, Contacts.Photo.DISPLAY_PHOTO);
        boolean bDisplayPhotoFound = false;
        // Opening the descriptor only probes for a full-size photo; it is closed right away and
        // only the URI is kept.
        try (AssetFileDescriptor displayPhoto = context.getContentResolver().openAssetFileDescriptor(
                    starphoto, "r")) {
            bDisplayPhotoFound = true;
            result = starphoto;
        } catch (IOException ex) {
        }
        if (bDisplayPhotoFound == false) {
            // Fall back to the thumbnail photo when there is no display photo
            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cursor = context.getContentResolver().query(photoUri,
                    new String[]{Contacts.Photo.PHOTO}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        result = photoUri;
                    }

                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public Uri getPhotoUri(long contactId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        try {
            // Selects Data rows of this contact whose MIME type is the photo item type; only the
            // existence of such a row is tested.
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "="
                                    + contactId
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", null, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
                cursor.close();
            } else {
                return null; // error in cursor process
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The returned URI points at the display photo even when only a thumbnail row exists, so
        // opening it can still fail.
        return Uri.withAppendedPath(ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId),
                Contacts.Photo.DISPLAY_PHOTO);
    }

    /**
     * Returns the empty string if the package cannot be found.
     */
    public String GetVersionName(Context mContext) {
        String currentversionname = "";
        PackageInfo pinfo;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            currentversionname = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return currentversionname;
    }

    public void ToastMessage(Context ctx, boolean isShort, String Message) {
        if (isShort == true)
            Toast.makeText(ctx, Message, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(ctx, Message, Toast.LENGTH_LONG).show();

    }

    /**
     * IsThisTestMode always returns false, so these toasts are never shown.
     */
    public void ToastMessageTestMode(Context ctx, boolean isShort, String Message) {
        if (IsThisTestMode() == true) {
            if (isShort == true)
                Toast.makeText(ctx, Message, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ctx, Message, Toast.LENGTH_LONG).show();
        }

    }

    public boolean IsThisTestMode() {
        boolean bRetVal = false;

        return bRetVal;
    }

    public Bitmap getContactPhotofromPhoneBook(Context ctx, String phoneNumber, Integer imagenumber) {

        Bitmap bp = null;
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver cr = ctx.getContentResolver();

        // Only the first matching contact is used; if the cursor is empty the method falls through
        // to convertimagetocircle(null).
        Cursor cu = cr.query(uri, new String[]{PhoneLookup._ID}, null, null, null);

        Long userId;
        if (cu.moveToFirst()) // When such number is available
        {
            userId = cu.getLong(cu.getColumnIndex(PhoneLookup._ID));
            // And try to see whether this userId contains a picture
            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, userId);

            if (contactUri != null) {
                InputStream thumbnailStream = Contacts.openContactPhotoInputStream(cr, contactUri);

                if (thumbnailStream != null) {
                    // Finally a bitmap picture if available
                    bp = BitmapFactory.decodeStream(thumbnailStream);
                    try {
                        thumbnailStream.close();
                    } catch (IOException e) {
                    }
                    bp = convertimagetocircle(bp);
                } else
                    bp = convertimagetocircle(null);
            } else
                bp = convertimagetocircle(null);
        } else {
            bp = convertimagetocircle(null);
        }
        cu.close();

        return bp;
    }

    /**
     * Draws a filled rounded rectangle as a mask and then composites the source bitmap into it, so
     * only pixels inside the mask survive in the ARGB_8888 copy.
     */
    public Bitmap convertimagetocircle(Bitmap bitmap) {

        // Returns a rounded copy of the bitmap, or null if it cannot be made
        Bitmap output = null;
        try {
            // the radius of the rounded corners
            final int roundPx = 200;
            // Define a rectangle with the boundaries of the image and
            // create a new bitmap, so that we can round the corners subsequently.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            // Color and paint initializations.
            final int color = 0xff424242;
            final Paint paint = new Paint();
            // Area definitions.. Rect & Rectf to draw a rectangle
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            // Smooths the rounded edges
            paint.setAntiAlias(true);

            // Clears background
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(color);

            // Draws rounded rectangle of specified features
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // Keep only the bitmap pixels inside the rounded rectangle
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Source and destination rectangles are the same, so the bitmap is copied at its
            // original size with no scaling.
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }catch (NullPointerException ne)
        {}
        catch (OutOfMemoryError oe)
        {}
        return output;
    }

    public boolean IsItQuietTime(Context ctx) {
        boolean bIsItQuietTime = false;
        if (getBooleanFromShared("checkboxquiettime", false, ctx) == true) {
            // Both times must be stored as non-empty "HH:mm" strings; otherwise quiet time is off
            // even when the checkbox preference is true.
            if ((!getStringFromShared("starttime", "", ctx).equals("")) && (!getStringFromShared("endtime", "", ctx).equals(""))) {
                String StringTotalStartTime = null;
                String StringTotalEndTime = null;
                if (getStringFromShared("starttime", "", ctx).length() > 0)
                    StringTotalStartTime = getStringFromShared("starttime", "", ctx);
                if (getStringFromShared("endtime", "", ctx).length() > 0)
                    StringTotalEndTime = getStringFromShared("endtime", "", ctx);
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                Date EndTime = null;
                Date StartTime = null;
                try {
                    EndTime = dateFormat.parse(StringTotalEndTime);
                    StartTime = dateFormat.parse(StringTotalStartTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date CurrentTime = null;
                try {
                    // Formatting now to "HH:mm" and parsing it back strips the date, so all three
                    // times sit on the same reference day and compare by clock time only.
                    CurrentTime = dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Some end times may extend into the next day...
                boolean bNextDay = false;
                // An end before the start means the window crosses midnight, e.g. start 22:00 and
                // end 06:00.
                if (EndTime.before(StartTime))
                    bNextDay = true;
                // Same-day windows are inclusive at both ends: start 13:00, end 14:00, now 13:30
                // gives true.
                if ((bNextDay == false) && ((CurrentTime.before(EndTime) || CurrentTime.equals(EndTime)) && (CurrentTime.after(StartTime) || CurrentTime.equals(StartTime))))
                    bIsItQuietTime = true;
                else if ((bNextDay == true) && (((CurrentTime.before(EndTime) || CurrentTime.equals(EndTime))) || (CurrentTime.after(StartTime) || CurrentTime.equals(StartTime))))
                    bIsItQuietTime = true;
            }
        }
        return bIsItQuietTime;
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Uses system density and truncates, e.g. density 2.0 turns 16 dp into 32 px and density
        // 1.5 turns 7 dp into 10 px.
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Truncates toward zero, e.g. 33 px at density 2.0 gives 16 dp.
        int dp = (int) (px / (displayMetrics.density));
        return dp;
    }

    public int getscreenWidth(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        // Measures the activity's default display, so the values are full display pixels in the
        // current orientation.
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    public int getscreenHeight(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height;
    }

    public boolean MessageOrderGrouped(Context ctx) {
        // Do you want to sort messages in a Grouped or By Date Manner
        String SelectedValue = getStringFromShared("messagesorder", "Grouped", ctx);
        // Case-insensitive substring test; with nothing stored the default "Grouped" makes this
        // true.
        return SelectedValue.toLowerCase().contains("Grouped".toLowerCase());
    }

    public void ForceFail() {
        // Deliberately throws an ArithmeticException
        Float.valueOf(1 / 0);
    }

    public boolean IsMeVersion2(Context ctx) {

        // True only when the package name equals one of the two fixed names.
        return ((ctx.getPackageName().equals("com.luckyme.alertpopupbasics")) || (ctx.getPackageName().equals("com.luckyme.alertpopupbasicslite")));
    }

    public boolean HasTrialEnded() {
        String PassedinDate = "2013-05-30";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date trialedDate = null;
        Date currentdate = new Date();
        try {
            // The cutoff is parsed with the yyyy-MM-dd pattern, i.e. midnight at the start of that
            // day in the default time zone.
            trialedDate = formatter.parse(PassedinDate);
            // If reparsing the current time throws, the exception is printed and the unparsed
            // current Date from above is compared instead.
            currentdate = formatter.parse(currentdate.toGMTString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (currentdate.after(trialedDate)) {
            return true;
        } else
            return false;
    }

    /**
     * Writing empty strings to these five appearance keys replaces any user choices with an empty
     * value that readers must treat as unset.
     */
    public void Disablefullfeatures(Context ctx) {
        setStringIntoShared("headercolor", "", ctx);
        setStringIntoShared("bodycolor", "", ctx);
        setStringIntoShared("bodyfontsize", "", ctx);
        setStringIntoShared("bodyfont", "", ctx);
        setStringIntoShared("BackGroundSelected", "", ctx);
    }

    public String getContactDisplayNameByNumber(String number, Context ctx, boolean bFirstNameOnly) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        // Starts as the bare number so an unknown contact or a lookup error returns the number
        // unchanged.
        String name = number;

        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                // A known contact yields "DisplayName (number)", e.g. "Office (5550100)".
                name = name + " (" + number + ")";
            }
        } catch (Exception e) {
            name = number;
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        if (bFirstNameOnly == true) {
            if (name.contains("(")) {
                // Cuts everything from the first "(", keeping the space before it, so "Office
                // (5550100)" becomes "Office " with a trailing space.
                String ModifiedName = name.substring(0, name.indexOf("("));
                name = ModifiedName;
            }

        }

        return name;
    }

    public String getNameOnly(String FullName) {
        String ModifiedName = FullName;
        // Same cut as in getContactDisplayNameByNumber, so it undoes the "Name (number)" form; a
        // string without "(" is returned unchanged.
        if (ModifiedName.contains("(")) {
            ModifiedName = ModifiedName.substring(0, ModifiedName.indexOf("("));
        }
        return ModifiedName;
    }

    public String getDate(long milliSeconds) {
        // 12-hour clock with an AM/PM marker, formatted in the default time zone and locale.
        String dateFormat = "dd/MM/yyyy hh:mm aa";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * These four methods have empty bodies, so calls to them have no effect.
     */
    public void toast_status(String Message) {
    }

    public void personallogging(String Message, Context ctx) {
    }

    public void SpecificLogMessages(String Message) {
    }

    public void logging(String sTag, String sMessage) {
    }

    public String getStringFromShared(String Tag, String ReturnIfNotFound, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // All preference helpers use the app's single default SharedPreferences file, so keys are
        // shared by every caller.
        return prefs.getString(Tag, ReturnIfNotFound);
    }

    public void setStringIntoShared(String Tag, String value, Context ctx) {
        SharedPreferences.Editor es = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        es.putString(Tag, value);
        // commit writes synchronously and blocks until the preference is stored.
        es.commit();
    }

    public Long getLongFromShared(String Tag, long value, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getLong(Tag, value);
    }

    public void setLongIntoShared(String Tag, long value, Context ctx) {
        SharedPreferences.Editor es = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        es.putLong(Tag, value);
        es.commit();
    }

    public boolean getBooleanFromShared(String Tag, Boolean value, Context ctx) {
        boolean bValue = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // If the key holds a non-boolean value getBoolean throws ClassCastException; the catch
            // then returns false rather than the supplied default.
            bValue = prefs.getBoolean(Tag, value);
        } catch (Exception e) {
        }
        return bValue;
    }

    public void setBooleanIntoShared(String Tag, Boolean value, Context ctx) {
        SharedPreferences.Editor es = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        es.putBoolean(Tag, value);
        es.commit();
    }


    public boolean IsEmulator() {
        // Compares the device model with one fixed model string.
        return android.os.Build.MODEL.equals("google_sdk");
    }


    public String getArrayListSize(ArrayList<String> AL) {
        return String.valueOf(AL.size());
    }

    public String getTimeOnly(String Date) {
        // Drops the first 11 characters; for getDate output (ten date characters plus a space)
        // this leaves "hh:mm aa". Shorter strings throw StringIndexOutOfBoundsException.
        return Date.substring(11, Date.length());
    }


    public String getCurrentDateAndTime() {
        Date currentTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a z"); // the format of your date
        // Formatted in GMT, so the result does not follow the device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT")); // give a timezone reference for formatting
        return sdf.format(currentTime);
    }


    public String popupstyle(Context _ctx) {
        String Value = "";
        // Returns the stored style unless it is "default" or empty, in which case "default" is
        // returned; the net effect is the stored value with empty mapped to "default".
        if ((getStringFromShared("popupstyle", "default", _ctx).equals("default") != true) && (getStringFromShared("popupstyle", "default", _ctx).length() != 0)) {
            Value = getStringFromShared("popupstyle", "default", _ctx);
        } else
            Value = "default";
        return Value;
    }

    public static long TimeDifferenceInSec(String PassedinDate1, String PassedinDate2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");  // 2013-05-30T09:28:59Z
        Date date1 = null;
        Date date2 = null;
        TimeZone tz = TimeZone.getTimeZone("GMT");
        // Both inputs are read as GMT because the trailing Z is a literal, not a zone field.
        formatter.setTimeZone(tz);
        try {
            date1 = formatter.parse(PassedinDate1);
            date2 = formatter.parse(PassedinDate2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Positive when the second timestamp is later; e.g. 09:28:59 and 09:30:00 on the same day
        // give 61, and integer division drops partial seconds.
        long DiffInSec = (date2.getTime() - date1.getTime()) / 1000;

        return DiffInSec;
    }

}
