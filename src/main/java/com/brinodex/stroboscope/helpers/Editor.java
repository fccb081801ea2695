/*
 * Static helpers that each return a new bitmap built from an input bitmap: a quarter-turn
 * rotation, a 3x3 sharpening filter, brightness scaling, a contrast stretch around mid-grey, and a
 * composite of two images. The methods share no state and need no call order. None writes into its
 * input bitmap; Enhance and brightness copy pixels into int arrays and write the result into a
 * freshly created target, while contrast and combineImages draw or set pixels on a new bitmap.
 */
package com.brinodex.stroboscope.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Editor {

	
	public static Bitmap Rotate(Bitmap subSrc){
		int bmWidth = subSrc.getWidth();
		int bmHeight = subSrc.getHeight();
     	
     	Matrix mat = new Matrix();
     	// A positive angle turns clockwise; createBitmap sizes the result to the rotated bounds,
     	// so a 640x480 source comes back as 480x640.
     	mat.postRotate(90);
     	Bitmap target = Bitmap.createBitmap(subSrc, 0, 0,bmWidth,bmHeight, mat, true);
     	System.gc();
     	return target;
	}
	
	public static Bitmap Enhance(Bitmap bmpOriginal, int enhancementRate) {
		Bitmap target = Bitmap.createBitmap(
				bmpOriginal.getWidth(),
				bmpOriginal.getHeight(),
				bmpOriginal.getConfig());
		
		int bmWidth = bmpOriginal.getWidth();
		int bmHeight = bmpOriginal.getHeight();
		
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		// The 3x3 neighbourhood needs one pixel on every side, so the outer one-pixel frame is
		// written as opaque black; a bitmap one or two pixels wide comes out all black.
		int edgeVal = 1; // pixels off the edge..
		int[] subSrc = new int[bmWidth * bmHeight];
		bmpOriginal.getPixels(subSrc, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		int[] subDest = new int[bmWidth * bmHeight];

		for (int y = 0; y < bmHeight; y++) {
			for (int x = 0; x < bmWidth; x++) {
				// Left and top are excluded through edgeVal, right and bottom through the width-2
				// and height-2 limits.
				if (x < edgeVal || y < edgeVal || x > (bmWidth - 2)
						|| y > (bmHeight - 2)) {
					pixR = 0;
					pixG = 0;
					pixB = 0;
				} else {

					// enhancement filter
					pixR = ((subSrc[((y - 1) * bmWidth) + (x - 1)] >> 16) & 0xff) * 0
							+ ((subSrc[((y - 1) * bmWidth) + x] >> 16) & 0xff)
							* -2
							+ ((subSrc[((y - 1) * bmWidth) + (x + 1)] >> 16) & 0xff)
							* 0
							+ ((subSrc[(y * bmWidth) + (x - 1)] >> 16) & 0xff)
							* -2
							+ ((subSrc[(y * bmWidth) + x] >> 16) & 0xff)
							* enhancementRate
							+ ((subSrc[(y * bmWidth) + (x + 1)] >> 16) & 0xff)
							* -2
							+ ((subSrc[((y + 1) * bmWidth) + (x - 1)] >> 16) & 0xff)
							* 0
							+ ((subSrc[((y + 1) * bmWidth) + x] >> 16) & 0xff)
							* -2
							+ ((subSrc[((y + 1) * bmWidth) + (x + 1)] >> 16) & 0xff)
							* 0;

					// Dividing by the weight sum leaves flat areas unchanged: with rate 12 and all
					// neighbours at 100, (1200 - 800) / 4 = 100. enhancementRate must not be 8,
					// since that makes the integer divisor zero.
					pixR = pixR / (enhancementRate - 8);

					pixG = ((subSrc[((y - 1) * bmWidth) + (x - 1)] >> 8) & 0xff)
							* 0
							+ ((subSrc[((y - 1) * bmWidth) + x] >> 8) & 0xff)
							* -2
							+ ((subSrc[((y - 1) * bmWidth) + (x + 1)] >> 8) & 0xff)
							* 0
							+ ((subSrc[(y * bmWidth) + (x - 1)] >> 8) & 0xff)
							* -2
							+ ((subSrc[(y * bmWidth) + x] >> 8) & 0xff)
							* enhancementRate
							+ ((subSrc[(y * bmWidth) + (x + 1)] >> 8) & 0xff)
							* -2
							+ ((subSrc[((y + 1) * bmWidth) + (x - 1)] >> 8) & 0xff)
							* 0
							+ ((subSrc[((y + 1) * bmWidth) + x] >> 8) & 0xff)
							* -2
							+ ((subSrc[((y + 1) * bmWidth) + (x + 1)] >> 8) & 0xff)
							* 0;

					pixG = pixG / (enhancementRate - 8);

					pixB = (subSrc[((y - 1) * bmWidth) + (x - 1)] & 0xff) * 0
							+ (subSrc[((y - 1) * bmWidth) + x] & 0xff) * -2
							+ (subSrc[((y - 1) * bmWidth) + (x + 1)] & 0xff)
							* 0 + (subSrc[(y * bmWidth) + (x - 1)] & 0xff)
							* -2 + (subSrc[(y * bmWidth) + x] & 0xff)
							* enhancementRate + (subSrc[(y * bmWidth) + (x + 1)] & 0xff)
							* -2 + (subSrc[((y + 1) * bmWidth) + (x - 1)] & 0xff)
							* 0 + (subSrc[((y + 1) * bmWidth) + x] & 0xff) * -2
							+ (subSrc[((y + 1) * bmWidth) + (x + 1)] & 0xff)
							* 0;

					pixB = pixB / (enhancementRate - 8);

					// The negative weights can push a channel below 0 or above 255 near edges, so
					// each channel is clamped before packing.
					if (pixR <= 0)
						pixR = 0;
					if (pixR >= 255)
						pixR = 255;

					if (pixG <= 0)
						pixG = 0;
					if (pixG >= 255)
						pixG = 255;

					if (pixB <= 0)
						pixB = 0;
					if (pixB >= 255)
						pixB = 255;

				}
				// Alpha is forced to fully opaque; the source alpha is not carried over.
				subDest[(y * bmWidth) + x] = 0xFF000000 | pixR << 16 | pixG << 8 | pixB;
			}

		}
		target.setPixels(subDest, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		System.gc();
		return target;
	}
	
	
    public static Bitmap brightness(Bitmap src, int value){
    	 Bitmap target = Bitmap.createBitmap(
					src.getWidth(),
					src.getHeight(),
					src.getConfig());
		// The factor is value / 5, so 5 keeps colours as they are, 10 doubles them and 0 gives
		// black.
		double factor = (value/10.0f)*2.0f;
		int bmWidth = src.getWidth();
		int bmHeight = src.getHeight();
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		int pix = 0;
		int[] subSrc = new int[bmWidth * bmHeight];
		src.getPixels(subSrc, 0, bmWidth, 0, 0, bmWidth, bmHeight);

		for (int y = 0; y < bmHeight; ++y) {
			for (int x = 0; x < bmWidth; ++x) {
				pix = y* bmWidth + x;
				pixR = ((subSrc[pix] >> 16) & 0xff); 
				pixG = ((subSrc[pix] >> 8) & 0xff); 
				pixB = (subSrc[pix]) & 0xff;
				pixR = (int) (pixR * factor);
				pixG = (int) (pixG* factor);
				pixB = (int) (pixB * factor);
				if(pixR > 255)pixR=255;
				if(pixG > 255)pixG=255;
				if(pixB > 255)pixB=255;
				
				// Writing back into the source array works because each output pixel depends only
				// on its own input pixel; alpha is set to opaque.
				subSrc[pix] = 0xFF000000 | pixR << 16 | pixG << 8 | pixB;
				
			}
		}

		target.setPixels(subSrc, 0, bmWidth, 0, 0, bmWidth, bmHeight);
		System.gc();
    	return target;
    }
	public static Bitmap contrast(Bitmap bmp, double val) {
		int A, R, G, B;
		int width = bmp.getWidth();
	    int height = bmp.getHeight();
	    Bitmap bmOut = Bitmap.createBitmap(width, height, bmp.getConfig());
	      
	    Canvas c = new Canvas();
	    c.setBitmap(bmOut);
	      
	    Paint paint = new Paint(Color.BLACK);
	    c.drawBitmap(bmp, 0, 0, paint);
	      
	    // The multiplier is ((100 + val) / 100) squared: 0 gives 1 (no change), 100 gives 4.
	    double contrast = Math.pow((100 + val) / 100, 2);
	      
	    for (int x = 0; x < width; x++) {
	        for (int y = 0; y < height; y++) {
	    			int pixel = bmp.getPixel(x, y);
	    	        A = Color.alpha(pixel);
		            R = Color.red(pixel);
		            // The channel is mapped to 0..1, centred on 0.5, scaled and shifted back; with
		            // contrast 4, red 191 gives (0.749 - 0.5) * 4 + 0.5 = 1.496, that is 381,
		            // which is then clamped to 255.
		            R = (int)(((((R / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
		            if (R < 0) { R = 0; }
	                else if (R > 255) { R = 255; }
	              
	                G = Color.green(pixel);
		            G = (int)(((((G / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
		            if (G < 0) { G = 0; }
	                else if (G > 255) { G = 255; }
	              
	                B = Color.blue(pixel);
		            B = (int)(((((B / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
		            if (B < 0) { B = 0; }
	                else if (B > 255) { B = 255; }
	              
	                // Unlike Enhance and brightness, the source alpha is kept.
	                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
	        }
	    }
	      
	    return bmOut ;
	}
	
	  public static Bitmap combineImages(Bitmap background, Bitmap foreground) {
		  
		  	// The background is stretched to the foreground's size, so the result takes the
		  	// foreground's dimensions.
		  	Bitmap bgd = Bitmap.createScaledBitmap(background, foreground.getWidth(), foreground.getHeight(), true);
		  
		    // RGB_565 stores no alpha, so the combined image is fully opaque.
		    Bitmap cs = Bitmap.createBitmap(bgd.getWidth(), bgd.getHeight(), Bitmap.Config.RGB_565);

		    Canvas comboImage = new Canvas(cs);

		    comboImage.drawBitmap(foreground, 0, 0, null);
		    // The background is drawn second and lies on top, so the foreground shows only where
		    // the scaled background is not fully opaque.
		    comboImage.drawBitmap(bgd, 0, 0, null);
		    
		    // The scaled copy is recycled, so it must not be used after this point. When
		    // createScaledBitmap hands back the background object itself, the caller's bitmap is
		    // left alone.
		    if (bgd != null && bgd != background) {
		        bgd.recycle();
		    }
		    
		    Runtime.getRuntime().gc();

		    return cs;
		}
}
