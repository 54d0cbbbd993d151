/*
 * Decodes image files at a reduced size, scales, rotates and crops them, and writes the result
 * back as JPEG. Sizing works in two steps: a bounds-only decode fills outWidth and outHeight, then
 * calculateScaleSize or powerOfTwoSampleSize turns those into inSampleSize for the real decode.
 * decodeBitmap is the shared decoder: it returns null instead of throwing when the file is missing
 * or memory runs out. saveScaledImages and saveScaledImagesWithSample chain decode, EXIF rotation,
 * scaleDimensions and the matrix helpers, then write a scaled and a square copy.
 */
package com.welvitor.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理图片
 *
 */
public class BitmapUtil {	

	/**
	 * 
	 * 将文件缩小后保存至目标文件
	 * 
	 * @param srcPath 原路径
	 * @param targetPath 目标路径
	 * @throws IOException
	 */
	public static void compressFile(Context context,String srcPath,String targetPath) throws IOException {
		
		// Bounds-only decode returns a null bitmap but fills outWidth and outHeight, which
		// calculateScaleSize needs before the real decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
			

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// Example: a 1920x2560 source gives ratios 4 and 3, so the sample is 3; BitmapFactory
		// rounds such values down to a power of two, giving 2.
		options.inSampleSize = calculateScaleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(srcPath, options);
		// Writes at JPEG quality 60; a null bitmap from a failed decode writes nothing.
		saveBitmap(targetPath, bitmap);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * 
	 * 将bitmap保存至文件中，压缩质量为60
	 * 
	 * @param filePath 文件路径
	 * @param bitmap 要保存位图
	 * @throws IOException
	 */
	public static void saveBitmap(String filePath, Bitmap bitmap) throws IOException {
	
		if (bitmap != null) {
			FileOutputStream fOut = new FileOutputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        // Compresses into memory first so the byte size can be logged before the file is
	        // written.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);  
	        int size = baos.toByteArray().length;  
	        Log.e("PIC", size/1024+" KB");  
	        fOut.write(baos.toByteArray());
	        fOut.close();
		}
	}	
	
	/**
	   * 载入图片 压缩方法
	   *
	   */
	  public static Bitmap decodeSampled(String imagePath){
	    Bitmap bitmap = null;
	    try {
	      BitmapFactory.Options opt = new BitmapFactory.Options();
	      // Fixed half-size decode; any Exception is printed and null is returned.
	      opt.inSampleSize = 2;
	      bitmap = BitmapFactory.decodeFile(imagePath,opt);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return bitmap;
	  }
	
	/**
	 * 
	 * 根据给定的大小返回位图
	 * 
	 * @param imgPath 图片路径
	 * @param options BitmapFactory的Options
	 * @param targetWidth 目标宽
	 * @param targetHeight 目标高
	 * @return
	 */
	public static Bitmap decodeFileScaled(String imgPath,
			BitmapFactory.Options options, int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		File file = new File(imgPath);
		// Returns null when the file does not exist or cannot be opened.
		if (!file.exists()) {
			return bitmap;
		}
		FileInputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			return bitmap;
		}
		// Options must already hold outWidth and outHeight from a bounds-only decode; a null
		// options decodes at full size.
		if (options != null) {
			Rect dstRect = makeRect(targetWidth, targetHeight);
			int w = dstRect.width();
			int h = dstRect.height();
			// The larger target side is used as the side limit and the target area as the pixel
			// budget. Example: target 400x300 with a 1600x1200 source gives lowerBound 4 and
			// upperBound 3, so computeSampleSize returns 4 and the power-of-two step keeps 4.
			int size = w > h ? w : h;
			options.inSampleSize = powerOfTwoSampleSize(options, size, w * h);
			options.inJustDecodeBounds = false;
		}
		bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static int powerOfTwoSampleSize(BitmapFactory.Options options,
			int minSide, int maxNumOfPixels) {
		int initialSize = computeSampleSize(options, minSide, maxNumOfPixels);
		int sampleSize;
		// Up to 8 the size rounds up to the next power of two (5 becomes 8); above 8 it rounds up
		// to a multiple of 8 (12 becomes 16, 17 becomes 24).
		if (initialSize <= 8) {
			sampleSize = 1;
			while (sampleSize < initialSize) {
				sampleSize <<= 1;
			}
		} else {
			sampleSize = (initialSize + 7) / 8 * 8;
		}

		return sampleSize;
	}

	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// -1 means no limit. lowerBound is the smallest sample that keeps the pixel count within
		// maxNumOfPixels; upperBound is the largest that keeps both sides at least minSideLength.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the limits conflict the pixel budget wins, so memory stays bounded even if a side
		// ends up shorter than asked.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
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

	private static Rect makeRect(int targetWidth, int targetHeight) {
		return new Rect(0, 0, targetWidth, targetHeight);
	}	
	
	
	/**
	 * 
	 * 压缩图片，并覆盖原文件
	 * 
	 * @param context
	 * @param srcPath 图片在缓存的路径
	 * @throws IOException
	 */
	public static void compressImage(Context context,String srcPath) throws IOException {
		// 打开图片
		
		FileOutputStream ous = null;
		ByteArrayOutputStream baos = null;
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opts);  
		    
	        int outHeight = opts.outHeight;  
	        int outWidth = opts.outWidth;  
			float heightRatio = (float) outHeight / (float) 800;
			float widthRatio = (float) outWidth / (float) 480; 
			
			if(heightRatio<=1 && widthRatio<=1){/*说明图片比要求的尺寸还要小  是否需要增大?*/}
			if(Math.round(heightRatio)<Math.round(widthRatio)){/*保证长和宽至少有一个成立都要执行压缩*/}
	        // Same 480x800 target as compressFile.
	        opts.inSampleSize = calculateScaleSize(opts, 480, 800); 
	         
	        opts.inJustDecodeBounds = false;
	        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts); 
	        // A file that cannot be decoded raises IOException before the source is opened for
	        // writing, so the original is left intact.
	        if (bitmap == null) {
	            throw new IOException("cannot decode " + srcPath);
	        }
	             
	        baos = new ByteArrayOutputStream();  
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);  
	        int size = baos.toByteArray().length;  
	        Log.e("PIC", size/1024+" KB");
	  
