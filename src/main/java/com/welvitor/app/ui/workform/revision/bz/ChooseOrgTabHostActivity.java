/*
 * Presents two tabs for picking an organization: the current-organization tree in
 * ChooseOrgActivity, and an authorized picker whose class depends on the type extra. Both tab
 * intents carry the caller's extras unchanged. A RESULT_OK reaching onActivityResult is passed
 * straight on to this activity's caller before it closes.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.welvitor.app_hn.R;

/**
 * 选择组织机构tab切换
 */
public class ChooseOrgTabHostActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final TabHost tabHost = getTabHost();
		LayoutInflater.from(this).inflate(R.layout.xj_choose_new_staff_tab,
				tabHost.getTabContentView(), true);

		Intent currentOrgIntent = new Intent(this, ChooseOrgActivity.class);
		String type = getIntent().getStringExtra("type");

		Intent authorizedOrgIntent = null;
		// The type match ignores case. queryDoDesignateForEBiz selects the authorized staff
		// picker, and the add-dispatch and transfer-destination types select the authorized
		// organization picker.
		if (type.equalsIgnoreCase("queryDoDesignateForEBiz")) {
			authorizedOrgIntent = new Intent(this,
					ChooseAuthNewStaffActivity.class);
		} else if (type.equalsIgnoreCase("queryAddDispatchForEBiz")
				|| type.equalsIgnoreCase("queryTransDestionForEBiz")) {
			authorizedOrgIntent = new Intent(this, ChooseAuthOrgActivity.class);
		}

		Bundle extras = getIntent().getExtras();
		currentOrgIntent.putExtras(extras);
		authorizedOrgIntent.putExtras(extras);

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(
						getResources().getString(R.string.current_organization))
				.setContent(currentOrgIntent));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(getResources().getString(R.string.authorized_organization))
				.setContent(authorizedOrgIntent));

		tabHost.setCurrentTab(0);
		tabHost.setBackgroundColor(Color.WHITE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG", "resultCode====choooseOrgTab=====" + resultCode);
		// Only RESULT_OK closes the tab host; any other result leaves both tabs open.
		if (RESULT_OK == resultCode) {
			setResult(RESULT_OK, data);
			this.finish();
		}
	}

}
