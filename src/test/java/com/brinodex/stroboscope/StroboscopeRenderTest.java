/*
 * Drives the capture-to-editor flow under Robolectric and checks the pictures it renders.
 * TestFrames.capture feeds synthetic frames to the camera screen and returns the intent that
 * screen starts. Each test builds the editing screen from that intent, then counts the bright
 * squares in the bitmap it shows. The native frame store and the editor's static flag outlive a
 * single test, so setUp resets them before each one; otherwise frames or state from one test would
 * reach the next.
 */
package com.brinodex.stroboscope;

import static com.brinodex.stroboscope.TestFrames.place;
import static com.brinodex.stroboscope.TestFrames.squares;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StroboscopeRenderTest {

	@Before
	public void setUp() {
		// Each render runs at once on the calling thread, so the test can look at its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Nativecv.clearCameraFrameVector();
		StroboscopyEditingActivity.isRunning = false;
	}

	/**
	 * Idles the main looper first so that posted UI work has run and the ImageView holds the
	 * latest render. The cast assumes the view's drawable is a BitmapDrawable.
	 */
	private static Bitmap shown(StroboscopyEditingActivity strobe) {
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = (ImageView) strobe.findViewById(R.id.editorStrobImageView);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void captureRendersTheSquareOncePerStrobeAndSavesIt() {
		// Ten frames put the square at columns 2, 8, ..., 56, so up to ten squares can appear in
		// one picture.
		Intent toStrobe = TestFrames.capture(10);
		assertEquals(StroboscopyEditingActivity.class.getName(), toStrobe.getComponent().getClassName());
		assertEquals("Camera", toStrobe.getStringExtra("from"));
		assertEquals(TestFrames.HEIGHT, toStrobe.getIntExtra("MatRow", 0));
		assertEquals(TestFrames.WIDTH, toStrobe.getIntExtra("MatCols", 0));
		assertEquals(90, toStrobe.getIntExtra("degree", 0));
		assertTrue(toStrobe.getBooleanExtra("FirstRun", false));

		StroboscopyEditingActivity strobe = Robolectric.buildActivity(StroboscopyEditingActivity.class, toStrobe).setup().get();
		SeekBar slider = (SeekBar) strobe.findViewById(R.id.editor_seekBar_strob);
		// On opening, the slider value and the number of squares drawn must agree.
		assertEquals(slider.getProgress(), squares(shown(strobe)).size());

		slider.setProgress(3);
		// setProgress alone does not call the stop-tracking callback, so the test calls it by
		// hand, as the end of a drag would.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertEquals(3, squares(shown(strobe)).size());

		shadowOf(strobe).clickMenuItem(R.id.menu_gallery);
		// The gallery item is expected to write exactly one file, which must decode as an image.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Stroboscope").listFiles();
		assertEquals(1, saved.length);
		assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));

		shadowOf(strobe).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(strobe).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	@Test
	public void aCaptureLeftWithBackLeavesNoFramesInTheNextOne() {
		// Frames 6 to 8 (columns 38, 44, 50) go into a capture that is then left with back.
		CameraCVActivity left = TestFrames.openCamera();
		left.findViewById(R.id.captureBtn).performClick();
		for (int i = 6; i < 9; i++)
			shadowOf(TestFrames.camera(left)).invokePreviewCallback(TestFrames.nv21(place(i)));
		left.onBackPressed();

		StroboscopyEditingActivity strobe = Robolectric.buildActivity(StroboscopyEditingActivity.class, TestFrames.capture(4)).setup().get();
		SeekBar slider = (SeekBar) strobe.findViewById(R.id.editor_seekBar_strob);
		slider.setProgress(10);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		// Asking for 10 strobes yields only the 4 squares of the new capture, so none of the
		// abandoned frames were kept.
		assertEquals(4, squares(shown(strobe)).size());
	}

	@Test
	public void sliderStaysAtOneOrMoreAndTheTutorialToggles() {
		StroboscopyEditingActivity strobe = Robolectric.buildActivity(StroboscopyEditingActivity.class, TestFrames.capture(4)).setup().get();
		SeekBar slider = (SeekBar) strobe.findViewById(R.id.editor_seekBar_strob);
		slider.setProgress(0);
		// A request for 0 reads back as 1.
		assertEquals(1, slider.getProgress());

		// A first run shows the slider tutorial; the menu item and a tap on it hide and show it.
		View tutorial = strobe.findViewById(R.id.tutorialStrobSlider);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		shadowOf(strobe).clickMenuItem(R.id.menu_instruction);
		assertEquals(View.GONE, tutorial.getVisibility());
		shadowOf(strobe).clickMenuItem(R.id.menu_instruction);
		// The second menu press shows the tutorial again, and the tap then hides it.
		tutorial.performClick();
		assertEquals(View.GONE, tutorial.getVisibility());
	}

	@Test
	public void leavingAsksFirstThenFreesTheFrames() {
		StroboscopyEditingActivity strobe = Robolectric.buildActivity(StroboscopyEditingActivity.class, TestFrames.capture(4)).setup().get();
		strobe.onBackPressed();
		// The negative answer keeps the screen open.
		TestFrames.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(strobe.isFinishing());

		strobe.onBackPressed();
		TestFrames.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(strobe.isFinishing());
		assertEquals(StroboscopeMainActivity.class.getName(), shadowOf(strobe).getNextStartedActivity().getComponent().getClassName());
		// After leaving, strobing a 1x1 RGBA Mat is expected to return 0 because no frames remain.
		assertEquals(0, Nativecv.strobe(new Mat(1, 1, CvType.CV_8UC4).getNativeObjAddr(), 3));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
