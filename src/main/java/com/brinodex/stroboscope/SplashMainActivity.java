/*
 * Runs the launch screen: it keeps the display on in fullscreen, records the screen size as scale
 * factors against a 480x800 base, and reads the "FirstRun" flag from the "MyPref" preferences. On
 * a first run it shows a paged welcome panel with a dot indicator and a bouncing tutorial hint,
 * which the options menu can toggle later. A banner ad is requested on every creation. loadStrobos
 * hands the first-run flag to StroboscopeMainActivity and closes this screen, while Back asks for
 * confirmation before leaving.
 */
package com.brinodex.stroboscope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brinodex.stroboscope.helpers.ImageAdapter;
import com.brinodex.stroboscope.helpers.UtilsStrob;
import com.viewpagerindicator.CirclePageIndicator;

public class SplashMainActivity extends Activity {

	/**
	 * isTutorial records the menu toggle state and starts false; first is a boxed Boolean that is
	 * auto-unboxed wherever it is tested, so it must be assigned before use.
	 */
	private Boolean isTutorial=false, first;
	Context context;
	TranslateAnimation animation;
	private ImageView imageView;
	private TextView textView;
	private SharedPreferences sharedpreferences;

	@SuppressLint("CommitPrefEdits") 
	int width;
	@SuppressLint("CommitPrefEdits") 
	int height;
	/**
	 * Ratios of the screen size to a 480x800 base; for example, a 720x1280 screen gives scaleX 1.5
	 * and scaleY 1.6.
	 */
	float scaleX, scaleY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are set before super.onCreate and setContentView so the first layout is
		// already fullscreen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		width=getWindowManager().getDefaultDisplay().getWidth();
		height=getWindowManager().getDefaultDisplay().getHeight();
		scaleX=width/480.0f;
		scaleY=height/800.0f;
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_main);
		Log.i("Tik","Splash Create");

		sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// The default is true, so a run where the key was never stored counts as a first run.
		first = sharedpreferences.getBoolean("FirstRun", true);

		//Run when first time
		if(first){
			// Both helpers look up views by id, so they must run after setContentView.
			runFirstTime();
			showTutorial();
		}

		AdView adView = (AdView)this.findViewById(R.id.adViewSplash);
		// The test device id comes from resources so the request is tagged for that device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
		adView.loadAd(adRequest);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Tik","Splash Resume");


	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Preferences are re-read each time the menu is prepared, and the first item stays hidden
		// during a first run; this relies on the item order in R.menu.splash_main.
		sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		first = sharedpreferences.getBoolean("FirstRun", true);
		if(first){
			menu.getItem(0).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

		case R.id.menu_tutorial_splash:
			tutorialToggle();
			break;
		}//switch

		// Returns the superclass result rather than true, including for the handled tutorial item.
		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected()



	/**
	 * The signature takes a View, as a layout click handler needs. The first-run flag is passed on
	 * so the next screen can start its own tutorial, and finish() keeps this screen off the back
	 * stack.
	 */
	public void loadStrobos(View v){

		Intent mainIntent = new Intent(this,StroboscopeMainActivity.class);
		mainIntent.putExtra("FirstRun", first);
		sharedpreferences.edit().putBoolean("FirstRun", false).commit();
		startActivity(mainIntent);	
		finish();
	}

	private void runFirstTime() {
		((RelativeLayout)findViewById(R.id.welcomeSplash)).setVisibility(View.VISIBLE);
		ViewPager pager = (ViewPager)findViewById(R.id.pager);			
		ImageAdapter imageAdapter = new ImageAdapter(this,pager);
		pager.setAdapter(imageAdapter);
		CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.titles);
		titleIndicator.setViewPager(pager);

	}


	private void showTutorial()
	{
		imageView=(ImageView)findViewById(R.id.tutorialHomeImg);
		textView=(TextView)findViewById(R.id.tutorialHometxt);
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		// Moves the hint image from its place to 50 px below it over 500 ms, restarting at the top
		// on every repeat, without end.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0f, 50f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(500);
		imageView.startAnimation(anim);
	}

	/**
	 * Needs showTutorial to have run first, since it assigns imageView and textView.
	 */
	private void stopTutorial()
	{
		imageView.setAnimation(null);
		imageView.setVisibility(View.INVISIBLE);
		textView.setVisibility(View.INVISIBLE);
	}

	/**
	 * During a first run the hide branch is skipped, so the hint stays visible; otherwise the
	 * first toggle shows it and the next one hides it.
	 */
	private void tutorialToggle()
	{
		isTutorial=!isTutorial;
		if(isTutorial)
			showTutorial();
		else if(!first)
			stopTutorial();
	}

	@Override
	public void onBackPressed() {

		// Only the positive button continues to the default Back handling; the negative one just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashMainActivity.this); 
		builder.setTitle(getString(R.string.app_display_name)); 
		builder.setMessage(UtilsStrob.DIALOG_QUIT);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
				doBack();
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
	/**
	 * Inside the dialog listener, super refers to the listener class, so this helper is what
	 * reaches the activity's own default Back behaviour.
	 */
	private void doBack(){
		super.onBackPressed();
	}


}//class
