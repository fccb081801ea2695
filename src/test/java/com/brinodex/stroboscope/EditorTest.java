/*
 * Robolectric tests that render a ten-frame capture on the stroboscopy screen, press its Done and
 * then drive the editor that opens: the effect and editing panels, the crop round trip through
 * CropImage and the share screen. Each test but the last starts with openEditor, which keeps the
 * rendered composite so that later previews can be compared with it by identity or pixel by pixel.
 */
package com.brinodex.stroboscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import eu.janmuller.android.simplecropimage.CropImage;

/** The photo editor opened from the stroboscopy screen, the crop and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private EditorActivity editor;
	private Bitmap composite;

	@Before
	public void setUp() {
		// AsyncTask work runs inline on the calling thread; whatever it posts back to the main
		// looper still needs idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Captured frames sit in a static list, so without this a test would also render the
		// previous test's frames.
		Nativecv.clearCameraFrameVector();
		// Both flags are static, and one test sets EditorActivity's on purpose, so each test
		// starts with them cleared.
		StroboscopyEditingActivity.isRunning = false;
		EditorActivity.isRunning = false;
	}

	/** Renders a capture and presses the stroboscopy screen's Done. */
	private void openEditor() {
		StroboscopyEditingActivity strobe = Robolectric.buildActivity(StroboscopyEditingActivity.class, TestFrames.capture(10)).setup().get();
		idle();
		composite = strobe.getBitmapImage();
		strobe.onDoneBtn(null);
		// The editor is built from the very intent that Done started, so it gets the same extras.
		editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(strobe).getNextStartedActivity()).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		// Idling after the click lets an effect started by the handler post its result before the
		// test reads the preview.
		editor.findViewById(id).performClick();
		idle();
	}

	private Bitmap preview() {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editorImageView)).getDrawable()).getBitmap();
	}

	private void releaseSliderAt(int value) {
		SeekBar slider = (SeekBar) editor.findViewById(R.id.editor_seekBar);
		slider.setProgress(value);
		// setProgress alone never reaches onStopTrackingTouch, so the listener is called directly
		// to stand for letting go of the thumb.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		idle();
	}

	private static int red(Bitmap bitmap, int x, int y) {
		return Color.red(bitmap.getPixel(x, y));
	}

	@Test
	public void finishingEffectRunsAgainOnReleaseAndApplyStacksTheNext() {
		openEditor();
		assertSame(composite, preview());
		click(R.id.finishBtn);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.subFinesseScroll).getVisibility());

		click(R.id.sub_finesse_button_7);
		assertFalse(preview().sameAs(composite));
		releaseSliderAt(10);
		// Reverse at 10 is the plain negative of the composite.
		assertEquals(255 - red(composite, 5, 5), red(preview(), 5, 5));

		// Applied, the negative is what the next Reverse inverts, which gives back the composite.
		editor.onApplyBtn(null);
		// A red of 20, for example, turns into 235 and then back into 20; two points are checked.
		click(R.id.sub_finesse_button_7);
		assertEquals(red(composite, 5, 5), red(preview(), 5, 5));
		assertEquals(red(composite, 40, 24), red(preview(), 40, 24));
	}

	@Test
	public void rotateSwapsTheSidesAndAFrameLiesAroundThePhoto() {
		openEditor();
		click(R.id.editorBtn);
		click(R.id.sub_editor_button_2);
		// A quarter turn swaps the sides: the preview's width is the composite's height, and the
		// other way round.
		assertEquals(composite.getHeight(), preview().getWidth());
		assertEquals(composite.getWidth(), preview().getHeight());

		click(R.id.framesBtn);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.subFramesScroll).getVisibility());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.subEditorScroll).getVisibility());
		click(R.id.sub_frames_button_1);
		Bitmap framed = preview();
		int edge = framed.getPixel(0, 0), middle = framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2);
		// The frame's edge is expected strongly red with little green, while the middle of the
		// photo stays dark.
		assertTrue(Color.red(edge) > 200 && Color.green(edge) < 100);
		assertTrue(Color.red(middle) < 60 && Color.green(middle) < 60);
	}

	/** The colour that a strip button's background draws, with any highlight filter on it. */
	private int backgroundColour(int id) {
		// Drawing the background into a 1x1 bitmap makes a highlight set as a colour filter on the
		// drawable show up in the pixel.
		Bitmap drawn = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Drawable background = editor.findViewById(id).getBackground();
		background.setBounds(0, 0, 1, 1);
		background.draw(new Canvas(drawn));
		return drawn.getPixel(0, 0);
	}

	@Test
	public void pickingASecondEditingModeClearsTheFirstOnesHighlight() {
		openEditor();
		click(R.id.editorBtn);
		click(R.id.sub_editor_button_4);
		click(R.id.sub_editor_button_5);
		// Button 3 was never picked and gives the plain colour; 4 was picked and then replaced by
		// 5, so 4 must match plain again and 5 must differ.
		int plain = backgroundColour(R.id.sub_editor_button_3);
		assertEquals(plain, backgroundColour(R.id.sub_editor_button_4));
		assertTrue(plain != backgroundColour(R.id.sub_editor_button_5));
	}

	@Test
	public void aDraggedCropComesBackScaledAndACancelledOneChangesNothing() {
		openEditor();
		click(R.id.editorBtn);
		click(R.id.sub_editor_button_1);
		Intent toCrop = shadowOf(editor).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), toCrop.getComponent().getClassName());

		CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
		idle();
		// The crop view is the layout root's first child; its second child holds the buttons, and
		// the second of those is the one pressed below, which must end with RESULT_OK.
		ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		View cropView = root.getChildAt(0);
		// Maps a 64x48 image onto the view at fit scale: a 640x360 view gives min(10, 7.5) = 7.5,
		// so the drag's end at (240, 180) is image point (32, 24), the centre.
		float scale = Math.min(cropView.getWidth() / 64f, cropView.getHeight() / 48f);
		drag(cropView, 0, 0, 32 * scale, 24 * scale);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The crop writes its picture to the file named by the "image-path" extra, so the 32x24
		// result is read back from there.
		Bitmap saved = BitmapFactory.decodeFile(toCrop.getStringExtra("image-path"));
		assertEquals(32, saved.getWidth());
		assertEquals(24, saved.getHeight());

		shadowOf(editor).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// The 32x24 crop comes back as 480x360, fifteen times on each side.
		assertEquals(480, preview().getWidth());
		assertEquals(360, preview().getHeight());

		Bitmap before = preview();
		// A cancel with no data must keep the same preview bitmap object.
		shadowOf(editor).receiveResult(toCrop, Activity.RESULT_CANCELED, null);
		assertSame(before, preview());
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Down, one move to the midpoint, then up, all with one time stamp, so the view sees
		// motion before the release.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX / 2, toY / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void doneOpensTheShareScreenWhichSharesAndSaves() {
		openEditor();
		editor.onDoneBtn(null);
		// ShareActivity takes the picture from EditorActivity's static shareBitmap, so the object
		// shown is the composite itself.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		assertSame(composite, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shareImageView)).getDrawable()).getBitmap());

		share.onGalleryBtn(null);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Stroboscope").listFiles();
		assertEquals(1, saved.length);
		assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
		assertEquals("Image Saved!", ShadowToast.getTextOfLatestToast());

		share.onShareBtn(null);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing goes through a chooser wrapping ACTION_SEND, and its stream Uri must name a file
		// that was written.
		assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void panelsOpenOneAtATimeAndTapsDuringATaskAreDropped() {
		openEditor();
		click(R.id.finishBtn);
		click(R.id.editorBtn);
		// Opening the editing panel closes the effect panel, and a second press on its own button
		// closes it.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.subFinesseScroll).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.subEditorScroll).getVisibility());
		click(R.id.editorBtn);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.subEditorScroll).getVisibility());

		EditorActivity.isRunning = true;
		click(R.id.sub_finesse_button_7);
		assertSame(composite, preview());
	}

	@Test
	public void withNoImageAPanelOnlyAsksForOne() {
		// With no rendered bitmap and no extras, opening a panel only toasts and the panel stays
		// hidden.
		ReflectionHelpers.setStaticField(StroboscopyEditingActivity.class, "strobBitmap", null);
		editor = Robolectric.setupActivity(EditorActivity.class);
		click(R.id.finishBtn);
		assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.subFinesseScroll).getVisibility());
	}
}
