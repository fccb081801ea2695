/*
 * Checks the editor's filters pixel by pixel on small flat-colour bitmaps built here. Kernel-based
 * filters are expected to leave a black one-pixel border, so assertInside compares only the
 * interior. A flat input should come out flat, which shows the filter does not shade by position.
 */
package com.brinodex.stroboscope.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the editor's filters, on small pictures made here. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	private static final int GREY = Color.rgb(100, 100, 100);

	private static Bitmap flat(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Every pixel inside the one-pixel border has the given colour. */
	private static void assertInside(int expected, Bitmap bitmap) {
		// The comparison uses hex strings so a failure prints the colours in a readable form.
		for (int y = 1; y < bitmap.getHeight() - 1; y++)
			for (int x = 1; x < bitmap.getWidth() - 1; x++)
				assertEquals("at " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(bitmap.getPixel(x, y)));
	}

	@Test
	public void toneupAndGoldifyDoNotShadeByPosition() {
		Bitmap grey = flat(9, 7, GREY);
		// Toneup must return flat grey unchanged. Goldify may change the colour, but its interior
		// must be uniform, equal to the pixel at (1,1), with the edge pixel at (0,3) black.
		assertInside(GREY, Finesse.Toneup(grey, 5));
		Bitmap gold = Finesse.Goldify(grey, 5);
		assertInside(gold.getPixel(1, 1), gold);
		assertEquals(Color.BLACK, gold.getPixel(0, 3));
	}

	@Test
	public void reverseIsTheNegativeAtTenAndKeepsEachChannelInRange() {
		Bitmap pixel = flat(1, 1, Color.rgb(250, 10, 128));
		// At 10, each channel becomes 255 minus itself: 250, 10, 128 become 5, 245, 127. At 5, a
		// further 50 is taken off each channel and the result is clamped at 0, so 5 becomes 0, 245
		// becomes 195 and 127 becomes 77.
		assertEquals(Color.rgb(5, 245, 127), Finesse.Reverse(pixel, 10).getPixel(0, 0));
		assertEquals(Color.rgb(0, 195, 77), Finesse.Reverse(pixel, 5).getPixel(0, 0));
	}

	@Test
	public void sharpenKernelsKeepAFlatAreaInsideABlackBorder() {
		Bitmap grey = flat(6, 5, GREY);
		// Both strengths, 5 and 11, must keep the flat interior. The far corner (5,4) is part of
		// the black border.
		Bitmap sharp = Finesse.Quicksharp(grey, 5);
		assertInside(GREY, sharp);
		assertEquals(Color.BLACK, sharp.getPixel(5, 4));
		assertInside(GREY, Finesse.Quicksharp(grey, 11));
		Bitmap enhanced = Editor.Enhance(grey, 12);
		assertInside(GREY, enhanced);
		assertEquals(Color.BLACK, enhanced.getPixel(0, 0));
	}

	@Test
	public void neutralSettingsLeaveThePictureAsItIs() {
		Bitmap color = flat(3, 3, Color.rgb(200, 60, 30));
		// Brightness 5, contrast 0 and Dim against a white mask at 5 are the neutral settings.
		assertEquals(color.getPixel(1, 1), Editor.brightness(color, 5).getPixel(1, 1));
		assertEquals(color.getPixel(1, 1), Editor.contrast(color, 0).getPixel(1, 1));
		assertEquals(color.getPixel(1, 1), Finesse.Dim(color, flat(3, 3, Color.WHITE), 5).getPixel(1, 1));
	}

	@Test
	public void boostAtMinusTenAndDecolorGiveGrey() {
		int boosted = Finesse.Boost(flat(2, 2, Color.rgb(200, 40, 40)), -10).getPixel(0, 0);
		// Boost draws into RGB_565, whose channels differ by a step of rounding.
		assertEquals(Color.red(boosted), Color.green(boosted), 8);
		assertEquals(Color.green(boosted), Color.blue(boosted), 8);
		// Half the channel sum plus x: 300 / 2 + 5.
		assertEquals(Color.rgb(155, 155, 155), Finesse.Decolor(flat(1, 1, GREY), 5).getPixel(0, 0));
		// Black with -5 gives 0 / 2 - 5 = -5, which must clamp to 0.
		assertEquals(Color.BLACK, Finesse.Decolor(flat(1, 1, Color.BLACK), -5).getPixel(0, 0));
	}

	@Test
	public void aFrameIsDrawnOverThePhotoAndRotateTurnsItAQuarter() {
		// A 10x10 frame that is red only at the top-left corner and transparent elsewhere, so the
		// blue photo shows through at (5,5).
		int[] border = new int[100];
		border[0] = Color.RED;
		// Immutable and of the photo's size, as a decoded frame can be.
		Bitmap frame = Bitmap.createBitmap(border, 10, 10, Bitmap.Config.ARGB_8888);
		Bitmap framed = Editor.combineImages(frame, flat(10, 10, Color.BLUE));
		assertEquals(Color.RED, framed.getPixel(0, 0));
		assertEquals(Color.BLUE, framed.getPixel(5, 5));
		// combineImages must leave the frame bitmap usable after drawing it.
		assertFalse(frame.isRecycled());

		Bitmap wide = flat(4, 2, GREY);
		wide.setPixel(0, 0, Color.RED);
		Bitmap turned = Editor.Rotate(wide);
		assertEquals(2, turned.getWidth());
		assertEquals(4, turned.getHeight());
		// Turning a 4x2 picture into a 2x4 one moves (0,0) to (1,0), which is a clockwise quarter
		// turn.
		assertEquals(Color.RED, turned.getPixel(1, 0));
	}
}
