package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (authority MediaStore.AUTHORITY), where the gallery keeps
 * its pictures. It belongs to the device, and Robolectric, the host the app runs on here, has none.
 * This plain provider keeps each inserted image as a file in the app's cache directory: insert
 * gives the row's uri, openFile hands out the file to write or read, query lists the rows' display
 * names. The start runner and the tests register it as the host would:
 * Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY).
 */
public class DeviceMediaProvider extends ContentProvider {

    /** display name of each image; the row id is its index + 1 */
    private final List<String> names = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (names) {
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, names.size());
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        File file = new File(dir, String.valueOf(ContentUris.parseId(uri)));
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME});
        synchronized (names) {
            for (int i = 0; i < names.size(); i++) {
                cursor.addRow(new Object[]{i + 1, names.get(i)});
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
