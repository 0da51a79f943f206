// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks. Tests and the start register it with Robolectric. It answers phone lookups and picked
// phone rows from the contacts inserted into it, and holds no photos.
package phonebook;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class PhonebookProvider extends ContentProvider {
    private static final int PHONE_LOOKUP = 1;
    private static final int PHONES = 2;
    private static final int PHONE_ROW = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ROW);
    }

    /** One contact with one number; its id serves as contact id and phone row id. */
    private final List<String[]> contacts = new ArrayList<String[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Adds a contact (Phone.DISPLAY_NAME, Phone.NUMBER) at Phone.CONTENT_URI and returns its phone
     * row, as the contact picker hands it back.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != PHONES) {
            return null;
        }
        long id = contacts.size() + 1;
        contacts.add(new String[]{String.valueOf(id), values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER)});
        return ContentUris.withAppendedId(Phone.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match != PHONE_LOOKUP && match != PHONE_ROW) {
            return null;
        }
        String[] columns = projection != null ? projection : new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] contact : contacts) {
            boolean wanted = match == PHONE_LOOKUP
                    ? PhoneNumberUtils.compare(uri.getLastPathSegment(), contact[2])
                    : contact[0].equals(uri.getLastPathSegment());
            if (wanted) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = columns[i].equals(Phone._ID) ? contact[0]
                            : columns[i].equals(Phone.DISPLAY_NAME) ? contact[1]
                            : columns[i].equals(Phone.NUMBER) ? contact[2] : null;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
