/*
 * Shows the staff returned by a staff-authority query and lets the user pick staff to return to
 * the caller. onCreate reads display and query options from the intent extras, builds the list and
 * buttons, then queries either by organization (queryType 0) or by job and area. The response is
 * parsed into SimStaffInfo objects and appended to staffList, which the adapter shares by
 * reference. Checking a row stores it in selectedStaffs under its list position. Confirming packs
 * the selected ids and names into the result intent with RESULT_OK.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.BusiConstants;
import com.welvitor.app.bean.workform.revision.SimStaffInfo;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAuthNewStaffActivity extends BaseActivity {
	private Long orgId;// 组织id
	private String orgName;// 组织名称
	private Long jobId;// 岗位id
	private String jobName;// 岗位名称

	private ListView staffListView;// 员工列表
	public StaffAdapter staffAdapter;// 员工列表适配器

	private Button confirmBtn;// 确定按钮
	private Button cancelBtn;// 取消按钮

	private AjaxCallback<JSONObject> queryCallback;
	private Dialog loadingDialog;
	private Resources resources;
	private List<SimStaffInfo> staffList = new ArrayList<SimStaffInfo>();

	private boolean single = false;// 为true表示只能选择一个人员，false为可以选择多个人员 ,，默认为false。
	/**
	 * Compared with BaseConstants.ListMode.LIST_ALL (checkboxes hidden) and LIST_PENDING
	 * (checkboxes shown and selectable).
	 */
	private int selectType = 0; // 仅展示人员还是可选择人员
	private int queryType = 0; // 0根据分公司查找，其他根据岗位查找，默认为0。
	private boolean noStaffConfirm = false; // 为true时不展示确定按钮，默认为false
	/**
	 * Read when the activity object is constructed, so the session must already have a current
	 * job; queryStaffAuth reads the session again instead of using this field.
	 */
	Long areaId = SessionManager.getInstance().getCurrentJob().getAreaId();
	// 用户选择的员工
	private final Map<Integer, SimStaffInfo> selectedStaffs = new HashMap<Integer, SimStaffInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_choose_new_staff);
		resources = getResources();
		Bundle extras = getIntent().getExtras();
		selectType = extras.getInt("confStaffSelectType");
		single = extras.getBoolean("confStaffSingle");
		// Both ids default to -1 when absent; getInt and getBoolean default to 0 and false, so a
		// missing queryType means an organization query.
		orgId = extras.getLong("orgId", -1);
		orgName = extras.getString("orgName");
		jobId = extras.getLong("jobId", -1);
		jobName = extras.getString("jobName");
		noStaffConfirm = extras.getBoolean("confNoStaffConfirm");
		queryType = extras.getInt("queryType");
		// The callback and the adapter must exist before the query, because the response handler
		// uses staffAdapter.
		initCallback();
		initViews();
		queryStaffAuth();
	}

	private void initCallback() {
		// Dismisses the wait dialog and sends the response to submitCallRecord for parsing.
		queryCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject response,
					AjaxStatus status) {
				onResult(url, response, status);
			}

			public void onResult(String url, JSONObject response,
					AjaxStatus status) {
				loadingDialog.dismiss();
				submitCallRecord(url, response, status);
			}
		};
	}

	void queryStaffAuth() {
		JSONObject reqBody = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			reqBody.put("staffQueryType", queryType);
			// For example, queryType 0 sends staffQueryType, orgId and type; any other value sends
			// staffQueryType, jobId, type and the current job's areaId.
			if (queryType == 0) {
				reqBody.put("orgId",
						orgId);
				reqBody.put("type", getIntent().getStringExtra("type"));
			} else {
				reqBody.put("jobId", jobId);
				reqBody.put("type", getIntent().getStringExtra("type"));
				reqBody.put("areaId", SessionManager.getInstance()
						.getCurrentJob().getAreaId());
			}
			params = RequestBuilder.createSignedParams(
					"http://203.0.113.10:8080/MOBILE/api/client/xj/staff/auth/query", reqBody);
			// queryCallback is the instance the dialog's cancel listener aborts.
			loadingDialog = createLoadingDialog(queryCallback);
			loadingDialog.show();
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/staff/auth/query", params,
					JSONObject.class, queryCallback);
		} catch (Exception e) {

			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	void initViews() {
		staffListView = (ListView) findViewById(R.id.new_staff_listview);
		// Row clicks do nothing; selection happens only through each row's checkbox.
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// The adapter wraps the same staffList object, so rows appended later appear after
		// notifyDataSetChanged.
		staffAdapter = new StaffAdapter(this, staffList);
		staffListView.setAdapter(staffAdapter);

		confirmBtn = (Button) findViewById(R.id.confirm);
		// 为true时不展示确定按钮
		if (noStaffConfirm) {
			confirmBtn.setVisibility(View.GONE);
			confirmBtn.setClickable(false);
		} else {
			confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							ChooseAuthNewStaffActivity.this);
					// 根据选择的人数设置提示语
					if (0 == selectedStaffs.size()) {
						builder.setMessage("确定要提交?");
					} else {
						// With one selection the prompt names that staff member.
						if (1 == selectedStaffs.size()) {
							Set<Integer> staffSet = selectedStaffs.keySet();
							Integer[] selectedStaffsIndex = new Integer[1];
							selectedStaffsIndex = staffSet
									.toArray(selectedStaffsIndex);
							builder.setMessage("确定要选择"
									+ selectedStaffs.get(
											selectedStaffsIndex[0]).getStaffName()
									+ "?");
						} else {
							// With several selections the prompt names the staff member under the
							// first key in the key set, followed by "等?"; for positions {2, 5},
							// which name appears depends on HashMap order, not on list order.
							Set<Integer> staffSet = selectedStaffs.keySet();
							Integer[] selectedStaffsIndex = new Integer[selectedStaffs
									.size()];
							selectedStaffsIndex = staffSet
									.toArray(selectedStaffsIndex);
							builder.setMessage("确定要选择"
									+ selectedStaffs.get(
											selectedStaffsIndex[0]).getStaffName()
									+ "等?");
						}
					}
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 解析选择的员工信息
									long[] objIds = new long[selectedStaffs
											.size()];
									String[] objNames = new String[selectedStaffs
											.size()];
									int i = 0;
									for (Map.Entry<Integer, SimStaffInfo> entry : selectedStaffs
											.entrySet()) {
										SimStaffInfo staffInfo = entry
												.getValue();
										objIds[i] = staffInfo.getStaffId();
										objNames[i] = staffInfo.getStaffName();
										i++;
									}
									Bundle bundle = new Bundle();
									// 返回选择的员工信息
									bundle.putLongArray("objIds", objIds);
									bundle.putStringArray("objNames", objNames);
									// orgId is -1 here when the caller did not pass one.
									bundle.putInt("objType",
											BusiConstants.BusiStatus.BUSI_CLOSED);
									bundle.putLong("orgId",
											orgId);

									Intent intent = new Intent();
									intent.putExtras(bundle);
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							});
					builder.setNegativeButtonResId(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				}
			});
		}

		// Finishing without setResult leaves the caller with the default canceled result.
		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 员工列表适配器
	 */
	private class StaffAdapter extends BaseAdapter {
		public List<SimStaffInfo> staffs;
		private LayoutInflater inflater;
		private Context context;

		public StaffAdapter(Context context, List<SimStaffInfo> staffs) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.staffs = staffs;
		}

		@Override
		public int getCount() {
			return staffs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the SimStaffInfo, for both item and id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final SimStaffInfo info = staffs.get(position);
			ViewHolder holder = null;
			// A given view is reused only if its id equals R.id.new_staff_listview; otherwise a
			// new row is inflated from the item layout and its holder is filled.
			if (convertView != null
					&& convertView.getId() == R.id.new_staff_listview) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.xj_choose_new_staff_item, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.new_staff_name_tv);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.new_staff_checkbox);
			}
			holder.nameText.setText(info.getStaffName());
			// Any selectType other than the two ListMode values leaves the checkbox as the layout
			// inflated it.
			if (BaseConstants.ListMode.LIST_ALL == selectType) {
				holder.checkBox.setVisibility(View.GONE);
			} else if (BaseConstants.ListMode.LIST_PENDING == selectType) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// Only sets the box to checked; the listener is attached afterwards, so this does
				// not fire it for the current row.
				if (selectedStaffs.containsKey(position)) {
					holder.checkBox.setChecked(true);
				}

				// A new listener is attached on every bind, capturing this row's position and
				// staff info.
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									// In single mode only the first check is accepted; with row 2
									// selected, checking row 4 unchecks it again and shows a
									// dialog, and that uncheck re-enters this listener with false,
									// which finds no key 4 and removes nothing.
									if (single) {
										if (selectedStaffs.size() == 0) {
											selectedStaffs.put(position, info);
										} else {
											buttonView.setChecked(false);
											new DialogFactory().createConfirmDialog(
													ChooseAuthNewStaffActivity.this, "提示",
													"只能选择一个人员", "确定").show();
										}
									} else {
										selectedStaffs.put(position, info);
									}
								}
								// 如果是false，并且之前勾选过的就删除
								else {
									if (selectedStaffs.containsKey(position)) {
										Log.d("ChooseNewStaffActivity", "删除"
												+ position + "的值");
										// Boxes the position so that the key is removed by
										// equality.
										selectedStaffs.remove(Integer
												.valueOf(position));
									}
								}
							}
						});
			}
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * Caches a row's name view and checkbox, stored as the row's tag.
	 */
	class ViewHolder {
		TextView nameText;
		CheckBox checkBox;
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	/**
	 * Cancelling the wait dialog aborts the given callback's request and then dismisses the
	 * dialog.
	 */
	private Dialog createLoadingDialog(final AjaxCallback<JSONObject> callback) {

		Dialog dialog = new DialogFactory().createWaitDialog(
				ChooseAuthNewStaffActivity.this,
				resources.getString(R.string.loading_and_wait));

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.abort();
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 处理查询结果
	 * 
	 * @param url
	 * @param response
	 * @param status
	 */
	private void submitCallRecord(String url, JSONObject response,
			AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				// Each STAFF_LIST element is taken as its JSON text and bound to SimStaffInfo by
				// the inherited mapper; results are appended to staffList and the list is
				// refreshed.
				JSONArray staffJson = response.optJSONArray("STAFF_LIST");
				for (int i = 0; i < staffJson.length(); i++) {
					String temp = staffJson.optString(i);
					SimStaffInfo simStaffInfo = ChooseAuthNewStaffActivity.mapper.readValue(temp,
							SimStaffInfo.class);
					staffList.add(simStaffInfo);
				}
				staffAdapter.notifyDataSetChanged();

			}
		};

		// An empty anonymous subclass, so it behaves the same as LoginCheckCallback.
		new LoginCheckCallback(ChooseAuthNewStaffActivity.this) {

		}.handleResponse(url, response, status, resultHandler);
	}


}
