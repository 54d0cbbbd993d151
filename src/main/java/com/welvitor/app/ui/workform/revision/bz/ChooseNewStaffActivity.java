/*
 * Lists staff under either an organization or a job and returns the ones the user picks. onCreate
 * reads the caller's options, including queryType, wires the callback and list, then posts a
 * signed staff query whose response fills staffs for StaffAdapter. Check boxes record picks in
 * selectedStaffs keyed by list position. Confirming returns parallel id and name arrays with
 * objType BUSI_CLOSED and the orgId this screen was given. ChooseJobActivity opens it with
 * queryType 1 and passes its result on.
 */
package com.welvitor.app.ui.workform.revision.bz;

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
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.workform.revision.SimStaffInfo;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;
import com.welvitor.app.util.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人员选择界面，按组织或岗位查询人员并选择.
 *
 */
public class ChooseNewStaffActivity extends BaseActivity {

	private ListView staffListView;
	private Button confirmButton;// 确定按钮
	private Button cancelButton;// 取消按钮

	private AjaxCallback<JSONObject> queryCallback;
	private Dialog loadingDialog;
	private Resources resources;

	Long areaId = SessionManager.getInstance().getCurrentJob().getAreaId();
	/**
	 * Backing list shared by reference with staffAdapter; onSuccess appends to it.
	 */
	private List<SimStaffInfo> staffs = new ArrayList<SimStaffInfo>();
	private Long orgId;
	private String orgName;
	private Long jobId;
	private String jobName;
	public StaffAdapter staffAdapter;

