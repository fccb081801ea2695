/*
 * Stand-in for the ad SDK's AdRequest: no ad service is reached from this build, so the request
 * carries nothing and the test device id is not sent anywhere.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
