/*
 * Content provider that exposes one temporary image file, img_temp.jpg in the app's private files
 * directory, through contentUri. onCreate makes sure the file exists, and getType maps a URI's
 * ending to a JPEG MIME type. openFile hands out a read-write descriptor to that same file
 * whatever URI it is given. The query, insert, update and delete methods change nothing and return
 * 0 or null.
 */
package com.prilanix.photo.movie.maker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider {

    public static final Uri contentUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");
    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put(".jpg", "image/jpeg");
        mimeTypes.put(".jpeg", "image/jpeg");
    }

    @Override
    public boolean onCreate() {
        try {

            final File file = new File(getContext().getFilesDir(), "img_temp.jpg");

            // The empty file is created only when absent, and observers of contentUri are then
            // notified. Returning false after any exception tells the system the provider failed
            // to start.
            if (!file.exists()) {

                file.createNewFile();
                getContext().getContentResolver().notifyChange(contentUri, null);
            }

            return true;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String getType(Uri uri) {

        String path = uri.toString();

        // Matches the suffix of the whole URI string against lowercase keys. A URI ending in .JPG,
        // or one with no .jpg or .jpeg ending, therefore gets null.
        for (String extension : mimeTypes.keySet()) {

            if (path.endsWith(extension)) {

                return (mimeTypes.get(extension));
            }
        }

        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri url, String mode) throws FileNotFoundException {

        File file = new File(getContext().getFilesDir(), "img_temp.jpg");

        if (!file.exists()) {
            throw new FileNotFoundException(url.getPath());
        }

        return (ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE));
    }

    @Override
    public int delete(Uri url, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
