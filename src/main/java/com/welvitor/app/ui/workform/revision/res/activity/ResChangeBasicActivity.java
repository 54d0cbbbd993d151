/*
 * Shared base for resource change searches. onCreate lets the subclass fill title, hintText,
 * queryUrl, adapter and queryCallback in initAdapters, then builds the action bar, wait dialog and
 * list from them. Typing stores the search text in busiNbr. Submitting, the search icon or the
 * action bar button calls queryData, which sends queryKey with busiNbr to queryUrl and hands the
 * response to queryCallback through LoginCheckCallback. The loading flag allows one request at a
 * time and is cleared when the response arrives or the wait dialog is cancelled.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.AbstractListAdapter;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源变更的查询界面：列表顶部的搜索框按所填内容查询（参数名 queryKey，默认为业务号码），
 * 点击结果行由子类打开变更编辑界面或交回所选的值。
 * 子类在 initAdapters 中给出标题、提示文字、查询地址、适配器和查询结果的处理（queryCallback）。
 */
public abstract class ResChangeBasicActivity extends BaseActivity implements
		SearchView.OnQueryTextListener {

	private static final String TAG = ResChangeBasicActivity.class.getSimpleName();

	protected Resources resources;
	// 标题
	protected String title;
	// 搜索框提示文字
	protected String hintText;
	// 查询地址
	protected String queryUrl;
	// 查询内容的参数名
	protected String queryKey = "BusiNbr";
	protected AbstractListAdapter adapter;
	// 查询结果处理
	protected ResultHandler queryCallback;
	// 查询结果
	protected List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	protected ListView listView;
	protected SearchView searchView;
	protected Dialog waitDialog;
	protected Handler handler = new Handler();
	protected GestureDetector gestureDetector;

	// 是否正在请求
	protected boolean loading = false;
	// 当前点击的列表行
	protected View currentItemView;

	// 业务号码
	protected String busiNbr = "";
	protected String workOrderId;
	protected String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_change_query);

		workOrderId = getIntent().getStringExtra("workOrderId");
		userName = SessionManager.getInstance().getUsername();

		// This must run first, because the action bar, wait dialog and list read title, resources,
		// hintText and adapter, which are set here. A subclass that skips super.initAdapters
		// leaves resources null, and createWaitDialog then fails.
		initAdapters();

		setupActionBar(title, true, true);
		((ImageButton) getSupportActionBar().getCustomView().findViewById(
				R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryData();
			}
		});

		waitDialog = createWaitDialog();
		initListView();
	}

	/**
	 * 初始化资源和适配器，子类在此给出标题、提示文字、查询地址、适配器和 queryCallback
	 */
	protected void initAdapters() {
		resources = getResources();
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listViewResChange);

		LinearLayout searchLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.searchview, null);
		((ImageView) searchLayout.findViewById(R.id.searchby_img_btn))
				.setVisibility(View.GONE);
		((ImageView) searchLayout.findViewById(R.id.img_btn))
				.setVisibility(View.GONE);
		((ImageView) searchLayout.findViewById(R.id.search_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						queryData();
					}
				});
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		listView.addHeaderView(searchLayout);

		searchView = (SearchView) searchLayout.findViewById(R.id.srv1);
		listView.setTextFilterEnabled(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(hintText);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 搜索框所在的表头不是结果行
				if (position >= listView.getHeaderViewsCount()) {
					itemClick(view);
				}
			}
		});
	}

	/**
	 * 按所填内容（queryKey）查询，结果交给 queryCallback
	 */
	protected void queryData() {
		// busiNbr holds the text as typed, so an empty box shows the hint as a toast instead of
		// sending a request.
		if (busiNbr == null || busiNbr.length() == 0) {
			Toast.makeText(this, hintText, Toast.LENGTH_SHORT).show();
			return;
		}
		// While a request is running, extra clicks do nothing.
		if (loading) {
			return;
		}
		showLoadingDialog();

		JSONObject reqBody = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			// Example: with the default key and "12345" typed, the body is {"BusiNbr":"12345"}.
			reqBody.put(queryKey, busiNbr);
			params = RequestBuilder.createParams(reqBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" + reqBody.toString());
		query.ajax(queryUrl, params, JSONObject.class,
				new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// loading is cleared after handleResponse, so queryCallback still sees it
						// as true while it runs.
						waitDialog.dismiss();
						new LoginCheckCallback(ResChangeBasicActivity.this)
								.handleResponse(url, json, status, queryCallback);
						loading = false;
					}
				});
	}

	/**
	 * 显示等待框并标记为请求中，请求返回后由调用者清除 loading
	 */
	protected void showLoadingDialog() {
		loading = true;
		waitDialog.show();
	}

	private Dialog createWaitDialog() {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling drops the pending request and clears loading, so a new search can
				// start at once.
				query.ajaxCancel();
				loading = false;
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 点击结果行
	 */
	public abstract void itemClick(View view);

	@Override
	public boolean onQueryTextSubmit(String query) {
		queryData();
		// Returning true tells SearchView the submit is handled, so no default search action runs.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Updated on every edit, including to an empty string when the box is cleared.
		busiNbr = newText;
		return true;
	}
}
