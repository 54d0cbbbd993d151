/*
 * Signs a user in. login validates the entered name and password, sends them with device details
 * as a signed request, and hands the response to LoginCheckCallback together with loginHandler. On
 * success, loginHandler stores the staff, the default job and the login time and saves the staff
 * mappings. It then either opens job selection, or sets the current job and loads menus before
 * opening the main screen. loadingDialog is shared: it holds the wait dialog during the request
 * and later the menu loading dialog.
 */
package com.welvitor.app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.AppStaffMapping;
import com.welvitor.app.bean.base.JobInfo;
import com.welvitor.app.bean.base.StaffInfo;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.DesCipher;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText usernameEdit;
	private EditText passwordEdit;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getSupportActionBar().hide();

		usernameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		TextView serverConfig = (TextView) findViewById(R.id.login_server_config);
		serverConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ServerConfigActivity.class));
			}
		});

		// 会话超时后由LoginCheckCallback转到登录页面
		if ("yes".equals(getIntent().getStringExtra("timeOut"))) {
			Toast.makeText(this, R.string.login_time_out, Toast.LENGTH_LONG).show();
		}
	}

	private void login() {
		// The name is trimmed but the password is not, so spaces in a password are sent as typed.
		// An empty value stops with a toast before any request is made.
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(username)) {
			ToastHelper.showToast(this, R.string.login_username_null);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastHelper.showToast(this, R.string.login_password_null);
			return;
		}

		JSONObject object = new JSONObject();
		Map<String, Object> params = null;
		try {
			object.put("ssoType", 0);
			object.put("username", username);
			// Only the encrypted form of the password goes into the request body.
			object.put("password", DesCipher.encrypt(password));
			object.put("mobileModel", android.os.Build.MODEL);
			object.put("mobileType", "android");
			object.put("systemVersion", android.os.Build.VERSION.RELEASE);
			object.put("appVersion", AppContext.appVersionName);
			// The same address is used for signing and for the request. A JSONException here ends
			// the attempt before any dialog is shown.
			params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/staff/login", object);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastHelper.showJsonParseError(this);
			return;
		}

		loadingDialog = new DialogFactory().createWaitDialog(this, getString(R.string.login_and_wait));
		loadingDialog.show();
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/staff/login", params, JSONObject.class,
				new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// The dialog is dismissed before the response is checked, so it closes on
						// every response, successful or not.
						loadingDialog.dismiss();
						new LoginCheckCallback(LoginActivity.this).handleResponse(url, json, status, loginHandler);
					}
				});
	}

	/**
	 * Built as a field initializer bound to this activity, and passed to
	 * LoginCheckCallback.handleResponse for each login response.
	 */
	private final ResultHandler loginHandler = new ResultHandler(this) {
		@Override
		protected void onResultError(int resultCode, String resultMessage) {
			Toast.makeText(LoginActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onSuccess(JSONObject jResultData) throws Exception {
			Log.d(TAG, "登录返回的json" + jResultData);
			// staffInfo and defaultJob must be present, because the toString calls below need
			// non-null objects. onSuccess may throw, so such failures, and any mapping failures,
			// propagate to ResultHandler.
			JSONObject jStaffInfo = jResultData.optJSONObject("staffInfo");
			JSONObject jDefaultJob = jResultData.optJSONObject("defaultJob");
			JSONArray jNormalJobList = jResultData.optJSONArray("normalJobList");

			StaffInfo staffInfo = mapper.readValue(jStaffInfo.toString(), StaffInfo.class);
			JobInfo defaultJob = mapper.readValue(jDefaultJob.toString(), JobInfo.class);

			// 记录登录时间，用于会话超时判断
			SharedPreferences.Editor editor = getSharedPreferences("secrecy", Context.MODE_PRIVATE).edit();
			// Saved with commit, which writes synchronously before the session is filled in.
			editor.putLong("loginTime", System.currentTimeMillis());
			editor.commit();

			AppContext appContext = (AppContext) getApplication();
			appContext.getSession().setDefaultJob(defaultJob);
			appContext.getSession().setStaffInfo(staffInfo);

			JSONArray jStaffMappingList = jResultData.optJSONArray("staffMappingList");
			if (jStaffMappingList != null) {
				// Each mapping is read from its JSON string and saved one at a time. A missing
				// list saves nothing.
				for (int i = 0; i < jStaffMappingList.length(); i++) {
					AppStaffMapping mapping = mapper.readValue(jStaffMappingList.getString(i), AppStaffMapping.class);
					AppContext.appDatabase.saveStaffMapping(mapping);
				}
			}

			// 常用岗位为空时以缺省岗位登录；只有一个岗位时直接使用；多个岗位时进入岗位选择界面
			if (jNormalJobList != null && jNormalJobList.length() > 1) {
				Bundle bundle = new Bundle();
				bundle.putString("normalJobList", jNormalJobList.toString());
				ToastHelper.showJobSelect(LoginActivity.this, bundle);
				return;
			}
			JobInfo currentJob = jNormalJobList == null || jNormalJobList.length() == 0 ? defaultJob
					: mapper.readValue(jNormalJobList.getString(0), JobInfo.class);
			appContext.getSession().setCurrentJob(currentJob);
			// Menus are fetched for the chosen job, with the default job id passed as well.
			// onFinish closes this activity before opening the main screen. onError only shows the
			// message and leaves the user on the login screen.
			MenuHelper.fetchMenus(LoginActivity.this, staffInfo.getStaffId(), currentJob.getJobId(), defaultJob.getJobId(),
					new MenuHelper.MenuCallback() {
						@Override
						public void onStart(Context aty) {
							// This replaces the reference to the already dismissed wait dialog, so
							// the later dismiss calls close this dialog.
							loadingDialog = new DialogFactory().createInfoDialog(LoginActivity.this,
									getString(R.string.loading_menu_and_wait));
							loadingDialog.show();
						}

						@Override
						public void onFinish(Context aty) {
							loadingDialog.dismiss();
							finish();
							ToastHelper.showMain(LoginActivity.this, new Bundle());
						}

						@Override
						public void onError(Context aty, int errCode, String errMsg) {
							loadingDialog.dismiss();
							ToastHelper.showMessage(LoginActivity.this, errMsg);
						}
					});
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling that would finish the
		// activity does not run and ToastHelper.handleBackKey takes over.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ToastHelper.handleBackKey(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
