/*
 * Turns a Uri into a file-system path. file Uris give their path directly. External-storage
 * document ids are mapped onto a storage volume. Media document ids choose a MediaStore table and
 * row. Other content Uris are queried as they are for their _data column. Any scheme other than
 * file or content gives null. Query failures are printed and also give null, and callers treat
 * null as "no local path".
 */
package com.quavirix.dms.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * The file-system path behind a file: Uri, an external storage document Uri, or a media or
     * documents content Uri (its _data column), or null when there is none.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // document ids look like "primary:Download/a.pdf"
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // The primary volume maps to the external storage directory; any other volume id maps
            // to /storage/<id>.
            File volume = "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() : new File("/storage", split[0]);
            // For example, "primary:Download/a.pdf" gives <external storage>/Download/a.pdf.
            return new File(volume, split[1]).getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document ids look like "image:42"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("video".equals(split[0])) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if ("image".equals(split[0])) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Any other prefix falls back to the general external Files table.
                uri = MediaStore.Files.getContentUri("external");
            }
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Try-with-resources closes the cursor. A missing _data column throws here, is printed,
        // and ends as null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
