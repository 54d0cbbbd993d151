/*
 * Collects a list of materials and submits it for a work order. The add button opens
 * AddMaterialKtActivity, and each picked material comes back through onActivityResult into
 * materialItems. The MaterialListAdapter shows that same list, and swiping a row away calls
 * removeItem. Confirm asks for confirmation only when the list is not empty. submitMaterials then
 * serializes the items into XML-like fragments and posts a signed request. The reply goes through
 * LoginCheckCallback to a ResultHandler that shows a success dialog, sets the result and finishes.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.base.MaterialListAdapter;
import com.welvitor.app.bean.base.MyAdapterMatertialItem;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.kt.AddMaterialKtActivity;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.widget.SlideCutListView;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	 材料回填
 */
public class MaterialInformationBackFillActivity extends BaseActivity implements SlideCutListView.RemoveListener{
	private Resources resources;
	private Session session;
	
	private Dialog loadingDialog;
	
	private AjaxCallback<JSONObject> callback;
	
	private Button addMaterialButton;
	private Button confirmButton;
	private Button cancelButton;
	
	private SlideCutListView materialListView;
	/**
	 * The backing list, shared by reference with the adapter; every add or remove must be followed
	 * by notifyDataSetChanged so the rows match.
	 */
	private List<MyAdapterMatertialItem> materialItems = new ArrayList<MyAdapterMatertialItem>();
	MaterialListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_information_backfill);
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		setupActionBar("材料回填", true, false);
		getIntent().getExtras();
		initViews();
	}
	
	private void initViews(){
		addMaterialButton = (Button) findViewById(R.id.add_material_button);
		materialListView = (SlideCutListView) findViewById(R.id.materialListView);
		materialListView.setRemoveListener(this);
		adapter = new MaterialListAdapter(this,materialItems);
		materialListView.setAdapter(adapter);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list only shows a prompt and sends nothing, so submitMaterials is
				// reached with at least one item.
				if(materialItems.isEmpty()){
					new DialogFactory().createConfirmDialog(MaterialInformationBackFillActivity.this, "提示", "请选择材料", "确定").show();
				}else{
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(MaterialInformationBackFillActivity.this);
					builder.setMessage(resources.getString(R.string.confirm_to_reply_order));
					builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The confirmation dialog is closed before the request starts, so only
							// the loading dialog is on screen while it runs.
							dialog.dismiss();
							submitMaterials();
						}
					});
					builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.buildAlertDialog().show();
				}
			}
		});
		// This button finishes without calling setResult, so the caller gets no success result.
		cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addMaterialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialInformationBackFillActivity.this,AddMaterialKtActivity.class);
				// Request code 106. onActivityResult adds the picked material on RESULT_OK.
				startActivityForResult(intent, 106);
			}
		});
	}
	private void submitMaterials(){
		JSONObject data = new JSONObject();
		try {
			data.put("WorkOrderID", "1234");
			data.put("StaffId", "1111");
			if(materialItems != null){
				StringBuffer materialBuffer = new StringBuffer();
				for(int i = 0;i<materialItems.size();i++){
					MyAdapterMatertialItem materialItem = materialItems.get(i);
					// Example: an item with id "M1" and count "3 pcs" becomes
					// <Material><MaterialId>M1</MaterialId><Mcount>3</Mcount></Material>.
					materialBuffer.append("<Material>");
					materialBuffer.append("<MaterialId>").append(materialItem.getId()).append("</MaterialId>");
					// split(" ")[0] takes the quantity back out of the "count unit" text that
					// onActivityResult builds.
					materialBuffer.append("<Mcount>").append(materialItem.getCount().toString().split(" ")[0]).append("</Mcount>");
					materialBuffer.append("</Material>");
				}
				// Sent as one string: the fragments are joined in list order with no enclosing
				// element.
				data.put("MaterialList", materialBuffer.toString());
			}
			data.put("ServiceType", "SVC0008");
			Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion", data);
			// Shown before the request; onResult dismisses it when the reply arrives.
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();
			// A new callback is created for each submission and kept in the field that the cancel
			// listener aborts.
			callback = new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					onResult(url, (JSONObject) object, status);
				}

				public void onResult(String url, JSONObject object, AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, object, status);
				}
			};
			Log.e("ResInformationBackFillActivity","请求参数json:"+data.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion", params, JSONObject.class, callback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	private void submitCallRecord(String url, JSONObject object, AjaxStatus status) {
		// handleResponse gets the status and body together with this handler; onSuccess runs this
		// screen's handling of the reply.
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(MaterialInformationBackFillActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result is set only when the user confirms the success dialog, just
						// before the activity finishes.
						setResult(BaseConstants.ToggleState.ENABLED);
						dialog.dismiss();
						finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};
		new LoginCheckCallback(this).handleResponse(url, object, status, resultHandler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes are dropped. A material picked on the add screen (106) joins the
		// list. An exception is printed and swallowed, so the screen stays open.
		if (Activity.RESULT_OK == resultCode) {
			try {
				super.onActivityResult(requestCode, resultCode, data);
				if (requestCode == 106) { // 添加材料
					Bundle b = data.getExtras();
					// The count is stored as "Mcount UnitName", for example "3" and "pcs" give "3
					// pcs"; submitMaterials later splits off the part before the space.
					materialItems.add(new MyAdapterMatertialItem(b.getString("MaterialName"), b.getString("Mcount") + " " + b.getString("UnitName"),
							b.getString("MaterialId"), b.getString("UnitId"), b.getString("UnitName"), R.drawable.material_ico));
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		// Position is the swiped row's index in the same list the adapter shows, so removing it
		// here and notifying keeps the two in step.
		materialItems.remove(position);
		adapter.notifyDataSetChanged();
		fitListViewHeight(materialListView);
	}
	
	private Dialog createLoadingDialog(int resId) {
		// The message always comes from loading_and_wait.
		Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Aborts the callback that is in the field; it was assigned in submitMaterials
				// before this dialog was shown.
				callback.abort();
				dialog.dismiss();
			}
		});
		return dialog;

	}
}
