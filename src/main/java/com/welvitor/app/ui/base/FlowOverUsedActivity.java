/*
 * Shows a fixed notice that the data allowance has been used up; onCreate only inflates the
 * flow_over_used layout.
 */
package com.welvitor.app.ui.base;

import android.os.Bundle;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

public class FlowOverUsedActivity extends BaseActivity {

	/* flow count Activity 显示流量已经超出的提示界面*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_over_used);
	}
	
}
