/*
 * Keeps four SQLite tables: three with the same id, name and phone columns (friends, allowed
 * users, pending incoming requests), and a history table of time, request type, contact phone and
 * two location strings. The three name tables share the private add, getAll and remove helpers,
 * picked by table name, so each public method for them is a one-line wrapper. Every call opens the
 * database again through getReadableDatabase or getWritableDatabase, and the tables are only built
 * in onCreate.
 */
package com.telbero;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's storage: friends, allowed users, pending incoming location requests (name and number
 * each) and the location history.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * onUpgrade is empty, so raising this alone leaves an existing database's tables as they were.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "telbero";

    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_ALLOWED_USERS = "allowedusers";
    private static final String TABLE_INCOMING_REQUESTS = "incomingrequests";
    private static final String TABLE_HISTORY = "history";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone_number";
    private static final String KEY_TIME = "time";
    private static final String KEY_REQUEST_TYPE = "request_type";
    private static final String KEY_CONTACT_PHONE = "contact_phone";
    private static final String KEY_LONGLAT = "longlat";
    private static final String KEY_LONGLAT_HUMAN = "longlat_human";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id records insertion order, which getAll sorts by and the history
        // queries sort on for newest first.
        for (String table : new String[]{TABLE_CONTACTS, TABLE_ALLOWED_USERS, TABLE_INCOMING_REQUESTS}) {
            db.execSQL("CREATE TABLE " + table + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_NAME + " TEXT, " + KEY_PHONE + " TEXT)");
        }
        // Kept in its own method so DropAndCreateHistoryTable rebuilds the table with the same
        // columns.
        createHistoryTable(db);
    }

    private void createHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TIME + " TEXT, " + KEY_REQUEST_TYPE + " TEXT, " + KEY_CONTACT_PHONE + " TEXT, "
                + KEY_LONGLAT + " TEXT, " + KEY_LONGLAT_HUMAN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Friends

    public void addContact(Contact contact) {
        add(TABLE_CONTACTS, contact);
    }

    public List<Contact> getAllContacts() {
        return getAll(TABLE_CONTACTS);
    }

    /**
     * Deletes every row matching both name and number, so duplicate rows go together.
     */
    public void RemoveSingleContactBasedOnPhoneNumberAndName(String name, String phoneNumber) {
        remove(TABLE_CONTACTS, name, phoneNumber);
    }

    // Allowed users

    public void addAllowedUser(Contact contact) {
        add(TABLE_ALLOWED_USERS, contact);
    }

    public List<Contact> getAllAllowedUsers() {
        return getAll(TABLE_ALLOWED_USERS);
    }

    public void RemoveSingleAllowedUserBasedOnPhoneNumberAndName(String name, String phoneNumber) {
        remove(TABLE_ALLOWED_USERS, name, phoneNumber);
    }

    /**
     * True when the number is on the allowed users list.
     */
    public boolean CheckIfThisUserIsInTheList(String phoneNumber) {
        // An exact text match on the stored number: the same phone written in another format
        // counts as absent.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_ALLOWED_USERS,
                KEY_PHONE + " = ?", new String[]{phoneNumber}) > 0;
    }

    // Pending incoming location requests

    public void addIncomingRequest(Contact contact) {
        add(TABLE_INCOMING_REQUESTS, contact);
    }

    public List<Contact> getAllIncomingRequests() {
        return getAll(TABLE_INCOMING_REQUESTS);
    }

    public void Remove_IR_BasedOnPhoneNumberAndName(String name, String phoneNumber) {
        remove(TABLE_INCOMING_REQUESTS, name, phoneNumber);
    }

    private void add(String table, Contact contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PHONE, contact.getPhoneNumber());
        // No column is unique, so adding the same name and number twice stores two rows, and both
        // show in getAll.
        getWritableDatabase().insert(table, null, values);
    }

    private List<Contact> getAll(String table) {
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{KEY_NAME, KEY_PHONE},
                null, null, null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Closing in finally keeps the cursor from staying open if building a Contact throws.
            cursor.close();
        }
        return contacts;
    }

    private void remove(String table, String name, String phoneNumber) {
        // Values go in as bound arguments, so names with quotes need no escaping.
        getWritableDatabase().delete(table, KEY_NAME + " = ? AND " + KEY_PHONE + " = ?",
                new String[]{name, phoneNumber});
    }

    // History

    public void addHistory(History history) {
        getWritableDatabase().insert(TABLE_HISTORY, null, historyValues(history));
    }

    public int updateHistory(History history) {
        // Returns how many rows changed: 0 when no row has that id, for example a History that was
        // never read back from the table.
        return getWritableDatabase().update(TABLE_HISTORY, historyValues(history), KEY_ID + " = ?",
                new String[]{String.valueOf(history.get_id())});
    }

    /**
     * The id is left out, so insert gets a fresh autoincrement id and update never changes a row's
     * id.
     */
    private ContentValues historyValues(History history) {
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, history.get_time());
        values.put(KEY_REQUEST_TYPE, history.get_request_type());
        values.put(KEY_CONTACT_PHONE, history.get_contact_phone());
        values.put(KEY_LONGLAT, history.get_longlat());
        values.put(KEY_LONGLAT_HUMAN, history.get_longlat_human());
        return values;
    }

    /**
     * That number's rows, newest first.
     */
    public List<History> getAllHistoryRecordsBasedOnContactNumber(String phoneNumber) {
        List<History> records = new ArrayList<History>();
        Cursor cursor = getReadableDatabase().query(TABLE_HISTORY,
                new String[]{KEY_ID, KEY_TIME, KEY_REQUEST_TYPE, KEY_CONTACT_PHONE, KEY_LONGLAT, KEY_LONGLAT_HUMAN},
                KEY_CONTACT_PHONE + " = ?", new String[]{phoneNumber}, null, null, KEY_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                records.add(new History(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Keeps that number's five newest rows; other numbers' rows are untouched.
     */
    public void ClearHistoryKeepTop5RecordsOnly_perContact(String phoneNumber) {
        // The subquery picks that number's five highest ids and the outer delete removes the
        // number's other rows; with ids 1 to 7 it keeps 3 to 7 and deletes 1 and 2, and with five
        // rows or fewer nothing goes. The number is bound twice, once per placeholder.
        getWritableDatabase().delete(TABLE_HISTORY, KEY_CONTACT_PHONE + " = ? AND " + KEY_ID + " NOT IN (SELECT "
                        + KEY_ID + " FROM " + TABLE_HISTORY + " WHERE " + KEY_CONTACT_PHONE + " = ? ORDER BY "
                        + KEY_ID + " DESC LIMIT 5)",
                new String[]{phoneNumber, phoneNumber});
    }

    public void DropAndCreateHistoryTable() {
        SQLiteDatabase db = getWritableDatabase();
        // Drops every number's history, not just one, and then builds the empty table again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        createHistoryTable(db);
    }
}
