/*
 * Image filters for Android bitmaps: each static method reads a source bitmap and returns a new
 * bitmap of the same width and height, and the source's pixels are only read. Most copy the pixels
 * into an int array of packed ARGB values, compute new red, green and blue for each pixel, and
 * write the result back with setPixels as fully opaque colours. The neighbourhood filters read a
 * 3x3 window from an unchanged copy and write to a second array, so results never feed later
 * pixels. The per-pixel filters overwrite their own array in place, and one filter instead draws
 * through a ColorMatrix onto a Canvas. The methods share no state and can be called in any order.
 */
package com.brinodex.stroboscope.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class Finesse {

	/**
	 * Sharpens with a 3x3 kernel: centre weight n = 19 - factor, each of the eight neighbours -1,
	 * and the sum divided by n - 8 so a flat area keeps its value. For example, factor 1 gives n =
	 * 18 and divisor 10. A factor above 10 sharpens as 10 does, since 11 would give n = 8 and a
	 * divisor of zero.
	 */
	public static Bitmap Quicksharp(Bitmap bitmap, int factor) {
		// The result takes the source's config; all reads come from workingPixels, so the source
		// bitmap itself is never written.
		Bitmap mchangeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		// Worked example with factor 1 (n = 18, divisor 10): a centre of 120 among eight
		// neighbours of 100 gives 18 * 120 - 800 = 1360, so 136. Smaller or negative factors raise
		// n and weaken the effect.
		int n = 19 - Math.min(factor, 10);
		int R, G, B;

		int sumr, sumg, sumb;
		int[] pixels = new int[9];
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();

		int[] workingPixels = new int[bmWidth * bmHeight];
		bitmap.getPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		// Windows are read only from workingPixels and results go only to newPixels, so every
		// window sees original values whatever order pixels are visited in.
		int[] newPixels = new int[bmWidth * bmHeight];

		for (int y = 0; y < bmHeight; y++) {
			for (int x = 0; x < bmWidth; x++) {
				// The outer one-pixel ring has no full 3x3 window and is written as black. A
				// bitmap under 3 pixels wide or tall comes out entirely black.
				if (x < 1 || y < 1 || x > bmWidth - 2 || y > bmHeight - 2) {
					R = 0;
					G = 0;
					B = 0;
				} else {
					// pixels[0..8] holds the window row by row, top-left first, so index 4 is the
					// centre that gets weight n.
					pixels[0] = workingPixels[(y - 1) * bmWidth + (x - 1)];
					pixels[1] = workingPixels[(y - 1) * bmWidth + x];
					pixels[2] = workingPixels[(y - 1) * bmWidth + (x + 1)];
					pixels[3] = workingPixels[y * bmWidth + (x - 1)];
					pixels[4] = workingPixels[y * bmWidth + x];
					pixels[5] = workingPixels[y * bmWidth + (x + 1)];
					pixels[6] = workingPixels[(y + 1) * bmWidth + (x - 1)];
					pixels[7] = workingPixels[(y + 1) * bmWidth + x];
					pixels[8] = workingPixels[(y + 1) * bmWidth + (x + 1)];

					sumr = 0;
					// The 0xff mask after each shift drops the alpha byte and any sign bits the
					// signed shift carries down from an opaque pixel.
					R = (pixels[0] >> 16) & 0xff;
					sumr -= 1 * R;
					R = (pixels[1] >> 16) & 0xff;
					sumr -= 1 * R;
					R = (pixels[2] >> 16) & 0xff;
					sumr -= 1 * R;
					R = (pixels[3] >> 16) & 0xff;
					sumr -= 1 * R;
					R = (pixels[4] >> 16) & 0xff;
					sumr += n * R;
					R = (pixels[5] >> 16) & 0xff;
					sumr -= 1 * R;
					R = (pixels[6] >> 16) & 0xff;
					sumr -= 1 * R;
					R = (pixels[7] >> 16) & 0xff;
					sumr -= 1 * R;
					R = (pixels[8] >> 16) & 0xff;
					sumr -= 1 * R;

					sumg = 0;
					G = (pixels[0] >> 8) & 0xff;
					sumg -= 1 * G;
					G = (pixels[1] >> 8) & 0xff;
					sumg -= 1 * G;
					G = (pixels[2] >> 8) & 0xff;
					sumg -= 1 * G;
					G = (pixels[3] >> 8) & 0xff;
					sumg -= 1 * G;
					G = (pixels[4] >> 8) & 0xff;
					sumg += n * G;
					G = (pixels[5] >> 8) & 0xff;
					sumg -= 1 * G;
					G = (pixels[6] >> 8) & 0xff;
					sumg -= 1 * G;
					G = (pixels[7] >> 8) & 0xff;
					sumg -= 1 * G;
					G = (pixels[8] >> 8) & 0xff;
					sumg -= 1 * G;

					sumb = 0;
					B = pixels[0] & 0xff;
					sumb -= 1 * B;
					B = pixels[1] & 0xff;
					sumb -= 1 * B;
					B = pixels[2] & 0xff;
					sumb -= 1 * B;
					B = pixels[3] & 0xff;
					sumb -= 1 * B;
					B = pixels[4] & 0xff;
					sumb += n * B;
					B = pixels[5] & 0xff;
					sumb -= 1 * B;
					B = pixels[6] & 0xff;
					sumb -= 1 * B;
					B = pixels[7] & 0xff;
					sumb -= 1 * B;
					B = pixels[8] & 0xff;
					sumb -= 1 * B;

					// Integer division truncates toward zero. A strong edge can give a sum far
					// outside 0..255, so each channel is clamped before packing.
					R = sumr / (n - 8);
					if (R <= 0)
						R = 0;
					if (R >= 255)
						R = 255;
					G = sumg / (n - 8);
					if (G <= 0)
						G = 0;
					if (G >= 255)
						G = 255;
					B = sumb / (n - 8);
					if (B <= 0)
						B = 0;
					if (B >= 255)
						B = 255;
				}

				// Alpha is written as 255, so any transparency in the source is lost. The masks
				// keep each channel inside its own byte.
				newPixels[y * bmWidth + x] = ((255 & 0xff) << 24) | ((R & 0xff) << 16) | ((G & 0xff) << 8) | ((B & 0xff));
			}
		}
		// setPixels uses the same stride and extent as getPixels, so newPixels maps onto the
		// result row by row.
		mchangeBitmap.setPixels(newPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		// System.gc only asks the VM to collect; the returned bitmap does not depend on it.
		System.gc();
		return mchangeBitmap;
	}

	/**
	 * Pushes each pixel away from the mean of its 3x3 neighbourhood by a factor of x / 10 + 0.7.
	 * For example, x = 3 gives 1.0, which leaves the pixel as it is, and smaller x pulls it toward
	 * that mean. The border ring is black, as in Quicksharp.
	 */
	public static Bitmap Toneup(Bitmap bitmap, double x) {
		Bitmap mchangeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		// x = 0 gives 0.7 and x = 5 gives 1.2. Below x = -7 the scale turns negative, which
		// mirrors the centre about the mean before clamping.
		double contrast = x / 10 + 0.7;
		int R, G, B;
		float redAvg, greenAvg, blueAvg;
		int sumr, sumg, sumb;
		int[] pixels = new int[9];
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();

		int[] workingPixels = new int[bmWidth * bmHeight];
		bitmap.getPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		int[] newPixels = new int[bmWidth * bmHeight];

		for (int y = 0; y < bmHeight; y++) {
			// The column counter is x1 because x already names the strength argument.
			for (int x1 = 0; x1 < bmWidth; x1++) {
				if (x1 < 1 || y < 1 || x1 > bmWidth - 2 || y > bmHeight - 2) {
					R = 0;
					G = 0;
					B = 0;
				} else {
					pixels[0] = workingPixels[(y - 1) * bmWidth + (x1 - 1)];
					pixels[1] = workingPixels[(y - 1) * bmWidth + x1];
					pixels[2] = workingPixels[(y - 1) * bmWidth + (x1 + 1)];
					pixels[3] = workingPixels[y * bmWidth + (x1 - 1)];
					pixels[4] = workingPixels[y * bmWidth + x1];
					pixels[5] = workingPixels[y * bmWidth + (x1 + 1)];
					pixels[6] = workingPixels[(y + 1) * bmWidth + (x1 - 1)];
					pixels[7] = workingPixels[(y + 1) * bmWidth + x1];
					pixels[8] = workingPixels[(y + 1) * bmWidth + (x1 + 1)];

					// Unlike Quicksharp, every sample here has weight 1, so the nine sums give a
					// plain box mean.
					sumr = 0;
					R = (pixels[0] >> 16) & 0xff;
					sumr += R;
					R = (pixels[1] >> 16) & 0xff;
					sumr += R;
					R = (pixels[2] >> 16) & 0xff;
					sumr += R;
					R = (pixels[3] >> 16) & 0xff;
					sumr += R;
					R = (pixels[4] >> 16) & 0xff;
					sumr += R;
					R = (pixels[5] >> 16) & 0xff;
					sumr += R;
					R = (pixels[6] >> 16) & 0xff;
					sumr += R;
					R = (pixels[7] >> 16) & 0xff;
					sumr += R;
					R = (pixels[8] >> 16) & 0xff;
					sumr += R;

					sumg = 0;
					G = (pixels[0] >> 8) & 0xff;
					sumg += G;
					G = (pixels[1] >> 8) & 0xff;
					sumg += G;
					G = (pixels[2] >> 8) & 0xff;
					sumg += G;
					G = (pixels[3] >> 8) & 0xff;
					sumg += G;
					G = (pixels[4] >> 8) & 0xff;
					sumg += G;
					G = (pixels[5] >> 8) & 0xff;
					sumg += G;
					G = (pixels[6] >> 8) & 0xff;
					sumg += G;
					G = (pixels[7] >> 8) & 0xff;
					sumg += G;
					G = (pixels[8] >> 8) & 0xff;
					sumg += G;

					sumb = 0;
					B = pixels[0] & 0xff;
					sumb += B;
					B = pixels[1] & 0xff;
					sumb += B;
					B = pixels[2] & 0xff;
					sumb += B;
					B = pixels[3] & 0xff;
					sumb += B;
					B = pixels[4] & 0xff;
					sumb += B;
					B = pixels[5] & 0xff;
					sumb += B;
					B = pixels[6] & 0xff;
					sumb += B;
					B = pixels[7] & 0xff;
					sumb += B;
					B = pixels[8] & 0xff;
					sumb += B;

					// sumr / 9 is the integer mean of the nine samples. The division is all in
					// integers before it is widened to float.
					redAvg = sumr / 9;
					greenAvg = sumg / 9;
					blueAvg = sumb / 9;

					// Scales the centre pixel's distance from that mean, then clamps to 0..255.
					R = (int) ((((pixels[4] >> 16) & 0xff) - redAvg) * contrast + redAvg);
					// Example with x = 5 (scale 1.2): a red centre of 200 among eight neighbours
					// of 100 sums to 1000, mean 111, and (200 - 111) * 1.2 + 111 = 217.8 truncates
					// to 217.
					if (R <= 0)
						R = 0;
					if (R >= 255)
						R = 255;
					G = (int) ((((pixels[4] >> 8) & 0xff) - greenAvg) * contrast + greenAvg);
					if (G <= 0)
						G = 0;
					if (G >= 255)
						G = 255;
					B = (int) (((pixels[4] & 0xff) - blueAvg) * contrast + blueAvg);
					if (B <= 0)
						B = 0;
					if (B >= 255)
						B = 255;
				}
				newPixels[y * bmWidth + x1] = ((255 & 0xff) << 24) | ((R & 0xff) << 16) | ((G & 0xff) << 8) | ((B & 0xff));
			}
		}
		mchangeBitmap.setPixels(newPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		System.gc();
		return mchangeBitmap;
	}

	/**
	 * Runs the same neighbourhood contrast step as Toneup, then passes the result through a fixed
	 * weighted mix of the three channels. The border ring is black, as in the other window
	 * filters.
	 */
	public static Bitmap Goldify(Bitmap bitmap, double x) {
		Bitmap mchangeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		double contrast = x / 10 + 0.7;
		int R, G, B;
		float redAvg, greenAvg, blueAvg;
		int sumr, sumg, sumb;
		int redGold, greenGold, blueGold;
		int[] pixels = new int[9];
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();

		int[] workingPixels = new int[bmWidth * bmHeight];
		bitmap.getPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		int[] newPixels = new int[bmWidth * bmHeight];

		for (int y = 0; y < bmHeight; y++) {
			for (int x1 = 0; x1 < bmWidth; x1++) {
				if (x1 < 1 || y < 1 || x1 > bmWidth - 2 || y > bmHeight - 2) {
					R = 0;
					G = 0;
					B = 0;
				} else {
					pixels[0] = workingPixels[(y - 1) * bmWidth + (x1 - 1)];
					pixels[1] = workingPixels[(y - 1) * bmWidth + x1];
					pixels[2] = workingPixels[(y - 1) * bmWidth + (x1 + 1)];
					pixels[3] = workingPixels[y * bmWidth + (x1 - 1)];
					pixels[4] = workingPixels[y * bmWidth + x1];
					pixels[5] = workingPixels[y * bmWidth + (x1 + 1)];
					pixels[6] = workingPixels[(y + 1) * bmWidth + (x1 - 1)];
					pixels[7] = workingPixels[(y + 1) * bmWidth + x1];
					pixels[8] = workingPixels[(y + 1) * bmWidth + (x1 + 1)];

					sumr = 0;
					R = (pixels[0] >> 16) & 0xff;
					sumr += R;
					R = (pixels[1] >> 16) & 0xff;
					sumr += R;
					R = (pixels[2] >> 16) & 0xff;
					sumr += R;
					R = (pixels[3] >> 16) & 0xff;
					sumr += R;
					R = (pixels[4] >> 16) & 0xff;
					sumr += R;
					R = (pixels[5] >> 16) & 0xff;
					sumr += R;
					R = (pixels[6] >> 16) & 0xff;
					sumr += R;
					R = (pixels[7] >> 16) & 0xff;
					sumr += R;
					R = (pixels[8] >> 16) & 0xff;
					sumr += R;

					sumg = 0;
					G = (pixels[0] >> 8) & 0xff;
					sumg += G;
					G = (pixels[1] >> 8) & 0xff;
					sumg += G;
					G = (pixels[2] >> 8) & 0xff;
					sumg += G;
					G = (pixels[3] >> 8) & 0xff;
					sumg += G;
					G = (pixels[4] >> 8) & 0xff;
					sumg += G;
					G = (pixels[5] >> 8) & 0xff;
					sumg += G;
					G = (pixels[6] >> 8) & 0xff;
					sumg += G;
					G = (pixels[7] >> 8) & 0xff;
					sumg += G;
					G = (pixels[8] >> 8) & 0xff;
					sumg += G;

					sumb = 0;
					B = pixels[0] & 0xff;
					sumb += B;
					B = pixels[1] & 0xff;
					sumb += B;
					B = pixels[2] & 0xff;
					sumb += B;
					B = pixels[3] & 0xff;
					sumb += B;
					B = pixels[4] & 0xff;
					sumb += B;
					B = pixels[5] & 0xff;
					sumb += B;
					B = pixels[6] & 0xff;
					sumb += B;
					B = pixels[7] & 0xff;
					sumb += B;
					B = pixels[8] & 0xff;
					sumb += B;

					// The integer mean of the nine samples, as in Toneup.
					redAvg = sumr / 9;
					greenAvg = sumg / 9;
					blueAvg = sumb / 9;

					// These contrast results are not clamped, so values below 0 or above 255 go
					// straight into the mix.
					R = (int) ((((pixels[4] >> 16) & 0xff) - redAvg) * contrast + redAvg);
					G = (int) ((((pixels[4] >> 8) & 0xff) - greenAvg) * contrast + greenAvg);
					B = (int) (((pixels[4] & 0xff) - blueAvg) * contrast + blueAvg);
					// Each later channel uses earlier mix results instead of the contrast values:
					// green reads redGold, and blue reads greenGold and redGold. The small
					// constants are added before the cast, which truncates toward zero.
					redGold = (int) ((0.769 * G) + (0.393 * R) + (0.189 * B) - 100 + 0.002);
					greenGold = (int) ((0.686 * G) + (0.349 * redGold) + (0.168 * B) - 120 + 0.002);
					blueGold = (int) ((0.534 * greenGold) + (0.272 * redGold) + (0.131 * B) - 120);
					// Example with x = 3 (scale 1.0) on flat grey 128: redGold = 172.928 - 100 +
					// 0.002, so 72; greenGold = 87.808 + 25.128 + 21.504 - 120 + 0.002, so 14;
					// blueGold = 7.476 + 19.584 + 16.768 - 120 = -76.172, cast to -76 and clamped
					// to 0.
					R = redGold;
					if (R <= 0)
						R = 0;
					if (R >= 255)
						R = 255;
					G = greenGold;
					if (G <= 0)
						G = 0;
					if (G >= 255)
						G = 255;
					B = blueGold;
					if (B <= 0)
						B = 0;
					if (B >= 255)
						B = 255;
				}
				newPixels[y * bmWidth + x1] = ((255 & 0xff) << 24) | ((R & 0xff) << 16) | ((G & 0xff) << 8) | ((B & 0xff));
			}
		}
		mchangeBitmap.setPixels(newPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		System.gc();
		return mchangeBitmap;
	}

	public static Bitmap Boost(Bitmap image, float intensity) {
		// The result is RGB_565 whatever the source config, so it holds no alpha and stores each
		// channel with 5 or 6 bits.
		Bitmap saturatedBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);

		// intensity 0 gives saturation 1, which ColorMatrix leaves unchanged; -10 gives 0, full
		// greyscale; positive values oversaturate.
		float saturation = 1 + intensity / 10.0f;

		Canvas c = new Canvas(saturatedBitmap);
		Paint p = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturation);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		p.setColorFilter(f);
		// Drawing at 0,0 onto a canvas of the same size sends the whole source through the filter
		// in one pass.
		c.drawBitmap(image, 0, 0, p);

		return saturatedBitmap;
	}

	public static Bitmap Decolor(Bitmap bitmap, int x) {
		Bitmap mchangeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		int R, G, B, r, g, b;
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();

		int[] workingPixels = new int[bmWidth * bmHeight];
		bitmap.getPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		for (int y = 0; y < bmHeight; y++) {
			for (int x1 = 0; x1 < bmWidth; x1++) {

				// Only red, green and blue are read; the source alpha is ignored and the output is
				// opaque.
				r = (workingPixels[y * bmWidth + x1] >> 16) & 0xff;
				g = (workingPixels[y * bmWidth + x1] >> 8) & 0xff;
				b = workingPixels[y * bmWidth + x1] & 0xff;

				// All three channels get the same value, so the result is grey. The sum is halved,
				// not divided by three: r = g = b = 100 with x = 0 gives 300 / 2 = 150, and x
				// shifts every pixel by the same amount.
				R = (r + g + b) / 2 + x;
				G = (r + g + b) / 2 + x;
				B = (r + g + b) / 2 + x;

				// Both bounds are clamped. With a negative x the value can drop below zero, and
				// the shifts below would then write its sign bits over other channels.
				if (R > 255)
					R = 255;
				if (G > 255)
					G = 255;
				if (B > 255)
					B = 255;
				if (R < 0)
					R = 0;
				if (G < 0)
					G = 0;
				if (B < 0)
					B = 0;

				// Each pixel is read before it is overwritten and no neighbour is used, so
				// updating workingPixels in place gives the same result as a separate output
				// array.
				workingPixels[y * bmWidth + x1] = 0xff000000 | (R << 16) | (G << 8) | B;
			}
		}

		mchangeBitmap.setPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		System.gc();
		return mchangeBitmap;
	}

	/**
	 * Multiplies each channel by the overlay's matching channel, then scales by a brightness
	 * factor. overlay is read with bitmap's width and height, so it must be at least that large or
	 * getPixels throws.
	 */
	public static Bitmap Dim(Bitmap bitmap, Bitmap overlay, int intensity) {
		Bitmap mchangeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		int R, G, B, r, g, b, r1, g1, b1;
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();
		// intensity 0 gives 0.5, 5 gives 1.0 (a plain multiply), and 10 gives 1.5.
		float alpha = (float) (0.5 + intensity / 10f);

		int[] workingPixels = new int[bmWidth * bmHeight];
		bitmap.getPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		int[] overlayPixels = new int[bmWidth * bmHeight];
		overlay.getPixels(overlayPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		for (int y = 0; y < bmHeight; y++) {
			for (int x1 = 0; x1 < bmWidth; x1++) {

				r = (workingPixels[y * bmWidth + x1] >> 16) & 0xff;
				g = (workingPixels[y * bmWidth + x1] >> 8) & 0xff;
				b = workingPixels[y * bmWidth + x1] & 0xff;

				r1 = (overlayPixels[y * bmWidth + x1] >> 16) & 0xff;
				g1 = (overlayPixels[y * bmWidth + x1] >> 8) & 0xff;
				b1 = overlayPixels[y * bmWidth + x1] & 0xff;

				// For inputs in 0..255 the product over 255 stays in 0..255. Example: r = 200 and
				// r1 = 128 give 25600 / 255 = 100, and with intensity 10 the factor 1.5 raises it
				// to 150.
				R = r * r1 / 255;
				G = g * g1 / 255;
				B = b * b1 / 255;

				// Capped at both ends. Negative intensity below -5 makes alpha negative, and the
				// & 0xff masks below would then wrap the channel.
				R = Math.max(0, Math.min((int) (R * alpha), 255));
				G = Math.max(0, Math.min((int) (G * alpha), 255));
				B = Math.max(0, Math.min((int) (B * alpha), 255));

				workingPixels[y * bmWidth + x1] = ((255 & 0xff) << 24) | ((R & 0xff) << 16) | ((G & 0xff) << 8) | ((B & 0xff));
			}
		}

		mchangeBitmap.setPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		return mchangeBitmap;
	}

	/**
	 * Subtracts each channel from f = x * 10 + 155. x = 10 gives 255, a plain negative. Other x
	 * can push a channel outside 0..255, so each is clamped to that range before it is packed.
	 */
	public static Bitmap Reverse(Bitmap bitmap, int x) {
		Bitmap mchangeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		int R, G, B, r, g, b;
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();
		// Example with x = 5: f = 205, so a channel of 50 becomes 155 and one of 230 becomes -25,
		// clamped to 0.
		int f = x * 10 + 155;

		int[] workingPixels = new int[bmWidth * bmHeight];
		bitmap.getPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		for (int y = 0; y < bmHeight; y++) {
			for (int x1 = 0; x1 < bmWidth; x1++) {

				r = (workingPixels[y * bmWidth + x1] >> 16) & 0xff;
				g = (workingPixels[y * bmWidth + x1] >> 8) & 0xff;
				b = workingPixels[y * bmWidth + x1] & 0xff;

				R = Math.max(0, Math.min(255, f - r));
				G = Math.max(0, Math.min(255, f - g));
				B = Math.max(0, Math.min(255, f - b));
				// No masks are needed here because each channel is already within 0..255, and the
				// in-place write is safe since no neighbour is read.
				workingPixels[y * bmWidth + x1] = 0xff000000 | (R << 16) | (G << 8) | B;
			}
		}

		mchangeBitmap.setPixels(workingPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		System.gc();
		return mchangeBitmap;
	}
}
