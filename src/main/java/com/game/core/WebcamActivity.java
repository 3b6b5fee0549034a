/*
 * Started by startService with an action, a target directory, a base name and an extension in its
 * extras. It launches the camera capture intent when the action is "TakePhoto", and the gallery
 * picker for any other action, including none. It then waits for that single result, decodes the
 * picture and writes it to dir/name.ext. Failures while reading or writing are only logged.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, writes it to dir/name.ext as PNG
 * or JPEG, and finishes.
 */
public class WebcamActivity extends Activity {
	private static final String TAG = "WebcamActivity";
	private static final int REQUEST_PICTURE = 1;

	public static void startService(Activity activity, String action, String dir, String name, String ext) {
		Intent intent = new Intent(activity, WebcamActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("dir", dir);
		intent.putExtra("name", name);
		intent.putExtra("ext", ext);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if ("TakePhoto".equals(getIntent().getStringExtra("action"))) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_PICTURE);
	}

	/**
	 * The camera hands back its picture in the extra "data", the gallery the picture's Uri.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, another request code or a null intent skips saving, but the activity
		// still reaches finish.
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap;
				if (data.getData() != null) {
					InputStream in = getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} else {
					bitmap = (Bitmap) data.getExtras().get("data");
				}
				String ext = getIntent().getStringExtra("ext");
				File file = new File(getIntent().getStringExtra("dir"), getIntent().getStringExtra("name") + "." + ext);
				FileOutputStream out = new FileOutputStream(file);
				// Only an ext of exactly "png" gives PNG. "jpg", "PNG" or anything else gives JPEG
				// at quality 100, and the file keeps the given ext in its name.
				bitmap.compress("png".equals(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				Log.e(TAG, "save picture: " + e);
			}
		}
		finish();
	}
}
