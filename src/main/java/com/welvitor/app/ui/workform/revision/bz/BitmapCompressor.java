/*
 * Turns an image file into JPEG bytes of roughly a fixed pixel area. loadCompressedBytes reads the
 * dimensions first and gets a subsample factor under a pixel cap from calculateInSampleSize, which
 * rounds calculateRawSampleSize's result. It then decodes, resizes with scaleFactor to about
 * 640×960 pixels of area, and encodes at quality 100. It returns null when the file cannot be
 * opened or decoded.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapCompressor {
	
	public static byte[] loadCompressedBytes(String filePath) {  
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, and the
        // sample size below needs them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);
        // -1 turns off the side-length rule, so only the pixel cap applies. For a 4000×3000 photo
        // this gives ceil(sqrt(12,000,000/819200)) = 4, which rounding keeps at 4.
        options.inSampleSize = calculateInSampleSize(options,-1,819200);
		options.inJustDecodeBounds = false;
        options.inPurgeable=true;
		options.inInputShareable = true;
		options.inDither=false;
		options.inPurgeable = true;
		options.inTempStorage=new byte[16 * 1024];

		FileInputStream inputStream = null;
		Bitmap bmp = null;
		ByteArrayOutputStream baos = null;
		try
		{
		    inputStream = new FileInputStream(filePath);
		    Bitmap source = BitmapFactory.decodeFileDescriptor(inputStream.getFD(), null, options);
		    if (source == null) return null;
		    // outWidth and outHeight now hold the sampled size, e.g. 1000×750, so
		    // sqrt(614400/750000) ≈ 0.905 gives 905×678. Smaller images get a scale above 1 and
		    // are enlarged.
		    double scale =scaleFactor(options.outWidth*options.outHeight,
		    		640*960);
		    bmp=Bitmap.createScaledBitmap(source, (int)(options.outWidth*scale), (int)(options.outHeight*scale), true);
		    // createScaledBitmap can return the same instance when the size is unchanged, and
		    // recycling it here would break the compress below.
		    if (bmp != source) source.recycle();
		    baos = new ByteArrayOutputStream();
		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		    bmp.recycle();
		    return baos.toByteArray();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		} finally {
   		 try {
		        if (inputStream != null) inputStream.close();
                if (baos != null) baos.close();
   		 } catch (IOException e) {
                 e.printStackTrace();
             }
             System.gc();
         }
    	
        // Reached only after a caught exception, which is thrown before baos exists, so this
        // yields null.
        return baos != null ? baos.toByteArray() : null;

    }
	
	private static double scaleFactor(int srcSize,int needSize){
		double pLine  = needSize;
		double srcLine = srcSize;
		return Math.sqrt(pLine/srcLine);
	}
	
	

		public static int calculateInSampleSize(BitmapFactory.Options options,
				int minSideLength, int maxNumOfPixels) {
		int initialSize = calculateRawSampleSize(options, minSideLength, maxNumOfPixels);

			int roundedSize;
			// Up to 8, the value rounds up to a power of two (3 becomes 4). Above 8, it rounds up
			// to a multiple of 8 (10 becomes 16).
			if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
			roundedSize <<= 1;
		}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
		}

		private static int calculateRawSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
			double w = options.outWidth;
			double h = options.outHeight;
			// lowerBound is the smallest sample that keeps the pixel count under the cap.
			// upperBound comes from the shorter side and is 128 when minSideLength is -1.
			int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
			.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
			.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}

			if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}    	
}
