/*
 * Stand-in for the Android-only part of OpenCV, which is not served for the JVM: initDebug loads
 * the native OpenCV library that the org.openpnp:opencv package carries for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {

	public static boolean initDebug() {
		nu.pattern.OpenCV.loadLocally();
		return true;
	}
}
