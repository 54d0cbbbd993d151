/*
 * Lets a field worker close out a fault work order. It collects the recovery reason, arrival and
 * recovery times, the maintainer, the person who confirmed the fix, the materials used and
 * optional photos, then sends them as one signed reply request. On start it loads the material
 * catalogue for the order into materialItems, which MaterialAdapter shows and edits. Pressing
 * confirm builds a fresh requestParams object. validateInput checks the form and writes the
 * material fields into that object. Any photos are then uploaded one at a time, and the ids the
 * server returns are collected. submitReply adds the remaining fields and posts the object, so
 * these steps must run in that order on the same requestParams.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.base.MaterialAdapter;
import com.welvitor.app.adapter.base.PhotoAdapter;
import com.welvitor.app.bean.base.AppUploadPhoto;
import com.welvitor.app.bean.base.MyAdapterMatertialItem;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.treelist.RecoverReasonTreeViewActivity;
import com.welvitor.app.treelist.TreeViewReasonActivity;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.kt.AddMaterialKtActivity;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.BitmapUtil;
import com.welvitor.app.util.DateUtil;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app.widget.DynamicListView;
import com.welvitor.app_hn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障工单回单
 */
public class ReplyOrderFaultBzActivity extends BaseActivity {

    protected String[] materialNames;
	private EditText maintenanceStaffEt;
	/**
	 * Sent as maintainStaffId. It is set from the session user unless that user's name contains
	 * 管理员, and the staff picker result (request 131) replaces it.
	 */
	private String maintainStaffId;
	private String maintainOrgId;
	private String partyType;

	private EditText confirmContactStaffEt;
	private EditText confirmContactPhoneEt;

	private EditText descEt;// 描述
	private Button contactNumberBtn;

	private Button recoverReasonBtn;
	private String faultKind;

	private Resources resources;
	private Session session;
	/**
	 * Serializable map from the launching list row. onCreate reads AlertState and FaultKind from
	 * it.
	 */
	private Map listParamsMap;

	private String workOrderId;
	private String orderId;
	private String workOrderCode;
	private TextView workOrderCodeTv;

	private Button chooseStaffBtn;

	/**
	 * Copied from listParamsMap. Only the value "JG" changes behaviour: it shows the
	 * timeout-reason section and the description field, makes both required, and sends
	 * timeOutReasonId.
	 */
	private String alertState;

	private EditText remarkEt;
	private EditText reliefRemarkEt;
	private EditText resourceDescChangeEt;
	private LinearLayout section2Ly;
	private CheckBox isUseCb;
	private CheckBox noUseCb;

	// 耗材
	private DynamicListView materialListView;
	private Button addMaterialBtn;

	private Button confirmBtn;
	private Button cancelBtn;
	private Dialog submitDialog;
	private Dialog loadingDialog;
	/**
	 * Callback for the reply request. Its dispatchResult dismisses submitDialog before handing the
	 * response to onReplySuccess.
	 */
	private AjaxCallback<JSONObject> submitCallback;

	// isVisit 1是0否
	private ImageButton isVisitYesBtn;
	private ImageButton isVisitNoBtn;
	// 是否自动回访 1是0否
	private ImageButton autoReturnVisitYesBtn;
	private ImageButton autoReturnVisitNoBtn;

	/**
	 * Both flags hold "1" or "0" as strings and go into the request unchanged. They stay "0"
	 * unless the user taps a Yes button.
	 */
	private String isVisit = "0";
	private String autoReturnVisit = "0";

	private String overtimeReasonName;
	private String overtimeReasonId;
	private LinearLayout timeOutReasonLy;
	private EditText timeoutNameEt;
	private Button timeoutBtn;
	private Button recoverTimeBtn;
	private Button reachTimeBtn;
	/**
	 * Recreated on every confirm tap, so fields from an earlier failed attempt never carry over.
	 * validateInput fills the material keys and submitReply fills the rest.
	 */
	private JSONObject requestParams;
	private JsonAjaxCallback<JSONObject> requestCallback;

	private LinearLayout simultaneousReasonLine;
	private EditText simultaneousReasonEt;

	private EditText recoverTimeEt;
	private EditText reachSiteTimeEt;
	private EditText recoverReasonEt;

	private List<Map<String, String>> reasonListA = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> reasonListB = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> reasonListC = new ArrayList<Map<String, String>>();
	private String recoverReasonId;
	/**
	 * Request codes that onActivityResult matches when the recover-reason tree and the description
	 * tree return.
	 */
	private int recoverReasonRequest = 1;
	private int descReasonRequest = 2;

	/**
	 * 耗材
	 */
    private List<MyAdapterMatertialItem> materialItems = new ArrayList<MyAdapterMatertialItem>();
	/**
	 * Shares the materialItems list, so changes to the list only appear after
	 * notifyDataSetChanged. It also holds the typed counts and the over-limit reasons, keyed by
	 * the row index as a string.
	 */
	MaterialAdapter materialAdapter; 
    private Button materialTimeBtn;
	private EditText materialTimeEt;

	// 照片
	private GridView photoGridView;
	private PhotoAdapter photoAdapter = null;
	/**
	 * Position in photoAdapter of the next photo to upload. Confirm resets it to 0, each
	 * successful upload increments it, and cancelling the progress dialog resets it.
	 */
	private int photoIndex = 0;
	private boolean isUploading = false;
	/**
	 * Comma-joined photo record ids returned by the upload endpoint, for example "11,12". It is
	 * cleared before each upload run and sent as PhotoRecordId.
	 */
	private StringBuffer photoRecordIds = new StringBuffer("");
	/**
	 * Timestamped name of the latest camera capture. The result for request 1013 reads it to find
	 * the file the camera wrote.
	 */
	private static String photoFileName;
	private Uri pickedImageUri;
	private AjaxCallback<JSONObject> uploadCallback;
	/**
	 * Full path of the most recent photo. The camera branch sets it before capture, and the
	 * gallery result sets it from the MediaStore DATA column.
	 */
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The launching intent must carry extras. Without them, bundle.getString fails before any
		// view is built.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xj_workorder_fault_reply);

