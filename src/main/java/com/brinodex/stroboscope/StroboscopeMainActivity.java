/*
 * Runs the main stroboscope screen that the splash opens. On a fresh creation it forces the
 * overflow menu, enables the Up button, loads a banner, requests an interstitial and starts the
 * tutorial hint when the "FirstRun" extra is true. The static canShowAd flag, shared by all
 * instances, limits the interstitial to one showing per fresh creation and is cleared whenever the
 * screen is left. Menu items lead back to the splash, to outside apps, to settings or to the
 * tutorial toggle, and tapping the image opens the camera screen.
 */
package com.brinodex.stroboscope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brinodex.stroboscope.helpers.UtilsStrob;

public class StroboscopeMainActivity extends Activity{
	Context context;
	/**
	 * Static, so it outlives a single instance. It is set true on a fresh onCreate and cleared
	 * after the ad shows or when navigating away, so an ad that loads late is not shown over
	 * another screen.
	 */
	private static boolean canShowAd;
	private boolean isTutorial=false , first;
	private InterstitialAd interstitial;
	private TextView tutorialTextView;
	private ImageView tutorialImageView;
	int width;
	int height;
	float scaleX, scaleY;

	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(StroboscopeMainActivity.this); 
		builder.setTitle("Exit"); 
		builder.setMessage("Are You Sure You Want to Quit?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
				// Cleared first so a pending interstitial load cannot show after this screen
				// closes.
				canShowAd=false;
				Intent i=new Intent(StroboscopeMainActivity.this, SplashMainActivity.class);
				// With CLEAR_TOP, an existing splash in the task is brought forward and the
				// activities above it are removed.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("ShowAd", true);
				startActivity(i);
				finish();
			} 
		}); 

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 

		AlertDialog alert = builder.create(); 

		alert.show(); 

	}//onBackPressed()

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

		//Back to Main screen
		case android.R.id.home:
			showMainScreen();
			break;

		case R.id.menu_like_fb:
			showFacebook();
			break;

		case R.id.menu_rate:
			showPlayStore();
			break;

		case R.id.menu_how_to:
			showYoutube();
			break;

		case R.id.menu_support:
			showSupport();
			break;

		case R.id.menu_settings:
			showSettings();
			break;
		case R.id.menu_ins_main:
			tutorialToggle();
			break;
		}//switch

		// Returns true for every id, including ones not handled here.
		return true;
	}//onOptionsItemSelected()

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		width=getWindowManager().getDefaultDisplay().getWidth();
		height=getWindowManager().getDefaultDisplay().getHeight();
		scaleX=width/480.0f;
		scaleY=height/800.0f;
		context=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stroboscope_main);


		// Setup runs only when there is no saved state, so after a recreation such as a rotation
		// the ads, interstitial and tutorial are not repeated and first keeps its default false.
		if(savedInstanceState==null)
		{
			canShowAd=true;
			Log.i("Tik","on Create Active");
			UtilsStrob.forceShowActionBarOverflowMenu(this);
			// getActionBar exists only from API 11.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}

			if (Build.VERSION.SDK_INT > UtilsStrob.ANDROID_VERSION_AD)
			{
				AdView adView = (AdView)this.findViewById(R.id.adView1);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
				adView.loadAd(adRequest);

			}
			interstitialAdShow();
			// Defaults to false when the extra is absent, for example when this screen is opened
			// without passing the flag.
			first = getIntent().getBooleanExtra("FirstRun", false);
			if(first)
				startTutorial();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i("Tik","onPrepareOptionsMenu");
		// Read from the intent each time, and the fifth menu item (index 4) is hidden during a
		// first run; this depends on the item order in R.menu.stroboscope_main.
		first = getIntent().getBooleanExtra("FirstRun", false);

		if(first)
		{
			menu.getItem(4).setVisible(false);
		}

		return true;
	}

	private void interstitialAdShow()
	{
		// The listener shows the ad only if the flag is still set when loading finishes, then
		// clears it, so it shows at most once.
		if(canShowAd)
		{
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admobI_id));
			interstitial.loadAd(adRequest);
			if(canShowAd){
				interstitial.setAdListener(new AdListener() {
					public void onAdLoaded()
					{
						super.onAdLoaded();

						if (interstitial.isLoaded() && canShowAd)
						{
							Log.i("Tik","ADDDDDDDDD");
							interstitial.show();
							canShowAd=false;
						}
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Tik","On Resume Active");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.stroboscope_main, menu);
		return true;
	}

	/**
	 * Asks for confirmation before returning to the splash, because leaving discards the current
	 * effects.
	 */
	private void showMainScreen(){
		AlertDialog.Builder builder = new AlertDialog.Builder(StroboscopeMainActivity.this); 
		builder.setTitle("Back to MainMenu"); 
		builder.setMessage(UtilsStrob.DIALOG_RESET);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
				canShowAd=false;
				Intent i=new Intent(StroboscopeMainActivity.this, SplashMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} 
		}); 

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 

		AlertDialog alert = builder.create(); 

		alert.show(); 
	}

	/**
	 * Passes a portrait orientation and the first-run flag to the camera screen, and clears
	 * canShowAd so a late interstitial is not shown there.
	 */
	public void onImageViewClick(View view){
		Intent camera=new Intent(StroboscopeMainActivity.this,CameraCVActivity.class);
		camera.putExtra("Orientation", "portrait");
		camera.putExtra("FirstRun", first);
		canShowAd=false;
		startActivity(camera);
		finish();
	}

	private void showSettings()
	{
		Intent i=new Intent(StroboscopeMainActivity.this, SettingsActivity.class);
		i.putExtra("From", "Loader");
		// Settings is told it came from "Loader", and this screen finishes so it is not left
		// behind it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		canShowAd=false;
		startActivity(i);
		finish();
	}

	private void showFacebook()
	{
		try
		{
			// The app-specific URI is tried first; if no activity handles it, the catch falls back
			// to a web page, and any other failure shows a toast.
			Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("fb://page/000000000000000"));
			startActivity(i);
		}catch(ActivityNotFoundException e){
			Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/ExampleStudio"));
			try {
				startActivity(i);
			} catch(ActivityNotFoundException e1) {
				Toast.makeText(getApplicationContext(), "Couldn't Launch the Facebook", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e){
			Toast.makeText(getApplicationContext(), "Couldn't Launch the Facebook", Toast.LENGTH_SHORT).show();
		}
	}

	private void showYoutube()
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=EXAMPLE_VIDEO"));
			startActivity(i);
 
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), "Couldn't Launch Youtube", Toast.LENGTH_SHORT).show();
		}
	}

	public void showPlayStore(){
		// Opens the store listing for this app's own package name; a toast covers devices with no
		// app for the market scheme.
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "Couldn't Launch the play store", Toast.LENGTH_SHORT).show();
		}
	}

	private void showSupport()
	{
		Intent emailIntent = new Intent (Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String[] to = {"support@studio.example"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to); 
		emailIntent .putExtra(Intent.EXTRA_SUBJECT, "ExampleStudio Stroboscope Android");
		try {
			// A chooser lets the user pick a mail app; a toast covers the case where none can
			// handle the send.
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException e) {

			Toast.makeText(getApplicationContext(), "Couldn't open default mail", Toast.LENGTH_SHORT).show();
		}

	}
	private void startTutorial()
	{
		tutorialImageView=(ImageView)findViewById(R.id.tutorialMainImg);
		tutorialTextView=(TextView)findViewById(R.id.tutorialMaintxt);
		tutorialImageView.setVisibility(View.VISIBLE);
		tutorialTextView .setVisibility(View.VISIBLE);
		// Slides the hint image from 90 px below its place up to it over 500 ms, restarting from
		// the bottom on every repeat, without end.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 90f, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(500);
		tutorialImageView.startAnimation(anim);
	}

	/**
	 * Needs startTutorial to have run first, since it assigns the two tutorial views.
	 */
	private void stopTutorial()
	{
		tutorialImageView.setAnimation(null);
		tutorialImageView.setVisibility(View.INVISIBLE);
		tutorialTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * As on the splash, hiding is skipped during a first run, so the toggle can only show the hint
	 * again.
	 */
	private void tutorialToggle()
	{
		isTutorial=!isTutorial;
		if(isTutorial)
			startTutorial();
		else if(!first)
			stopTutorial();
	}
}
