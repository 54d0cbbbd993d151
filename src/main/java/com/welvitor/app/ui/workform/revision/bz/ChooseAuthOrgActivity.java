/*
 * Loads a list of organisations from the server and lets the user tick one or more of them, then
 * returns their ids and names to the calling screen. onCreate reads its options from the intent
 * extras, then builds the response callback, the list and the buttons, then sends the signed
 * query. When the response arrives the loading dialog is dismissed and each parsed organisation is
 * appended to orgList, which the adapter holds by reference, so a single notifyDataSetChanged
 * shows them. Checkbox changes in the adapter fill selectedOrgs, keyed by list position, and the
 * confirm button packs that map into the result. Child screens for jobs (request 134) and staff
 * (request 135) can also end this screen with their own selection.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.BusiConstants;
import com.welvitor.app.bean.workform.revision.SimOrgInfo;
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

/**
 * 支持多选
 */
public class ChooseAuthOrgActivity extends BaseActivity {

	/**
	 * Parent organisation: sent in the query and echoed back as "orgId" in the confirm result;
	 * stays 0 when the extra is absent.
	 */
	private Long orgId = 0L;

	private String orgName;

	/**
	 * When true, the checkbox listener reverts any tick made while one organisation is already
	 * selected.
	 */
	private boolean singleSelect = false;

	private Dialog loadingDialog;
	private Resources resources;

	/**
	 * Built over the same orgList instance as this activity, so items added to orgList appear
	 * after notifyDataSetChanged.
	 */
	public OrgAdapter orgAdapter;

	/** 部门id的序号对应的值 */
	private final Map<Integer, SimOrgInfo> selectedOrgs = new HashMap<Integer, SimOrgInfo>();

	/**
	 * Created in initCallback, which must run before queryOrgs; also handed to the loading dialog
	 * so that cancelling the dialog aborts this request.
	 */
	private AjaxCallback<JSONObject> queryCallback;

	private ListView listView;


	private Button confirmButton;
	private Button cancelButton;

	/**
	 * Taken from the session's current job when the activity is constructed, so a current job must
	 * exist by then.
	 */
	private Long areaId;

	/**
	 * Compared with ListMode in getView: LIST_ALL hides every checkbox, LIST_PENDING shows it and
	 * wires selection; any other value leaves the checkbox as laid out, with no listener.
	 */
	private int selectType = 0;
	/**
	 * LIST_ALL makes the job and staff buttons invisible in every row.
	 */
	private int jobButtonType = 0;

	private TextView headerView;

	private List<SimOrgInfo> orgList;
	/**
	 * Sent as "isRoot" in the query; ChooseAuthOrgJobStaffActivity sets this extra to true.
	 */
	private boolean rootFlag = false;

	// 为true则去掉确定按钮
	private boolean noOrgConfirm = false;

	public ChooseAuthOrgActivity() {
		super();
		orgList = new ArrayList<SimOrgInfo>();

		areaId = SessionManager.getInstance().getCurrentJob().getAreaId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_choose_org);
		resources = this.getResources();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Missing int and boolean extras read as 0 and false, so absent options fall back to no
		// checkbox handling, multi-select and a visible confirm button.
		selectType = bundle.getInt("confOrgSelectType");
		jobButtonType = bundle.getInt("confJobButtonType");
		orgId = bundle.getLong("orgId", 0L);
		orgName = bundle.getString("orgName");
		noOrgConfirm = bundle.getBoolean("confNoOrgConfirm");
		singleSelect = bundle.getBoolean("confOrgSingle");
		rootFlag = bundle.getBoolean("isRoot");