		setupActionBar("回单", true, false);

		resources = getResources();
		context = this;
		session = app.getSession();
		Bundle bundle = this.getIntent().getExtras();

		workOrderId = bundle.getString("WorkOrderID");
		orderId = bundle.getString("OrderID");
		workOrderCode = bundle.getString("WorkOrderCode");
		//有些参数(alertState/faultKind)是列表中的属性，从bundle参数中取
		listParamsMap = (Map) bundle.getSerializable("listParamsMap");
		
		// Reads AlertState and FaultKind from the row map. Because of the ""+ concatenation, a key
		// mapped to null yields the text "null", not a null field.
		for(int i=0;i<listParamsMap.size();i++){
			if(listParamsMap.containsKey("AlertState")){
				alertState = ""+listParamsMap.get("AlertState");
			}
			if(listParamsMap.containsKey("FaultKind")){
				faultKind = ""+listParamsMap.get("FaultKind");
			}
		}
		
		Log.e("ReplyOrderFaultBzActivity", ""+listParamsMap.size());
		Log.e("ReplyOrderFaultBzActivity", "faultKind:"+faultKind);
		
		// Must run after alertState is read, because initViews uses it to decide whether the
		// timeout reason and the description are visible.
		initViews();
		
		if("JG".equals(alertState)){
		}
		
