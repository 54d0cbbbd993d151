/*
 * Shows each JobInfo as a list row with the job name and staff name, keeping the caller's list as
 * its data. Views are inflated once per row and reused through a holder stored in the view tag.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.bean.base.JobInfo;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends BaseAdapter {

	private Context context;

	private List<JobInfo> jobs = new ArrayList<JobInfo>();

	private LayoutInflater inflater;

	public JobAdapter(Context context, List<JobInfo> jobs) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is the caller's own, so after changing it the caller must call
		// notifyDataSetChanged for the rows to follow.
		this.jobs = jobs;
	}

	@Override
	public int getCount() {
		return this.jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JobInfo job = this.jobs.get(position);

		JobViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.job_list_item, null);
			holder = new JobViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (JobViewHolder) convertView.getTag();
		}
			// The child views are looked up again even on recycled rows, so the holder always
			// points at this convertView's children.
			holder.icon = (ImageView) convertView
					.findViewById(R.id.job_list_item_icon);
			holder.jobName = (TextView) convertView
					.findViewById(R.id.job_list_item_text1);
			holder.jobName.setText(job.getJobName());
			holder.staffName = (TextView) convertView.findViewById(R.id.job_list_item_text2);
			holder.staffName.setText(job.getStaffName());

		return convertView;
	}


	public class JobViewHolder {
		ImageView icon;
		TextView jobName;
		TextView staffName;
	}
}
