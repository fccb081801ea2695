/*
 * Stand-in for the crop screen of the simple-crop-image library, which no registry serves here.
 * Built in code, with no resources of its own: it shows the image at the "image-path" extra, the
 * user drags a rectangle over it, Save writes that part of the image back to the same path as a
 * JPEG and returns RESULT_OK with "image-path", and Cancel returns RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";

	private String imagePath;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagePath = getIntent().getStringExtra(IMAGE_PATH);
		bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			Toast.makeText(this, "Cannot open image", Toast.LENGTH_SHORT).show();
			onCancel();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		cropView = new CropView(this);
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(button("Cancel", new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button("Save", new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	private Button button(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * With no rectangle dragged, the whole image is kept.
	 */
	private void onSave() {
		Rect crop = cropView.getCrop();
		if (crop.isEmpty())
			crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
		try {
			FileOutputStream out = new FileOutputStream(imagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Cannot save image", Toast.LENGTH_SHORT).show();
			onCancel();
			return;
		}
		Intent result = new Intent();
		result.putExtra(IMAGE_PATH, imagePath);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Draws the image scaled to fit its width and height, and the dragged rectangle over it;
	 * touches are turned into image pixels by that same scale.
	 */
	private class CropView extends View {

		private final Paint framePaint = new Paint();
		private int startX, startY, endX, endY;

		CropView(Context context) {
			super(context);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(4);
			framePaint.setColor(Color.YELLOW);
		}

		private float scale() {
			return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		}

		Rect getCrop() {
			return new Rect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float scale = scale();
			int x = Math.max(0, Math.min(bitmap.getWidth(), (int) (event.getX() / scale)));
			int y = Math.max(0, Math.min(bitmap.getHeight(), (int) (event.getY() / scale)));
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = x;
				startY = y;
			}
			endX = x;
			endY = y;
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float scale = scale();
			canvas.save();
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.drawRect(getCrop(), framePaint);
			canvas.restore();
		}
	}
}
