/*
 * Every method works only through the given context's content resolver or a broadcast, and none
 * keeps state; the uri that createVideoUri returns is what the other three methods take.
 */
package com.tortatix.wulin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media store entries for recorded videos: create one in the camera folder, check, delete, and
 * announce it to the media scanner.
 */
public class UriUtils {

    public static Uri createVideoUri(Context context, String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // From Q on, the media store places the file itself under a folder relative to shared
        // storage, here DCIM/Camera with the display name as the file name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        } else {
            // Before Q the media store takes the file's path instead of a folder.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // The result of mkdirs is ignored, since it returns false for a folder that already
            // exists.
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, displayName).getAbsolutePath());
        }
        // insert gives the new row's uri, or null when the provider does not create the row.
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean uriIsExist(Context context, Uri uri) {
        // A null projection asks for every column; only whether a first row exists matters here.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        // The finally closes the cursor whether moveToFirst returns or throws.
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static void deleteUri(Context context, Uri uri) {
        // The count of deleted rows is dropped, so a uri with no row passes silently.
        context.getContentResolver().delete(uri, null, null);
    }

    public static void refreshSystemAlbum(Context context, Uri uri) {
        // Asks the media scanner to scan this uri, so gallery apps can list the new video.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
