/*
 * Checks Nativecv.strobe on synthetic frames: each is a flat scene with a filled square at
 * place(i) on row SQUARE_TOP, so frame i shows the object at its own place. The output Mat is read
 * back as a Bitmap to find which places appear.
 */
package com.brinodex.stroboscope;

import static com.brinodex.stroboscope.TestFrames.HEIGHT;
import static com.brinodex.stroboscope.TestFrames.SQUARE_TOP;
import static com.brinodex.stroboscope.TestFrames.WIDTH;
import static com.brinodex.stroboscope.TestFrames.place;
import static com.brinodex.stroboscope.TestFrames.squares;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

/** The rules that Nativecv.strobe rests on. */
@RunWith(RobolectricTestRunner.class)
public class NativecvTest {

	/**
	 * Channel values 20 and 230 are 0x14 and 0xe6, the bytes the pixel check below expects, with
	 * full alpha.
	 */
	private static final Scalar DARK = new Scalar(20, 20, 20, 255), LIGHT = new Scalar(230, 230, 230, 255);

	@Before
	public void setUp() {
		OpenCVLoader.initDebug();
		// The frame list is static and outlives each test.
		Nativecv.clearCameraFrameVector();
		out = new Mat(HEIGHT, WIDTH, CvType.CV_8UC4);
	}

	private static void captureFrames(int count) {
		captureFrames(count, DARK, LIGHT);
	}

	private static void captureFrames(int count, Scalar scene, Scalar object) {
		for (int i = 0; i < count; i++) {
			Mat frame = new Mat(HEIGHT, WIDTH, CvType.CV_8UC4, scene);
			// Both corners are inclusive and thickness -1 fills, so the square is 4x4 pixels.
			Imgproc.rectangle(frame, new Point(place(i), SQUARE_TOP), new Point(place(i) + 3, SQUARE_TOP + 3), object, -1);
			Nativecv.addCameraFrame(frame);
			// addCameraFrame stores a clone, so the local Mat can be released at once.
			frame.release();
		}
	}

	private Mat out;

	private Bitmap picture() {
		Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(out, picture);
		return picture;
	}

	@Test
	public void framesAreSpacedEvenlyFromTheFirstToTheLast() {
		captureFrames(10);
		// Frame indices are round(i * 9 / 3) for i = 0 to 3, that is 0, 3, 6 and 9.
		assertEquals(4, Nativecv.strobe(out.getNativeObjAddr(), 4));
		assertEquals(Arrays.asList(place(0), place(3), place(6), place(9)), squares(picture()));
	}

	@Test
	public void theMedianBackgroundKeepsEveryChosenPlaceAndNothingElse() {
		// A dark object on a light scene: with a darkest or a mean background, the last frame
		// would wipe out the first place or leave a trail.
		captureFrames(5, LIGHT, DARK);
		// Frames 0 and 4 are chosen; where squares don't overlap each pixel is dark in at most one
		// of five frames, so sorted row 5 / 2 = 2, the median, is the light scene.
		assertEquals(2, Nativecv.strobe(out.getNativeObjAddr(), 2));
		Bitmap picture = picture();
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++) {
				boolean inSquare = y >= SQUARE_TOP && y < SQUARE_TOP + 4
						&& (x >= place(0) && x < place(0) + 4 || x >= place(4) && x < place(4) + 4);
				assertEquals(inSquare ? 0xff141414 : 0xffe6e6e6, picture.getPixel(x, y));
			}
	}

	@Test
	public void moreStrobesThanFramesUsesEveryFrame() {
		captureFrames(3);
		// n is cut to the 3 frames captured, giving indices 0, 1 and 2.
		assertEquals(3, Nativecv.strobe(out.getNativeObjAddr(), 10));
		assertEquals(Arrays.asList(place(0), place(1), place(2)), squares(picture()));
	}

	@Test
	public void noFramesRendersNothing() {
		// Both a list never filled and one filled then cleared return 0.
		assertEquals(0, Nativecv.strobe(out.getNativeObjAddr(), 5));
		captureFrames(2);
		Nativecv.clearCameraFrameVector();
		assertEquals(0, Nativecv.strobe(out.getNativeObjAddr(), 5));
	}
}
