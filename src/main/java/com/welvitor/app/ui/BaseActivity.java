/*
 * Shared base for the app's Sherlock activities. onCreate applies the SkinManager theme, tints the
 * status bar, locks portrait, caches the application and an AQuery, and registers the activity
 * with AppManager; onDestroy removes it again. Subclasses get helpers for a custom action bar,
 * read-only fields, list filtering, sizing a ListView to its rows and hiding the keyboard.
 * showCallDialog dials from a map directly, while recordCall first posts a signed call record and,
 * through submitCallRecord's success hook, opens the same dialog for the number kept in the phone
 * field. dispatchTouchEvent closes the keyboard on touches outside the focused EditText.
 */
package com.welvitor.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.AppManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.util.StatusBarUtil;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SkinManager;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity base class
 */
public class BaseActivity extends SherlockActivity
{

	public boolean	enabled	= true;

	public static int			themeResId			= R.style.Theme_EBiz;
	protected AppContext		app;
	protected Context			context;
	protected AQuery			query;
	protected final static ObjectMapper	mapper	= new ObjectMapper();
	static {
		// Runs once per class load, and the mapper is shared by every subclass. JSON fields with
		// no matching property are ignored, and a null for a primitive property leaves its default
		// value instead of failing the whole read.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
	}

