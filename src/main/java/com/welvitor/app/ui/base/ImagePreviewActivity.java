/*
 * Shows a photo whose file path arrives in the "imagePath" extra. The photo is decoded at reduced
 * size and rotated by the angle BitmapUtil.getExifRotation reads from the file, so it appears
 * upright.
 */
package com.welvitor.app.ui.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.util.BitmapUtil;
import com.welvitor.app_hn.R;

public class ImagePreviewActivity extends BaseActivity {

	private ImageView previewImage;

	private Resources resources;

	/** called when activity created */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);
		setupActionBar("照片预览",true,false);

		/* 获取资源 */
		resources = getResources();

		/* 加载界面显示内容 */
		this.showImage();
	}

	private void showImage() {
		// get components
		previewImage = (ImageView) this.findViewById(R.id.preview_image_view);

		// obtain the image path and show it
		Bundle bundle = this.getIntent().getExtras();
		String imagePath = bundle.getString("imagePath");
		
		int degree = BitmapUtil.getExifRotation(imagePath);
		Log.i("ImagePreviewActivity", "ImagePreviewActivity.degree==>"+degree);
		
		BitmapFactory.Options opts=new BitmapFactory.Options();
		// inSampleSize 4 keeps one pixel in four along each side, e.g. 4000x3000 decodes to
		// 1000x750, about a sixteenth of the memory.
		opts.inSampleSize=4;
		Bitmap bitmap=BitmapFactory.decodeFile(imagePath,opts);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.d("ImagePreviewActivity", "width=>" + w + ",height=>" + h);
		
		// 旋转图片
        Matrix m = new Matrix();
        m.postRotate(degree);
        // A 90 or 270 degree turn swaps the sides, so 1000x750 becomes 750x1000; passing true
        // filters the pixels while rotating.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        previewImage.setImageBitmap(rotated);
	}

}
