/*
 * Opens the organization picker at its root and relays the outcome to whoever started this screen.
 * onCreate immediately starts ChooseOrgActivity with the caller's extras plus isRoot true under
 * request 133. A RESULT_OK is copied into this activity's result, while result code 10086 closes
 * it without setting one.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

/**
 * 选择组织机构，岗位 ，人员界面
 */
public class ChooseOrgJobStaffActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_choose_org_job_staff);
		Intent i = new Intent(ChooseOrgJobStaffActivity.this,
				ChooseOrgActivity.class);

		Bundle extras = getIntent().getExtras();
		extras.putBoolean("isRoot", true);
		i.putExtras(extras);
                Log.e("ChooseOrgJobStaffActivity", "请求参数bundle:" + extras.toString());
		startActivityForResult(i, 133);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG", "choosorgjob==" + requestCode);
		// Other result codes from the picker, and any other request code, leave this screen open.
		if (133 == requestCode) {
			Log.i("TAG", "resultCode====" + resultCode);
			if (RESULT_OK == resultCode) {

				final long[] objIds = data.getExtras().getLongArray("objIds");
				final String[] objNames = data.getExtras().getStringArray(
						"objNames");
				final Integer objType = data.getExtras().getInt("objType");
				// The ids, names, type and parent orgId are copied into a fresh intent rather than
				// passing the picker's intent on.
				final Long orgId = data.getExtras().getLong("orgId");

				Bundle b = new Bundle();
				b.putLongArray("objIds", objIds);
				b.putStringArray("objNames", objNames);
				b.putInt("objType", objType);
				b.putLong("orgId", orgId);

				Intent i = new Intent();
				i.putExtras(b);
				setResult(RESULT_OK, i);

				finish();
			} else if (10086 == resultCode) {
				finish();
			}
		}
	}
}
