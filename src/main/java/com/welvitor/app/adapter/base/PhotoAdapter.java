/*
 * Shows upload photos as thumbnails, decoding each square thumbnail file from disk whenever its
 * row is drawn. addPhoto, removePhoto and getPhoto work on the list passed to the constructor,
 * which is kept as is, and the first two trigger a redraw so getCount and getView see the change.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvitor.app.bean.base.AppUploadPhoto;
import com.welvitor.app_hn.R;

import java.util.List;

/**
 * <p>Description: 缩略图适配器</p>
 */
public class PhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<AppUploadPhoto> photos;

	public PhotoAdapter(Context context, List<AppUploadPhoto> photos) {
		this.photos = photos;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.multi_capture_item, null);
			holder = new PhotoViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		AppUploadPhoto info = photos.get(position);

		BitmapFactory.Options opt = new BitmapFactory.Options();

			// A sample size of 2 decodes every second pixel in each direction, so a 400 by 400
			// file becomes a 200 by 200 bitmap, a quarter of the memory.
			opt.inSampleSize = 2;
			// decodeFile returns null when the path cannot be decoded, and setImageBitmap then
			// shows an empty image.
			Bitmap bitmap = BitmapFactory.decodeFile(
					info.getThumbnailSquarePath(), opt);

		holder.thumbnail = (ImageView) convertView
				.findViewById(R.id.multi_capture_thumbnail);
		holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.thumbnail.setPadding(5, 5, 5, 5);
		
		holder.thumbnail.setImageBitmap(bitmap);

		return convertView;

	}
	
	public synchronized void addPhoto(AppUploadPhoto photo) {
		photos.add(photo);
		this.notifyDataSetChanged();
	}
	
	public synchronized void removePhoto(int position) {
		// remove(int) shifts later photos down one index, so positions held from before the call
		// point at different photos.
		photos.remove(position);
		this.notifyDataSetChanged();
	}

	public synchronized AppUploadPhoto getPhoto(int position) {
		return photos.get(position);
	}

	private class PhotoViewHolder {
		private ImageView thumbnail;
	}

}
