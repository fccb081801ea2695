package com.brinodex.stroboscope;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Answers to the screens' dialogs, camera frames of a dark scene with a bright 4x4 square at a given column, and a count of the
 * squares that a picture shows on their row.
 */
class TestFrames {

	static final int WIDTH = 64, HEIGHT = 48, SQUARE_TOP = 22;

	/** NV21: a full-size luma plane, then interleaved chroma at half size, here neutral grey. */
	static byte[] nv21(int squareLeft) {
		byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i < WIDTH * HEIGHT ? 30 : 128);
		for (int y = SQUARE_TOP; y < SQUARE_TOP + 4; y++)
			for (int x = squareLeft; x < squareLeft + 4; x++)
				data[y * WIDTH + x] = (byte) 220;
		return data;
	}

	/** Column of the square in frame i of a capture. */
	static int place(int i) {
		return 2 + 6 * i;
	}

	/**
	 * First columns of the bright runs along the middle row of the square, which a half turn
	 * keeps on that row too.
	 */
	static List<Integer> squares(Bitmap picture) {
		List<Integer> starts = new ArrayList<Integer>();
		boolean inSquare = false;
		for (int x = 0; x < picture.getWidth(); x++) {
			boolean bright = Color.red(picture.getPixel(x, SQUARE_TOP + 2)) > 128;
			if (bright && !inSquare)
				starts.add(x);
			inSquare = bright;
		}
		return starts;
	}

	/** Opens the camera screen from the main screen, as a user does, with the frame size above. */
	static CameraCVActivity openCamera() {
		StroboscopeMainActivity main = Robolectric.buildActivity(StroboscopeMainActivity.class,
				new Intent().putExtra("FirstRun", true)).setup().get();
		main.findViewById(R.id.cameraImageView).performClick();
		CameraCVActivity cameraScreen = Robolectric.buildActivity(CameraCVActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Camera.Parameters parameters = camera(cameraScreen).getParameters();
		parameters.setPreviewSize(WIDTH, HEIGHT);
		camera(cameraScreen).setParameters(parameters);
		return cameraScreen;
	}

	static Camera camera(CameraCVActivity cameraScreen) {
		return ReflectionHelpers.getField(cameraScreen, "camera");
	}

	/**
	 * Captures frames 0..count-1 between the two presses of the camera screen's button, and
	 * returns the intent that the camera screen then starts.
	 */
	static Intent capture(int count) {
		CameraCVActivity cameraScreen = openCamera();
		Camera camera = camera(cameraScreen);
		Button button = (Button) cameraScreen.findViewById(R.id.captureBtn);
		button.performClick();
		for (int i = 0; i < count; i++)
			shadowOf(camera).invokePreviewCallback(nv21(place(i)));
		button.performClick();
		return shadowOf(cameraScreen).getNextStartedActivity();
	}

	/** Presses a button of the dialog shown last, as a user does. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