	        // Opening the output truncates srcPath, which is safe only because the image was fully
	        // decoded and recompressed at quality 50 in memory above.
	        ous = new FileOutputStream(srcPath);     
	        ous.write(baos.toByteArray());     
	   
	       bitmap.recycle();  
		    
		}finally{
			if(ous!=null) ous.close();
			if(baos!=null) baos.close();
		}

	}
	 
	/**  
	 * 根据目标尺寸计算缩放比例  
	 */  
	public static int calculateScaleSize(BitmapFactory.Options options,  
			int targetWidth, int targetHeight) {
		final int srcHeight = options.outHeight;
		final int srcWidth = options.outWidth;
		int inSampleSize = 1;
		// Returns 1 when the source fits within the target; otherwise the smaller of the two
		// rounded ratios. Example: a 500x100 source with target 480x800 gives ratios 1 and 0 and
		// returns 0.
		if (srcHeight > targetHeight || srcWidth > targetWidth) {
			inSampleSize = 1;
			float deltaHeight = (float) srcHeight / (float) targetHeight;
			float deltaWidth = (float) srcWidth / (float) targetWidth;
			int heightRatio = Math.round(deltaHeight);
			int widthRatio = Math.round(deltaWidth);

			if (heightRatio >= widthRatio) {
				inSampleSize = widthRatio;
			} else {
				inSampleSize = heightRatio;
			}
		}
		return inSampleSize;  	
	}
	
	
	/**
	 * 
	 * 将位图保存至文件中
	 * 
	 * @param filePath 文件路径
	 * @param bitmap 要保存位图
	 * @throws IOException
	 */
	public static void saveBitmapWithQuality(String filePath, Bitmap bitmap,int quality) throws IOException {
	
		// Like saveBitmap but with the caller's JPEG quality and no size logging; a null bitmap
		// writes nothing.
		if (bitmap != null) {
			FileOutputStream fOut = new FileOutputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
			fOut.write(baos.toByteArray());
			fOut.close();
		}
	}
	
	/**
	 * 
	 * 根据文件路径解析位图
	 * 
	 * @param pathName
	 *            文件路径
	 * @return Bitmap 返回位图        
	 */
	
	public static Bitmap decodeFile(String pathName) {
		// Null options means no sampling, because decodeBitmap only substitutes 4 when options are
		// given.
		return decodeBitmap(pathName, null);
	}

	
	/**
	 * 
	 * 根据文件路径解析位图
	 * 
	 * @param pathName
	 *            文件路径
	 * @param opts
	 *            Options
	 * @return Bitmap 返回位图
	 */
	
	public static Bitmap decodeBitmap(final String pathName,
			final BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		FileInputStream is = null;

		try {
			File file = new File(pathName);
			is = new FileInputStream(file);
			// A new Options has inSampleSize 0, so passing one without setting the sample decodes
			// at a quarter of each side.
			if (opts != null && opts.inSampleSize == 0) {
				opts.inSampleSize = 4;//缩小的倍数
			}
			bitmap = BitmapFactory.decodeStream(is, null, opts);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// When the file could not be opened is is still null, and the NullPointerException
			// from close is swallowed by the empty catch.
			try {
				is.close();
				is = null;
			} catch (Exception e) {
				// do nothing.
			}
		}
		return bitmap;
	}
	 
	/**
	 * 
	 * 根据最大边计算缩放尺寸，未超过最大边时返回原数组
	 * @param dimension
	 * @param maxSize
	 * @return
	 */
	public static int[] scaleDimensions(int[] dimension, int maxSize){
		int width = dimension[0];
		int height = dimension[1];
		// 获取新的大小  
		if(width>maxSize || height>maxSize){  
			double sx = (double)maxSize / (double)Math.max(width, height);  
			width = (int)(width * sx);  
			height = (int)(height * sx);  
			return new int[]{width, height};
		}
		return dimension;
	}
	
	/**
	 * 
	 * 按最大边缩放、旋转后分别保存缩放图和正方形剪切图
	 * @param context
	 * @param imgSource
	 * @param imgScaled
	 * @param imgCropped
	 * @param maxSize
	 * @param quality
	 * @throws IOException
	 */
	public static void saveScaledImages(Context context,String imgSource, String imgScaled, String imgCropped,int maxSize ,int quality) throws IOException{
		//bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half size; the dimension limits below apply to the decoded bitmap, not to the
		// file.
		options.inSampleSize = 2;
		Bitmap bitmap = decodeBitmap(imgSource, options);
		//校验
		if(bitmap==null)return;
		//获取图片或照片属性
		int degree = getExifRotation(imgSource);
		Log.i("ImageUtils", "degree==>"+degree);
		// Example: a 4000x3000 photo decoded to 2000x1500 with maxSize 1000 becomes 1000x750.
		int[] newDimensions = scaleDimensions(new int[]{bitmap.getWidth(), bitmap.getHeight()}, maxSize);
		//缩放图片
		Bitmap scaled = scaleAndRotate(bitmap,newDimensions[0],newDimensions[1],degree);
		//保存图片
		saveBitmapWithQuality(imgScaled, scaled, quality);

		//剪切图片
		Bitmap cropped = cropSquareAndRotate(bitmap,newDimensions[0],newDimensions[1],degree);
		//保存图片
		saveBitmapWithQuality(imgCropped, cropped, quality);
		//回收
		bitmap.recycle();
		scaled.recycle();
		cropped.recycle();	
	}
	
	/**
	 * 
	 * 按最大边缩放、旋转后分别压缩保存缩放图和正方形剪切图
	 * @param context
	 * @param imgSource
	 * @param imgScaled
	 * @param imgCropped
	 * @param maxSize
	 * @param quality
	 * @param inSampleSize
	 * @throws IOException
	 */
	public static void saveScaledImagesWithSample(Context context,String imgSource, String imgScaled, String imgCropped,int maxSize,int quality,int inSampleSize) throws IOException{
		//bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 0 becomes 4 inside decodeBitmap.
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = decodeBitmap(imgSource, options);
		//校验
		if(bitmap==null)return;
		//获取图片或照片属性
		int degree = getExifRotation(imgSource);
		Log.i("ImageUtils", "degree==>"+degree);
		int[] newDimensions = scaleDimensions(new int[]{bitmap.getWidth(), bitmap.getHeight()}, maxSize);
		//缩放图片
		Bitmap scaled = scaleAndRotate(bitmap,newDimensions[0],newDimensions[1],degree);
		//保存图片
		saveCompressedBitmap(imgScaled, scaled, quality);

		//剪切图片
		Bitmap cropped = cropSquareAndRotate(bitmap,newDimensions[0],newDimensions[1],degree);
		//保存图片
		saveCompressedBitmap(imgCropped, cropped, quality);
		//回收
		bitmap.recycle();
		cropped.recycle();	
	}
	
	
	public static void saveCompressedBitmap(String filePath, Bitmap bitmap,int initQuality) throws IOException{
		if (bitmap != null) {
			FileOutputStream fOut = new FileOutputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			// The first pass uses initQuality; if the output is larger, retries run at 95, 90, 85
			// and so on, independent of initQuality.
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, initQuality, baos);  
			/* 判断图片大小，如果超过50KB则降低质量重新压缩 */
			int size = baos.size();
			// Integer division means the loop continues while the output is at least 51 KB (52224
			// bytes).
			while (size/1024>50) {  
				quality -= 5;  
				baos.reset(); // 重置baos即清空baos  
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
				size = baos.size();
			} 
			fOut.write(baos.toByteArray());
			fOut.close();
		}		
	}
	
	
	/**
	 * 获取照片方向（读取EXIF信息）
	 * @param filepath
	 * @return 旋转角度
	 */
	public static int getExifRotation(String filepath){  
		int degree = 0;  
		try {  
			ExifInterface exifInterface = new ExifInterface(filepath);  
			// 读取图片中相机方向信息    
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			
			// Only the three pure rotations map to an angle; normal, flipped, transposed or
			// missing orientation and a failed EXIF read all give 0.
			switch (ori) {  
			case ExifInterface.ORIENTATION_ROTATE_90:  
				degree = 90;  
				break; 
			case ExifInterface.ORIENTATION_ROTATE_180:  
				degree = 180;  
				break;  
			case ExifInterface.ORIENTATION_ROTATE_270:  
				degree = 270;  
				break;  
			}  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		return degree;  
	}
	
	/**
	 * 
	 * 缩放和旋转(如果不需要旋转，degree设为0)
	 * @param bitmap
	 * @param w
	 * @param h
	 * @param degree
	 * @return
	 */
	public static Bitmap scaleAndRotate(Bitmap bitmap,int w, int h, int degree) {  
		Bitmap bm = null;  
		if(bitmap != null){  
			int ow = bitmap.getWidth();  
			int oh = bitmap.getHeight();  
			Log.d("ImageUtils", "width=>"+ow+",height=>"+oh);
			 
			Matrix matrix = new Matrix();  
			//缩放比例
			float scaleWidth = (float)w / (float)ow;
			float scaleHeight = (float)h / (float)oh;
			Log.d("ImageUtils", "scaleWidht=>"+scaleWidth+",scaleHeight=>"+scaleHeight);
			// Rotation is applied before scaling. Because scaleDimensions keeps the aspect ratio,
			// both factors are nearly equal and the order has little effect: 2000x1500 scaled by
			// 0.5 and rotated 90 degrees gives 750x1000.
			matrix.postRotate(degree);  
			matrix.postScale(scaleWidth, scaleHeight);
			
			bm = Bitmap.createBitmap(bitmap, 0, 0, ow, oh, matrix, true);  
		}  
		return bm;  
	}
	
	public static Bitmap cropSquareAndRotate(Bitmap bitmap,int w, int h, int degree) {  
		Bitmap bm = null;  
		if(bitmap != null){  
			int ow = bitmap.getWidth();  
			int oh = bitmap.getHeight();  
			Log.d("ImageUtils", "width=>"+ow+",height=>"+oh);
			 
			Matrix matrix = new Matrix();  
			//缩放比例
			float scaleWidth = (float)w / (float)ow;
			float scaleHeight = (float)h / (float)oh;
			Log.d("ImageUtils", "scaleWidht=>"+scaleWidth+",scaleHeight=>"+scaleHeight); 
			matrix.postRotate(degree);  
			matrix.postScale(scaleWidth, scaleHeight);
			
			//确定裁剪的大小
			int mSize = ow>oh?oh:ow;
			boolean landscape = ow>oh?true:false;//宽>高时左右裁剪，否则上下裁剪
			int nx = landscape?(ow-oh)/2:0;
			int ny = landscape?0:(oh-ow)/2;
			
			bm = Bitmap.createBitmap(bitmap, nx, ny, mSize, mSize, matrix, true);  
		}  
		return bm;  
	}  

}
