/*
 * Shows one level of an organization tree fetched from the server and lets the user pick
 * organizations from it or go one level deeper. onCreate reads its settings from the intent
 * extras, then queryOrgs posts the parent orgId, the session's areaId and the root flag. The
 * response is parsed into orgList, which OrgListAdapter shares and renders. Tapping a non-leaf row
 * opens another instance of this activity one level down with request code 133. A RESULT_OK from
 * that level, from the job picker (134) or from the staff picker (135) is copied into this level's
 * result, so a selection travels back up through every open level, while cancel and back finish
 * with result code 10086.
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
import com.welvitor.common.util.StringUtil;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.BusiConstants;
import com.welvitor.app.bean.workform.revision.SimOrgInfo;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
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
 * 选择组织机构界面
 */
public class ChooseOrgActivity extends BaseActivity {
	/**
	 * Parent organization whose children are listed. It is sent as orgId in the query and returned
	 * as orgId in the confirm result, and it is 0 when the extra is absent.
	 */
	private Long orgId = 0L;
	private String orgName;

	private ListView listView;
	private TextView headerView;
	public OrgListAdapter orgAdapter;
	/**
	 * Shared by reference with orgAdapter, so rows appended in submitCallRecord appear after
	 * notifyDataSetChanged. The list is only appended to, and each instance queries once from
	 * onCreate.
	 */
	private List<SimOrgInfo> orgList = new ArrayList<SimOrgInfo>();
	private boolean singleSelect = false;// 记录是否是单选条目
	/**
	 * Checked rows keyed by list position. The row checkboxes fill and empty it and the confirm
	 * dialog reads it; with singleSelect it holds at most one entry.
	 */
	private final Map<Integer, SimOrgInfo> selectedOrgs = new HashMap<Integer, SimOrgInfo>();
	private Button confirmButton;
	private Button cancelButton;
	private AjaxCallback<JSONObject> callback;
	private Resources resources;
	/**
	 * Taken from the session's current job when the instance is built and sent unchanged with each
	 * query.
	 */
	private Long areaId = SessionManager.getInstance().getCurrentJob()
			.getAreaId();
	/**
	 * A new dialog is created for each query. The ajax callback dismisses it, and cancelling it
	 * aborts the request.
	 */
	private Dialog loadingDialog;
	/** 判定是否显示选择框 */
	private int selectType = 0;
	/** 是否显示岗位和人员按钮 */
	private int jobButtonType = 0;

	/**
	 * Sent as isRoot. It is true when the launcher sets isRoot, as ChooseOrgJobStaffActivity does,
	 * and levels opened from a row tap always pass false.
	 */
	private boolean rootFlag = false;// 标识是否为根节点查询

