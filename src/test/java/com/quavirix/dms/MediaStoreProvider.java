/*
 * Keeps the media store's images as an in-memory list of files, where each image's id is its list
 * position plus one. insert and call add a file and return a MediaStore images Uri carrying the
 * new id. openFile and query both turn a Uri back into that file through image(). update, delete
 * and getType answer without looking at any stored data.
 */
package com.quavirix.dms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, as far as the app uses it: insert, scan, open and the _data column. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Index i holds the image with id i + 1; nothing ever removes entries, so ids stay stable for
     * the provider's lifetime.
     */
    final List<File> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only a path is recorded and no file is created here; System.nanoTime() in the name keeps
        // successive inserts apart.
        images.add(new File("/storage/emulated/0/Pictures", "media" + System.nanoTime() + ".jpg"));
        // The id is the new list size, so the first insert gives .../media/1, which image() maps
        // back to index 0.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    /** "scan_file": a file handed to another app (the camera's output) joins the store. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name and extras are ignored; arg must be the file's path, and it gets the
        // next id exactly as insert does.
        images.add(new File(arg));
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()));
        return out;
    }

    private File image(Uri uri, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        // media Uris end in the id, the gallery's document Uris in "image:<id>"
        String id = last.matches("\\d+") ? last : last.startsWith("image:") ? last.substring(6) : selectionArgs[0];
        // Ids are 1-based, so an id of 0 or one above the list size throws
        // IndexOutOfBoundsException.
        return images.get(Integer.parseInt(id) - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(image(uri, null), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored; the cursor has the single _data column
        // and one row holding the file's path.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        cursor.addRow(new Object[]{image(uri, selectionArgs).getPath()});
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
