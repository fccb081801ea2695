/*
 * Holds the camera frames captured by CameraCVActivity and renders the stroboscopic composite from
 * them with OpenCV. The background is the per-pixel median of all captured frames, so an object
 * that moves drops out of it; the chosen frames are then laid over it wherever they differ from
 * it, so the object shows once for each chosen frame.
 */
package com.brinodex.stroboscope;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Nativecv {

	/**
	 * Grey-level difference from the background above which a pixel counts as part of the
	 * moving object.
	 */
	private static final double THRESHOLD = 40;
	private static final List<Mat> cameraFrames = new ArrayList<Mat>();

	/**
	 * Stores a copy, so the caller may reuse or release its Mat.
	 */
	public static synchronized void addCameraFrame(Mat rgba) {
		cameraFrames.add(rgba.clone());
	}

	public static synchronized void clearCameraFrameVector() {
		for (Mat frame : cameraFrames)
			frame.release();
		cameraFrames.clear();
	}

	/**
	 * Writes into the caller's CV_8UC4 Mat the composite of n frames spaced evenly from the first
	 * captured frame to the last, and returns how many frames were used: all of them when n is
	 * larger than the number captured, and 0 when none were captured.
	 */
	public static synchronized int strobe(long matAddr, int n) {
		int count = cameraFrames.size();
		if (count == 0)
			return 0;
		n = Math.min(n, count);
		// The caller owns the Mat at matAddr, so this wrapper must not free it when collected.
		Mat out = new Mat(matAddr) {
			@Override
			protected void finalize() {
			}
		};
		Mat background = median();
		background.copyTo(out);

		Mat diff = new Mat();
		Mat grey = new Mat();
		Mat mask = new Mat();
		for (int i = 0; i < n; i++) {
			Mat frame = cameraFrames.get(n == 1 ? 0 : Math.round(i * (count - 1) / (float) (n - 1)));
			Core.absdiff(frame, background, diff);
			Imgproc.cvtColor(diff, grey, Imgproc.COLOR_RGBA2GRAY);
			Imgproc.threshold(grey, mask, THRESHOLD, 255, Imgproc.THRESH_BINARY);
			frame.copyTo(out, mask);
		}
		background.release();
		diff.release();
		grey.release();
		mask.release();
		return n;
	}

	/**
	 * Lays every frame out as one row of bytes, sorts each column and takes the middle row.
	 */
	private static Mat median() {
		Mat first = cameraFrames.get(0);
		List<Mat> rows = new ArrayList<Mat>();
		for (Mat frame : cameraFrames)
			rows.add(frame.reshape(1, 1));
		Mat stacked = new Mat();
		Mat sorted = new Mat();
		Core.vconcat(rows, stacked);
		Core.sort(stacked, sorted, Core.SORT_EVERY_COLUMN + Core.SORT_ASCENDING);
		Mat median = sorted.row(cameraFrames.size() / 2).clone().reshape(first.channels(), first.rows());
		stacked.release();
		sorted.release();
		return median;
	}
}
