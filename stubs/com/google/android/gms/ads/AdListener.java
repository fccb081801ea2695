/*
 * Stand-in for the ad SDK's AdListener: InterstitialAd calls onAdLoaded once its stand-in load
 * finishes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
