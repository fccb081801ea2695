/*
 * Shows the finished picture that EditorActivity leaves in its static shareBitmap, and shares it
 * through a chooser or saves it to the gallery, as the editing screens do.
 */
package com.brinodex.stroboscope;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinodex.stroboscope.helpers.UtilsStrob;

import java.io.File;
import java.io.FileOutputStream;

public class ShareActivity extends Activity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		bitmap = EditorActivity.shareBitmap;
		((ImageView) findViewById(R.id.shareImageView)).setImageBitmap(bitmap);
	}

	/**
	 * The dot-prefixed folder keeps shared copies out of the gallery.
	 */
	public void onShareBtn(View v) {
		File file = saveImage("/.Stroboscope");
		if (file != null) {
			Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);
			shareCaptionIntent.setType("image/*");
			shareCaptionIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(Intent.createChooser(shareCaptionIntent, "Open in..."));
		}
	}

	public void onGalleryBtn(View v) {
		File file = saveImage("/Stroboscope");
		if (file != null) {
			UtilsStrob.scanPhoto(file.toString(), getApplicationContext());
			Toast.makeText(getApplicationContext(), "Image Saved!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes the picture as Stroboscope<millis>.jpg into the folder, or shows a toast and returns
	 * null.
	 */
	private File saveImage(String folder) {
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_SHORT).show();
			return null;
		}
		try {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
			dir.mkdirs();
			File file = new File(dir, "Stroboscope" + String.valueOf(System.currentTimeMillis()) + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Low Memory Error! Please free memory and try again", Toast.LENGTH_LONG).show();
			return null;
		}
	}
}
