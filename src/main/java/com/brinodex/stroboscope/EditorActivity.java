/*
 * Shows the bitmap from the stroboscopy editing screen and lets the user crop, rotate, enhance and
 * adjust it, add finishing effects or a frame, and then save, share or pass it on. Three panel
 * buttons toggle three horizontal strips, and at most one strip is open after any panel press. A
 * strip button stores its view id in a mode field and starts an AsyncTask. The task reads
 * workingBitmap and publishes its result into filteredBitmap and the image view. Apply copies the
 * preview into workingBitmap so later effects stack, and the static isRunning flag drops new taps
 * while a task runs.
 */
package com.brinodex.stroboscope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brinodex.stroboscope.helpers.Editor;
import com.brinodex.stroboscope.helpers.Finesse;
import com.brinodex.stroboscope.helpers.UtilsStrob;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

public class EditorActivity extends Activity {

	/**
	 * Same object as this; the inner task classes use it for toasts and progress dialogs.
	 */
	Context context;
	/**
	 * Static handle to the latest instance, assigned in onCreate.
	 */
	public static Activity newThis;

	/**
	 * Strength value for finesse and editor effects; its progress is passed as the task parameter
	 * and is reset to 5 whenever a panel opens.
	 */
	private SeekBar slider;

	/**
	 * Root layout whose descendants are disabled while a task runs, so no other control can start
	 * work at the same time.
	 */
	private LinearLayout mainLayout;
	private HorizontalScrollView finesseScroll;
	private HorizontalScrollView editorScroll;
	private HorizontalScrollView frameScroll;

	private Button editorBtn;
	private Button finishingEffectsBtn;
	private Button framesBtn;

	/**
	 * Current preview, which may hold an effect not yet applied. Share, gallery, Done and the
	 * panel buttons read it, and null means no image is loaded, so they only show a toast.
	 */
	private Bitmap filteredBitmap = null;
	/**
	 * Input for every effect. It is replaced only by loadImage, Apply, a finished crop and the
	 * rotate effect.
	 */
	private Bitmap workingBitmap = null;
	private ImageView imgVw;

	/**
	 * Panel toggles; opening one panel clears the other two flags, so at most one is true after
	 * any panel press.
	 */
	private boolean isFinishingEffects = false;
	private boolean isEditing = false;
	private boolean isFrame = false;

	/**
	 * Created in each task's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog effectProgress;

	/**
	 * Static, so the share screen and getBitmapImage can read the result without an intent extra.
	 */
	public static Bitmap shareBitmap;

	/**
	 * Set true in onPreExecute and false in onPostExecute, both on the UI thread. Every starter
	 * checks it first, so a tap during a run is dropped, not queued.
	 */
	public static boolean isRunning = false;

	/**
	 * Each mode field holds the view id of the strip button pressed last; the matching task
	 * switches on it.
	 */
	private int finesseMode;
	private int editorMode;
	private int framesMode;

	/**
	 * Set in runCropImage and read back in onActivityResult to decode the cropped file.
	 */
	private String croppedFilePath = null;
	public final int REQUEST_CODE_CROP_IMAGE = 2;

	/**
	 * Screen size and its ratio to a 480 by 800 reference; recodeUI and the toast offset multiply
	 * design sizes by these.
	 */
	int width;
	int height;
	float scaleX;
	float scaleY;
	int iOrientation;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on and hides the status bar while editing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 720 by 1280 screen gives scaleX 1.5 and scaleY 1.6, so a 100 unit width
		// becomes 150 px.
		scaleX = width / 480f;
		scaleY = height / 800f;

