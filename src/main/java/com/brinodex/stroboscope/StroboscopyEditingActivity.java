/*
 * Renders a stroboscopic composite from camera frames held on the native side, shows it, and lets
 * the user change the strobe count, save or share the result, or leave. The camera intent supplies
 * the matrix size and rotation. recodeUI starts a GetStrobo task, which fills an OpenCV Mat
 * through Nativecv.strobe, converts it to a bitmap and passes it to loadImage on the UI thread.
 * The static strobBitmap and isRunning fields are shared by the task, the menu actions and
 * getBitmapImage. Confirming either exit dialog clears the native frame store and kills the
 * process.
 */
package com.brinodex.stroboscope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brinodex.stroboscope.helpers.Editor;
import com.brinodex.stroboscope.helpers.UtilsStrob;

import java.io.File;
import java.io.FileOutputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class StroboscopyEditingActivity extends Activity {
 
	/**
	 * matHeight and matWidth are the rows and columns of the Mat the native code fills;
	 * iOrientation is the capture rotation in degrees, and only the value 90 changes the output.
	 */
	private int iOrientation,matHeight,matWidth;
	/**
	 * Ratios of the display size to a 480x800 reference; a 1080x1920 display gives 2.25 and 2.4.
	 */
	float scaleX,scaleY ;
	int  width,height;
	Context context;
	private ImageView imageVw;
	/**
	 * Static, so it outlives this instance; it holds the last rendered composite, which is what
	 * share, save and getBitmapImage use and what GetStrobo returns when the strobe count has not
	 * changed.
	 */
	private static Bitmap strobBitmap;
	private SeekBar slider;
	private boolean showIns=false,first;
	private ImageView tutorialView;
    /**
     * True from onPreExecute until onPostExecute; recodeUI checks it so that recreating the
     * activity does not start a second render while one is in progress.
     */
    public static boolean isRunning =false;
	private RelativeLayout mainLayout;
	private ProgressDialog effectProgress;
	public static Activity newThis;
	/**
	 * Last strobe count actually rendered, compared in doInBackground to skip the native call; it
	 * starts at 0.
	 */
	private int prevNumberofStrob = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stroboscopy_editing); 
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	   // Display size in pixels, read once here and used only for the scale ratios.
	   width = getWindowManager().getDefaultDisplay().getWidth();
		   height = getWindowManager().getDefaultDisplay().getHeight();
		scaleX = width / 480.0f;
		scaleY = height / 800.0f;
		context=this;
		newThis =this;
		UtilsStrob.forceShowActionBarOverflowMenu(context);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			getActionBar().setDisplayHomeAsUpEnabled(true); // Create a back button on Actionbar
		}

		// Loads the OpenCV library in-process; it must run before GetStrobo constructs any Mat.
		OpenCVLoader.initDebug();
		recodeUI();
		Log.i("Tik", "On Creat StrobEdit;");
		if(Build.VERSION.SDK_INT > UtilsStrob.ANDROID_VERSION_AD) {
			AdView adView = (AdView)this.findViewById(R.id.adViewStrobEditor); 
			

			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(getResources().getString(R.string.test_device_id))
			.build();
			adView.loadAd(adRequest);	
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stroboscopy_editing, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Every action except the instruction item also hides the tutorial overlay if it is
		// showing, so the overlay is not left on top when the user comes back.
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			showMainScreen();
			if(showIns)
				instructionToggle();
			break;    
		case R.id.menu_share:
			showShare(strobBitmap);
			if(showIns)
				instructionToggle();
			break;
		case R.id.menu_gallery:
			showGallery(strobBitmap);
			if(showIns)
				instructionToggle();
			break;
		case R.id.menu_like_fb:
			showFacebook();

			if(showIns)
				instructionToggle(); 
			break;
			
		case R.id.menu_rate:
			showPlayStore();
			if(showIns)
				instructionToggle();
			break;
			case R.id.menu_how_to:
				showYoutube();
				if(showIns)
					instructionToggle();
				break;
		case R.id.menu_support:
			showSupport();
			if(showIns)
				instructionToggle();
			break;
		case R.id.menu_instruction:
			instructionToggle();
			break;
		}
		return true;
	}
	/**
	 * Bound from the layout; CLEAR_TOP brings back an existing EditorActivity instead of stacking
	 * a new one, and the "from" extra tells it where the user came from.
	 */
	public void onDoneBtn(View v){
		Intent toMain = new Intent(this,EditorActivity.class);
		toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		toMain.putExtra("from", "StrobEditor");
		startActivity(toMain);
		
	}
	public void onBackBtn(View v){
		doBack();
	}
	private void recodeUI() {
		mainLayout=(RelativeLayout)findViewById(R.id.mainLayoutStrob);
		slider=(SeekBar)findViewById(R.id.editor_seekBar_strob);
		slider.setOnSeekBarChangeListener(new SliderValueChanged());
		
	    imageVw=(ImageView)findViewById(R.id.editorStrobImageView);
	    tutorialView=(ImageView)findViewById(R.id.tutorialStrobSlider);
	    
	    Intent i = getIntent();
	    // The intent must carry a "from" extra; any value other than "Camera" leaves the image
	    // view empty, because no render is started.
	    if (i.getStringExtra("from").equals("Camera")) {
			matHeight =i.getIntExtra("MatRow", 0);
			matWidth = i.getIntExtra("MatCols",0);
			iOrientation=i.getIntExtra("degree",0);
			Log.i("Tik", String.valueOf(matHeight));
			Log.i("Tik", String.valueOf(matWidth));
			
	        if(!isRunning)
	        {
	        	try{
	        	// The argument order (rows, cols, strobe count) must match the params indexes that
	        	// doInBackground reads.
	        	new GetStrobo().execute(matHeight,matWidth,slider.getProgress());
	        	}
	        	catch (Exception e){
	        		Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
	        	}
	        }
							
			// FirstRun shows the slider tutorial automatically once the first render has been
			// started.
			first=i.getBooleanExtra("FirstRun", false);
		    
	        if(first)instructionToggle();
	        
		}
	
		
	}
	/**
	 * The bitmap is stored as well as displayed, so that the menu actions act on exactly what is
	 * on screen.
	 */
	public void loadImage(Bitmap bmp)
	{			strobBitmap=bmp;
			  imageVw.setImageBitmap(bmp);  }
	
	public class GetStrobo extends AsyncTask<Integer, Void, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			// All controls are disabled, so the slider cannot queue another render while this one
			// runs; onPostExecute enables them again.
			enableDisableViewGroup(mainLayout, false);
			effectProgress =ProgressDialog.show(context, null, "Processing Stroboscopic Image. Please wait ...");
			isRunning = true;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap b = null;
			// re-render only when the strobe count changed
			if(prevNumberofStrob != params[2]) {
			// The 8-bit, four-channel Mat matches the ARGB_8888 bitmap used later; the native call
			// writes into it through its address.
			Mat mat = new Mat (params[0], params[1], CvType.CV_8UC4);
			Log.i("Tik", "degree get: "+String.valueOf(iOrientation));
			Log.i("Tik", "value of slider before"+params[2]);
			
			int out ;
					
			// The native return value is only logged and never checked.
			out	= Nativecv.strobe	(mat.getNativeObjAddr(),params[2]);
			Log.i("Tik", "value of color"+params[2]);
				Log.i("Tik", "Out of jni"+String.valueOf(out));
				b = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(mat, b);
			mat.release();
			// The converted bitmap is passed through Editor.Rotate twice only when the capture
			// degree is exactly 90; every other value, including 270, leaves it as converted.
			if(iOrientation==90){ 
				b = Editor.Rotate(Editor.Rotate(b));
			}
			
			// Recorded after rendering, so a later request with the same count returns strobBitmap
			// without going back to the native code.
			prevNumberofStrob = params[2];
			}
			else
			{
				b = strobBitmap;
			}
				return b;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// This runs on the UI thread, which is why the ImageView is updated here and not in
			// doInBackground. newThis is the current instance, also after a recreation.
			((StroboscopyEditingActivity) newThis).loadImage(result);
			enableDisableViewGroup(mainLayout, true);
			if (effectProgress != null && effectProgress.isShowing()) {
				effectProgress.dismiss();
			}
			isRunning = false;
		}

	}

	/**
	 * Walks the tree recursively, so nested groups are covered; only the children change state,
	 * not viewGroup itself.
	 */
	public  void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			view.setEnabled(enabled);
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}

	}
	public class SliderValueChanged implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// at least one strobe
			if(progress == 0){
				// Setting 1 fires onProgressChanged again with progress 1, which does nothing, so
				// the strobe count sent to the native code is never below 1.
				seekBar.setProgress(1);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {	
			try{
				// A render starts only when the finger lifts, not on every progress step, so one
				// drag produces one task.
				new GetStrobo().execute(matHeight,matWidth,seekBar.getProgress());
			}
			catch (Exception e)
			{
				Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_SHORT).show();
			}

		}

	}
	public void showOrHideIns(View v){
		instructionToggle();	
	}
	/**
	 * A single flag drives both the tutorial button and the menu item, so the two always agree.
	 */
	private void instructionToggle(){
		showIns=!showIns;
		if(showIns){
			tutorialView.setVisibility(View.VISIBLE);
		}
		else{
			tutorialView.setVisibility(View.GONE);
		}
	}
	private void showMainScreen(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Back to MainMenu");
		builder.setMessage(UtilsStrob.DIALOG_RESET);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent i = new Intent(StroboscopyEditingActivity.this, SplashMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Native frame memory is released before the process is killed; the process is
				// killed right after the splash screen starts.
				Nativecv.clearCameraFrameVector();
				startActivity(i);
				finish();
				Log.i("Tik", "KILL");
				android.os.Process.killProcess(android.os.Process.myPid());


			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	private void showFacebook(){
		try {
			// If no installed app handles this scheme, ActivityNotFoundException switches to the
			// web page in the browser.
			Intent fb = new Intent(Intent.ACTION_VIEW,  Uri.parse("fb://page/000000000000000"));
			startActivity(fb);
		}
		catch (android.content.ActivityNotFoundException e) {
			Intent fb = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://www.facebook.com/SampleStudio"));
			try {
				startActivity(fb);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(getApplicationContext(),"Couldn't Launch the Facebook",Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e1) {
			Toast.makeText(getApplicationContext(),"Couldn't Launch the Facebook",Toast.LENGTH_SHORT).show();
		}

	}
	private void showYoutube(){
		try {
			Intent youtube = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://www.youtube.com/watch?v=EXAMPLE0000"));
			startActivity(youtube);
		} catch (Exception e){
			Toast.makeText(getApplicationContext(),"Couldn't Launch Youtube",Toast.LENGTH_SHORT).show();
		}

	}
	public void showPlayStore(){
		// The market scheme is built with this app's own package name; if no store app handles it,
		// only a toast is shown.
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),"Couldn't Launch the play store",Toast.LENGTH_SHORT).show();
		}
	}
	private void showSupport(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The chooser lets the user choose any app that accepts a send intent pre-filled with the
		// support address and subject.
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SampleStudio Stroboscope Android");

		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),"Couldn't open default mail",Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showShare(Bitmap bitmap){
		if(bitmap == null)
			Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_SHORT).show();
		else{
			try {
				// Files for sharing go into a dot-prefixed folder and are never passed to
				// scanPhoto, unlike showGallery, which uses a visible folder and scans each file.
				File f = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/.Stroboscope");
				// mkdirs also creates any missing parents; the existence check then tries mkdir
				// once more.
				f.mkdirs();
				if(!f.exists()){
					f.mkdir();
				}

				// A millisecond timestamp keeps names distinct, in the form
				// Stroboscope<millis>.jpg, so earlier files are not overwritten.
				String imageName = "Stroboscope"+String.valueOf(System.currentTimeMillis()) + ".jpg";
				File file = new File(f, imageName);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 gives the largest JPEG; a write or compression failure falls through
				// to the low-memory toast.
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);
				shareCaptionIntent.setType("image/*");
				// The stream is passed as a file URI that points directly at the saved JPEG.
				shareCaptionIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
				Intent openInChooser = Intent.createChooser(shareCaptionIntent, "Open in...");
				startActivity(openInChooser);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Low Memory Error! Please free memory and try again", Toast.LENGTH_LONG).show();
			}	
		}
	}
	private void showGallery(Bitmap bitmap){
		if(bitmap == null)
			Toast.makeText(getApplicationContext(), "Please select an image", Toast.LENGTH_SHORT).show();
		else{
			try {
				File f = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Stroboscope");
				f.mkdirs();
				if(!f.exists()){
					f.mkdir();
				}
				String imageName = "Stroboscope"+String.valueOf(System.currentTimeMillis()) + ".jpg";
				File file = new File(f, imageName);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				// Scanning the saved file makes the gallery apps list it without waiting for a
				// media rescan.
				UtilsStrob.scanPhoto(file.toString(), getApplicationContext());
				Toast.makeText(getApplicationContext(), "Image Saved!", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Low Memory Error! Please free memory and try again", Toast.LENGTH_LONG).show();
			}	
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Same flow as showMainScreen, except that it returns to StroboscopeMainActivity instead of
	 * the splash screen; both free native frames and kill the process.
	 */
	private void doBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setMessage("Are you sure?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Intent i = new Intent(StroboscopyEditingActivity.this, StroboscopeMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Nativecv.clearCameraFrameVector();
				startActivity(i);
				finish();
				Log.i("Tik", "killing");
				android.os.Process.killProcess(android.os.Process.myPid());
				
				
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
		
	}
	 /**
	  * Returns the static bitmap, which is null until the first render completes.
	  */
	 public Bitmap getBitmapImage() {
			
			return strobBitmap;
			
		}
}
