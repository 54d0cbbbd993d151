/*
 * Starts the system camera with no output file, so the camera returns only a small bitmap in the
 * "data" extra. That bitmap is shown in an ImageView and then sent to the activity for the
 * MultiCapture action.
 */
package com.welvitor.app.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welvitor.app.bean.base.AppUploadPhoto;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;

public class MyCameraActivity extends BaseActivity {
	
	private final static String TAG = MyCameraActivity.class.getSimpleName();

	private Button openCameraButton;
	private ArrayList<AppUploadPhoto> photos = new ArrayList<AppUploadPhoto>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_camera);
		openCameraButton = (Button) findViewById(R.id.open_camera_btn);
		openCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
	}

	/**
	 * 调用系统摄像机
	 */
	private void openCamera() {
		// No EXTRA_OUTPUT is set, so the result carries its bitmap in the Intent extras instead of
		// a file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "Request Code: " + requestCode);
		// Only request code 100 is handled; results for 101 fall through.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			try {
				Bitmap bm = (Bitmap) data.getExtras().get("data"); // 获取拍摄的图片
				ImageView imageView = (ImageView) findViewById(R.id.result_iv);
				imageView.setImageBitmap(bm);
				AppUploadPhoto photo = new AppUploadPhoto();
				photo.setUploadPhotoId(Long.valueOf(bm.hashCode()));
				
				Intent intent = new Intent("com.welvitor.app.intent.action.MultiCapture");
				// The bitmap goes into the Intent as a Parcelable extra.
				intent.putExtra("new_image", bm);
				startActivityForResult(intent, 101);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

}
