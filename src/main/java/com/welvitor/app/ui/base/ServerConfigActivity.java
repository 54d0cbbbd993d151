package com.welvitor.app.ui.base;

import android.content.res.Resources;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

/**
 * 服务端配置页面
 */
public class ServerConfigActivity extends BaseActivity {

	private Resources resources;
	/**
	 * Built when the activity object is constructed, before onCreate runs.
	 */
	private AQuery query2 = new AQuery(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config);
		resources = this.getResources();
	}

}
