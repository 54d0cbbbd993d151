/*
 * Lets the user pick jobs under an organization given by the caller and returns those picks, or
 * opens a staff picker for one job and relays that result upward. onCreate reads the caller's
 * options, wires the query callback and the list, then posts a signed job query whose response
 * fills the shared jobs list that JobAdapter renders. Check boxes record picks in selectedJobs
 * keyed by list position, and the confirm dialog turns that map into parallel id and name arrays
 * for setResult. A row's staff button starts ChooseNewStaffActivity with queryType 1, and
 * onActivityResult passes its result straight back to this screen's caller.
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
import com.welvitor.app.bean.workform.revision.SimJobInfo;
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
 * 支局下面的职位选择界面，选择职位，并查询该职位下的人员.
 *
 */
public class ChooseJobActivity extends BaseActivity {

	private ListView jobListView;

	private Button confirmButton;// 确定按钮
	private Button cancelButton;// 取消按钮

	private AjaxCallback<JSONObject> queryCallback;
	private Dialog loadingDialog;
	private Resources resources;

	/**
	 * Backing list shared by reference with jobAdapter; onSuccess appends to it, and rows appear
	 * only after notifyDataSetChanged.
	 */
	private List<SimJobInfo> jobs = new ArrayList<SimJobInfo>();

	Long areaId = SessionManager.getInstance().getCurrentJob().getAreaId();
	private Long orgId;// 上一层传过来的组织ID
	private String orgName;// 上一层传过来的组织名称
	public JobAdapter jobAdapter;