	private static final String	logTag			= BaseActivity.class.getName();


	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(logTag, "Call onCreate method:base ");
		// setTheme has to come before any view is inflated, so it runs here even before
		// super.onCreate.
		int themeId = new SkinManager(this).getCurrentTheme();
		this.setTheme(themeId);
		StatusBarUtil.setStatusBarColor(this,R.color.colorPrimary);
		Log.e(logTag, "Call themes：" + themeId);
		super.onCreate(savedInstanceState);
		// Locks portrait for every subclass.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = (AppContext) this.getApplication();
		query = new AQuery(this);
		// Pairs with finishActivity in onDestroy, so AppManager holds this activity only between
		// create and destroy.
		AppManager.getInstance().pushActivity(this);
		try
		{
			// A failure here is only logged, so the activity is still created without the config.
			AppConfig.init(this,this.getApplicationContext());
			if (!AppConfig.debugMode)
			{
				AppConfig.debugMode = true;
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the HOME key; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public AppContext getApp()
	{
		return app;
	}


	/**
	 * set actionbar
	 *
	 * @param title set ActionBar title
	 * @param showLeftButton show left icon
	 * @param showRightButton show right icon
	 */
	public void setupActionBar(String title, boolean showLeftButton, boolean showRightButton){
		this.getSupportActionBar().show();

		final com.actionbarsherlock.app.ActionBar actionBar = this.getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		View normalActionInc = this.getLayoutInflater().inflate(R.layout.action_bar_title, null);
		actionBar.setCustomView(normalActionInc,lp);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// setDisplayOptions replaces the whole option mask, leaving only the custom view enabled.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.nav_bg_revision_1));

		((TextView)(this.getSupportActionBar().getCustomView().findViewById(android.R.id.title))).setText(title);

		if(!showLeftButton){
			((ImageButton)(this.getSupportActionBar().getCustomView().findViewById(R.id.left_btn))).setVisibility(View.GONE);
		}else {
			((ImageButton)(this.getSupportActionBar().getCustomView().findViewById(R.id.left_btn))).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseActivity.this.finish();
				}
			});
		}
		if(showRightButton){
			((ImageButton)(this.getSupportActionBar().getCustomView().findViewById(R.id.right_btn))).setVisibility(View.VISIBLE);
		}else{
			((ImageButton)(this.getSupportActionBar().getCustomView().findViewById(R.id.right_btn))).setVisibility(View.GONE);
		}
	}
	
	public void showActionBar() {
		this.getSupportActionBar().show();
	}
	public void hideActionBar() {
		this.getSupportActionBar().hide();
	}
	/**
	 * 设置 EditText 是否只读
	 */
	public static void setReadOnly(TextView view, boolean readOnly)
	{
		if (view instanceof EditText)
		{
			view.setCursorVisible(!readOnly);
			view.setFocusable(!readOnly);
			view.setFocusableInTouchMode(!readOnly);
		}
	}

	/**
	 * 筛选出 key 对应的值包含 condition 的条目
	 */
	public List<Map<String, String>> filterList(List<Map<String, String>> source,
			String key, String condition)
	{
		List<Map<String, String>> target = new ArrayList<Map<String, String>>();

		Log.e(logTag, "关键字：" + key + " 匹配内容:" + condition);

		for (int idx = 0; idx < source.size(); idx++)
		{
			if (source.get(idx).get(key).contains(condition))
			{
				target.add(source.get(idx));
			}
		}

		return target;
	}

	/**
	 * Sets the ListView's height to the sum of its rows plus the dividers between them. Each row
	 * is built fresh by the adapter, with no recycled view. Three rows 60 px high and under 440
	 * wide, with a 1 px divider, give 180 + 2 = 182. With no adapter, nothing changes.
	 */
	public static void fitListViewHeight(ListView listview)
	{
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter != null)
		{
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			int height = 0;
			int item_count = listAdapter.getCount();
			for (int i = 0; i < item_count; i++)
			{
				View item = listAdapter.getView(i,null,listview);
				// A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural width
				// and height.
				item.measure(0,0);
				// 宽度不小于 440 的条目额外加 30 的高度
				int item_height = item.getMeasuredHeight() + (item.getMeasuredWidth() >= 440? 30: 0);
				height += item_height;
			}
			// The divider count is one less than the row count, floored at zero, so an empty
			// adapter gives height 0.
			height += ((Math.max(listAdapter.getCount() - 1, 0) *  listview.getDividerHeight()));
			params.height = height;
			listview.setLayoutParams(params);
		}
	}

	/**
	 * Hides the keyboard through the window token of the given view. Nothing happens if the view
	 * is not attached to a window, and any exception is only logged.
	 */
	public void hideIM(View edt)
	{
		try
		{
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null)
			{
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		}
		catch (Exception e)
		{
			Log.e("HideInputMethod", "failed:" + e.getMessage());
		}
	}

	/**
	 * 显示拨打电话对话框
	 */
	public void showCallDialog(Map map)
	{
		Object phoneObj = null;
		if (map != null)
		{
			final String sonbr = "" + map.get("Sonbr");
			phoneObj = map.get("ContactPhone");
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setText(phoneObj + "");
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.confirm_phone_number);
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
			dialogBuilder.setView(input);
			dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, int whichButton)
				{
					final String phoneNo = input.getText().toString().trim();
					if ("".equals(phoneNo))
					{
						Toast.makeText(BaseActivity.this,
								R.string.input_phone_number,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						dialog.dismiss();
						try
						{
							// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
							// A SecurityException or any other failure is caught and logged.
							Uri uri = Uri.parse("tel:" + phoneNo);
							Intent it = new Intent(Intent.ACTION_CALL, uri);
							Log.d(logTag, phoneNo);

							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						}
						catch (Exception e)
						{
							Log.e(logTag, "拨打电话 异常\n" + e.toString());
						}
					}

				}
			});
			dialogBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
						}
					});
			dialogBuilder.create().show();
		}
		else
		{
			new DialogFactory().createConfirmDialog(this, "提示", "联系电话为空", "确定").show();
		}
	}

	/**
	 * Keeps one call-record request in flight. It is set before posting and cleared in the
	 * response callback; while it is true, further recordCall calls do nothing.
	 */
	Boolean callInProgress = false;
	/**
	 * Number from the latest recordCall, read by the success hook in submitCallRecord to fill the
	 * dial dialog.
	 */
	private String phone;

	/**
	 * 提交拨打电话记录，成功后显示拨打电话对话框
	 */
	public void recordCall(String orderId, String workOrderId, String phoneNumber)
	{
		if (phoneNumber == null || phoneNumber.length() <= 0)
		{
			new DialogFactory().createConfirmDialog(this, "提示", "联系电话为空", "确定").show();
			return;
		}
		if (!callInProgress)
		{

			callInProgress = true;
			this.phone = phoneNumber;
			JSONObject json = new JSONObject();
			Map<String, Object> params = null;

			try
			{

				json.put("OperType", "CallRecord");
				json.put("WorkOrderID", workOrderId);
				json.put("OrderID", orderId);
				json.put("PhoneAcr", phoneNumber);
				json.put("UserName", app.getSession().getStaffInfo().getUsername());

				String url = "http://203.0.113.10:8080/MOBILE/api/client/hainan/operations";
				params = RequestBuilder.createSignedParams(url, json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:8080/MOBILE/api/client/hainan/operations";
			Log.e(logTag, "callRecord参数json:" + json.toString());
			query.ajax(url, params, JSONObject.class,
					new JsonAjaxCallback()
					{
						@Override
						public void callback(String url, Object json,
								AjaxStatus status)
						{
							handleResult(url, (JSONObject) json, status);
						}

						public void handleResult(String url, JSONObject json,
								AjaxStatus status)
						{
							submitCallRecord(url, json, status);
							// Cleared only after submitCallRecord returns, so a new record can be
							// posted once this response has been handled.
							callInProgress = false;
						}
					});
		}
	}

	/**
	 * 拨打电话记录
	 */
	private void submitCallRecord(String url, JSONObject json, final AjaxStatus status)
	{
		ResultHandler resultHandler = new ResultHandler(this)
		{

			@Override
			protected void onSuccess(JSONObject response) throws Exception
			{
				if (BaseActivity.this.phone != null && BaseActivity.this.phone.length() > 0)
				{
					final EditText input = new EditText(BaseActivity.this);
					input.setInputType(InputType.TYPE_CLASS_PHONE);
					input.setText(BaseActivity.this.phone);
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseActivity.this);
					dialogBuilder.setMessage(R.string.confirm_phone_number);
					dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
					dialogBuilder.setView(input);
					dialogBuilder.setPositiveButton(R.string.confirm,
														   new DialogInterface.OnClickListener()
															{
																@Override
																public void onClick(
																		final DialogInterface dialog,
																		int whichButton)
																{
																	final String phoneNo = input.getText()
																									 .toString()
																									 .trim();
																	if ("".equals(phoneNo))
																	{
																		Toast.makeText(
																							  BaseActivity.this,
																							  R.string.input_phone_number,
																							  Toast.LENGTH_LONG).show();
																	}
																	else
																	{
																		dialog.dismiss();
																		try
																		{
																			Uri uri = Uri.parse("tel:" + phoneNo);
																			Intent it = new Intent(Intent.ACTION_CALL, uri);
																			Log.d(logTag, phoneNo);
																			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																			BaseActivity.this.startActivity(it);
																		}
																		catch (Exception e)
																		{
																			Log.e(logTag, "拨打电话 异常\n" + e.toString());
																		}
																	}
																}
																});

					dialogBuilder.setNegativeButton(R.string.cancel,
															   new DialogInterface.OnClickListener()
															   {
																	   public void onClick(
																			   final DialogInterface dialog,
																			   int whichButton)
																	   {
																		   dialog.dismiss();
																	   }
																	   });

					dialogBuilder.create().show();
				}
				else
				{
					Toast.makeText(BaseActivity.this, "联系电话为空", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onResultError(int errorCode, String errorMsg)
			{
				super.onResultError(errorCode, errorMsg);
				Toast.makeText(BaseActivity.this, "拨打记录失败，请稍候重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onException(Exception e)
			{
				super.onException(e);
				Toast.makeText(BaseActivity.this, "拨打记录异常，请稍候重试", Toast.LENGTH_SHORT).show();
			}

		};
		LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, json, status, resultHandler);
	}


	/**
	 * 解决edittext失去焦点时输入法不能关闭的异常
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent)
	{
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isTouchOutside(v, motionEvent))
			{
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	/**
	 * Compares the touch against the view's bounds in window coordinates, with the edges excluded,
	 * so a touch exactly on an edge counts as outside. A view at (20,100) sized 200x40: a touch at
	 * (50,120) returns false, one at (50,150) returns true. A null or non-EditText view returns
	 * false.
	 */
	private boolean isTouchOutside(View v, final MotionEvent motionEvent)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] left_top_xy = {0,0};
			v.getLocationInWindow(left_top_xy);
			int left = left_top_xy[0];
			int top = left_top_xy[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			if (motionEvent.getX() > left && motionEvent.getX() < right && motionEvent.getY() > top && motionEvent.getY() < bottom)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED. A null token does
	 * nothing.
	 */
	private void hideKeyboard(IBinder token)
	{
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
