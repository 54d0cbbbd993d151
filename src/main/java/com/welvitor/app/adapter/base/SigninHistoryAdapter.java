/*
 * Lists staff sign-in records, each row showing name, sign-in status, time and address. The list
 * given to the constructor is used directly and exposed as a public field; addSignins appends to
 * it and redraws so later getView calls see the new rows.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.app.bean.base.AppStaffSignin;
import com.welvitor.app_hn.R;

import java.util.List;

public class SigninHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	public List<AppStaffSignin> signins;

	public SigninHistoryAdapter(Context context, List<AppStaffSignin> signins) {
		this.context = context;
		this.signins = signins;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return signins.size();
	}

	@Override
	public Object getItem(int position) {
		return signins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class SigninViewHolder {
		TextView staffNameView;
		TextView signinStatusView;
		TextView signinTimeView;
		TextView signinAddrView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppStaffSignin signin = signins.get(position);
		SigninViewHolder holder;

		// Any non-null convertView is taken as a row inflated here earlier, since its holder comes
		// from the tag set at the end of getView.
		if (convertView != null) {
			holder = (SigninViewHolder)convertView.getTag();
		}else {
			holder = new SigninViewHolder();
			convertView = inflater.inflate(R.layout.signin_his_item, null);
			holder.staffNameView = (TextView)convertView.findViewById(R.id.tvStaffName);
			holder.signinStatusView = (TextView)convertView.findViewById(R.id.tvSignInStatus);
			holder.signinTimeView = (TextView)convertView.findViewById(R.id.tvSignInTime);
			holder.signinAddrView = (TextView)convertView.findViewById(R.id.tvSigninAddr);
		}

		holder.staffNameView.setText(signin.getStaffName());
		// Only a sign-in type of 1 reads as signed in; every other value shows the not-signed-in
		// text.
		holder.signinStatusView.setText(signin.getSigninType().intValue() == 1 ? "已签到" : "未签到");
		holder.signinTimeView.setText(signin.getSigninTime());
		holder.signinAddrView.setText(signin.getSigninAddr());

		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * 向列表添加数据
	 * */
	public synchronized void addSignins(List<AppStaffSignin> newList) {
		// Appends at the end, so older records keep their positions: with [A, B] held and [C]
		// added the list becomes [A, B, C].
		this.signins.addAll(newList);
		this.notifyDataSetChanged();
	}

}