		// Starts the material catalogue request. Its result fills materialItems asynchronously,
		// after the views already exist.
		loadMaterials();	
	
	}

	private void initViews() {

		workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
		workOrderCodeTv.setText(workOrderCode);

		maintenanceStaffEt = (EditText) findViewById(R.id.maintenance_staff_et);
		// For an administrator account, the maintainer is left blank with no id. The name check in
		// validateInput then forces a pick through the staff tree.
		if(SessionManager.getInstance().getStaffName().contains("管理员")){
			maintenanceStaffEt.setText("");
			maintainStaffId = null;
			maintainOrgId = "";
		}else{
			maintenanceStaffEt.setText(SessionManager.getInstance()
					.getStaffName());
			maintainStaffId = SessionManager.getInstance().getStaffId() + "";
			maintainOrgId = SessionManager.getInstance().getOrgId() + "";
		
		}	

		// isVisit 1是0否
		isVisitYesBtn = (ImageButton) findViewById(R.id.is_visit_yes);
		isVisitNoBtn = (ImageButton) findViewById(R.id.is_visit_no);

		// 是否自动回访 1是0否
		autoReturnVisitYesBtn = (ImageButton) findViewById(R.id.auto_return_visit_yes);
		autoReturnVisitNoBtn = (ImageButton) findViewById(R.id.auto_return_visit_no);

		recoverReasonBtn = (Button) findViewById(R.id.recover_reason_btn);
		recoverReasonEt = (EditText) findViewById(R.id.recover_reason_et);
		recoverTimeEt = (EditText) findViewById(R.id.recover_time_et);
		reachSiteTimeEt = (EditText) findViewById(R.id.reach_site_time_et);
		// Both times default to now and cannot be typed. Only the date-time pickers opened by the
		// buttons below can change them.
		recoverTimeEt.setText(DateUtil.getCurrentDateTime());
		reachSiteTimeEt.setText(DateUtil.getCurrentDateTime());
		recoverTimeEt.setEnabled(false);
		reachSiteTimeEt.setEnabled(false);
		
		confirmContactStaffEt = (EditText) findViewById(R.id.maintain_confirm_contact_staff_et);
		// Optional extras that prefill the confirmer fields. When absent, the fields stay empty
		// and validateInput will stop the submit.
		String userContact = getIntent().getStringExtra("UserContact");
		if(userContact!=null){
			confirmContactStaffEt.setText(userContact);
		}

		confirmContactPhoneEt = (EditText) findViewById(R.id.maintain_confirm_contact_staff_phone_et);
		String userContactTel = getIntent().getStringExtra("UserContactTel");
		if(userContactTel!=null){
			confirmContactPhoneEt.setText(userContactTel);
		}

		/*
		 * 耗材（是否使用）
		 */
		section2Ly = (LinearLayout) findViewById(R.id.section2);
		isUseCb = (CheckBox) findViewById(R.id.isUse);
		noUseCb = (CheckBox) findViewById(R.id.noUse);
		// The two checkboxes act as a pair. Checking one unchecks the other, and unchecking one
		// checks the other, so after the first choice exactly one stays checked. section2Ly, the
		// material section, is visible only while isUseCb is checked.
		isUseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					noUseCb.setChecked(false);
					section2Ly.setVisibility(View.VISIBLE);
				} else {
					noUseCb.setChecked(true);
					section2Ly.setVisibility(View.GONE);
				}

			}
		});
		noUseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					isUseCb.setChecked(false);
					section2Ly.setVisibility(View.GONE);
				} else {
					isUseCb.setChecked(true);
					section2Ly.setVisibility(View.VISIBLE);
				}

			}
		});
		// Starts both unchecked, so validateInput requires an explicit choice. setChecked notifies
		// the listeners only when the state actually changes.
		isUseCb.setChecked(false);
		noUseCb.setChecked(false);

		contactNumberBtn = (Button) findViewById(R.id.btn_contact_number);
		contactNumberBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the number currently in the confirmer phone field. Request
				// code 236 has no branch in onActivityResult, so the return is ignored.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"
						+ confirmContactPhoneEt.getText().toString()));
				startActivityForResult(intent, 236);
			}
		});

		// 故障描述
		timeOutReasonLy = (LinearLayout) findViewById(R.id.time_out_reason_ly);
		descEt = (EditText) findViewById(R.id.desc_et);
		// Only "JG" orders show the timeout reason and the description. For other orders these
		// inputs stay hidden and are not validated.
		if("JG".equals(alertState)){
			timeOutReasonLy.setVisibility(View.VISIBLE);
			descEt.setVisibility(View.VISIBLE);
		}
		else{
			timeOutReasonLy.setVisibility(View.GONE);
			descEt.setVisibility(View.GONE);
		}

		recoverTimeBtn = (Button) findViewById(R.id.btnRecoverTime);
		recoverTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideIM(v);
				// Seeds the picker with the current time in the same yyyy-MM-dd HH:mm:ss form used
				// to prefill the field. The chosen value is written straight into recoverTimeEt.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String currentTime = sdf.format(new Date());
				Dialog dialog = new DialogFactory()
						.createDateTimePickerDialog(
								ReplyOrderFaultBzActivity.this, recoverTimeEt,
								currentTime);
				dialog.show();
			}
		});

		reachTimeBtn = (Button) findViewById(R.id.btnReachTime);
		reachTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideIM(v);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String currentTime = sdf.format(new Date());
				Dialog dialog = new DialogFactory()
						.createDateTimePickerDialog(
								ReplyOrderFaultBzActivity.this,
								reachSiteTimeEt, currentTime);
				dialog.show();

			}
		});
		// Opens the recover-reason tree filtered by faultKind. The selected id comes back under
		// request code recoverReasonRequest and is required by validateInput.
		recoverReasonBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ReplyOrderFaultBzActivity.this,
						RecoverReasonTreeViewActivity.class);
				intent.putExtra("FaultKind", faultKind);

				startActivityForResult(intent, recoverReasonRequest);
			}
		});

		chooseStaffBtn = (Button) findViewById(R.id.choose_maintenance_staff_btn);
		// Opens the staff tree for the current job's organisation. The picked id, name and
		// organisation return under request code 131.
		chooseStaffBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrgId", session.getCurrentJob().getOrgId()
						+ "");
				intent.putExtra("PartyType", "STA");
				intent.putExtra("OrderClass", "1SA");
				intent.setClass(ReplyOrderFaultBzActivity.this,
						OrgStaffTreeView.class);
				startActivityForResult(intent, 131);
			}
		});

		// 故障超时时需要添加故障超时原因
		timeoutNameEt = (EditText) findViewById(R.id.timeoutNameEdt);
		timeoutBtn = (Button) findViewById(R.id.timeoutBtn);
		// Opens the overtime-reason tree. Its result, under request code 1003, sets
		// overtimeReasonId, which validateInput requires for "JG" orders.
		timeoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReplyOrderFaultBzActivity.this,
						TreeViewReasonActivity.class);
				intent.putExtra("TreeType", "overTimeReasonBz");
				startActivityForResult(intent, 1003);
			}
		});

		remarkEt = (EditText) findViewById(R.id.remark_et);
		reliefRemarkEt = (EditText) findViewById(R.id.relief_remark_et);
		resourceDescChangeEt = (EditText) findViewById(R.id.resource_description_change_et);
		simultaneousReasonLine = (LinearLayout) findViewById(R.id.simultaneousReasonLine);
		simultaneousReasonEt = (EditText) findViewById(R.id.simultaneousReasonEt);

		/**
		 * 耗材
		 */
		addMaterialBtn = (Button) findViewById(R.id.add_material_button);
        materialListView = (DynamicListView)findViewById(R.id.materialListView);
        materialTimeEt = (EditText)findViewById(R.id.mtime_et);        	
		materialTimeBtn = (Button) findViewById(R.id.btnTime);
        // Material rows start empty. They come from loadMaterials and from AddMaterialKtActivity
        // results (request 106).
        materialAdapter = new MaterialAdapter(this, materialItems);
        materialListView.setAdapter(materialAdapter);
        materialTimeEt.setText(DateUtil.getCurrentDateTime());
        materialTimeEt.setEnabled(false);
        
		//用料时间
		materialTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideIM(v);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String currentTime = sdf.format(new Date());
				Dialog dialog = new DialogFactory()
						.createDateTimePickerDialog(
								ReplyOrderFaultBzActivity.this,
								materialTimeEt, currentTime);
				dialog.show();

			}
		});

        addMaterialBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReplyOrderFaultBzActivity.this,  AddMaterialKtActivity.class);
				intent.putExtra("WorkOrderID", workOrderId);
				intent.putExtra("OrderClass", "1SA");
				startActivityForResult(intent, 106);  
			}
        });
        
		// 确认 取消
		confirmBtn = (Button) findViewById(R.id.confirm);
		// Validation runs before the confirmation dialog, because it also writes the material
		// fields into the new requestParams. When photos exist, the upload chain ends by calling
		// submitReply itself. With no photos, the reply is sent at once.
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestParams = new JSONObject();						
				if (validateInput()) {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ReplyOrderFaultBzActivity.this);
					builder.setMessage(resources.getString(R.string.confirm_to_reply_order));
					builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Starts every upload run from the first photo with an empty id list,
							// so a retry does not repeat ids from an earlier partial run.
							if(photoAdapter != null && photoAdapter.getCount()>0){
								photoIndex = 0;
								photoRecordIds.setLength(0);
								uploadPhotos();
							}      
							else{
								submitReply();
							}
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

		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);
		// Closes the screen without setting a result, so the caller receives the default cancelled
		// result.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReplyOrderFaultBzActivity.this.finish();
			}
		});

		// Shared by both buttons. It tells them apart by view id, swaps the selected and
		// unselected backgrounds, and stores "1" or "0" in isVisit.
		View.OnClickListener isVisitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == isVisitYesBtn.getId()) {
					isVisitYesBtn
							.setBackgroundResource(R.drawable.singleselected);
					isVisitNoBtn.setBackgroundResource(R.drawable.singleselect);
					isVisit = "1";
				} else if (v.getId() == isVisitNoBtn.getId()) {
					isVisitYesBtn
							.setBackgroundResource(R.drawable.singleselect);
					isVisitNoBtn
							.setBackgroundResource(R.drawable.singleselected);
					isVisit = "0";
				}
			}
		};

		isVisitYesBtn.setOnClickListener(isVisitListener);
		isVisitNoBtn.setOnClickListener(isVisitListener);

		// Same pattern as isVisitListener, for autoReturnVisit.
		View.OnClickListener autoReturnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == autoReturnVisitYesBtn.getId()) {
					autoReturnVisitYesBtn
							.setBackgroundResource(R.drawable.singleselected);
					autoReturnVisitNoBtn
							.setBackgroundResource(R.drawable.singleselect);
					autoReturnVisit = "1";
				} else if (v.getId() == autoReturnVisitNoBtn.getId()) {
					autoReturnVisitYesBtn
							.setBackgroundResource(R.drawable.singleselect);
					autoReturnVisitNoBtn
							.setBackgroundResource(R.drawable.singleselected);
					autoReturnVisit = "0";
				}
			}
		};

		autoReturnVisitYesBtn.setOnClickListener(autoReturnListener);
		autoReturnVisitNoBtn.setOnClickListener(autoReturnListener);

		List<AppUploadPhoto> items = new ArrayList<AppUploadPhoto>();
		// The adapter starts with no photos. The camera (1013) and gallery (3021) results add
		// them.
		photoAdapter = new PhotoAdapter(this, items);

		photoGridView = (GridView) findViewById(R.id.workPhotos);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				AppUploadPhoto photo = photoAdapter.getPhoto(position);
				String originalPath = photo.getPhotoPath();
				ToastHelper.showImage(ReplyOrderFaultBzActivity.this, originalPath);
			}

		});

		// Option 0 previews the photo and option 1 removes it from the adapter. Returning true
		// consumes the long press, so the item click preview does not also fire.
		photoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				new AlertDialog.Builder(ReplyOrderFaultBzActivity.this)
						.setItems(R.array.reply_order_pic_opt,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											AppUploadPhoto photo = photoAdapter
													.getPhoto(position);
											String originalPath = photo
													.getPhotoPath();
											ToastHelper.showImage(
													ReplyOrderFaultBzActivity.this,
													originalPath);
											break;
										case 1:
											photoAdapter.removePhoto(position);
											break;
										}
									}
								}).create().show();
				return true;
			}
		});
		photoGridView.setAdapter(photoAdapter);

		Button cameraBtn = (Button) findViewById(R.id.camara_btn);
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(ReplyOrderFaultBzActivity.this)
						.setTitle("功能选择")
						.setItems(R.array.take_pic,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Chooses the action by comparing the tapped label's text,
										// not its index, so the entries in the take_pic array must
										// match these strings exactly.
										String[] operates = getResources()
												.getStringArray(R.array.take_pic);
										// Select by Camera
										if ("拍照".equals(operates[which])) {

											// The name has one-second resolution, so two captures
											// in the same second share a file name.
											photoFileName = DateUtils
													.getCurrentTime("yyyyMMddHHmmss")
													+ ".jpg";
											Log.e("ReplyOrderFaultBzActivity",
													"新建相片文件名: "
															+ photoFileName);
											imagePath = AppContext.downloadMonthDir
													+ photoFileName;
											// EXTRA_OUTPUT makes the camera write the full image
											// to this file. The 1013 result then reads it back
											// from the same directory and name.
											Uri outputFileUri = Uri
													.fromFile(new File(
															imagePath));

											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													outputFileUri);
											
											startActivityForResult(intent,1013);
										}
										// Select by Gallery
										else if ("相册".equals(operates[which])) {
											Intent intent = new Intent(
													Intent.ACTION_PICK,
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(intent, 3021);
										}
										// or cancel
										else if ("取消".equals(operates[which])) {
											dialog.dismiss();
										}
									}
								}).show();
			
			}
		});
        
	}

	/**
	 * Asks the material query endpoint for the materials allowed on this work order. The loading
	 * dialog is cancellable, and cancelling it aborts the request through createLoadingDialog.
	 */
	private void loadMaterials(){
		JSONObject data = new JSONObject();
		try {
	    	data.put("WorkOrderID", this.workOrderId);
	    	data.put("QueryMaterial", "1");
		    loadingDialog = createLoadingDialog(R.string.loading_and_wait);
		    loadingDialog.show();
            String requestUrl = "http://203.0.113.1:8080/MOBILE/api/client/xj/zy/material/query";
			Map<String, Object> params = RequestBuilder.createSignedParams(requestUrl, data);
			requestCallback = new JsonAjaxCallback<JSONObject>() {
			
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// Dismisses the loading dialog first, so it closes whether or not the response
					// is usable, then hands the response to submitCallRecord.
					dispatchResult(url, json, status);
				}
				
				public void dispatchResult(String url, JSONObject json, AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
				
			};
			Log.e("ReplyOrderFaultBzActivity", "请求参数json:" + data.toString());
			query.ajax(requestUrl, params, JSONObject.class, requestCallback);		
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();			
		} 			
	}
	
	/**
	 * Parses the material query response, not a call record. LoginCheckCallback decides whether
	 * the response counts as a success before onSuccess runs.
	 */
	protected void submitCallRecord(String requestUrl, JSONObject data,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("ReplyOrderFaultBzActivity",json.toString());
				// 耗材列表
				JSONArray returnList = json.optJSONArray("RETURN_LIST");
				// An empty list leaves any existing rows untouched. A non-empty one replaces them
				// all.
				if(returnList.length()>0){
					materialItems.clear();
					materialNames = new String[returnList.length()];
					for(int i=0;i<returnList.length();i++){
						JSONObject materialJsonObject=returnList.getJSONObject(i);
						MyAdapterMatertialItem item = new MyAdapterMatertialItem(materialJsonObject.getString("MaterialName"),"0"
								,materialJsonObject.getString("MaterialId"), materialJsonObject.getString("MaterialUnitId"), materialJsonObject.getString("MaterialUnitName"), R.drawable.material_ico);
						item.setLimitNum(materialJsonObject.optInt("LimitNum"));
						materialItems.add(item);
					}
					materialAdapter.notifyDataSetChanged();
				}
			}
		};

		LoginCheckCallback lc = new LoginCheckCallback(this);
		lc.handleResponse(requestUrl, data, status, handler);		
	}

	/**
	 * Completes and posts requestParams. It relies on validateInput having already added
	 * MaterialList, MaterialTime and possibly SimultaneousReason to the same object.
	 */
	private void submitReply() {

		try {

			requestParams.put("isVisit", isVisit);
			requestParams.put("autoReturnVisit", autoReturnVisit);
			requestParams.put("workOrderId", workOrderId);
			requestParams.put("OrderID", orderId);
			requestParams.put("userName", SessionManager.getInstance()
					.getUsername());
			requestParams.put("recoverTime", recoverTimeEt.getText().toString());
			requestParams.put("recoverReasonId", recoverReasonId);
			requestParams.put("arriveTime", reachSiteTimeEt.getText()
					.toString());

			requestParams.put("maintainStaffId", maintainStaffId);
			requestParams.put("maintainStaffName", maintenanceStaffEt.getText()
					.toString());
			requestParams.put("maintainOrgId", maintainOrgId);
			requestParams.put("recoverConfirmStaff", confirmContactStaffEt
					.getText().toString());
			requestParams.put("confirmTel", confirmContactPhoneEt.getText()
					.toString());
			requestParams.put("desc", descEt.getText().toString());
			requestParams.put("remark", remarkEt.getText().toString());
			requestParams.put("reliefRemark", reliefRemarkEt.getText()
					.toString());
			requestParams.put("resChangeDes", resourceDescChangeEt.getText()
					.toString());
			requestParams.put("trackHelpId", session.getStaffInfo()
					.getStaffId());
			// An empty string when there were no photos. Otherwise it holds the comma-joined ids
			// gathered by onPhotoUploadResult.
			requestParams.put("PhotoRecordId", photoRecordIds.toString());
			
			// The timeout reason is sent only for "JG" orders. Other orders send an empty string
			// so the key is always present.
			if (alertState != null && alertState.equals("JG")) {
				requestParams.put("timeOutReasonId", overtimeReasonId);
			} else {
				requestParams.put("timeOutReasonId", "");
			}

			String requestUrl = "http://203.0.113.1:8080/MOBILE/api/client/xj/bz/faultorder/reply";
			// The body is signed by RequestBuilder before sending, while the photo upload sends
			// plain form data.
			Map<String, Object> params = RequestBuilder.createSignedParams(
					requestUrl, requestParams);

			// The submitting dialog can be cancelled, which aborts the pending request through
			// createLoadingDialog.
			submitDialog = createLoadingDialog(R.string.submitting_and_wait);
			submitDialog.show();
			submitCallback = new JsonAjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					dispatchResult(url, json, status);
				}

				public void dispatchResult(String url, JSONObject json,
						AjaxStatus status) {
					submitDialog.dismiss();
					onReplySuccess(url, json, status);
				}

			};
			Log.e("ReplyOrderFaultBzActivity", "请求参数json:"
					+ requestParams.toString());
			query.ajax(requestUrl, params, JSONObject.class, submitCallback);

		} catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}

	}
	
    /**
     * Uploads the single photo at photoIndex. onPhotoUploadResult calls this again for the next
     * index, so only one upload is in flight at a time.
     */
    private void uploadPhotos(){

		try {
	    	
	    	// The previous dialog is replaced, not reused, so the new one shows the updated
	    	// progress count, for example "(2/3)".
	    	if(submitDialog != null && submitDialog.isShowing()){
	    		submitDialog.dismiss();
	    	}
	    	
		    submitDialog = createProgressDialog(R.string.photo_uploading_and_wait);
		    submitDialog.show();
			uploadCallback = new AjaxCallback<JSONObject>(){
			
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					dispatchResult(url, json, status);
				}
				
				public void dispatchResult(String url, JSONObject json, AjaxStatus status) {
					
					if(submitDialog != null && submitDialog.isShowing()){
						submitDialog.dismiss();
					}
					
					onPhotoUploadResult(url, json, status);
				}
				
			};
			
			Long staffId = SessionManager.getInstance().getStaffId();		
			
			Map<String, Object> formData = new HashMap<String, Object>();
			// Sends the thumbnail file, not the original, re-encoded as JPEG bytes by
			// bitmapToBytes.
			formData.put("photoFile", this.bitmapToBytes(BitmapUtil.decodeFile(photoAdapter.getPhoto(photoIndex).getThumbnailPath())));
			formData.put("WorkOrderId", this.workOrderId);			
			formData.put("StaffId", staffId);				
			formData.put("SysType", "android");
			formData.put("Type", "0");
			formData.put("StaffName",  SessionManager.getInstance().getStaffName());
			Log.e("照片上传", workOrderId+"=workOrderId");
	        String requestUrl = "http://203.0.113.1:8080/MOBILE/api/client/upload/dynamic/photo";
			query.ajax(requestUrl, formData, JSONObject.class, uploadCallback);		
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();			
		} 					
}

	/**
	 * Checks run in a fixed order, and the first failure shows its own message and returns false.
	 * Besides checking, it writes MaterialTime, MaterialList and SimultaneousReason into
	 * requestParams. Any exception, such as a non-numeric material count, is caught and returns
	 * false without a message.
	 */
	private boolean validateInput() {

		try {
			// recoverReasonId is only set by a recover-reason tree result, so typing into
			// recoverReasonEt alone does not pass this check.
			if (StringUtils2.isEmpty(recoverReasonId)) {
				ToastHelper.showMessage(this,
						R.string.reply_order_recoverreason_null);
				return false;
			}
			if (recoverTimeEt.getText().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "恢复时间不能空",
						"确定").show();
				return false;
			}

			// The maintainer is checked by displayed name. An administrator must pick someone
			// before this passes.
			if (maintenanceStaffEt.getText() == null
					|| maintenanceStaffEt.getText().toString().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "请选择维护人员",
						"确定").show();
				return false;
			}

			if (reachSiteTimeEt.getText().equals("")) {
				new DialogFactory().createConfirmDialog(this, "提示", "到达现场时间不能空",
						"确定").show();
				return false;
			}

			if (confirmContactStaffEt.getText().toString().equals("")) {
				new DialogFactory()
						.createConfirmDialog(this, "提示", "修复确认人不能空", "确定")
						.show();
				return false;
			}

			if (confirmContactPhoneEt.getText().toString().equals("")) {
				new DialogFactory()
						.createConfirmDialog(this, "提示", "确认人电话不能空", "确定")
						.show();
				return false;
			}

			// Extra requirements apply only when alertState is "JG": an overtime reason from the
			// tree and a non-empty description.
			if (alertState != null && alertState.equals("JG")) {
				if (StringUtils2.isEmpty(overtimeReasonId)) {
					new DialogFactory().createConfirmDialog(this, "提示",
							"超时原因不能空", "确定").show();
					return false;
				}
				if (StringUtils2.isEmpty(descEt.getText())) {
					new DialogFactory().createConfirmDialog(this, "提示",
							"描述不能空", "确定").show();
					return false;
				}
			}

			// Both boxes are unchecked only before the user's first choice, because the checkbox
			// listeners keep one checked afterwards.
			if (!isUseCb.isChecked() && !noUseCb.isChecked()) {
				new DialogFactory().createConfirmDialog(this, "提示",
						"请选择是否使用耗材", "确定").show();
				return false;
			}
			else{
				if(isUseCb.isChecked()){
					// Recorded before the checks below. If a later check fails, the key stays on
					// this requestParams, but the next confirm tap creates a new object anyway.
					requestParams.put("MaterialTime", materialTimeEt.getText());
					
					//耗材数据整理
					if(materialItems==null||materialItems.size()<=0){
						ToastHelper.showToast(this,"没有需要填写的耗材！");
						return false;
					}
					if(materialTimeEt.getText()==null||materialTimeEt.getText().length()==0){
						ToastHelper.showToast(this,"请填写用料时间！");
						materialTimeEt.requestFocus();
						return false;
					}
					
					//同时使用不同规格的跳纤 和 同时使用室内和室外皮线光缆 校验
					StringBuffer xml = new StringBuffer();
						int jumperCount = 0; /* 填写了用量的 24/25/26/28 号耗材个数*/
						int dropCableCount = 0; /* 填写了用量的 6/27 号耗材个数*/
						int emptyCount = 0;/* 未填写用量的耗材个数*/
						/*遍历耗材*/
						for(int i=0;i<materialItems.size();i++){
							// 填写参数
							MyAdapterMatertialItem item = materialItems.get(i);
							// Counts and reasons are looked up by the row index as a string, such
							// as "0" for the first row, so they must line up with the order of
							// materialItems.
							Map map = materialAdapter.getCounts();
							Map excessiveReasons = materialAdapter.getExcessiveReasons();
	
							// 固定部分
							xml.append("<Material>");

							/*耗材ID*/
							xml.append("<MaterialId>").append(item.getId())
									.append("</MaterialId>");

							/*耗材名称*/
							xml.append("<MaterialName>").append(item.getName())
									.append("</MaterialName>");

							/*耗材用量*/
							xml.append("<Mcount>")
									.append(map.get("" + i) == null ? "" : (String) map
											.get("" + i)).append("</Mcount>");
							// 未填写用量的耗材个数
							if (map.get("" + i) == null || "".equals(map.get("" + i)) || "0".equals(map.get(""+i))) {
								emptyCount++;
							}

							/*耗材单位*/
							xml.append("<MaterialUnitId>")
									.append(item.getUnitId())
									.append("</MaterialUnitId>");

							/*耗材单位名称*/
							xml.append("<MaterialUnitName>")
									.append(item.getUnitName())
									.append("</MaterialUnitName>");
						
							// Rows with ids 24, 25, 26 or 28 and a non-zero count add to
							// jumperCount. Rows with ids 6 or 27 add to dropCableCount below.
							if (("24".equals(item.getId())
									|| "25".equals(item.getId())||
									"26".equals(item.getId()) ||"28".equals(item.getId()))&&
									StringUtils2.isNotEmpty((CharSequence) map.get(""+i)) &&
									!"0".equals(map.get(""+i))) {
								
								jumperCount++;

							}
							
							if (("6".equals(item.getId())
									|| "27".equals(item.getId())) &&
									StringUtils2.isNotEmpty((CharSequence) map.get(""+i)) &&
									!"0".equals(map.get(""+i))
									) {
								dropCableCount++;							
							}
							
							/*当前耗材用量超过正常范围，必须填对应的超耗使用原因reason*/
							if(StringUtils2.isNotEmpty((CharSequence) map.get(""+i)) && Integer.parseInt(((String) map.get(""+i)).toString())>item.getLimitNum()){
								if(StringUtils2.isEmpty((CharSequence) excessiveReasons.get(""+i))){	
									ToastHelper.showToast(this,"您填写的"+item.getName()+"用量超出正常范围，请填写超量使用原因。");
									return false;
								}
								else{
									xml.append("<ExcessiveReason>")
									.append((excessiveReasons.get(""+i)) == null ? "":(String) excessiveReasons.get(""+i))
									.append("</ExcessiveReason>");
								}
							}
							
							xml.append("</Material>");
						}
						// At least one row must have a non-zero count. If every row is empty or
						// "0", the submit is refused.
						if(emptyCount==materialItems.size()){
							ToastHelper.showToast(this,"耗材请填上对应的用量！");
							return false;
						}
						
						
						/*两类耗材都各有两种及以上时需要填写同时使用的原因*/
						if(dropCableCount >=2 && jumperCount >=2){
							
								if(StringUtils2.isEmpty(simultaneousReasonEt.getText().toString()))
								{		
									ToastHelper.showToast(this, "请确认您是否同时使用了室内和室外皮线光缆、"
											+ "不同规格的光跳纤。如确认无误，请填写同时使用的原因。");
									simultaneousReasonLine.setVisibility(View.VISIBLE);
									return false;
								}else{
									requestParams.put("SimultaneousReason", simultaneousReasonEt.getText().toString());
								}
						}
						else if(dropCableCount >=2 ){
									if(StringUtils2.isEmpty(simultaneousReasonEt.getText().toString()))
									{		
										ToastHelper.showToast(this, "请确认您是否同时使用了室内和室外皮线光缆。"
												+ "如确认无误，请填写同时使用的原因。");
										simultaneousReasonLine.setVisibility(View.VISIBLE);
										return false;
									}else{
										requestParams.put("SimultaneousReason", simultaneousReasonEt.getText().toString());
									}
								
						}else if(jumperCount >=2){
								if(StringUtils2.isEmpty(simultaneousReasonEt.getText().toString()))
								{		
									ToastHelper.showToast(this, "请确认您是否同时使用了不同规格的光跳纤。"
											+ "如确认无误，请填写同时使用的原因。");
									simultaneousReasonLine.setVisibility(View.VISIBLE);
									return false;
								}else{
									requestParams.put("SimultaneousReason", simultaneousReasonEt.getText().toString());
								}
						
						}
						else {
							// With fewer than two of each kind, the reason row is hidden and its
							// text cleared, so no stale SimultaneousReason is sent.
							simultaneousReasonLine.setVisibility(View.GONE);
							simultaneousReasonEt.setText("");
						}
						
					requestParams.put("MaterialList", xml.toString());
				}
				else{
					// With "not used" selected, both material keys are sent as empty strings.
					requestParams.put("MaterialList","");
					requestParams.put("MaterialTime", "");
				}
			

			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

   /**
    * Returns the text after the last '/'. For example, "/sdcard/DCIM/a.jpg" gives "a.jpg", and a
    * path without '/' comes back whole, since lastIndexOf gives -1 and substring starts at 0. Null
    * or empty input returns null.
    */
   private String getFileName(String pathandname){
        
        String fileName = null;
        
        if(pathandname!=null && !"".equals(pathandname)){
                fileName=pathandname.substring(pathandname.lastIndexOf("/")+1);
                Log.d("ReplyOrderFaultBzActivity","文件名："+fileName);
        }else{
                fileName=null;
        }
        
        return fileName;
        
    }
    
    private byte[] bitmapToBytes(Bitmap bitmap) {
						
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Re-encodes at JPEG quality 100, whatever the source format was.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		return baos.toByteArray();			
	}
	

	/**
	 * Wait dialog for the material load and the reply. Cancelling it calls ajaxCancel on the
	 * shared query, which drops the pending request along with the dialog.
	 */
	private Dialog createLoadingDialog(int messageResId) {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(messageResId));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});

		return dialog;
	}
	
	private ProgressDialog createProgressDialog(int messageResId) {				

		ProgressDialog dialog = new ProgressDialog(this);		
        String msg;
		
		// Only the photo message gets a progress suffix. For example, photoIndex 1 with three
		// photos gives "(2/3)".
		if(messageResId == R.string.photo_uploading_and_wait){
			String progress = "(" + (photoIndex + 1) + "/" + photoAdapter.getCount() + ")";
			msg = resources.getString(messageResId) + progress;
		}
		else{
			msg = resources.getString(messageResId);
		}
		
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		// Cancelling only resets photoIndex and closes the dialog. It does not call ajaxCancel on
		// the upload.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
				photoIndex = 0;
				
				dialog.dismiss();
			}
		});

		return dialog;
	}
	/**
	 * Runs when the reply response arrives. On success, the OK button sets the ENABLED toggle
	 * value as the result code so the caller can react, then closes the screen.
	 */
	private void onReplySuccess(String requestUrl, JSONObject data,
			AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
                    CommonDialog.DialogBuilder builder = new
							CommonDialog.DialogBuilder(ReplyOrderFaultBzActivity.this);
					builder.setMessage(resources.getString(R.string.opt_success));
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(BaseConstants.ToggleState.ENABLED.intValue());
									dialog.dismiss();
									ReplyOrderFaultBzActivity.this.finish();
								}
					});

					builder.buildAlertDialog().show();
			}			
		};

		LoginCheckCallback lc = new LoginCheckCallback(this);
		lc.handleResponse(requestUrl, data, status, handler);		
	}
	
	/**
	 * Drives the sequential upload. Each success advances photoIndex and records the returned
	 * photoRecordId. The next photo is uploaded, or the reply is submitted once all are done. If
	 * the handler treats a response as failed, onSuccess does not run, so the chain stops and no
	 * reply is sent.
	 */
	private void onPhotoUploadResult(final String requestUrl, JSONObject data, AjaxStatus status){
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				photoIndex ++;
				
				String photoRecordId = json.getString("photoRecordId");					
								
				// Joins the ids with commas. For example, ids 11 then 12 give "11" and then
				// "11,12".
				if(photoRecordIds.length() > 0){
					photoRecordIds = photoRecordIds.append("," + photoRecordId);
				}
				else{
					photoRecordIds.append(photoRecordId);
				}
				
				// For example, with three photos, the third success makes photoIndex 3. That is
				// not below 3, so submitReply runs.
				if(photoIndex < photoAdapter.getCount()){
					uploadPhotos();
				}
				else{	
					Log.e("ReplyOrderFaultBzActivity","json:"+json);
					
					Toast.makeText(ReplyOrderFaultBzActivity.this, "照片上传完成", Toast.LENGTH_SHORT).show();
					submitReply();
				}	
		
			}			
		};

		LoginCheckCallback lc = new LoginCheckCallback(this);
		lc.handleResponse(requestUrl, data, status, handler);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 获取描述及原因Bundle 即树视图返回参数
		if (requestCode == recoverReasonRequest) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				if (b != null) {

					// This local shadows the field. The assignment through this stores it for
					// validateInput and submitReply.
					String recoverReasonId = b.getString("RecoverReasonId");
					String recoverReasonName = b.getString("RecoverReasonName");

					// 给描述及原因按钮赋值
					recoverReasonEt.setText(recoverReasonName);
					this.recoverReasonId = recoverReasonId;
				}
			}
		}

		else if (requestCode == descReasonRequest) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				if (b != null) {
					String descReasonName = b.getString("DescReasonName");
					// 给描述及原因按钮赋值
					descEt.setText(descReasonName);
				}
			}
		}

		// 选择维护人员
		else if (requestCode == 131) {
			if (RESULT_OK == resultCode) {
				Bundle b = data.getExtras();

				String partyId = b.getString("partyId");
				String partyName = b.getString("partyName");
				String partyTypeTemp = b.getString("partyType");
				String partyOrgId = b.getString("partyOrgId");
				maintainStaffId = partyId;
				maintenanceStaffEt.setText(partyName);
				partyType = partyTypeTemp;
				maintainOrgId = partyOrgId;
				Log.d("ReplyOrderFaultBzActivity","mMaintainStaffId==>"+maintainStaffId);
			}
		}
		
		else if(requestCode == 106){
			if(data != null){
        		final Bundle b = data.getExtras();
        		String materialId = b.getString("MaterialId");
        		String materialName = b.getString("MaterialName");
        		String UnitName = b.getString("UnitName");
        		String UnitId = b.getString("UnitId");
        		String Mcount = b.getString("Mcount");
        		MyAdapterMatertialItem item = new MyAdapterMatertialItem(materialName,Mcount,materialId, UnitId,UnitName, R.drawable.material_ico);
        		for(int i=0;i<materialItems.size();i++){
        			if(materialItems.get(i).getId().equals(materialId)){
        				materialItems.remove(i);
        				break;
        			}
        		}
        		
        		materialItems.add(item);			
        		materialAdapter.notifyDataSetChanged();	
        		fitListViewHeight(materialListView);
        		
        		return;
			}
		}
		// 获取超时原因树
		else if (requestCode == 1003) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				overtimeReasonName = b.getString("RecoverReasonName");
				overtimeReasonId = b.getString("RecoverReasonId");

				timeoutNameEt.setText(overtimeReasonName);
			}
		}
		
		 else if(requestCode == 1013){
	        	if(photoFileName == null){
	        		Log.e("ReplyOrderFaultBzActivity", "创建照片失败");
	        		ToastHelper.showToast(this, "创建图片失败，请重试！");
	        	}
	        	else{
	        		try {
						String originalPath = AppContext.downloadMonthDir + photoFileName;
						String thumbnailPath = AppContext.imageMonthDir + photoFileName;
						String thumbnailSquarePath = AppContext.squareMonthDir + photoFileName;
							
						BitmapUtil.saveScaledImagesWithSample(this, originalPath, thumbnailPath, thumbnailSquarePath, 1600, 100, 2);
									
						/*
						 * 记录图谱
						 */
						AppUploadPhoto photo = new AppUploadPhoto();
						photo.setPhotoName(photoFileName);
						photo.setPhotoPath(imagePath);
						photo.setThumbnailPath(thumbnailPath);
						photo.setThumbnailSquarePath(thumbnailSquarePath);
								
						photoAdapter.addPhoto(photo);					

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "创建图片缩略图失败",
								Toast.LENGTH_LONG).show();
					}
	        	}
				
			}
			
        else if(requestCode == 3021){
        	if(data != null){
        		pickedImageUri = data.getData();
        		if (pickedImageUri == null){ 
        			Toast.makeText(this, "没有选择图片文件", Toast.LENGTH_LONG).show();
        			return;
        		}
        		
        		// Get image absolute path by content://..../external/....
        		String[] proj = { MediaStore.Images.Media.DATA };
        		Log.d("ReplyOrderFaultBzActivity", "imagePath = " + imagePath);
        		//A cursor can return the parameters for external image.         		
        		Cursor cursor = managedQuery(pickedImageUri, proj, null, null, null); // Get the image path       		        		
        		if (cursor != null) { 				
        			int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);        			
        			cursor.moveToFirst(); 				
        			imagePath = cursor.getString(columnIndex);        			
        			// The cursor is closed here only below SDK 14. On newer versions it is left to
        			// the activity that manages it through managedQuery.
        			if (Integer.parseInt(Build.VERSION.SDK) < 14) { 				
        				cursor.close();        			
        			}        		
        		}
        		
        		Log.d("ReplyOrderFaultBzActivity", "imagePath = " + imagePath);
        		// Only paths ending in .png, .PNG, .jpeg, .jpg or .JPG are accepted. For example,
        		// "x.JPEG" is rejected.
        		if(imagePath == null || !imagePath.endsWith(".png") && !imagePath.endsWith(".PNG") && !imagePath.endsWith(".jpeg") && !imagePath.endsWith(".jpg") && !imagePath.endsWith(".JPG")){
        			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
        			return;        		
        		}
        		
        		final String originalFile = getFileName(imagePath);			
        		final String originalPath = imagePath;
				
				String thumbnailPath = AppContext.imageMonthDir + originalFile;
				String thumbnailSquarePath = AppContext.squareMonthDir + originalFile;
				
				// Unlike the camera branch, a scaling failure here still adds the photo. Its
				// thumbnail paths may then point to files that were not written.
				try {
					BitmapUtil.saveScaledImagesWithSample(this, originalPath, thumbnailPath, thumbnailSquarePath, 1600, 100, 2);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "创建图片缩略图失败", Toast.LENGTH_LONG).show();
				}
				
				/*
				 * 记录图谱
				 */		
				AppUploadPhoto photo = new AppUploadPhoto();
				photo.setPhotoName(originalFile);
				photo.setPhotoPath(originalPath);
				photo.setThumbnailPath(thumbnailPath);
				photo.setThumbnailSquarePath(thumbnailSquarePath);
						
				photoAdapter.addPhoto(photo);			
        	}
        }
	}

}