	/**
	 * Current picks keyed by list position. The check box listeners add and remove entries, and
	 * the confirm dialog reads them; the map's iteration order decides the order of the returned
	 * arrays.
	 */
	private final Map<Integer,SimJobInfo> selectedJobs = new HashMap<Integer,SimJobInfo>();
	/**
	 * Read from confJobSingle; when true, a new check is refused while selectedJobs already holds
	 * an entry.
	 */
	private boolean singleSelect = false;
	/**
	 * Read from confJobSelectType; getView compares it with ListMode LIST_ALL, which hides the
	 * check boxes, and LIST_PENDING, which shows them.
	 */
	private int selectType = 0;
	/**
	 * Read from confNoJobConfirm; when true the confirm button is hidden, so no job pick can be
	 * returned, only a relayed staff pick.
	 */
	private boolean noJobConfirm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xj_choose_job);
		resources = getResources();
		// The intent must carry extras; missing option keys read as 0 or false, and a missing
		// orgId reads as 0.
		Bundle extras = this.getIntent().getExtras();
		selectType = extras.getInt("confJobSelectType");
		singleSelect = extras.getBoolean("confJobSingle");
		orgId = extras.getLong("orgId");// 上级传递过来的
		orgName = extras.getString("orgName");
		noJobConfirm = extras.getBoolean("confNoJobConfirm");
		// Order matters: queryJobs passes queryCallback to the request, and the adapter must exist
		// before a response calls notifyDataSetChanged.
		initCallback();
		initViews();
		queryJobs();
	}

	private void initCallback() {

		queryCallback = new JsonAjaxCallback() {

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				onQueryResult(url, (JSONObject) object, status);
			}

			// The wait dialog is closed first, before the response is examined, so it goes away
			// whatever the outcome.
			public void onQueryResult(String url, JSONObject object, AjaxStatus status) {
				loadingDialog.dismiss();
				ChooseJobActivity.this.submitCallRecord(url, object, status);
			}

		};

	}

	/**
	 * Sends orgId and the session's current area id as signed parameters. The wait dialog is
	 * created and shown before the asynchronous call because the callback dismisses it.
	 */
	void queryJobs() {
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/job/query";
		JSONObject object = new JSONObject();
		Map<String, Object> map = Collections.emptyMap();
		try {
			object.put("orgId", orgId);
			object.put("areaId", SessionManager.getInstance()
					.getCurrentJob().getAreaId());
			map = RequestBuilder.createSignedParams(url, object);

			loadingDialog = createLoadingDialog(queryCallback);
			loadingDialog.show();
			query.ajax(url, map, JSONObject.class, queryCallback);// 异步查询
		} catch (Exception e) {
			AlertDialogHelper.showDialog(ChooseJobActivity.this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	void initViews() {
		jobListView = (ListView) findViewById(R.id.job_listview);
		// Row taps do nothing; selection goes only through each row's check box and staff button.
		jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});

		jobAdapter = new JobAdapter(this, jobs);
		jobListView.setAdapter(jobAdapter);

		// 确定按钮
		confirmButton = (Button) findViewById(R.id.confirm);
		if(noJobConfirm) {
			confirmButton.setVisibility(View.GONE);
			confirmButton.setClickable(false);
		} else {

			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog dialog;
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							ChooseJobActivity.this);

					// The prompt depends on the pick count: none asks to submit, one names that
					// job, several name one job plus a suffix. With several, the named job is
					// whichever key the HashMap yields first, so it is not fixed.
					if ( selectedJobs.size() == 0 ){
						builder.setMessage("确定要提交?");
					} else if ( 1 == selectedJobs.size() ) {
						Set<Integer> keys = selectedJobs.keySet();
						Integer keyArr [] = new Integer[1];
						keys.toArray(keyArr);
						builder.setMessage("确定要选择" + selectedJobs.get(keyArr[0]).getJobName() + "?");
					} else {
						Set<Integer> keys = selectedJobs.keySet();
						Integer keyArr [] = new Integer[selectedJobs.size()];
						keys.toArray(keyArr);
						builder.setMessage("确定要选择" + selectedJobs.get(keyArr[0]).getJobName() + "等?");
					}

					builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Index i of objIds and objNames describes the same job. With nothing
							// picked both arrays are empty and RESULT_OK is still returned.
							long[] objIds = new long[selectedJobs.size()];
							String[] objNames = new String[selectedJobs.size()];
							int i = 0;
							for (Map.Entry<Integer, SimJobInfo> entry : selectedJobs.entrySet()) {
								SimJobInfo job = entry.getValue();
								objIds[i] = job.getJobId();
								objNames[i] = job.getJobName();
								i++;
							}
							Bundle bundle = new Bundle();
							bundle.putLongArray("objIds", objIds);
							bundle.putStringArray("objNames", objNames);
							// Job picks carry BUSI_ACTIVE; a staff pick relayed through
							// onActivityResult carries the objType the staff picker set.
							bundle.putInt("objType",
									BusiConstants.BusiStatus.BUSI_ACTIVE);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							ChooseJobActivity.this.finish();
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
				ChooseJobActivity.this.finish();

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Cancelling the wait dialog aborts the pending request before closing the dialog.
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
	 * reads each JOB_LIST element as a string, binds it to SimJobInfo with the class-level mapper,
	 * appends it to jobs, and refreshes the list.
	 */
	private void submitCallRecord(String url, JSONObject object,
								  AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject obj) throws Exception {
				JSONArray jobArr = obj.optJSONArray("JOB_LIST");
				// Appends rather than replaces, so jobs keeps earlier rows if another response
				// arrives.
				for (int i = 0; i < jobArr.length(); i++) {
					String job = jobArr.optString(i);
					SimJobInfo j = ChooseJobActivity.mapper.readValue(job, SimJobInfo.class);
					jobs.add(j);
				}
				jobAdapter.notifyDataSetChanged();
			}

		};

		new LoginCheckCallback(this) {

		}.handleResponse(url, object, status, handler);

	}

	// 岗位Adapter类
	private class JobAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		/**
		 * The same list object as the activity's jobs field, so appends there show up here.
		 */
		public List<SimJobInfo> jobs;// 岗位

		public JobAdapter(Context mContext, List<SimJobInfo> jobs) {
			context = mContext;
			inflater = LayoutInflater.from(context);
			this.jobs = jobs;
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		/**
		 * Returns the position, not the SimJobInfo; code needing the job reads jobs directly.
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
			final SimJobInfo job = jobs.get(position);
			JobViewHolder holder;
			// A fresh row is inflated and its holder filled on this path; otherwise the holder
			// comes from the view's tag, which is set at the end of every call.
			if (convertView == null || convertView.getId() != R.id.job_listview) {
				holder = new JobViewHolder();
				convertView = inflater.inflate(R.layout.xj_choose_job_item, null);
				holder.jobNameText = (TextView) convertView.findViewById(R.id.job_name_tv);
				holder.jobCheckBox = (CheckBox) convertView.findViewById(R.id.job_checkbox);
				holder.staffButton = (Button)convertView.findViewById(R.id.staff_btn);

			} else {
				holder = (JobViewHolder) convertView.getTag();
			}

			holder.jobNameText.setText(job.getJobName());

			// The listener is replaced on every bind so it captures the job now shown at this
			// position.
			holder.staffButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts from the extras this screen was opened with, so options such as
					// confStaffSelectType reach the staff picker too. It then adds this job and
					// queryType 1 so the picker queries staff under the job.
					Bundle extras = ChooseJobActivity.this.getIntent().getExtras();
					extras.putLong("orgId", orgId);
					extras.putString("orgName", orgName);
					extras.putLong("jobId",job.getJobId());
					extras.putString("jobName",job.getJobName());
					extras.putInt("queryType",1);
					Intent intent = new Intent(ChooseJobActivity.this, ChooseNewStaffActivity.class);
					intent.putExtras(extras);
					// onActivityResult matches this request code to relay the staff pick.
					startActivityForResult(intent, 0x87);
				}
			});

			// Any other selectType leaves the check box as inflated and attaches no listener.
			if(BaseConstants.ListMode.LIST_ALL.intValue() == selectType){
				holder.jobCheckBox.setVisibility(CheckBox.GONE);
			} else if(BaseConstants.ListMode.LIST_PENDING.intValue() == selectType) {
				holder.jobCheckBox.setVisibility(CheckBox.VISIBLE);
				// The box is checked before the listener is attached, so restoring a pick on
				// rebind does not fire the listener.
				if (selectedJobs.containsKey(position)) {
					holder.jobCheckBox.setChecked(true);
				}
				holder.jobCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// In single select the extra check is undone at once. That
							// setChecked(false) fires this listener again with isChecked false;
							// the position is not in selectedJobs, so nothing is removed and the
							// first pick stays.
							if(singleSelect) {
								if(selectedJobs.size() == 0){
									selectedJobs.put(position, job);
								} else {
									buttonView.setChecked(false);
									DialogFactory dialogFactory = new DialogFactory();
									Dialog dialog = dialogFactory.createConfirmDialog(ChooseJobActivity.this, "提示",
											"只能选择一个职位", "确定");
									dialog.show();
								}
							} else {
								selectedJobs.put(position, job);
							}
						} else {
							if (selectedJobs.containsKey(position)) {
								Log.d("ChooseJobActivity", "删除"+position+"的值");
								selectedJobs.remove(position);
							}
						}
					}
				});

			}
			// The tag is set on reused rows as well, keeping the view and holder paired.
			convertView.setTag(holder);
			return convertView;

		}

	}

	// 岗位ViewHolder类
	class JobViewHolder {
		TextView jobNameText;
		CheckBox jobCheckBox;
		Button staffButton;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Repacks the staff picker's ids, names, objType and orgId into a new result and finishes,
		// so this screen's caller receives the staff pick directly. Other request codes and
		// cancelled picks are ignored, and this screen stays open.
		if(0x87 == requestCode && RESULT_OK==resultCode){
			long[] objIds = data.getExtras().getLongArray("objIds");
			String[] objNames = data.getExtras().getStringArray("objNames");
			Integer objType = data.getExtras().getInt("objType");
			long orgId = data.getExtras().getLong("orgId");

			Bundle bundle = new Bundle();
			bundle.putLongArray("objIds",objIds);
			bundle.putStringArray("objNames",objNames);
			bundle.putInt("objType",objType);
			bundle.putLong("orgId",orgId);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
}