		context = this;
		newThis = this;
		UtilsStrob.forceShowActionBarOverflowMenu(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// recodeUI must run first, because it assigns slider and initialize calls
		// slider.setVisibility; in the other order slider is still null.
		recodeUI();
		initialize();

		// Ads load only on API levels above 8; the request marks the device id from resources as a
		// test device.
		if (Build.VERSION.SDK_INT > UtilsStrob.ANDROID_VERSION_AD) {
			AdView adView = (AdView) this.findViewById(R.id.adViewEditor);
			/** Create an ad request. */
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(this.getResources().getString(R.string.test_device_id)).build();
	    
			/** Start loading the ad in the background. */
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true, so the menu event is always consumed. Share and gallery
		// receive filteredBitmap, the preview, including any effect not yet applied.
		switch (item.getItemId()) {
		case android.R.id.home:
			showMainScreen();
			break;
		case R.id.menu_share:
			showShare(filteredBitmap);
			break;

		case R.id.menu_gallery:
			showGallery(filteredBitmap);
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

		}
		return true;
	}

	// ================MENU METHODS===================

	// Main Screen

	private void showMainScreen() {
		// On confirmation the yes handler finishes the editing screen through its static handle
		// and clears the native frame vector. It then restarts the splash screen with clear-top,
		// finishes this screen and ends the process, so no state survives.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Back to MainMenu");
		builder.setMessage(UtilsStrob.DIALOG_RESET);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(EditorActivity.this, SplashMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				StroboscopyEditingActivity.newThis.finish();
				Nativecv.clearCameraFrameVector();
				EditorActivity.this.startActivity(i);
				EditorActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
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

	// Facebook
	private void showFacebook() {
		// The app-specific URI is tried first. ActivityNotFoundException means no app handles it,
		// so the same page opens as a web URL instead, and any other failure shows a toast.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://page/000000000000000"));
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/ExamplePage"));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e1) {
				Toast.makeText(getApplicationContext(),
						"Couldn't Launch the Facebook", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Couldn't Launch the Facebook", Toast.LENGTH_SHORT).show();
		}
	}

	// youtube
	private void showYoutube() {
		try {
			Intent i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(UtilsStrob.YOUTUBE_URL));
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Couldn't Launch Youtube",
					Toast.LENGTH_SHORT).show();
		}
	}

	// PlayStore

	public void showPlayStore() {
		// The market URI carries this app's own package name, so it opens this app's listing; the
		// toast covers devices with no store handler.
		Uri uri = Uri.parse("market://details?id="
				+ getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					"Couldn't Launch the play store", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// Support
	private void showSupport() {

		// Builds a send intent with a preset recipient and subject and shows it in a chooser; the
		// toast covers having no handler.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@photoapp.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"InstaFusion Stroboscope Android");

		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					"Couldn't open default mail", Toast.LENGTH_SHORT).show();
		}

	}

	// Share
	private void showShare(Bitmap bitmap) {

		// With no image loaded nothing is written, only a toast is shown.
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), "Please select an image",
					Toast.LENGTH_SHORT).show();
		} else {

			try {
				// The directory name starts with a dot, so the media scanner skips it and shared
				// copies stay out of the gallery, unlike showGallery, which writes to a visible
				// directory.
				File sdcard = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/.Stroboscope");
				// have the object build the directory structure, if needed.
				sdcard.mkdirs();
				if (!sdcard.exists()) // create path if needed
				{
					sdcard.mkdir();
				}

				// The millisecond timestamp in the name keeps repeated shares from overwriting one
				// another.
				String path = "Stroboscope" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				File captureFile = new File(sdcard, path);
				FileOutputStream out = new FileOutputStream(captureFile);
				// JPEG at quality 100, the highest setting, so the shared file loses as little
				// detail as JPEG allows.
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}

				Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);
				shareCaptionIntent.setType("image/*");
				// The share intent carries a file URI to the copy just written.
				Uri uri = Uri.fromFile(captureFile);
				shareCaptionIntent.putExtra(Intent.EXTRA_STREAM, uri);

				Intent openInChooser = Intent.createChooser(shareCaptionIntent,
						"Open in...");
				startActivity(openInChooser);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Low Memory Error! Please free memory and try again",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private void showGallery(Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), "Please select an image",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Visible directory under external storage, so saved images are meant to appear in
				// the gallery.
				File sdcard = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/Stroboscope");
				// have the object build the directory structure, if needed.
				sdcard.mkdirs();
				if (!sdcard.exists()) // create path if needed
				{
					sdcard.mkdir();
				}

				String path = "Stroboscope" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				File captureFile = new File(sdcard, path);
				FileOutputStream out = new FileOutputStream(captureFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				// Passes the new file path to UtilsStrob.scanPhoto before confirming the save.
				UtilsStrob.scanPhoto(captureFile.toString(), getApplicationContext());
				Toast.makeText(getApplicationContext(), "Image Saved!",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Low Memory Error! Please free memory and try again",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// ==============END OF MENU METHOD===================

	public void onBackBtn(View v) {
		doBack();
	}

	/**
	 * The yes handler only finishes this screen and returns to the previous one, unlike
	 * showMainScreen, which ends the whole process.
	 */
	private void doBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setMessage("Are you sure?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				EditorActivity.this.finish();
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
	 * Commits the preview: later effects take this image as input. Without Apply, each new effect
	 * starts again from the last committed image and replaces the previous preview.
	 */
	public void onApplyBtn(View v) {
		workingBitmap = filteredBitmap;
		shareBitmap = workingBitmap;
		Toast toast = Toast.makeText(context,"Effect Applied", Toast.LENGTH_SHORT);
		// The toast sits 80 reference units below the centre, e.g. 128 px on a 1280 tall screen.
		toast.setGravity(Gravity.CENTER, 0, (int) (80 * scaleY));
		toast.show();
	}

	public void onDoneBtn(View v) {

		if (filteredBitmap == null) {
			Toast.makeText(context, "Please select an image",
					Toast.LENGTH_SHORT).show();
		} else {
			// Hands over the preview, applied or not, through the static field before starting the
			// share screen, which reads it there.
			shareBitmap = filteredBitmap;
			Intent i = new Intent(EditorActivity.this, ShareActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Resizes the three strips and their children from 480 by 800 reference sizes, because the
	 * layout's own sizes are fixed.
	 */
	private void recodeUI() {
		
		slider = (SeekBar) findViewById(R.id.editor_seekBar);
		
		HorizontalScrollView subFinesseScroll = (HorizontalScrollView) findViewById(R.id.subFinesseScroll);
		RelativeLayout.LayoutParams rel_finesseScroll = (RelativeLayout.LayoutParams) subFinesseScroll.getLayoutParams();
		// 90 reference units tall, e.g. 144 px on a 1280 tall screen.
		rel_finesseScroll.height = (int) (90 * scaleY);
		subFinesseScroll.setLayoutParams(rel_finesseScroll);
		
		LinearLayout subFinesseLayout = (LinearLayout) findViewById(R.id.subFinesseLayout);
		for(int i =0; i<subFinesseLayout.getChildCount(); i++){
			View v = subFinesseLayout.getChildAt(i);
			// Only ImageButton children are resized here; other children keep their layout sizes.
			if(v instanceof ImageButton){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.width = (int) (100 * scaleX);
				lp.height = (int) (80 * scaleY);
				lp.leftMargin = (int) (5 * scaleX);
				v.setLayoutParams(lp);
			}
		}
		
		HorizontalScrollView subEditorScroll = (HorizontalScrollView) findViewById(R.id.subEditorScroll);
		RelativeLayout.LayoutParams rel_subEditorScroll = (RelativeLayout.LayoutParams) subEditorScroll.getLayoutParams();
		rel_subEditorScroll.height = (int) (90 * scaleY);
		subEditorScroll.setLayoutParams(rel_subEditorScroll);
		
		
		LinearLayout subEditorLayout = (LinearLayout) findViewById(R.id.subEditorLayout);
		for(int i=0; i<subEditorLayout.getChildCount(); i++){
			View v = subEditorLayout.getChildAt(i);
			// Button children become 90 by 80; other children only get height 60 and a margin, and
			// keep their layout width.
			if(v instanceof Button){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.width = (int) (90 * scaleX);
				lp.height = (int) (80 * scaleY);
				lp.leftMargin = (int) (5 * scaleX);
				v.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.height = (int) (60 * scaleY);
				lp.leftMargin = (int) (5 * scaleX);
				v.setLayoutParams(lp);
			}
		}
		
		HorizontalScrollView subFramesScroll = (HorizontalScrollView) findViewById(R.id.subFramesScroll);
		RelativeLayout.LayoutParams rel_subFramesScroll = (RelativeLayout.LayoutParams) subFramesScroll.getLayoutParams();
		rel_subFramesScroll.height = (int) (90 * scaleY);
		subFramesScroll.setLayoutParams(rel_subFramesScroll);
		LinearLayout subFramesLayout = (LinearLayout) findViewById(R.id.subFramesLayout);
		for(int i=0; i<subFramesLayout.getChildCount(); i++){
			View v = subFramesLayout.getChildAt(i);
			// Frame thumbnails follow the same rule as the editor strip, but with ImageButton as
			// the resized type.
			if(v instanceof ImageButton){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.width = (int) (90 * scaleX);
				lp.height = (int) (80 * scaleY);
				lp.leftMargin = (int) (5 * scaleX);
				v.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.height = (int) (60 * scaleY);
				lp.leftMargin = (int) (5 * scaleX);
				v.setLayoutParams(lp);
			}
		}

		
	}
	
	/**
	 * Strips and slider start hidden, so nothing is visible until a panel button is pressed.
	 */
	private void initialize() {

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		finesseScroll = (HorizontalScrollView) findViewById(R.id.subFinesseScroll);
		finesseScroll.setVisibility(View.INVISIBLE);

		editorScroll = (HorizontalScrollView) findViewById(R.id.subEditorScroll);
		editorScroll.setVisibility(View.INVISIBLE);

		frameScroll = (HorizontalScrollView) findViewById(R.id.subFramesScroll);
		frameScroll.setVisibility(View.INVISIBLE);

		slider.setVisibility(View.INVISIBLE);
		slider.setOnSeekBarChangeListener(new SliderValueChanged());

		editorBtn = (Button) findViewById(R.id.editorBtn);
		finishingEffectsBtn = (Button) findViewById(R.id.finishBtn);
		framesBtn = (Button) findViewById(R.id.framesBtn);

		imgVw = (ImageView) findViewById(R.id.editorImageView);

		// load Image
		StroboscopyEditingActivity fromStroboscop = new StroboscopyEditingActivity();

		// The initial image comes from getBitmapImage on a StroboscopyEditingActivity object and
		// goes through loadImage.
		loadImage(fromStroboscop.getBitmapImage());

	}

	/**
	 * Both fields point to the same bitmap, so the preview equals the base until an effect runs.
	 */
	public void loadImage(Bitmap bmp) {

		imgVw.setImageBitmap(bmp);
		filteredBitmap = bmp;
		workingBitmap = bmp;
	}

	/**
	 * Records which finesse button was pressed, clears the highlight from its siblings, and
	 * darkens this one with a multiply filter (grey 155 at alpha 150). It then runs the effect at
	 * the current slider value. While a task runs, the mode still changes, and the next slider
	 * release uses it.
	 */
	public void onSubFineseButton(View v) {
		finesseMode = v.getId();
		resetSubFinesseBtn();
		v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155),
				PorterDuff.Mode.MULTIPLY);
		slider.setVisibility(View.VISIBLE);
		if (!isRunning) {
			try {
				new ApplyFinesse().execute(new Integer[] { slider.getProgress() });
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context,
						"Low Memory Error! Please free memory and try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Clears the highlight filter from ImageButton children only; children without a background
	 * are skipped.
	 */
	private void resetSubFinesseBtn() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.subFinesseLayout);

		for (int i = 0; i < layout.getChildCount(); i++) {

			View v = layout.getChildAt(i);
			if (v instanceof ImageButton) {

				if (v.getBackground() != null) {
					v.getBackground().clearColorFilter();
				}
			}
		}
	}

	/**
	 * Recursively enables or disables every descendant, but not the group passed in.
	 */
	public void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			view.setEnabled(enabled);
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}
	}

	/**
	 * Toggles the finishing strip. Opening it resets the other panel buttons and hides their
	 * strips, and hides the slider until an effect is chosen. Closing only hides this strip and
	 * the slider. The flag flips after the branch, so the branch follows its old value.
	 */
	public void onFinishingEffectsBtn(View v) {

		if (filteredBitmap == null) {
			Toast.makeText(context, "Please select an image",
					Toast.LENGTH_SHORT).show();
		} else {
			if (isFinishingEffects) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				finesseScroll.setVisibility(View.INVISIBLE);
				slider.setVisibility(View.INVISIBLE);

			} else {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.blend_mode_tap_color));
				editorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				framesBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				finesseScroll.setVisibility(View.VISIBLE);
				editorScroll.setVisibility(View.INVISIBLE);
				slider.setVisibility(View.INVISIBLE);
				slider.setProgress(5);

				isEditing = false;
				frameScroll.setVisibility(View.INVISIBLE);
				isFrame = false;
			}

			isFinishingEffects = !isFinishingEffects;
		}

	}

	/**
	 * Same toggle pattern for the editor strip. Opening it clears the other two flags, so a slider
	 * release runs an editor task only while this panel is open.
	 */
	public void onEditingBtn(View v) {

		if (filteredBitmap == null) {
			Toast.makeText(context, "Please select an image",
					Toast.LENGTH_SHORT).show();
		} else {
			if (isEditing) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				editorScroll.setVisibility(View.INVISIBLE);
				slider.setVisibility(View.INVISIBLE);

			} else {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.blend_mode_tap_color));
				finishingEffectsBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				framesBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				editorScroll.setVisibility(View.VISIBLE);
				slider.setVisibility(View.INVISIBLE);
				slider.setProgress(5);
				finesseScroll.setVisibility(View.INVISIBLE);
				frameScroll.setVisibility(View.INVISIBLE);
				isFrame = false;
				isFinishingEffects = false;
			}

			isEditing = !isEditing;
		}

	}

	/**
	 * Closing the frames strip leaves the slider alone, since frames never show it.
	 */
	public void onFramesBtn(View v) {

		if (filteredBitmap == null) {
			Toast.makeText(context, "Please select an image",
					Toast.LENGTH_SHORT).show();
		} else {
			if (isFrame) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				frameScroll.setVisibility(View.INVISIBLE);

			} else {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.blend_mode_tap_color));
				finishingEffectsBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				editorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				frameScroll.setVisibility(View.VISIBLE);
				slider.setVisibility(View.INVISIBLE);
				slider.setProgress(5);
				finesseScroll.setVisibility(View.INVISIBLE);
				editorScroll.setVisibility(View.INVISIBLE);
				isEditing = false;
				isFinishingEffects = false;
			}

			isFrame = !isFrame;
		}

	}

	public void onSubEditorBtn(View v) {
		editorMode = v.getId();
		resetSubEditorBtn();
		// Crop and rotate get no highlight, because they are one-shot actions, not modes that stay
		// selected.
		if (v.getId() != R.id.sub_editor_button_1
				&& v.getId() != R.id.sub_editor_button_2)
			v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155),
					PorterDuff.Mode.MULTIPLY);

		// Crop runs an external activity instead of a task, so the slider is hidden and no task
		// starts.
		if (v.getId() == R.id.sub_editor_button_1) {
			slider.setVisibility(View.INVISIBLE);
			runCropImage();
		} else {
			// Rotate and enhance ignore the slider value, so it is hidden; brightness and contrast
			// show it.
			if (v.getId() == R.id.sub_editor_button_2
					|| v.getId() == R.id.sub_editor_button_3) {

				slider.setVisibility(View.INVISIBLE);
			} else {
				slider.setVisibility(View.VISIBLE);
			}
			if (!isRunning) {
				try {
					new ApplyEditor().execute(new Integer[] { slider
							.getProgress() });
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,
							"Low Memory Error! Please free memory and try again",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * The temp directory must exist before saveImage, which does not create it. The committed
	 * base, not the preview, is written out, so an unapplied effect is not cropped.
	 */
	private void runCropImage() {

		// create a File object for the output file
		File sdcard = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + UtilsStrob.TEMP_FOLDERNAME);
		// have the object build the directory structure, if needed.
		sdcard.mkdirs();
		if (!sdcard.exists()) // create path if needed
		{
			sdcard.mkdir();
		}

		saveImage();

		croppedFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + UtilsStrob.TEMP_FOLDERNAME + "/editorcrop.jpg";
		final Intent intent = new Intent(this, CropImage.class);

		intent.putExtra("image-path", croppedFilePath);
		// The path, scale flag and both aspect values go to CropImage as extras, and the result
		// returns through onActivityResult with REQUEST_CODE_CROP_IMAGE.
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);

		Log.i("Tik", "Starting");

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

	}

	/**
	 * A fixed file name, so each crop overwrites the last temp image. On failure only a toast
	 * appears, and runCropImage still launches the crop screen.
	 */
	private void saveImage() {
		try {
			String path = "editorcrop.jpg";
			File sdcard = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + UtilsStrob.TEMP_FOLDERNAME);
			File captureFile = new File(sdcard, path);

			FileOutputStream out = new FileOutputStream(captureFile);
			try {
				workingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Cannot save image ", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed crop leaves both bitmaps unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {

		case REQUEST_CODE_CROP_IMAGE:

			Log.i("Tik", "Croped");
			// The returned path only acts as a success check; the image is decoded from
			// croppedFilePath.
			String path = data.getStringExtra("image-path");
			if (path == null) {
				return;
			} else {
				try {
					workingBitmap = BitmapFactory.decodeFile(croppedFilePath);
					int imageHeight = workingBitmap.getHeight();
					int imageWidth = workingBitmap.getWidth();
					int newHeight = 480;
					// Scales the longer side to 480 with integer math. Example: 1000x600 gives
					// height 600*480/1000 = 288, so 480x288; 600x1000 gives 288x480; a square
					// image takes the else branch and becomes 480x480. Smaller images are scaled
					// up too.
					int newWidth = 480;
					// scale the longer side down to 480, keeping the aspect ratio
					if (imageHeight < imageWidth) {
						imageHeight = (imageHeight * newWidth) / imageWidth;
						imageWidth = newWidth;
					} else {
						imageWidth = (imageWidth * newHeight) / imageHeight;
						imageHeight = newHeight;
					}
					workingBitmap = Bitmap.createScaledBitmap(workingBitmap,
							imageWidth, imageHeight, true);
					// The crop becomes both base and preview, so it is committed without pressing
					// Apply.
					filteredBitmap = workingBitmap;
					imgVw.setImageBitmap(filteredBitmap);
				} catch (Exception e) {
					Toast.makeText(context, "Cropping Failed! Please try again",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * ApplyFrames ignores its parameter, so 0 is passed only to fill the slot.
	 */
	public void onSubFramesButton(View v) {
		framesMode = v.getId();
		resetSubFramesBtn();
		v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155),
				PorterDuff.Mode.MULTIPLY);
		if (!isRunning) {
			try {
				new ApplyFrames().execute(new Integer[] { 0 });
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context,
						"Low Memory Error! Please free memory and try again",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void resetSubFramesBtn() {

		LinearLayout layout = (LinearLayout) findViewById(R.id.subFramesLayout);

		for (int i = 0; i < layout.getChildCount(); i++) {

			View v = layout.getChildAt(i);
			if (v instanceof ImageButton) {

				if (v.getBackground() != null) {
					v.getBackground().clearColorFilter();
				}
			}
		}
	}

	/**
	 * Clears highlight filters from Button children of the editor strip.
	 */
	private void resetSubEditorBtn() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.subEditorLayout);

		for (int i = 0; i < layout.getChildCount(); i++) {

			View v = layout.getChildAt(i);
			if (v instanceof Button) {

				if (v.getBackground() != null) {
					v.getBackground().clearColorFilter();
				}
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and bracket the work, locking input,
	 * showing the dialog and holding isRunning. doInBackground computes the result off the UI
	 * thread. publishProgress sends the result to onProgressUpdate on the UI thread, which alone
	 * updates the preview and view.
	 */
	public class ApplyEditor extends AsyncTask<Integer, Bitmap, String> {

		@Override
		protected void onPreExecute() {
			enableDisableViewGroup(mainLayout, false);
			effectProgress = ProgressDialog.show(context, null,
					"Processing ...");
			isRunning = true;
		}

		@Override
		protected String doInBackground(Integer... params) {

			int sliderVal = params[0];
			switch (editorMode) {
			case R.id.sub_editor_button_2:

				// Rotation writes into workingBitmap itself, so it is committed at once, and each
				// tap rotates the previous result further.
				workingBitmap = Editor.Rotate(workingBitmap);
				publishProgress(workingBitmap);
				break;
			case R.id.sub_editor_button_3:
				// Enhance always uses strength 12 and ignores the slider.
				publishProgress(Editor.Enhance(workingBitmap, 12));
				break;
			case R.id.sub_editor_button_4:

				publishProgress(Editor.brightness(workingBitmap, sliderVal));
				break;

			case R.id.sub_editor_button_5:

				// Contrast gets ten times the slider value; the default progress 5 becomes 50.
				publishProgress(Editor.contrast(workingBitmap, sliderVal * 10));
				break;

			// An unmatched mode publishes nothing, so the preview stays as it was.
			default:

			}
			return null;
		}

		protected void onProgressUpdate(Bitmap... values) {
			filteredBitmap = values[0];
			imgVw.setImageBitmap(filteredBitmap);

		}

		protected void onPostExecute(String result) {
			enableDisableViewGroup(mainLayout, true);
			effectProgress.dismiss();
			isRunning = false;
		}

	}

	public class ApplyFinesse extends AsyncTask<Integer, Bitmap, String> {

		@Override
		protected void onPreExecute() {
			enableDisableViewGroup(mainLayout, false);
			effectProgress = ProgressDialog.show(context, null,
					"Processing ...");
			isRunning = true;
		}

		@Override
		protected String doInBackground(Integer... params) {

			int sliderVal = params[0];
			switch (finesseMode) {
			case R.id.sub_finesse_button_1:
				publishProgress(Finesse.Quicksharp(workingBitmap, sliderVal));
				break;
			case R.id.sub_finesse_button_2:
				publishProgress(Finesse.Toneup(workingBitmap, sliderVal));
				break;
			case R.id.sub_finesse_button_3:
				publishProgress(Finesse.Goldify(workingBitmap, sliderVal));
				break;
			case R.id.sub_finesse_button_4:
				// The overlay is decoded again on each run and scaled to the working bitmap's
				// size, so Finesse.Dim gets two images of equal size.
				Bitmap dimFilter = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.dim_filter);
				dimFilter = Bitmap
						.createScaledBitmap(dimFilter,
								workingBitmap.getWidth(),
								workingBitmap.getHeight(), true);
				publishProgress(Finesse.Dim(workingBitmap, dimFilter, sliderVal));
				break;

			case R.id.sub_finesse_button_5:

				publishProgress(Finesse.Boost(workingBitmap, sliderVal));
				break;
			case R.id.sub_finesse_button_6:

				publishProgress(Finesse.Decolor(workingBitmap, sliderVal));
				break;
			case R.id.sub_finesse_button_7:

				publishProgress(Finesse.Reverse(workingBitmap, sliderVal));
				break;

			default:

			}
			return null;
		}

		protected void onProgressUpdate(Bitmap... values) {
			filteredBitmap = values[0];
			imgVw.setImageBitmap(filteredBitmap);

		}

		protected void onPostExecute(String result) {
			enableDisableViewGroup(mainLayout, true);
			effectProgress.dismiss();
			isRunning = false;
		}

	}

	public class ApplyFrames extends AsyncTask<Integer, Bitmap, String> {

		@Override
		protected void onPreExecute() {
			enableDisableViewGroup(mainLayout, false);
			effectProgress = ProgressDialog.show(context, null,
					"Processing ...");
			isRunning = true;
		}

		@Override
		protected String doInBackground(Integer... params) {

			Bitmap frame = null;
			switch (framesMode) {
			case R.id.sub_frames_button_1:

				// Frame resources are decoded on the background thread each run, so taps do not
				// block the UI thread.
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame1);
				break;
			case R.id.sub_frames_button_2:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame2);
				break;
			case R.id.sub_frames_button_3:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame3);
				break;
			case R.id.sub_frames_button_4:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame4);
				break;
			case R.id.sub_frames_button_5:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame5);
				break;
			case R.id.sub_frames_button_6:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame6);
				break;
			case R.id.sub_frames_button_7:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame7);
				break;
			case R.id.sub_frames_button_8:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame8);
				break;
			case R.id.sub_frames_button_9:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame9);
				break;
			case R.id.sub_frames_button_10:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame10);
				break;
			case R.id.sub_frames_button_11:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame11);
				break;
			case R.id.sub_frames_button_12:
				frame = BitmapFactory.decodeResource(getResources(),
						R.drawable.frame12);
				break;
			default:

			}

			// The frame is combined with the committed base, so picking another frame replaces the
			// previous one rather than stacking, unless Apply was pressed in between.
			publishProgress(Editor.combineImages(frame, workingBitmap));
			return null;
		}

		protected void onProgressUpdate(Bitmap... values) {
			filteredBitmap = values[0];
			imgVw.setImageBitmap(filteredBitmap);

		}

		protected void onPostExecute(String result) {
			enableDisableViewGroup(mainLayout, true);
			effectProgress.dismiss();
			isRunning = false;
		}

	}

	public class SliderValueChanged implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * Effects run only when the thumb is released, not while dragging, so one drag starts at
		 * most one task.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The open editor panel picks the editor task; in every other case the finesse task
			// runs, since the frames strip keeps the slider hidden.
			if (isEditing) {
				if (!isRunning) {
					try {
						new ApplyEditor().execute(new Integer[] { seekBar
								.getProgress() });
					} catch (Exception e) {
						Toast.makeText(
								context,
								"Low Memory Error! Please free memory and try again",
								Toast.LENGTH_SHORT).show();

						e.printStackTrace();
					}
				}
			} else {
				if (!isRunning) {
					try {
						new ApplyFinesse()
								.execute(new Integer[] { seekBar.getProgress() });
					} catch (Exception e) {
						Toast.makeText(
								context,
								"Low Memory Error! Please free memory and try again",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		}

	}

	/**
	 * Returns the static field, so the result is the same whichever instance it is called on.
	 */
	public Bitmap getBitmapImage() {
		return shareBitmap;
	}
}
