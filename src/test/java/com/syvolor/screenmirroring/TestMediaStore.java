/*
 * Answers media-store calls for an image save: insert hands out a new numbered URI, openFile gives
 * the caller a fresh writable temp JPEG file to write into, and update reports success so the
 * saving code can finish its steps. query yields no cursor and delete removes nothing.
 */
package com.syvolor.screenmirroring;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** The device's media store, for the share that saves an image first: keeps each image in a file. */
public class TestMediaStore extends ContentProvider {
    /**
     * Counts inserts; the first insert under uri returns uri/1 and the next uri/2.
     */
    private int count;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(++count));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Each open makes a new empty file, even for a URI opened before, and the file is
            // removed when the JVM exits.
            File file = File.createTempFile("media", ".jpg");
            file.deleteOnExit();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports one row changed, whatever the values.
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
