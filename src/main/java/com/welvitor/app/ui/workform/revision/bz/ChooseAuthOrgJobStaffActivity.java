/*
 * Dispatches to an organisation or staff picker chosen by the "type" extra, passing on the
 * received extras with isRoot forced to true, and relays the picker's RESULT_OK selection to its
 * own caller. A 10086 result closes this screen too; any other result keeps it open.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

/**
 * 步骤1，完成组织信息的选择，进入选择岗位，转派等
 */
public class ChooseAuthOrgJobStaffActivity extends BaseActivity {
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_choose_org_job_staff);
		String type = getIntent().getStringExtra("type");
		Intent intent = null;
		// Only three type values are mapped: queryDoDesignateForEBiz opens the staff picker, the
		// two other values open ChooseAuthOrgActivity.
		if (type.equalsIgnoreCase("queryDoDesignateForEBiz")) {
			intent = new Intent(this, ChooseAuthNewStaffActivity.class);

		} else if (type.equalsIgnoreCase("queryAddDispatchForEBiz")
				|| type.equalsIgnoreCase("queryTransDestionForEBiz")) {
			intent = new Intent(this, ChooseAuthOrgActivity.class);

		}
		Bundle bundle = getIntent().getExtras();
		// Read by ChooseAuthOrgActivity as rootFlag and sent to the server as "isRoot".
		bundle.putBoolean("isRoot", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, 133);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG", "choosorgjob==" + requestCode);
		if (133 == requestCode) {
			Log.i("TAG", "resultCode====" + resultCode);
			// The child's selection is forwarded to this screen's caller
			// unchanged.
			if(RESULT_OK == resultCode){
				//设置结果回调
				Bundle bundle = data.getExtras();
				long[] objIds = bundle.getLongArray("objIds");
				String[] objNames = bundle.getStringArray("objNames");
				Integer objType = bundle.getInt("objType");
				Long orgId = bundle.getLong("orgId");
			
				Bundle bundle2 = new Bundle();
				bundle2.putLongArray("objIds", objIds);
				bundle2.putStringArray("objNames", objNames);
				bundle2.putInt("objType", objType);
				bundle2.putLong("orgId", orgId);
				
				Intent intent = new Intent();
			
				intent.putExtras(bundle2);
				
				setResult(RESULT_OK, intent);
				finish();
			}else if(10086 == resultCode){
				finish();
			}
		}
	}
}
