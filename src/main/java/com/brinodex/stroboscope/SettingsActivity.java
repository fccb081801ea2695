/*
 * The settings screen, opened from the main screen's menu with "From"="Loader". Its one setting is
 * the "FirstRun" flag in the "MyPref" preferences, which turns the welcome and the tutorial hints
 * on again for the next start. Back returns to the main screen, which closed itself on the way in.
 */
package com.brinodex.stroboscope;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("MyPref");
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public void onBackPressed() {
		if ("Loader".equals(getIntent().getStringExtra("From")))
			startActivity(new Intent(this, StroboscopeMainActivity.class));
		finish();
	}
}