	/**
	 * Current picks keyed by list position; the check box listeners fill it, and confirming turns
	 * it into the result arrays in the map's iteration order.
	 */
	private final Map<Integer,SimStaffInfo> selectedStaffs = new HashMap<Integer,SimStaffInfo>();
	/**
	 * Read from confStaffSingle; when true, a new check is refused while a pick already exists.
	 */
	private boolean singleSelect = false;
	/**
	 * Read from confStaffSelectType; LIST_ALL hides the check boxes and LIST_PENDING shows them.
	 */
	private int selectType = 0;
	/**
	 * Any value other than 0 takes the job branch in queryStaffs.
	 */
	private int queryType = 0;// 0:查询组织以下人员；1:查询岗位以下人员
	/**
	 * Read from confNoStaffConfirm; when true the confirm button is hidden, so this screen can
	 * only be cancelled.
	 */
	private boolean noStaffConfirm = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_choose_new_staff);
		resources = getResources();
		Bundle extras = this.getIntent().getExtras();
		selectType = extras.getInt("confStaffSelectType");
		singleSelect = extras.getBoolean("confStaffSingle");
		// orgId and jobId fall back to -1 when the key is absent; that -1 is then sent in the
		// query or returned as orgId.
		orgId = extras.getLong("orgId",-1);// 上级传递过来的
		orgName = extras.getString("orgName");
		jobId = extras.getLong("jobId",-1);// 上级传递过来的
		jobName = extras.getString("jobName");
		noStaffConfirm = extras.getBoolean("confNoStaffConfirm");
		// A missing queryType reads as 0, the organization query.
		queryType = extras.getInt("queryType");
		// The callback must exist before queryStaffs uses it, and the adapter before a response
		// refreshes it.
		initCallback();
		initViews();

		queryStaffs();
	}

	private void initCallback() {
		queryCallback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				onQueryResult(url, (JSONObject) object, status);
			}

			// Closes the wait dialog before handing the response on, so it goes away whatever the
			// outcome.
			public void onQueryResult(String url, JSONObject object, AjaxStatus status) {
				loadingDialog.dismiss();
				ChooseNewStaffActivity.this.submitCallRecord(url, object, status);
			}

		};
	}

	/**
	 * With queryType 0 only orgId is sent; any other value sends jobId plus the session's current
	 * area id. The wait dialog is shown before the asynchronous call because the callback
	 * dismisses it.
	 */
	void queryStaffs() {
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/staff/query";
		JSONObject object = new JSONObject();
		Map<String, Object> map = Collections.emptyMap();
		try {
			object.put("staffQueryType",queryType);
			if (queryType == 0 ) {
				object.put("orgId", orgId);
			} else {
				object.put("jobId", jobId);
				object.put("areaId", SessionManager.getInstance().getCurrentJob().getAreaId());
			}

			map = RequestBuilder.createSignedParams(url, object);
			loadingDialog = createLoadingDialog(queryCallback);
			loadingDialog.show();
			query.ajax(url, map, JSONObject.class, queryCallback);// 异步查询

		} catch (Exception e) {
			AlertDialogHelper.showDialog(ChooseNewStaffActivity.this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	void initViews() {
		staffListView = (ListView) findViewById(R.id.new_staff_listview);
		// Row taps do nothing; staff are picked only through the check boxes.
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		staffAdapter = new StaffAdapter(this, staffs);
		staffListView.setAdapter(staffAdapter);

		// 确定按钮
		confirmButton = (Button) findViewById(R.id.confirm);
		if(noStaffConfirm){
			confirmButton.setVisibility(View.GONE);
			confirmButton.setClickable(false);
		} else {
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog dialog;
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ChooseNewStaffActivity.this);

					//提示信息
					if (selectedStaffs.size() == 0) {
						builder.setMessage("确定要提交?");
					} else if (1 == selectedStaffs.size()) {
						Set<Integer> keys = selectedStaffs.keySet();
						Integer keyArr[] = new Integer[1];
						keys.toArray(keyArr);
						builder.setMessage("确定要选择"+ selectedStaffs.get(keyArr[0]).getStaffName() +"?");
					} else {
						Set<Integer> keys = selectedStaffs.keySet();
						Integer keyArr[] = new Integer[selectedStaffs.size()];
						keys.toArray(keyArr);
						builder.setMessage("确定要选择"+ selectedStaffs.get(keyArr[0]).getStaffName() +"等?");
					}

					builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Index i of objIds and objNames describes the same person. With
							// nothing picked, empty arrays are still returned with RESULT_OK.
							long[] objIds = new long[selectedStaffs.size()];
							String[] objNames = new String[selectedStaffs.size()];
							int i = 0;
							for (Map.Entry<Integer, SimStaffInfo> entry : selectedStaffs.entrySet()) {
								SimStaffInfo staff = entry.getValue();
								objIds[i] = staff.getStaffId();
								objNames[i] = staff.getStaffName();
								i++;
							}
							Bundle bundle = new Bundle();
							bundle.putLongArray("objIds", objIds);
							bundle.putStringArray("objNames", objNames);
							bundle.putInt("objType", BusiConstants.BusiStatus.BUSI_CLOSED);
							// The orgId returned is the one this screen was opened with, or -1 if
							// none was passed.
							bundle.putLong("orgId",orgId);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							ChooseNewStaffActivity.this.finish();
						}
					});

					builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {// 取消按钮

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					dialog = builder.buildAlertDialog();
					dialog.show();
				}
			});
		}
		// 取消按钮
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		// Finishing without setResult leaves the caller with the default cancelled result.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseNewStaffActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Cancelling the wait dialog aborts the pending request, then closes the dialog.
	 */
	private Dialog createLoadingDialog(final AjaxCallback<JSONObject> callback) {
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
	 * Hands the response to LoginCheckCallback.handleResponse with a ResultHandler. Its onSuccess
	 * reads each STAFF_LIST element as a string, binds it to SimStaffInfo with the class-level
	 * mapper, appends it to staffs, and refreshes the list.
	 */
	private void submitCallRecord(String url, JSONObject object,AjaxStatus status) {
		ResultHandler handler = new ResultHandler(ChooseNewStaffActivity.this) {

			@Override
			protected void onSuccess(JSONObject obj) throws Exception {
				JSONArray staffArr = obj.optJSONArray("STAFF_LIST");
				for (int i = 0; i < staffArr.length(); i++) {
					String staffJson = staffArr.optString(i);
					SimStaffInfo s = ChooseNewStaffActivity.mapper.readValue(staffJson, SimStaffInfo.class);
					staffs.add(s);
				}
				staffAdapter.notifyDataSetChanged();
			}

		};

		new LoginCheckCallback(this) {

		}.handleResponse(url, object, status, handler);

	}

	// 人员Adapter类
	private class StaffAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		/**
		 * The same list object as the activity's staffs field.
		 */
		public List<SimStaffInfo> staffs;// 人员

		public StaffAdapter(Context mContext, List<SimStaffInfo> staffs) {
			context = mContext;
			inflater = LayoutInflater.from(context);
			this.staffs = staffs;
		}

		@Override
		public int getCount() {
			return staffs.size();
		}

		/**
		 * Returns the position itself, not the SimStaffInfo.
		 */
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
			final SimStaffInfo staff = staffs.get(position);
			StaffViewHolder holder;
			// A new row is inflated and its holder filled on this path; otherwise the holder is
			// read back from the tag set at the end of each call.
			if (convertView == null || convertView.getId() != R.id.new_staff_listview) {
				holder = new StaffViewHolder();
				convertView = inflater.inflate(R.layout.xj_choose_new_staff_item, null);
				holder.staffNameText = (TextView) convertView.findViewById(R.id.new_staff_name_tv);
				holder.staffCheckBox = (CheckBox) convertView.findViewById(R.id.new_staff_checkbox);

			} else {
				holder = (StaffViewHolder) convertView.getTag();
			}

			holder.staffNameText.setText(staff.getStaffName());

			// Any other selectType leaves the check box as inflated and attaches no listener.
			if(BaseConstants.ListMode.LIST_ALL.intValue() == selectType){
				holder.staffCheckBox.setVisibility(CheckBox.GONE);
			} else if(BaseConstants.ListMode.LIST_PENDING.intValue() == selectType){
				holder.staffCheckBox.setVisibility(CheckBox.VISIBLE);
				// Checked before the listener is attached, so restoring a pick does not re-enter
				// the listener.
				if(selectedStaffs.containsKey(position)){
					holder.staffCheckBox.setChecked(true);
				}
				holder.staffCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							// In single select a second check is undone at once. The undo
							// re-enters this listener with isChecked false; the position is absent
							// from selectedStaffs, so the existing pick is kept.
							if(singleSelect){
								if(selectedStaffs.size() == 0) {
									selectedStaffs.put(position,staff);
								} else {
									buttonView.setChecked(false);
									DialogFactory dialogFactory = new DialogFactory();
									Dialog dialog = dialogFactory.createConfirmDialog(ChooseNewStaffActivity.this,"提示",
											"只能选择一个人员","确定");
									dialog.show();
								}
							} else {
								selectedStaffs.put(position,staff);
							}
						}else {
							if (selectedStaffs.containsKey(position)) {
								Log.d("ChooseNewStaffActivity", "删除" + position + "的值");
								selectedStaffs.remove(position);
							}
						}

					}
				});
			}
			// Tagging every returned row, reused or new, keeps getView able to read the holder
			// back.
			convertView.setTag(holder);
			return convertView;
		}

	}

	// 人员ViewHolder类
	class StaffViewHolder {
		TextView staffNameText;
		CheckBox staffCheckBox;
	}
}