		// Order matters: queryOrgs uses queryCallback, and the adapter must be in place before a
		// response can add rows.
		initCallback();
		initViews();
		queryOrgs();
	}

	private void initCallback() {
		queryCallback = new JsonAjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dismissAndHandle(url, json, status);
			}

			public void dismissAndHandle(String url, JSONObject json, AjaxStatus status) {
				// loadingDialog is assigned in queryOrgs before the request is sent, so it is set
				// by the time the response arrives.
				loadingDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};
	}

	void queryOrgs() {
		// create request
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/org/auth/query";
		JSONObject req = new JSONObject();
		Map<String, Object> args = Collections.emptyMap();
		try {
			req.put("orgId", orgId);

			req.put("areaId", areaId);

			req.put("isRoot", rootFlag);
			req.put("type", getIntent().getStringExtra("type"));
			// Signed only after every field is put into req; a field added after this line would
			// not be part of the signed parameters.
			args = RequestBuilder.createSignedParams(url, req);

			// If building or signing the request throws, the catch shows an error dialog and no
			// request or loading dialog is started.
			loadingDialog = createLoadingDialog(queryCallback);
			loadingDialog.show();

			query.ajax(url, args, JSONObject.class, queryCallback);

		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	private Dialog createLoadingDialog(final AjaxCallback<JSONObject> cb) {
		Dialog pd = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		// Cancelling the wait dialog also aborts the pending request, so no list update arrives
		// afterwards.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cb.abort();
				dialog.dismiss();

			}
		});
		return pd;
	}

	void initViews() {
		listView = (ListView) this.findViewById(R.id.org_listview);
		listView.setFocusable(true);// 允许选择项
		// Row clicks do nothing; selection happens only through each row's checkbox.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			}
		});
		// 在这里构建adapter.
		orgAdapter = new OrgAdapter(this, orgList);
		listView.setAdapter(orgAdapter);

		confirmButton = (Button) this.findViewById(R.id.confirm);

		// With the confirm button removed, this screen can end only through cancel, back, or a
		// child screen's result.
		if (noOrgConfirm) {
			confirmButton.setVisibility(View.GONE);
			confirmButton.setClickable(false);
		}else{
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 收集所有的orgs信息
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ChooseAuthOrgActivity.this);
					// Message depends on selection count: none asks to submit, one names it, more
					// names the first key the HashMap yields plus "等"; with positions 2 and 5
					// ticked, either name may be shown.
					if (selectedOrgs.size() == 0) {
						builder.setMessage("确定要提交?");
					} else if (1 == selectedOrgs.size()) {
						Set set = selectedOrgs.keySet();
						Integer[] ids = new Integer[1];
						set.toArray(ids);
						builder.setMessage("确定要选择" + selectedOrgs.get(ids[0]).getOrgName() + "?");
					}else{
						Set set = selectedOrgs.keySet();
						Integer[] ids = new Integer[selectedOrgs.size()];
						set.toArray(ids);
						builder.setMessage("确定要选择" + selectedOrgs.get(ids[0]).getOrgName() + "等?");
					}
					builder.setPositiveButtonResId(R.string.confirm,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Arrays are filled in one pass over the entry set, so
									// values[i] and names[i] always describe the same
									// organisation; an empty selection returns two empty arrays.
									long[] values = new long[selectedOrgs.size()];
									String[] names = new String[selectedOrgs.size()];
									int i = 0;
									for (Map.Entry<Integer, SimOrgInfo> entry : selectedOrgs.entrySet()) {
										SimOrgInfo org = entry.getValue();
										values[i] = org.getOrgId();
										names[i] = org.getOrgName();
										i++;
									}
									Bundle bundle = new Bundle();
									bundle.putLongArray(
											"objIds", values);
									bundle.putStringArray(
											"objNames", names);
									bundle.putInt(
											"objType", 
											BusiConstants.BusiStatus.BUSI_IDLE);
									bundle.putLong(
											"orgId", orgId);
									Intent intent = new Intent();
									intent.putExtras(bundle);
									setResult(RESULT_OK, intent);
									finish();
								}
							});

					builder.setNegativeButtonResId(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {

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

		// Cancel ends with result code 10086 rather than RESULT_CANCELED;
		// ChooseAuthOrgJobStaffActivity finishes itself when it receives that code.
		cancelButton = (Button) this.findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(10086);
				finish();
			}
		});

		headerView = (TextView) findViewById(R.id.l_section1);
		// The header keeps its layout text unless a non-empty parent name was passed in.
		if(StringUtils2.isNotEmpty(orgName)){
			String selorg_title = resources.getString(R.string.choose_org_header) + "-父组织: ";
			selorg_title += orgName;
			headerView.setText(selorg_title);
		}
	}

	/**
	 * 回调函数，处理业务结果
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				
				// Each ORG_LIST element is read as a string and mapped to SimOrgInfo; results are
				// appended without clearing orgList, so a repeated query would add duplicates.
				JSONArray orgArray = json.optJSONArray("ORG_LIST");
				for(int i=0; i<orgArray.length();i++){
					String orgJson = orgArray.optString(i);
					Log.i("ChooseOrgActivity", orgJson);
					SimOrgInfo sm = mapper.readValue(orgJson, SimOrgInfo.class);
					orgList.add(sm);
				}
				
				//刷新列表
				orgAdapter.notifyDataSetChanged();
			}
		};
		// The response and this handler are passed together; the handler's onSuccess is where rows
		// are added.
		new LoginCheckCallback(this) {
		}.handleResponse(url, json, status, handler);
	}

	/**
	 * Rows are identified by position: getItem and getItemId both return the position, and
	 * selectedOrgs uses the same position as its key.
	 */
	private class OrgAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		public List<SimOrgInfo> orgList;

		public OrgAdapter(Context context, List<SimOrgInfo> orgList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.orgList = orgList;
		}

		@Override
		public int getCount() {
			return orgList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final SimOrgInfo org = orgList.get(position);

			ViewHolder holder;

			// A recycled view is reused only when its id equals org_listview; otherwise a fresh
			// row is inflated and its child views looked up.
			if (null != convertView && convertView.getId() == R.id.org_listview) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.xj_choose_org_item, null);

				holder.nameView = (TextView) convertView.findViewById(R.id.org_name_tv);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.org_checkbox);
				holder.jobButton = (Button) convertView.findViewById(R.id.job_btn);
				holder.staffButton = (Button) convertView.findViewById(R.id.staff_btn);

			}

			holder.nameView.setText(org.getOrgName());

			if (BaseConstants.ListMode.LIST_ALL.intValue() == jobButtonType) {
				holder.jobButton.setVisibility(View.INVISIBLE);
				holder.staffButton.setVisibility(View.INVISIBLE);
			}
			// 岗位按钮始终隐藏
			holder.jobButton.setVisibility(View.GONE);
			holder.jobButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts this row's id and name into the extras received by this activity and
					// passes them on; a RESULT_OK from ChooseJobActivity finishes this screen
					// through returnSelection.
					Bundle bundle = getIntent().getExtras();
					bundle.putLong("orgId", org.getOrgId());
					bundle.putString("orgName", org.getOrgName());
					Intent intent = new Intent(ChooseAuthOrgActivity.this, ChooseJobActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 134);
				}
			});

			holder.staffButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same extras plus queryType 0 go to the staff picker; its RESULT_OK result is
					// copied and returned by onActivityResult.
					Bundle bundle = getIntent().getExtras();
					bundle.putLong("orgId", org.getOrgId());
					bundle.putInt("queryType", 0);
					Intent intent = new Intent(ChooseAuthOrgActivity.this,ChooseAuthNewStaffActivity.class);
					intent.putExtras(bundle);

					startActivityForResult(intent, 135);
				}
			});

			// 如果选择模式为全部，则不显示checkbox
			if (BaseConstants.ListMode.LIST_ALL.intValue() == selectType) {
				holder.checkBox.setVisibility(View.GONE);
			} else if (BaseConstants.ListMode.LIST_PENDING.intValue() == selectType) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// 恢复设置
				if (selectedOrgs.containsKey(position)) {
					holder.checkBox.setChecked(true);
				}
				// Attached after restoring the checked state, so the restore does not re-enter the
				// listener.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
						// 如果选中，则加入
						if (isChecked) {


							if (singleSelect) {

								// A second tick in single mode calls setChecked(false), which
								// re-enters this listener with isChecked false; that position was
								// never added, so nothing is removed.
								if (selectedOrgs.size() == 0) {
									selectedOrgs.put(position, org);
								} else {
									checkbox.setChecked(false);
									new DialogFactory().createConfirmDialog(ChooseAuthOrgActivity.this, "提示", "只能选择一个组织", "确定").show();
								}

							} else {
								// Putting the same position twice just overwrites its entry, so
								// the map never holds a duplicate row.
								selectedOrgs.put(position, org);
							}
						} else {
							// 如果以前是加入了的就需要删除
							if (selectedOrgs.containsKey(position)) {
								Log.d("ChooseOrgActivity", "删除" + position + "的值");
								selectedOrgs.remove(position);
							}
						}

					}
				});
			}

			// Tag is stored on every bind so a reused row view carries its holder.
			convertView.setTag(holder);

			return convertView;
		}
	}

	class ViewHolder {
		TextView nameView;
		CheckBox checkBox;
		Button jobButton;
		Button staffButton;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back ends the screen with the same 10086 result as the cancel button.
		case KeyEvent.KEYCODE_BACK:
			setResult(10086);
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from a child ends this screen; results for 133 are handled the same way
		// as 134.
		if (134 == requestCode) {
			// Any other result from the child is ignored and this screen stays
			// open.
			if (RESULT_OK == resultCode) {
				returnSelection(data);
			}
		}
		if (133 == requestCode) {
			if (RESULT_OK == resultCode) {
				// 设置结果回调
				returnSelection(data);
			}
		}
		// Copies the staff picker's selection field by field, the same way returnSelection does.
		if (135 == requestCode) {
			if (RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				long[] objIds = bundle.getLongArray("objIds");
				String[] objNames = bundle.getStringArray("objNames");
				Integer objType = bundle.getInt("objType");
				long orgId = bundle.getLong("orgId");
				Bundle bundle2 = new Bundle();
				bundle2.putLongArray("objIds", objIds);
				bundle2.putStringArray("objNames", objNames);
				bundle2.putInt("objType", objType);
				bundle2.putLong("orgId", orgId);
				Intent intent = new Intent();
				intent.putExtras(bundle2);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Copies the four selection fields into a new bundle and finishes with RESULT_OK; a missing
	 * objType or orgId is read as 0.
	 */
	private void returnSelection(Intent data) {
		Bundle bundle = data.getExtras();
		long[] objIds = bundle.getLongArray("objIds");
		String[] objNames = bundle.getStringArray("objNames");
		Integer objType = bundle.getInt("objType");
		long orgId = bundle.getLong("orgId");
		Bundle bundle2 = new Bundle();
		bundle2.putLongArray("objIds", objIds);
		bundle2.putStringArray("objNames", objNames);
		bundle2.putInt("objType", objType);
		bundle2.putLong("orgId", orgId);
		Intent intent = new Intent();
		intent.putExtras(bundle2);
		setResult(RESULT_OK, intent);
		finish();
	}



}
