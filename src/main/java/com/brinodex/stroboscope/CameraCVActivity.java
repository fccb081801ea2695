/*
 * Shows the camera preview and captures its frames for the stroboscopic render. The button's
 * first press starts capturing, and each preview frame (NV21) is then turned into an RGBA Mat and
 * handed to Nativecv; the second press stops, releases the camera and opens
 * StroboscopyEditingActivity with the frame size, the rotation and the first-run flag.
 */
package com.brinodex.stroboscope;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CameraCVActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private Camera.Size previewSize;
	private boolean isCapturing = false, portrait;
	private int matRows, matCols;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera_cv);
		OpenCVLoader.initDebug();
		portrait = "portrait".equals(getIntent().getStringExtra("Orientation"));
		try {
			camera = Camera.open();
			if (portrait)
				camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Couldn't open the camera", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((SurfaceView) findViewById(R.id.cameraPreview)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!isCapturing)
			return;
		Mat yuv = new Mat(previewSize.height * 3 / 2, previewSize.width, CvType.CV_8UC1);
		yuv.put(0, 0, data);
		Mat rgba = new Mat();
		Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
		Nativecv.addCameraFrame(rgba);
		matRows = rgba.rows();
		matCols = rgba.cols();
		yuv.release();
		rgba.release();
	}

	public void onCaptureBtn(View v) {
		if (!isCapturing) {
			// Read once here: getParameters parses the camera's whole settings on every call.
			previewSize = camera.getParameters().getPreviewSize();
			// A capture left earlier with Back still holds its frames; the render uses this one's only.
			Nativecv.clearCameraFrameVector();
			isCapturing = true;
			((Button) v).setText("Stop");
			return;
		}
		// Capturing goes on until at least one frame has come, since the render needs one.
		if (matRows == 0)
			return;
		isCapturing = false;
		releaseCamera();
		Log.i("Tik", "Captured " + matRows + "x" + matCols);

		Intent i = new Intent(this, StroboscopyEditingActivity.class);
		i.putExtra("from", "Camera");
		i.putExtra("MatRow", matRows);
		i.putExtra("MatCols", matCols);
		i.putExtra("degree", portrait ? 90 : 0);
		i.putExtra("FirstRun", getIntent().getBooleanExtra("FirstRun", false));
		startActivity(i);
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
}
