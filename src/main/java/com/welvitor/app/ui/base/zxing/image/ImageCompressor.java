/*
 * Writes a smaller copy of an image beside the original and returns the name of the file to use.
 */
package com.welvitor.app.ui.base.zxing.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welvitor.app.util.BitmapUtil;

import java.io.IOException;

/**
 * 上传前压缩目录中的图片：缩小到约 480x800 以内、以 JPEG 质量 60 另存为同目录下的 compress_文件名
 */
public class ImageCompressor {

	private String dir;

	public ImageCompressor(String dir) {
		this.dir = dir;
	}

	/**
	 * 返回压缩后的文件名；压缩失败时返回原文件名
	 */
	public String compressImage(String fileName) {
		String compressedName = "compress_" + fileName;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// dir is joined to the name with no separator added, so it must end in one. This first
		// pass fills only the bounds, which give the sample size for the real decode.
		BitmapFactory.decodeFile(dir + fileName, options);
		options.inSampleSize = BitmapUtil.calculateScaleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(dir + fileName, options);
		if (bitmap == null) {
			// A file that cannot be decoded leaves no copy and gives back the original name, as a
			// failed save does. The bitmap is recycled after either save outcome.
			return fileName;
		}
		try {
			BitmapUtil.saveBitmap(dir + compressedName, bitmap);
		} catch (IOException e) {
			Log.e("ImageCompressor", "压缩图片出错: " + fileName, e);
			return fileName;
		} finally {
			bitmap.recycle();
		}
		return compressedName;
	}
}