        /**
         * When set, the confirm button is hidden and gets no listener, so a selection can only
         * come back from a deeper level or from the job or staff picker.
         */
        private boolean noOrgConfirm=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_choose_org);
		resources = getResources();

		Bundle b = getIntent().getExtras();

		// Missing int keys read as 0 and missing boolean keys as false.
		selectType = b.getInt("confOrgSelectType");
		jobButtonType = b.getInt("confJobButtonType");
		orgId = b.getLong("orgId", 0);
		orgName = b.getString("orgName");
		noOrgConfirm = b.getBoolean("confNoOrgConfirm");

		singleSelect = b.getBoolean("confOrgSingle");
		rootFlag = b.getBoolean("isRoot");

		Log.e("ChooseOrgActivity", "请求参数data:" + b.toString());

		// The callback must exist before queryOrgs hands it to both the loading dialog and the
		// request.
		initCallback();
		initViews();
		queryOrgs();
	}

	private void initCallback() {
		callback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// queryOrgs creates the dialog before starting the request, so the field is
				// already set when the response arrives.
				loadingDialog.dismiss();
				submitCallRecord(url, (JSONObject) json, status);
			}
		};
	}

	/**
	 * Builds the request body, signs it with RequestBuilder, shows the cancellable loading dialog
	 * and starts the asynchronous query; the response comes back through callback into
	 * submitCallRecord. Any exception while building or sending the request shows a generic error
	 * alert.
	 */
	void queryOrgs() {
		JSONObject req = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			req.put("orgId", orgId);
			req.put("areaId", areaId);
			req.put("isRoot", rootFlag);
			params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/org/query",
					req);
			loadingDialog = createLoadingDialog(callback);
			loadingDialog.show();
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/org/query", params, org.json.JSONObject.class,
					callback);
		} catch (Exception ex) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			ex.printStackTrace();
		}
	}

	void initViews() {
		listView = (ListView) findViewById(R.id.org_listview);
		listView.setFocusable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index orgList directly because the adapter renders that list in order.
				final SimOrgInfo info = orgList.get(position);
				// A leaf organization has no children to open, so it only gets a toast.
				if ("Y".equalsIgnoreCase(info.getIsLeaf())) {
					ToastHelper.show(ChooseOrgActivity.this,
							R.string.no_child_org);
				} else {
					// Reusing this level's extras carries the selection settings (select type,
					// single select, button mode, confirm flag) down to the next level; only the
					// parent id, the name and the root flag change.
					Bundle b = getIntent().getExtras();
					b.putLong("orgId", info.getOrgId());
					b.putString("orgName", info.getOrgName());
					b.putBoolean("isRoot", false);

					Intent i = new Intent(ChooseOrgActivity.this,
							ChooseOrgActivity.class);
					i.putExtras(b);
					// A RESULT_OK from the nested level arrives in onActivityResult as request 133
					// and is passed on upward.
					startActivityForResult(i, 133);
				}
			}
		});

		orgAdapter = new OrgListAdapter(ChooseOrgActivity.this, orgList);
		listView.setAdapter(orgAdapter);

		confirmButton = (Button)findViewById(R.id.confirm);
                if(noOrgConfirm){
                    confirmButton.setVisibility(confirmButton.GONE);
                    confirmButton.setClickable(false);
                }else{
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						ChooseOrgActivity.this);
				// The prompt depends on the selection count. None asks plainly to submit, one
				// names that organization, and several name the first key in keySet order followed
				// by 等.
				if (selectedOrgs.size() == 0) {
					builder.setMessage("确定要提交?");

				} else if (1 == selectedOrgs.size()) {
					Set<Integer> keyset = selectedOrgs.keySet();
					Integer[] positions = new Integer[1];
					keyset.toArray(positions);
					builder.setMessage("确定要选择"
							+ selectedOrgs.get(positions[0]).getOrgName() + "?");
				} else {
					Set<Integer> keyset = selectedOrgs.keySet();
					Integer[] positions = new Integer[selectedOrgs.size()];
					keyset.toArray(positions);
					builder.setMessage("确定要选择"
							+ selectedOrgs.get(positions[0]).getOrgName() + "等?");
				}
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Copies each selected organization into parallel id and name
								// arrays, ordered by HashMap iteration rather than by the order
								// rows were checked. With nothing selected, both arrays are empty.
								final long[] objIds = new long[selectedOrgs
										.size()];
								final String[] objNames = new String[selectedOrgs
										.size()];
								int index = 0;
								for (Map.Entry<Integer, SimOrgInfo> e : selectedOrgs
										.entrySet()) {
									SimOrgInfo org = e.getValue();
									objIds[index] = org.getOrgId();
									objNames[index] = org.getOrgName();
									index++;
								}

								Bundle b = new Bundle();
								b.putLongArray("objIds", objIds);
								b.putStringArray("objNames", objNames);
								b.putInt("objType", BusiConstants.BusiStatus.BUSI_IDLE);
								// This level's parent orgId is returned together with the chosen
								// ids.
								b.putLong("orgId", orgId);

								Intent i = new Intent(ChooseOrgActivity.this,
										ChooseOrgJobStaffActivity.class);
								i.putExtras(b);
								// The intent's target class starts nothing; the intent only
								// carries the extras back to whichever activity started this
								// level.
								ChooseOrgActivity.this.setResult(RESULT_OK, i);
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
		cancelButton = (Button)findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭界面
				setResult(10086);
				finish();

			}
		});

		headerView = (TextView) findViewById(R.id.l_section1);
		// The header shows the parent name only when one was passed, as it is for levels opened by
		// a row tap.
		if (StringUtil.isNotEmpty(orgName)) {
			String t = resources.getString(R.string.choose_org_header) + "-父组织: "
					+ orgName;
			headerView.setText(t);
		}
	}

	/** 创建加载进度条 */
	private Dialog createLoadingDialog(
			final AjaxCallback<JSONObject> callback) {
		// Cancelling the wait dialog aborts the request held by the given callback.
		Dialog dialog = new DialogFactory().createWaitDialog(this,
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
	 * Hands the raw response to LoginCheckCallback, which decides whether the ResultHandler's
	 * onSuccess runs. onSuccess parses each ORG_LIST element with the handler's mapper into a
	 * SimOrgInfo, appends it to orgList and refreshes the list.
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject result) throws Exception {

				JSONArray orgArr = result.optJSONArray("ORG_LIST");
				for (int i = 0; i < orgArr.length(); i++) {
					String jsonStr = orgArr.optString(i);
					SimOrgInfo org = mapper.readValue(jsonStr,
							SimOrgInfo.class);
					orgList.add(org);
				}

				orgAdapter.notifyDataSetChanged();
			}

		};

		new LoginCheckCallback(this) {
		}.handleResponse(url, json, status, handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Holds the row's view references and is stored as the row's tag.
	 */
	class ViewHolder {
		TextView nameText;
		CheckBox checkBox;
		Button jobButton;
		Button staffButton;
	}

	/**
	 * Renders orgList rows. getItem and getItemId both return the position, so callers look up
	 * organizations in orgList themselves.
	 */
	private class OrgListAdapter extends BaseAdapter {
		private Context context;
		public List<SimOrgInfo> items;
		private LayoutInflater inflater;

		public OrgListAdapter(Context context, List<SimOrgInfo> items) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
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
			final SimOrgInfo info = items.get(position);
			ViewHolder holder = null;
			if (convertView != null
					&& (convertView.getId() == R.id.org_listview)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.xj_choose_org_item,
						null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.org_name_tv);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.org_checkbox);
				holder.jobButton = (Button) convertView
						.findViewById(R.id.job_btn);
				holder.staffButton = (Button) convertView
						.findViewById(R.id.staff_btn);
			}
			holder.nameText.setText(info.getOrgName());
			            // In LIST_ALL mode the staff button is hidden but keeps its space.
			            if (BaseConstants.ListMode.LIST_ALL == jobButtonType) {
			                holder.jobButton.setVisibility(View.INVISIBLE);
			                holder.staffButton.setVisibility(View.INVISIBLE);
			            }

			// The job button is removed from the layout for every row, whatever jobButtonType is.
			holder.jobButton.setVisibility(View.GONE);
			holder.jobButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the job picker for this row's organization with request code 134;
					// returnSelection forwards its RESULT_OK.
					Bundle b = getIntent().getExtras();
					b.putLong("orgId", info.getOrgId());
					b.putString("orgName", info.getOrgName());

					Intent i = new Intent(ChooseOrgActivity.this,
							ChooseJobActivity.class);
					i.putExtras(b);
					startActivityForResult(i, 134);
				}
			});

			holder.staffButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the staff picker for this row's organization with queryType 0.
					// onActivityResult copies its request 135 results into this level's result.
					Bundle b = getIntent().getExtras();
					b.putLong("orgId", info.getOrgId());
					b.putInt("queryType", 0);

					Intent i = new Intent(ChooseOrgActivity.this,
							ChooseNewStaffActivity.class);
					i.putExtras(b);
					startActivityForResult(i, 135);
				}
			});

			// LIST_ALL hides the checkbox and LIST_PENDING shows it. Any other selectType leaves
			// the checkbox as the row layout defines it, with no listener.
			if (BaseConstants.ListMode.LIST_ALL == selectType) {
				holder.checkBox.setVisibility(View.GONE);
			} else if (BaseConstants.ListMode.LIST_PENDING == selectType) {
				holder.checkBox.setVisibility(View.VISIBLE);

				// Restores the checked state from selectedOrgs because rows are rebuilt whenever
				// the list redraws.
				if (selectedOrgs.containsKey(position)) {
					holder.checkBox.setChecked(true);
				}

				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									// In single-select mode a second check is undone at once and a
									// dialog says only one organization may be chosen. For
									// example, with row 2 selected, checking row 5 unchecks it
									// again and selectedOrgs keeps only key 2.
									if (singleSelect) {
										if (selectedOrgs.size() == 0) {
											selectedOrgs.put(position, info);
										} else {
											buttonView.setChecked(false);
											new DialogFactory()
													.createConfirmDialog(
															ChooseOrgActivity.this,
															"提示", "只能选择一个组织",
															"确定").show();
										}
									} else {
										selectedOrgs.put(position, info);
									}
								} else {
									// Unchecking removes the entry. The containsKey test means
									// undoing a rejected single-select check changes nothing.
									if (selectedOrgs.containsKey(position)) {
										Log.d("ChooseOrgActivity", "删除"
												+ position + "的值");
										selectedOrgs.remove(position);
									}
								}
							}
						});
			}

			convertView.setTag(holder);
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(10086);
			ChooseOrgActivity.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("ChooseOrgActivity", "ChooseOrgActivityResultCode====" + resultCode + "RESULT_OK=====" + RESULT_OK);
		// Results from a nested level (133) and from the job picker (134) are forwarded unchanged
		// through returnSelection.
		if (134 == requestCode && RESULT_OK == resultCode) {
			returnSelection(data);
		}

		if (133 == requestCode && RESULT_OK == resultCode) {
			returnSelection(data);
		}

		// Staff picker results are copied the same way returnSelection does it.
		if (135 == requestCode && RESULT_OK == resultCode) {
			final long[] objIds = data.getExtras().getLongArray("objIds");
			final String[] objNames = data.getExtras().getStringArray("objNames");
			final Integer objType = data.getExtras().getInt("objType");
			final long orgId = data.getExtras().getLong("orgId");

			Bundle b = new Bundle();
			b.putLongArray("objIds", objIds);
			b.putStringArray("objNames", objNames);
			b.putInt("objType", objType);
			b.putLong("orgId", orgId);

			Intent i = new Intent();
			i.putExtras(b);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * 返回选择结果
	 */
	private void returnSelection(Intent data) {
		// Copies the four result extras into a fresh intent, sets it as this level's RESULT_OK
		// result and finishes, so the selection moves one level up. objType and orgId read as 0 if
		// the child left them out.
		final long[] objIds = data.getExtras().getLongArray("objIds");
		final String[] objNames = data.getExtras().getStringArray("objNames");
		final Integer objType = data.getExtras().getInt("objType");
		final long orgId = data.getExtras().getLong("orgId");

		Bundle b = new Bundle();
		b.putLongArray("objIds", objIds);
		b.putStringArray("objNames", objNames);
		b.putInt("objType", objType);
		b.putLong("orgId", orgId);

		Intent i = new Intent();
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}

}
