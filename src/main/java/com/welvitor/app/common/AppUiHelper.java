/*
 * Static helpers that open the app's screens, show confirmation and message dialogs, and run the
 * server calls for password change, version check, app data sync and sign-in. Each network flow
 * builds a body, signs it with RequestBuilder.createSignedParams and sends it with AQuery. The
 * reply then goes through LoginCheckCallback.handleResponse to a ResultHandler whose onSuccess
 * does the screen-specific work. Confirmation flows use CommonDialog.DialogBuilder; the positive
 * button dismisses the dialog before acting. Staff identity comes from SessionManager, and local
 * records are written to AppContext.appDatabase.
 */
package com.welvitor.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.LocationClient;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.AppContext;
import com.welvitor.app.AppManager;
import com.welvitor.app.URLs;
import com.welvitor.app.app_download.ui.activity.AppListActivity;
import com.welvitor.app.bean.base.AppStaffSignin;
import com.welvitor.app.bean.base.VersionInfo;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.base.AboutActivity;
import com.welvitor.app.ui.base.BarcodeResultActivity;
import com.welvitor.app.ui.base.FeedbackActivity;
import com.welvitor.app.ui.base.ImagePreviewActivity;
import com.welvitor.app.ui.base.JobListActivity;
import com.welvitor.app.ui.base.LoginActivity;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app.ui.base.NoticeActivity;
import com.welvitor.app.ui.base.SettingsActivity;
import com.welvitor.app.ui.base.SigninHisActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.DesCipher;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppUiHelper {
	private static final String TAG = ToastHelper.class.getSimpleName();
	
	/**
	 * Hooks for confirmRemoveShortcut. The defaults never veto and ignore the result, so a caller
	 * overrides only what it needs.
	 */
	public static class RemoveShortcutListener {

		/**
		 * Returning true skips the database delete, and onRemoveResult then receives false.
		 */
		public boolean interceptRemove(Context context) {
			return false;
		}

		public void onRemoveResult(Context context, boolean result) {

		}

	}

	/**
	 * Callbacks for showUpdatePasswordPopup. Both are optional, since the popup checks the
	 * listener for null before each call.
	 */
	public interface PasswordDialogListener {

		void onCancelClick(View v);

		/**
		 * Called only from ResultHandler.onSuccess, after the popup has already been dismissed,
		 * with the server's JSON reply.
		 */
		void onPasswordUpdated(JSONObject responseText);

	}

	/**
	 * Writes one value into the named private preference file, choosing the typed setter from the
	 * value's runtime class. For example, 3 boxes to Integer and goes through putInt, and "abc"
	 * goes through putString. Any other class, such as Double, throws IllegalArgumentException
	 * before anything is committed. preferenceValue must be non-null because getClass is called on
	 * it.
	 */
	public static <T> void putPreference(Activity activity, String preferenceName, String preferenceKey, T preferenceValue) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		Class<?> clazz = preferenceValue.getClass();
		if (Integer.TYPE == clazz || Integer.class == clazz)
			editor.putInt(preferenceKey, (Integer) preferenceValue);
		else if (Float.TYPE == clazz || Float.class == clazz)
			editor.putFloat(preferenceKey, (Float) preferenceValue);
		else if (Long.TYPE == clazz || Long.class == clazz)
			editor.putLong(preferenceKey, (Long) preferenceValue);
		else if (String.class == clazz)
			editor.putString(preferenceKey, (String) preferenceValue);
		else if (Boolean.TYPE == clazz || Boolean.class == clazz)
			editor.putBoolean(preferenceKey, (Boolean) preferenceValue);
		else
			throw new IllegalArgumentException("preferenceValue参数类型不正确");
		// commit writes synchronously, so the caller blocks until the file is saved.
		editor.commit();
	}

	/**
	 * The start methods that take a Bundle pass it on as intent extras for the target screen to
	 * read.
	 */
	public static void startLoginActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startMainActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startJobListActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, JobListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startAboutActivity(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	public static void startSettingsActivity(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}

	public static void startFeedbackActivity(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	public static void startNoticeActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, NoticeActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Shows a full-screen popup with old, new and confirm password fields over the anchor's
	 * window. Confirm validates the input locally, then posts the encrypted passwords for the
	 * current SessionManager staff. Cancel notifies the listener and closes the popup.
	 */
	public static void showUpdatePasswordPopup(final Context context, View anchor, final PasswordDialogListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.update_password, null);

		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		final Button cancelButton = (Button) view.findViewById(R.id.update_passwd_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelClick(v);
				}
				popupWindow.dismiss();
			}
		});

		final Button confirmButton = (Button) view.findViewById(R.id.update_passwd_confirm_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText oldPasswordEdit = (EditText) view.findViewById(R.id.old_password_et);
				EditText newPasswordEdit = (EditText) view.findViewById(R.id.new_password_et);
				EditText confirmPasswordEdit = (EditText) view.findViewById(R.id.confirm_password_et);

				// Checks run in order: empty old, empty new, empty confirm, then new/confirm
				// mismatch. Each failure shows one dialog and sends nothing.
				if (StringUtils2.isEmpty(oldPasswordEdit.getEditableText()))
					new DialogFactory().createConfirmDialog(context, "提示", context.getResources().getString(R.string.old_password_null), "确定").show();
				else if (StringUtils2.isEmpty(newPasswordEdit.getEditableText()))
					new DialogFactory().createConfirmDialog(context, "提示", context.getResources().getString(R.string.new_password_null), "确定").show();
				else if (StringUtils2.isEmpty(confirmPasswordEdit.getEditableText()))
					new DialogFactory().createConfirmDialog(context, "提示", context.getResources().getString(R.string.cfm_password_null), "确定").show();
				else {
					String oldPassword = oldPasswordEdit.getEditableText().toString();
					String newPassword = newPasswordEdit.getEditableText().toString();
					String confirmPassword = confirmPasswordEdit.getEditableText().toString();

					if (!newPassword.equals(confirmPassword)) {
						new DialogFactory().createConfirmDialog(context, "提示", context.getResources().getString(R.string.new_and_cfm_password_not_match), "确定").show();
					} else {
						// Both buttons are disabled while the request is in flight, so the user
						// cannot send twice or cancel mid-request. The callback re-enables them
						// whatever the outcome.
						confirmButton.setClickable(false);
						cancelButton.setClickable(false);

						AQuery aQuery = new AQuery(context);
						String url = "http://203.0.113.10:8080/MOBILE/api/client/staff/passwd/update";
						Map<String, Object> params;
						Map<String, Object> bodyParams = new HashMap<String, Object>();

						bodyParams.put("staffId", SessionManager.getInstance().getStaffId());
						try {
							// Only the DesCipher-encrypted forms of the passwords go into the
							// signed body.
							bodyParams.put("oldPasswd", DesCipher.encrypt(oldPassword));
							bodyParams.put("newPasswd", DesCipher.encrypt(newPassword));
							params = RequestBuilder.createSignedParams(url, bodyParams);

							aQuery.ajax(url, params, JSONObject.class, new JsonAjaxCallback<JSONObject>() {
								@Override
								public void callback(String url, JSONObject object, AjaxStatus status) {
									ResultHandler resultHandler = new ResultHandler(context) {

										@Override
										protected void onSuccess(JSONObject jsonObject) throws Exception {
											// The popup closes only on success. On an error reply
											// it stays open with the typed fields intact, so the
											// user can retry.
											popupWindow.dismiss();
											if (listener != null) {
												listener.onPasswordUpdated(jsonObject);
											}
										}
									};
									// LoginCheckCallback inspects the status and body and decides
									// whether resultHandler's success path runs.
									new LoginCheckCallback(context).handleResponse(url, object, status, resultHandler);
									confirmButton.setClickable(true);
									cancelButton.setClickable(true);
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
							new DialogFactory().createConfirmDialog(context, "提示", context.getString(R.string.json_parser_failed), "确定").show();
						}
					}
				}
			}
		});

		// Focusable lets the EditTexts take keyboard input. It is set before showAtLocation so the
		// popup takes focus when shown.
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * Starts whatever activity declares this custom action. If none matches, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void startMultiCapture(Context context) {
		Intent intent = new Intent("com.welvitor.app.intent.action.MultiCapture");
		context.startActivity(intent);
	}

	/**
	 * Asks for confirmation, then passes the staff and job ids and the callback to
	 * MenuHelper.fetchMenus. Cancel only closes the dialog.
	 */
	public static void confirmRefreshAppList(final Context context, final Long staffId, final Long jobId, final Long defaultJobId, final MenuHelper.MenuCallback callback) {
		CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(context);

		dialogBuilder.setTitleResId(R.string.refresh_app_list);
		dialogBuilder.setMessageResId(R.string.confirm_to_refresh_app_list);
		dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MenuHelper.fetchMenus(context, staffId, jobId, defaultJobId, callback);

			}
		});
		dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.buildAlertDialog().show();
	}

	public static void confirmRemoveShortcut(final Context context, final Long appId, final Long menuId, final Long shortcutId, String menuName, final RemoveShortcutListener listener) {
		CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(context);
		// menuName is substituted into the resource's format placeholder to build the prompt.
		String message = String.format(context.getString(R.string.confirm_to_remove_shortcut), menuName);

		dialogBuilder.setTitleResId(R.string.remove_shortcut);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Trace: with no listener, ok starts true and the delete runs. If a listener's
				// interceptRemove returns true, ok is false, the delete is skipped and
				// onRemoveResult(context, false) is reported. Otherwise ok becomes the
				// deleteShortcut result.
				boolean ok = (null==listener ? true : !listener.interceptRemove(context));
				if (ok) {
					ok = AppContext.appDatabase.deleteShortcut(shortcutId, appId, menuId);
				}
				if (null != listener)
					listener.onRemoveResult(context, ok);
			}
		});
		dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.buildAlertDialog().show();
	}

	/**
	 * Shows a progress dialog, posts a signed version-check request, and builds a VersionInfo from
	 * the reply's frameApp object. If the reported version name equals the installed one, a toast
	 * says the app is current. Otherwise UpdateManager shows the update prompt.
	 */
	public static void checkAppVersion(final Context context, final Long jobId) {
		AQuery aQuery = new AQuery(context);

		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.opt_prompt);
		progressDialog.setMessage(context.getString(R.string.checking_version_and_wait));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		String url;
		Map<String, Object> headers;
		Map<String, Object> params;

		url = "http://203.0.113.10:8080/MOBILE/api/client/common/version/check/android";
		headers = Collections.emptyMap();
		try {
			// the request is signed with the app sync address
			params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/common/app/sync/android", "{}");
		} catch (JSONException e) {
			e.printStackTrace();
			// A signing failure toasts and returns before the progress dialog is ever shown.
			ToastHelper.showMessage(context, R.string.format_request_data_error);
			return;
		}
		JsonAjaxCallback cb = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// Dismissed first, so every reply outcome clears the spinner.
				progressDialog.dismiss();

				ResultHandler resultHandler = new ResultHandler(context) {
					@Override
					protected void onSuccess(JSONObject jsonObject) throws Exception {
						// A success with no JSON body is reported as a failed check rather than
						// treated as up to date.
						if (null == jsonObject) {
							AlertDialogHelper.showDialog(context, R.string.opt_prompt, R.string.fail_to_check_version);
							return;
						}

						VersionInfo versionInfo = new VersionInfo();
						JSONObject app = jsonObject.optJSONObject("frameApp");
						Long appId = app.optLong("appId");
						versionInfo.setAppId(appId);
						// A null jobId becomes -1L in the download URL.
						versionInfo.setDownloadUrl(URLs.appDownloadUrl(appId, null == jobId ? -1L : jobId.longValue()));
						versionInfo.setAppName(app.optString("appName"));
						versionInfo.setVersionName(app.optString("versionName", ""));
						versionInfo.setVersionCode(app.optInt("versionCode", -1));
						versionInfo.setUpdateLog(app.optString("updateLog", ""));
						versionInfo.setOptType(app.optString("optType"));
						// Only exact string equality counts as current. A missing versionName
						// defaults to "", which differs from any non-empty installed name, so the
						// update prompt opens.
						if (versionInfo.getVersionName().equals(AppContext.appVersionName)) {
							ToastHelper.showText(context, "当前已是最新版本！");
						} else {
							UpdateManager.getInstance().show(context, versionInfo);
						}
					}
				};
				new LoginCheckCallback(context).handleResponse(url, object, status, resultHandler);
			}
		};
		// Shown before the request is queued. The cancel listener only hides it; the request keeps
		// running and its callback still calls dismiss.
		progressDialog.show();
		aQuery.ajax(url, params, JSONObject.class, cb);
	}

	public static void startAppListActivity(Context context) {
		Intent intent = new Intent(context, AppListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * After confirmation, reads staffId, jobId and defaultJobId from the bundle and posts them as
	 * a signed sync request, showing a progress dialog until the reply arrives.
	 */
	public static void confirmSyncAppData(final Context context, final Bundle bundle) {
		CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(context);
		dialogBuilder.setMessageResId(R.string.confirm_to_sync_app_data);
		dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Bundle.getLong returns 0 for a missing key, so absent ids are sent as 0 rather
				// than null.
				Long staffId = bundle.getLong("staffId");
				Long jobId = bundle.getLong("jobId");
				Long defaultJobId = bundle.getLong("defaultJobId");

				AQuery aQuery = new AQuery(context);

				final ProgressDialog syncProgressDialog = new ProgressDialog(context);
				syncProgressDialog.setTitle(R.string.opt_prompt);
				syncProgressDialog.setMessage(context.getString(R.string.app_data_syncing_and_wait));
				syncProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				
				String url;
				Map<String, Object> headers;
				Map<String, Object> bodyParams;
				Map<String, Object> params;
				
				JsonAjaxCallback cb = new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, final JSONObject object, AjaxStatus status) {
						syncProgressDialog.dismiss();

						ResultHandler resultHandler = new ResultHandler(context) {

							@Override
							protected void onSuccess(JSONObject jsonObject) throws Exception {

							}

						};
						// On success nothing more happens beyond closing the progress dialog;
						// error replies are handled by LoginCheckCallback and ResultHandler.
						new LoginCheckCallback(context).handleResponse(url, object, status, resultHandler);
					}
				};

				url = "http://203.0.113.10:8080/MOBILE/api/client/common/app/sync/android";
				headers = Collections.emptyMap();
				bodyParams = new HashMap<String, Object>();
				bodyParams.put("staffId", staffId);
				bodyParams.put("jobId", jobId);
				bodyParams.put("defaultJobId", defaultJobId);
				try {
					params = RequestBuilder.createSignedParams(url, bodyParams);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastHelper.showMessage(context, R.string.format_request_data_error);
					// Returning here leaves the progress dialog unshown and sends no request.
					return;
				}
				syncProgressDialog.show();
				aQuery.ajax(url, params, JSONObject.class, cb);
			}
		});
		dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.buildAlertDialog().show();
	}

	/**
	 * 等同于performSignin(context, R.string.confirm_to_signin, staffId, addr,
	 * remark)
	 */
	public static void confirmSignin(Context context, Long staffId, String addr, String remark) {
		performSignin(context, R.string.confirm_to_signin, staffId, addr, remark);
	}

	/**
	 * Confirms with the given message, then posts a sign-in built from the last stored location
	 * and the SessionManager identity. On success it saves the record locally and shows a success
	 * dialog.
	 */
	public static void performSignin(final Context context, int msgResId, final Long staffId, final String addr, final String remark) {

		final AppContext appContext
		= (AppContext) context.getApplicationContext();
		final LocationClient locationClient = appContext.getLocationClient();
		final AQuery aQuery = new AQuery(context);
		
		CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(context);

		dialogBuilder.setTitleResId(R.string.signin);
		dialogBuilder.setMessageResId(msgResId);
		dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.d(TAG, "百度定位服务是否启动: " + (locationClient != null && locationClient.isStarted() ? "是" : "否"));
				// requestLocation is asynchronous, and its result is not awaited here.
				if (null != locationClient && locationClient.isStarted()) {
					Log.d(TAG, "发起百度定位请求");
					locationClient.requestLocation();
				}
				// Coordinates come from the "uploadlocation" preferences as last stored. With
				// nothing stored, the "0" defaults parse to 0.0, which "" + longitude sends as
				// "0.0".
				SharedPreferences preferences = context.getSharedPreferences("uploadlocation", Context.MODE_PRIVATE);
				// LONGITUDE
				double longitude = Double.parseDouble(preferences.getString("Location_longitude", "0"));
				// LATITUDE
				double latitude = Double.parseDouble(preferences.getString("Location_latitude", "0"));
				// address
				String address = preferences.getString("Location_address", "");

				Log.e(TAG, "手动签到：经度=" + longitude + " 纬度=" + latitude + " " + address);
				
				// Status, type and coordinate type are fixed values. Staff id, name, username and
				// the current job's id come from SessionManager.
				final AppStaffSignin signin = new AppStaffSignin();
				Map<String, Object> params;
				try {
					signin.setLongitude("" + longitude);
					signin.setLatitude("" + latitude);
					signin.setSigninAddr(address);
					signin.setSigninStatus(1);
					signin.setSigninType(1);
					signin.setCroodsType(1);
					signin.setCroodsName("BMAP");
					signin.setStaffId(SessionManager.getInstance().getStaffId());
					signin.setStaffName(SessionManager.getInstance().getStaffName());
					signin.setUsername(SessionManager.getInstance().getUsername());
					signin.setJobId(SessionManager.getInstance().getCurrentJob().getJobId());
					params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/staff/signin", signin);
				} catch (JSONException e) {
					e.printStackTrace();
					// A signing failure returns silently, with no dialog and no request.
					return;
				}
				aQuery.ajax("http://203.0.113.10:8080/MOBILE/api/client/staff/signin", params, JSONObject.class, new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {

						ResultHandler resultHandler = new ResultHandler(context) {

							@Override
							protected void onResultError(int resultCode, String responseMsg) {
								new DialogFactory().createConfirmDialog(context, "提示", responseMsg, "确定").show();
							}

							@Override
							protected void onSuccess(JSONObject jsonObject) throws Exception {
								// The server-assigned id and time are copied onto the sent object
								// before it is stored, so the local history matches the server
								// record.
								Long staffSigninId = jsonObject.optLong("staffSigninId");
								String signinTime = jsonObject.optString("signinTime");
								signin.setStaffSigninId(staffSigninId);
								signin.setSigninTime(signinTime);
								AppContext.appDatabase.addStaffSignin(signin);
								new DialogFactory().createConfirmDialog(context, "提示", context.getString(R.string.signin_success), "确定").show();
							}
						};
						new LoginCheckCallback(context).handleResponse(url, object, status, resultHandler);
					}
				});
			}
		});
		dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.buildAlertDialog().show();
	}

	public static void startSigninHistory(final Context context, final Long staffId) {
		Intent intent = new Intent(context, SigninHisActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW. Any exception, such as no handler for the
	 * URI, is caught and shown as a dialog instead of crashing.
	 */
	public static void openWebPage(final Context context, final String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			showTextDialog(context, "无法浏览此网页", 500);
		}
	}

	public static void startBarcodeResult(final Context context, final String barcode) {
		Bundle bundle = new Bundle();
		// The target screen reads the scanned text from the "barcodeResult" extra.
		bundle.putString("barcodeResult", barcode);

		Intent intent = new Intent(context, BarcodeResultActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void startImagePreview(Context context, String imagePath) {
		Bundle bundle = new Bundle();
		// ImagePreviewActivity reads the file path from the "imagePath" extra.
		bundle.putString("imagePath", imagePath);

		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void showJsonParseError(Context context) {
		AlertDialogHelper.showDialog(context, R.string.opt_prompt, R.string.json_parser_failed);
	}

	public static void showMessageDialog(Context context, String msgContent) {
		new DialogFactory().createConfirmDialog(context, "提示", msgContent, "确定").show();
	}
	public static void showResourceDialog(Context context, int msgContentResId) {
		new DialogFactory().createConfirmDialog(context, "提示", context.getString(msgContentResId), "确定").show();
	}

	/**
	 * Builds the same confirm dialog as showMessageDialog.
	 */
	public static void showTextDialog(Context context, String msgContent, int duration) {
		new DialogFactory().createConfirmDialog(context, "提示", msgContent, "确定").show();
	}

	public static void confirmExit(final Context context) {
		CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(context);

		dialogBuilder.setMessageResId(R.string.app_menu_comfirm_exit);
		dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Called after the dialog is dismissed, so exitApp runs with the dialog already
				// closed.
				AppManager.getInstance().exitApp(context);
			}
		});
		dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.buildAlertDialog().show();
	}

	public static void openWirelessSettings(final Context context) {
		Intent intent;
		// Above API 10 the public wireless-settings action is used. Older versions target the
		// settings app's wireless screen by explicit component name.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	/**
	 * First cancels the app's flow-count check, then posts a low-data notification whose tap opens
	 * wireless settings.
	 */
	public static void showTrafficNotification(final Context context) {
		((AppContext) context.getApplicationContext()).cancelFlowCountCheck();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		long when = System.currentTimeMillis();
		// On API 10 and below nothing is posted; only the flow-count check is cancelled.
		if (Build.VERSION.SDK_INT > 10) {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			// Posting with the same fixed notification id each time means a repeat warning
			// replaces the earlier one instead of stacking.
			Notification notification = new NotificationCompat.Builder(context).setContentTitle("当前流量不足").setContentText("当月流量已不足5M").setSmallIcon(R.drawable.icon_noti).setWhen(when)
					.setContentIntent(contentIntent).getNotification();
			// 点击后自动清除通知
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 发出通知
			nm.notify(100, notification);
		}
	}

}
