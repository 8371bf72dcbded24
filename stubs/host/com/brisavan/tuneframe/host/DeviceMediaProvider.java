/*
 * Stand-in for the device's media provider, for the start and the tests (never the app's
 * manifest). It hands every call on to Robolectric's fake MediaStore provider and does what a
 * device does where the fake differs: a stored relative_path ends in '/', so that queries such as
 * relative_path LIKE 'Movies/TuneFrame/video/%' find what the app saved.
 */
package com.brisavan.tuneframe.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;

public class DeviceMediaProvider extends ContentProvider {
    private final ContentProvider fake = ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI);

    /** Puts this provider in front of the fake that Robolectric registered for "media". */
    public static void install() {
        Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
    }

    private static ContentValues withDevicePath(ContentValues values) {
        String path = values == null ? null : values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (path != null && !path.endsWith("/")) {
            values = new ContentValues(values);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path + "/");
        }
        return values;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return fake.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return fake.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return fake.insert(uri, withDevicePath(values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fake.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return fake.update(uri, withDevicePath(values), selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return fake.openFile(uri, mode);
    }
}
