/*
 * Binds a list of AppInfo download entries to list rows, one row per entry with icon, name,
 * progress text, status, progress bar and a download button. setAppInfos stores the caller's list
 * itself, not a copy, so later changes to that list show up only after the caller calls
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in each view's tag. A tap on a
 * row's button is passed, with its position and entry, to the listener given to
 * setItemClickListener.
 */
package com.welvitor.app.app_download.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.app_download.entity.AppInfo;
import com.welvitor.app.app_download.listener.ConfigReader;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用下载列表
 */
public class ListViewAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before any list is set; setAppInfos must not be given
	 * null, or getCount will throw.
	 */
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();
	private ConfigReader<AppInfo> itemClickListener;

	public void setAppInfos(List<AppInfo> appInfos) {
		this.appInfos = appInfos;
	}

	public void setItemClickListener(ConfigReader<AppInfo> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; otherwise it reuses the holder stored in
		// the tag, so the findViewById lookups run once per row view.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_download_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AppInfo appInfo = appInfos.get(position);
		holder.tvName.setText(appInfo.getName());
		holder.tvDownloadPerSize.setText(appInfo.getProgressText());
		holder.tvStatus.setText(appInfo.getStatusText());
		holder.progressBar.setProgress(appInfo.getProgress());
		holder.btnDownload.setText(appInfo.getButtonText());
		AppContext.imageLoader.displayImage(appInfo.getImage(), holder.ivIcon);
		// A fresh listener is attached on every bind, so a recycled button always reports the
		// position and entry it was last bound to; with no listener set, the tap does nothing.
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, position, appInfo);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvDownloadPerSize;
		public TextView tvStatus;
		public ProgressBar progressBar;
		public Button btnDownload;

		public ViewHolder(View view) {
			ivIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
			tvName = (TextView) view.findViewById(R.id.tv_app_name);
			tvDownloadPerSize = (TextView) view.findViewById(R.id.tv_download_per_size);
			tvStatus = (TextView) view.findViewById(R.id.tv_download_status);
			progressBar = (ProgressBar) view.findViewById(R.id.progress_download);
			btnDownload = (Button) view.findViewById(R.id.btn_download);
		}
	}
}
