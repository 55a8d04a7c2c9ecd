package host.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY). The phone book
 * belongs to the device, and Robolectric, the host the app runs on here, has none. This plain
 * provider keeps phone-number rows in memory: it answers queries on Phone.CONTENT_URI (and
 * Contacts.CONTENT_URI) with the columns asked for, and stores the rows inserted there, as the
 * device's contacts would. The start runner and the tests register it as the host would:
 * Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class DeviceContactsProvider extends ContentProvider {

    /** contact id, display name, number, photo thumbnail uri */
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI};
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (rows) {
            for (Object[] row : rows) {
                Object[] out = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    out[i] = value(row, columns[i]);
                }
                cursor.addRow(out);
            }
        }
        return cursor;
    }

    private static Object value(Object[] row, String column) {
        switch (column) {
            case Phone.CONTACT_ID:
            case ContactsContract.Contacts._ID:
                return row[0];
            case Phone.DISPLAY_NAME:
                return row[1];
            case Phone.NUMBER:
                return row[2];
            case Phone.PHOTO_THUMBNAIL_URI:
                return row[3];
            default:
                return null;
        }
    }

    /** A contact with one number: DISPLAY_NAME, NUMBER (and PHOTO_THUMBNAIL_URI) of the values. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (rows) {
            long id = rows.size() + 1;
            rows.add(new Object[]{id, values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER),
                    values.getAsString(Phone.PHOTO_THUMBNAIL_URI)});
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
