/*
 * Stand-in for the ad SDK's banner AdView: a blank view that can be placed in layouts. loadAd
 * fetches nothing, as no ad service is reached from this build.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "Stand-in banner: no ad is fetched");
	}
}
