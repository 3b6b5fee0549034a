/*
 * Writes a bitmap as a JPEG into the shared Pictures folder. From Android 10 (Q, API 29) it
 * inserts a MediaStore row holding the name, the MIME type and the relative path, then writes
 * through the content resolver's stream. Older versions write a file straight into the public
 * Pictures directory. Either way the stream is closed after compressing, and no result or error
 * reaches the caller.
 */
package com.draverex.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a bitmap as JPEG into the device's pictures, where the player can find it in the gallery.
 */
public class ScreenshotSaver {

    /**
     * A picture that cannot be written is only logged.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                out = context.getContentResolver().openOutputStream(uri);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                out = new FileOutputStream(new File(dir, name));
            }
            try {
                // Quality 90 of 100; compress writes the encoded bytes straight into out,
                // whichever route opened it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.error("saveBitmap: " + e.getLocalizedMessage());
        }
    }
}
