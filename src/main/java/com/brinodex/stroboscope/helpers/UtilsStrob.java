package com.brinodex.stroboscope.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

public class UtilsStrob {
	
	/**
	 * The leading slash is for appending to a directory path. IMAGE_FOLDERNAME is the same name
	 * without the slash.
	 */
	public static final String TEMP_FOLDERNAME = "/.InstafusionTemp";
	public static final String IMAGE_FOLDERNAME = ".InstafusionTemp";
	public final static String YOUTUBE_URL = "https://www.youtube.com/watch?v=VIDEO_ID";
	public final static String FACEBOOK_USERNAME = "SamplePage";
	public final static String FACEBOOK_USERID = "FACEBOOK_USER_ID";
	public final static String DIALOG_RESET = "All effects will be lost. Continue?";
	public final static String DIALOG_QUIT = "Are you want to quit?";
	
	/**
	 * Ads load only on platform API levels above this one.
	 */
	public final static int ANDROID_VERSION_AD = 8;
	
	//Call this method by passing full name of image file
	public static void scanPhoto(final String imageFileName, Context context)
	{
	    // Each call holds its own connection, so a second call before the first connects leaves
	    // the first one's callbacks on the first connection.
	    final MediaScannerConnection[] msConn = new MediaScannerConnection[1];
	    msConn[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() 
	    {
	        public void onMediaScannerConnected() 
	        {
	            // Scanning is only valid once the connection is made, which is why it runs in this
	            // callback and not right after connect().
	            msConn[0].scanFile(imageFileName, null);
	            Log.i("Scanner", "scan conn established");
	        }
	        public void onScanCompleted(String path, Uri uri) 
	        {
	            // Disconnects after the one file, so each connection scans a single path.
	            msConn[0].disconnect();
	            Log.i("Scanner", "scan complete");
	        }
	    });
	    msConn[0].connect();
	}

	/**
	 * Uses reflection to clear the private sHasPermanentMenuKey flag on the shared
	 * ViewConfiguration, so the action bar shows an overflow button even on devices with a menu
	 * key. If the field is not present, getDeclaredField throws, and the catch only logs the
	 * error.
	 */
	public static void forceShowActionBarOverflowMenu(Context context) {
	    try {
	        ViewConfiguration config = ViewConfiguration.get(context);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
