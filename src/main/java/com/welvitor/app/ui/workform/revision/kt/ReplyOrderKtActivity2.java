/*
 * Builds, checks and sends the reply for a provisioning work order, including photos, device check
 * codes, a builder, material usage and an optional overdue reason. onCreate reads the order from
 * the intent extras, initViews wires the form and shows or hides sections by ktOrderType,
 * alertState, terminalCheckType and isMs, and loadMaterialList fills the material list from the
 * server. Camera and gallery results arrive in onActivityResult, are scaled into thumbnail files,
 * and are handed through photoHandler to the PhotoAdapter picked by currentPhotoSlot. On confirm,
 * a fresh submitJson is created, validateReplyForm checks the form and writes the material fields
 * into it, and then either submitReplyOrder runs at once or photos are uploaded one at a time.
 * Each upload callback advances that slot's index and moves on to the next photo or slot, so the
 * photo record IDs collected in photoRecordIds are complete when submitReplyOrder finally sends
 * them.
 */
package com.welvitor.app.ui.workform.revision.kt;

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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.welvitor.app.treelist.TreeViewReasonActivity;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.BitmapUtil;
import com.welvitor.app.util.DateUtil;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app.web.MyWebViewActivity;
import com.welvitor.app.widget.DynamicListView;
import com.welvitor.app_hn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyOrderKtActivity2 extends BaseActivity implements View.OnClickListener {
	// 拍照生成的图片文件名
	private static String capturedPhotoName;

	/**
	 * Current login session; photoHandler reads the staff ID from it to set each photo's owner and
	 * batch number.
	 */
	private Session session = null;
	// 用于拍照后区分显示在哪个图片组件中
	private String currentPhotoSlot = "";
	/**
	 * Slot whose photos are being uploaded. onPhotoUploadResult reads it to decide which index to
	 * advance, and createUploadProgressDialog reads it for its "(n/m)" counter, so uploadPhoto
	 * sets it before building the dialog.
	 */
	private String uploadingSlot = "";

	/**
	 * Shows the order code; its text is sent back as workOrderCode.
	 */
	private TextView workorderCodeTv;
	/**
	 * Execution time, fixed to the moment the screen was built and sent as executeTime.
	 */
	private TextView executeTimeTv;
	/**
	 * Free-text processing result, sent as handleResult.
	 */
	private EditText processResultEt;

	private Button builderBtn;
	/**
	 * Builder name. validateReplyForm rejects an empty value, so an administrator account has to
	 * pick a builder before submitting.
	 */
	private EditText builderEt;
	private List<Map<String, String>> materialRows = new ArrayList<Map<String, String>>();
	private Button confirmBtn;
	private Button cancelBtn;
	private Button scanBtn;
	private Button iptvBtn;

	private Button timeoutPickBtn;
	/**
	 * Read-only display of the overdue category name returned by the reason tree picker (request
	 * code 1).
	 */
	private EditText timeoutNameEt;
	/**
	 * Rows for the overdue category and for the "used together" reason; the second is made visible
	 * only by validateReplyForm when it asks for that reason.
	 */
	private LinearLayout timeoutTypeLy, simultaneousLy;
	private LinearLayout timeoutDescLy;
	private EditText timeoutDescEt;
	/**
	 * Reason for using several kinds of cable or jumper together. Once it is filled, the material
	 * checks for this are skipped and the text is sent as SimultaneousReason.
	 */
	private EditText simultaneousReasonEt;

	private LinearLayout opRouteLy;
	/**
	 * Optical modem check code, typed or filled from the QR scan result (request code 1002).
	 */
	private EditText opticalRouteEt;
	private LinearLayout iptvLy;
	/**
	 * IPTV check code, typed or filled from a scan result (request code 1003).
	 */
	private EditText iptvEt;
	/**
	 * Install address. It is editable only while "modify" is chosen, and it is sent as
	 * CheckAddress only in that case.
	 */
	private EditText installAddressEt;
	private LinearLayout payAddressLy;
	/**
	 * Yes/no choice for correcting the install address; "no" restores the original address from
	 * listParamsMap.
	 */
	private RadioGroup modifyRg;
	private RadioButton rbYes;
	private RadioButton rbNo;
	/**
	 * isUseCb and noUseCb act as one toggle. Their listeners keep exactly one of them checked once
	 * either changes, and section2Ly is visible only while isUseCb is checked.
	 */
	private CheckBox isUseCb;
	private CheckBox noUseCb;

	/**
	 * Containers of the four photo slots, hidden together for order types other than "1" and "2"
	 * and whenever isMs is true.
	 */
	private LinearLayout photo1Ly;
	private LinearLayout photo2Ly;
	private LinearLayout photo3Ly;
	private LinearLayout photo4Ly;

	// 拍照及显示按钮
	private Button cameraBtn1;
	private Button cameraBtn2;
	private Button cameraBtn3;
	private Button cameraBtn4;
	/**
	 * Each grid shows the photos of the adapter with the same number. Tapping opens a photo, and a
	 * long press offers view or delete.
	 */
	private GridView photoGrid1;
	private GridView photoGrid2;
	private GridView photoGrid3;
	private GridView photoGrid4;

	private RelativeLayout materialLy;
	/**
	 * Section shown or hidden by the isUseCb/noUseCb toggle.
	 */
	private LinearLayout section2Ly;

	protected String[] materialNames;
	private LinearLayout materialListLy;
	/**
	 * Material usage time. It is disabled for typing, so only the date-time picker dialog changes
	 * it.
	 */
	private EditText materialTimeEt;
	private Button pickTimeBtn;
	/**
	 * Opens the add-material screen; its result (request code 106) adds or replaces a row in
	 * materialItems.
	 */
	private Button addMaterialBtn;

	// 材料列表
	MaterialAdapter materialAdapter;
	/**
	 * List showing materialItems through materialAdapter; its height is recomputed after each
	 * added material.
	 */
	private DynamicListView materialListView;

	/**
	 * Backing list shared with materialAdapter, so changing it and then calling
	 * notifyDataSetChanged refreshes the screen. validateReplyForm looks up counts and reasons by
	 * list position as a string ("0" for the first row), so positions here line up with the
	 * adapter's rows.
	 */
	private List<MyAdapterMatertialItem> materialItems = new ArrayList<MyAdapterMatertialItem>();

	// 各组照片的适配器
	private PhotoAdapter photoAdapter1 = null;
	/**
	 * Adapters for slots 2–4 exist only when ktOrderType is not "2"; each is created once and kept
	 * when initPhotoGrids runs again.
	 */
	private PhotoAdapter photoAdapter2 = null;
	private PhotoAdapter photoAdapter3 = null;
	private PhotoAdapter photoAdapter4 = null;

	/**
	 * Callback of the reply submission; the cancel listener of the wait dialog aborts it.
	 */
	private AjaxCallback<JSONObject> submitCallback;
	/**
	 * Callback shared by every photo upload, set up in initPhotoGrids. It closes the progress
	 * dialog and passes the response to onPhotoUploadResult.
	 */
	private AjaxCallback<JSONObject> uploadCallback;
	private JsonAjaxCallback<JSONObject> queryCallback;
	/**
	 * Request body of the reply. The confirm click creates it, validateReplyForm fills in the
	 * material fields, and submitReplyOrder adds the rest and sends it.
	 */
	private JSONObject submitJson;
	/**
	 * Shared by the upload progress dialog and the submit wait dialog; uploadPhoto dismisses a
	 * still-showing one before replacing it.
	 */
	private Dialog progressDialog;
	/**
	 * Wait dialog of the material query, dismissed as soon as the query callback fires.
	 */
	private Dialog loadingDialog;

	public Toast toast = null;

	private Resources resources;
	/**
	 * Work order ID, sent with the material query, each photo upload and the reply; "-1" when the
	 * screen was opened without extras.
	 */
	private String workOrderId;
	private String orderId;
	private String orderCode;
	/**
	 * Only "JG" matters here: it shows the overdue category and description and makes both
	 * required.
	 */
	private String alertState;// 预警状态
	// 001是IPTV 002是光猫 003是光猫+IPTV
	private String terminalCheckType;
	/**
	 * Order type. Without extras it stays "3", which hides all photo slots and submits without
	 * uploading. "1" shows four slots and requires photos in slots 1–3, and "2" keeps a single
	 * slot.
	 */
	private String ktOrderType = "3";
	private String isNeedMaterial;
	/**
	 * Builder chosen for the reply. It defaults to the current staff unless their name contains
	 * the administrator marker, and the staff picker result (request code 131) replaces it.
	 */
	private String builderId;
	/**
	 * Organisation of the builder, taken from the session and replaced together with builderId by
	 * the staff picker.
	 */
	private String builderOrgId;
	private Boolean submitFlag = false;
	/**
	 * Comma-separated IDs returned by the upload service, sent as PhotoRecordId; it stays empty
	 * when no photo was uploaded.
	 */
	private StringBuffer photoRecordIds = new StringBuffer("");

	// 列表中点击的工单信息
	private Map listParamsMap;

	private String defaultCheckType = "0";

	/**
	 * True when the "IsMs" extra is exactly "1", or after the staff picker returns isMs "1". It
	 * hides the modem code and photo slots, skips photo checks and uploads, and changes the
	 * TerminalCheckType that is sent.
	 */
	private boolean isMs = false;
	// 是否有IPTV
	private boolean iptvFlag = false;

	/**
	 * Payment link. Only a value containing "http" shows the payment row and sets hasPayAddress.
	 */
	private String payAddress = "";
	private Boolean hasPayAddress = false;// 是否有支付地址

	// 超时类别
	private String recoverReasonName;
	/**
	 * Overdue category ID from the reason tree picker; required and sent only when alertState is
	 * "JG".
	 */
	private String recoverReasonId;

	// 相册选取图片的结果
	private String imagePath;
	/**
	 * Carries the picked image's original, scaled and square paths from onActivityResult to
	 * photoHandler. It is never started as an activity.
	 */
	private Intent pickResultIntent;
	/**
	 * Content URI returned by the gallery picker, turned into a file path through MediaStore.
	 */
	private Uri pickedUri;

	// 处理生成缩略图后的照片，加入对应的照片列表
	private Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes sent from onActivityResult: 4 is a gallery pick whose paths are in
			// pickResultIntent, 1 is a camera shot whose paths come from capturedPhotoName, and 0
			// is a thumbnail failure. Handling them on the handler means the adapter is changed
			// after onActivityResult has returned.
			if (msg.what == 4 && msg.obj != null) {
				// 相册选取的图片
				if (pickResultIntent != null) {
					String picPath = pickResultIntent.getStringExtra("picPath");
					msg.obj.toString();
					// The file name is the part after the last "/", e.g. "/sdcard/DCIM/a.jpg"
					// gives "a.jpg".
					String photoName = fileNameFromPath(picPath);
					Log.e("ReplyOrderKtActivity", photoName);
					String thumbnailPath = pickResultIntent
							.getStringExtra("thumbnailImgPath");
					String thumbnailSquarePath = pickResultIntent
							.getStringExtra("thumbnailSquareImgPath");
					// Upload record of a gallery photo; PICKED marks it apart from camera photos,
					// which get CAPTURED.
					AppUploadPhoto photo = new AppUploadPhoto();
					photo.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.PICKED);
					photo.setBuildTime(DateUtils.now());
					photo.setPhotoName(photoName);
					photo.setPhotoPath(picPath);
					photo.setThumbnailPath(thumbnailPath);
					photo.setThumbnailSquarePath(thumbnailSquarePath);
					// Batch number is the current time as yyyyMMddHHmmss followed by the staff ID,
					// built per photo.
					photo.setBatchNo(buildBatchNo(session.getStaffInfo()
							.getStaffId()));
					photo.setPhotoOwner(session.getStaffInfo().getStaffId());
					photo.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);
					// currentPhotoSlot was set by the camera button before the source dialog
					// opened, so the photo lands in the slot whose button was pressed. A slot that
					// matches none of these strings adds nothing.
					if ("photo1".equals(currentPhotoSlot)) {
						photoAdapter1.addPhoto(photo);
					} else if ("photo2".equals(currentPhotoSlot)) {
						photoAdapter2.addPhoto(photo);
					} else if ("photo3".equals(currentPhotoSlot)) {
						photoAdapter3.addPhoto(photo);
					} else if ("photo4".equals(currentPhotoSlot)) {
						photoAdapter4.addPhoto(photo);
					}
				}
			} else if (msg.what == 1 && msg.obj != null) {
				// 拍照生成的图片
				AppUploadPhoto photo = new AppUploadPhoto();
				photo.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.CAPTURED);
				photo.setBuildTime(DateUtils.now());
				photo.setPhotoName(capturedPhotoName);
				// These three paths match the files written in onActivityResult for request code
				// 1004: the full image that the camera saved into downloadMonthDir, then the
				// scaled copy and the square copy under the same name.
				photo.setPhotoPath(AppContext.downloadMonthDir + capturedPhotoName);
				photo.setThumbnailPath(AppContext.imageMonthDir + capturedPhotoName);
				photo.setThumbnailSquarePath(AppContext.squareMonthDir
						+ capturedPhotoName);
				photo.setBatchNo(buildBatchNo(session.getStaffInfo().getStaffId()));
				photo.setPhotoOwner(session.getStaffInfo().getStaffId());
				photo.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);
				if ("photo1".equals(currentPhotoSlot)) {
					photoAdapter1.addPhoto(photo);
				} else if ("photo2".equals(currentPhotoSlot)) {
					photoAdapter2.addPhoto(photo);
				} else if ("photo3".equals(currentPhotoSlot)) {
					photoAdapter3.addPhoto(photo);
				} else if ("photo4".equals(currentPhotoSlot)) {
					photoAdapter4.addPhoto(photo);
				}
			} else if (msg.what == 0) {
				// Code 0 is sent only when scaling the camera image threw an IOException.
				new DialogFactory().createConfirmDialog(ReplyOrderKtActivity2.this,
						"提示", "创建微缩图失败！", "确定").show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.xj_workorder_reply_kt);

		resources = this.getResources();
		// The session is read once here and used later for photo ownership.
		session = SessionManager.getInstance().getSession();

		// Keeps the inherited context pointing at this activity; onResume sets it again, and the
		// payment link in onClick uses it.
		context = this;
		setupActionBar("开通工单回单", true, false);

		// With no extras the three IDs fall back to "-1" and ktOrderType keeps its default "3".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			workOrderId = bundle.getString("WorkOrderID");
			orderCode = bundle.getString("OrderCode");
			isNeedMaterial = bundle.getString("IsNeedMaterial");
			// The extra overwrites the default "3"; an absent extra leaves null here.
			ktOrderType = bundle.getString("KtOrderType");
			payAddress = bundle.getString("pay_address");

			// Only the exact string "1" turns isMs on; null or the text "null" leave it false.
			if (bundle.getString("IsMs") != null
					&& !bundle.getString("IsMs").equals("null")
					&& bundle.getString("IsMs").equals("1")) {
				isMs = true;
			}
			// Same rule as IsMs: only "1" sets iptvFlag.
			if (bundle.getString("IptvFlag") != null
					&& !bundle.getString("IptvFlag").equals("null")
					&& bundle.getString("IptvFlag").equals("1")) {
				iptvFlag = true;
			}
			listParamsMap = (Map) getIntent().getSerializableExtra(
					"listParamsMap");
			
			for(int i=0;i < listParamsMap.size();i++){
				// The values are joined with "" to make strings, so a key holding null yields the
				// text "null", which matches none of the values checked later.
				if(listParamsMap.containsKey("AlertState")){
					alertState = listParamsMap.get("AlertState")+"";
				}
				if(listParamsMap.containsKey("TerminalCheckType")){
					terminalCheckType = listParamsMap.get("TerminalCheckType")+"";
				}
			}
			
			orderId = bundle.getString("OrderID");
		} else {
			workOrderId = "-1";
			orderCode = "-1";
			orderId = "-1";
		}

		Log.d("ReplyOrderKtActivity", "workOrderId==>" + workOrderId
				+ "workOrderCode==>" + orderCode);

		// initViews must run first because the material query callback calls notifyDataSetChanged
		// on materialAdapter, which initViews creates.
		initViews();

		loadMaterialList();
	}

	@Override
	protected void onResume() {
		// Set again on every resume so the inherited context refers to this instance.
		context = this;
		super.onResume();
	}

	private void initViews() {
		workorderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
		workorderCodeTv.setText(orderCode);
		// The code and execute time are display-only; their text is copied into the reply as
		// shown.
		workorderCodeTv.setEnabled(false);

		executeTimeTv = (TextView) findViewById(R.id.execute_time_et);
		executeTimeTv.setText(DateUtil.getCurrentTime());
		executeTimeTv.setEnabled(false);

		timeoutTypeLy = (LinearLayout) findViewById(R.id.timeout_reason_type_ly);
		timeoutDescLy = (LinearLayout) findViewById(R.id.timeout_reason_describe_ly);
		opRouteLy = (LinearLayout) findViewById(R.id.op_route_ll);
		iptvLy = (LinearLayout) findViewById(R.id.iptv_ll);
		// 材料查询模块
		materialLy = (RelativeLayout) findViewById(R.id.materia_ly);
		section2Ly = (LinearLayout) findViewById(R.id.section2);

		photo1Ly = (LinearLayout) findViewById(R.id.photo1);
		photo2Ly = (LinearLayout) findViewById(R.id.photo2);
		photo3Ly = (LinearLayout) findViewById(R.id.photo3);
		photo4Ly = (LinearLayout) findViewById(R.id.photo4);

		materialListLy = (LinearLayout) findViewById(R.id.materialist_ly);
		simultaneousLy = (LinearLayout) findViewById(R.id.simultaneousReasonLine);
		simultaneousReasonEt = (EditText) findViewById(R.id.simultaneousReasonEt);
		opticalRouteEt = (EditText) findViewById(R.id.op_route_et);
		iptvEt = (EditText) findViewById(R.id.iptv_et);
		
		// Removing the key listener stops typing into both code fields, so they can only be filled
		// through setText, such as the scan results in onActivityResult.
		if ("N".equals(getIntent().getStringExtra("IsWrite"))) {
			opticalRouteEt.setKeyListener(null);
			iptvEt.setKeyListener(null);
		}

		timeoutNameEt = (EditText) findViewById(R.id.timeoutNameEdt);
		timeoutPickBtn = (Button) findViewById(R.id.timeoutBtn);
		// 装机地址
		installAddressEt = (EditText) findViewById(R.id.install_address_et);
		// The install address starts as the list's "address"; validateReplyForm later rejects a
		// "modified" address equal to this value.
		installAddressEt.setText(listParamsMap.get("address").toString());// 添加装机地址为从列表中获取到的地址

		modifyRg = (RadioGroup) findViewById(R.id.modify_rg);
		rbNo = (RadioButton) findViewById(R.id.rb_no);
		rbYes = (RadioButton) findViewById(R.id.rb_yes);

		isUseCb = (CheckBox) findViewById(R.id.isUse);
		noUseCb = (CheckBox) findViewById(R.id.noUse);

		payAddressLy = (LinearLayout) findViewById(R.id.pay_address_ly);

		// 支付地址中不包含http 不显示支付超链接
		if ("".equals(payAddress) || payAddress == null
				|| !payAddress.contains("http")) {
			// The row is hidden when the link is empty, null or has no "http", and hasPayAddress
			// later decides the PayFlag sent.
			payAddressLy.setVisibility(View.GONE);
			hasPayAddress = false;
		} else {
			payAddressLy.setVisibility(View.VISIBLE);
			hasPayAddress = true;
		}

		// Opens the overdue reason tree with request code 1; onActivityResult stores the chosen
		// name and ID.
		timeoutPickBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				Intent intent = new Intent(ReplyOrderKtActivity2.this,
						TreeViewReasonActivity.class);
				intent.putExtra("TreeType", "overTimeReasonKt");
				startActivityForResult(intent, 1);

			}
		});
		// "Yes" unlocks the address for editing. "No" locks it and puts back the list address, so
		// an edit made earlier does not linger on screen.
		modifyRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_yes:
					installAddressEt.setEnabled(true);
					break;
				case R.id.rb_no:
					installAddressEt.setEnabled(false);
					installAddressEt.setText(listParamsMap.get("address")
							.toString());
					break;
				}

			}
		});
		// Unchecking this box checks noUseCb and the reverse, so a change to either always leaves
		// the two in opposite states.
		isUseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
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
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isUseCb.setChecked(false);
					section2Ly.setVisibility(View.GONE);
				} else {
					isUseCb.setChecked(true);
					section2Ly.setVisibility(View.VISIBLE);
				}
			}
		});

		// setChecked fires a listener only when the state changes, so these calls cascade only if
		// the layout starts with a box checked. If both start unchecked, nothing fires and
		// section2Ly keeps its layout visibility.
		isUseCb.setChecked(false);
		noUseCb.setChecked(false);

		addMaterialBtn = (Button) findViewById(R.id.add_material_button);
		materialListView = (DynamicListView) findViewById(R.id.materialListView);
		materialTimeEt = (EditText) findViewById(R.id.mtime_et);
		pickTimeBtn = (Button) findViewById(R.id.btnTime);

		// The adapter works on materialItems itself, so later clear, add and remove calls on that
		// list show after notifyDataSetChanged.
		materialAdapter = new MaterialAdapter(ReplyOrderKtActivity2.this,
				materialItems);
		materialListView.setAdapter(materialAdapter);

		// Defaults to the time the screen opened; validateReplyForm still requires it to be
		// non-empty when materials exist.
		materialTimeEt.setText(DateUtil.getCurrentTime());
		materialTimeEt.setEnabled(false);

		pickTimeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				// 获取系统时间初始化时间控件
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The picker starts at the current time, written in the same pattern as the time
				// field.
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String curTime = formatter.format(curDate);
				DialogFactory dialogFactory = new DialogFactory();
				Dialog dialog = dialogFactory.createDateTimePickerDialog(ReplyOrderKtActivity2.this,
						materialTimeEt, curTime);
				dialog.show();
			}
		});

		addMaterialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				// The add-material screen gets the work order and order class "10S" and answers
				// with request code 106.
				Intent intent = new Intent(ReplyOrderKtActivity2.this,
						AddMaterialKtActivity.class);
				intent.putExtra("WorkOrderID", workOrderId);
				intent.putExtra("OrderClass", "10S");
				startActivityForResult(intent, 106);
			}
		});

		// 扫描按钮
		scanBtn = (Button) findViewById(R.id.scan_btn);
		// IPTV扫描按钮
		iptvBtn = (Button) findViewById(R.id.iptv_btn);
		
		// 拍照按钮
		cameraBtn1 = (Button) findViewById(R.id.camara_btn);
		cameraBtn2 = (Button) findViewById(R.id.camara_btn2);
		cameraBtn3 = (Button) findViewById(R.id.camara_btn3);
		cameraBtn4 = (Button) findViewById(R.id.camara_btn4);

		// 扫描按钮监听器
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				// 跳转到二维码扫描页面
				Intent intent = new Intent(
						"com.welvitor.app.intent.action.MyCapture");
				// The scan screen answers with request code 1002, whose result goes into the
				// optical modem code.
				startActivityForResult(intent, 1002);
			}
		});

		cameraBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				// The slot must be recorded before the source dialog opens, because photoHandler
				// reads it when the photo comes back.
				currentPhotoSlot = "photo1";
				showPhotoSourceDialog();
			}
		});
		cameraBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				currentPhotoSlot = "photo2";
				showPhotoSourceDialog();
			}
		});
		cameraBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				currentPhotoSlot = "photo3";
				showPhotoSourceDialog();
			}
		});

		cameraBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				currentPhotoSlot = "photo4";
				showPhotoSourceDialog();
			}
		});

		// Photo slots exist only for order types "1" and "2"; for any other type the four
		// containers are hidden and no adapters are created.
		if ("1".equals(ktOrderType) || "2".equals(ktOrderType)) {
			// 初始化照片列表
			initPhotoGrids();
		} else {
			LinearLayout photo1Ly = (LinearLayout) findViewById(R.id.photo1);
			LinearLayout photo2Ly = (LinearLayout) findViewById(R.id.photo2);
			LinearLayout photo3Ly = (LinearLayout) findViewById(R.id.photo3);
			LinearLayout photo4Ly = (LinearLayout) findViewById(R.id.photo4);
			// 隐藏全部照片区域
			photo1Ly.setVisibility(View.GONE);
			photo2Ly.setVisibility(View.GONE);
			photo3Ly.setVisibility(View.GONE);
			photo4Ly.setVisibility(View.GONE);
		}

		processResultEt = (EditText) findViewById(R.id.process_result_et);
		processResultEt.setEnabled(true);

		builderEt = (EditText) findViewById(R.id.builder_et);

		// A staff name containing the administrator marker leaves the builder empty, so validation
		// forces a choice through the staff picker.
		if (SessionManager.getInstance().getStaffName().contains("管理员")) {
			builderEt.setText("");
			builderId = "";
		} else {
			builderEt.setText(SessionManager.getInstance().getStaffName());
			builderId = SessionManager.getInstance().getStaffId() + "";
		}

		// The organisation always starts as the session's org, even when the builder is left
		// empty.
		builderOrgId = SessionManager.getInstance().getOrgId() + "";

		builderBtn = (Button) findViewById(R.id.btn_builder);
		builderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				Intent intent = new Intent();
				// The staff tree is limited to the org of the current job; its answer comes back
				// with request code 131.
				intent.putExtra("OrgId", SessionManager.getInstance().getSession()
						.getCurrentJob().getOrgId() + "");
				intent.putExtra("PartyType", "STA");
				intent.putExtra("OrderClass", "10S");
				intent.setClass(ReplyOrderKtActivity2.this,
						OrgStaffTreeView.class);
				startActivityForResult(intent, 131);
			}
		});

		timeoutDescEt = (EditText) findViewById(R.id.timeout_reason_describe_et);
		timeoutDescEt.setEnabled(true);

		confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideIM(v);
				// A new object on every click drops fields left over from an earlier failed
				// attempt, and it must exist before validateReplyForm writes the material fields
				// into it.
				submitJson = new JSONObject();
				if (validateReplyForm()) {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							ReplyOrderKtActivity2.this);
					builder.setMessage(resources
							.getString(R.string.confirm_to_reply_order));
					builder.setPositiveButtonResId(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// With isMs the reply is sent at once, since photos are
									// neither required nor shown.
									if (isMs) {
										submitReplyOrder();
									} else {
										// Every other case goes through the upload chain, which
										// calls submitReplyOrder after the last photo.
										uploadPhotosThenSubmit();
									}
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
			}
		});

		cancelBtn = (Button) findViewById(io.dcloud.R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				finish();
			}
		});

		// 预警状态为JG时，显示超时类别与超时描述
		if ("JG".equals(alertState)) {
			// The overdue fields appear only for alert state "JG", matching the checks in
			// validateReplyForm and the fields sent in submitReplyOrder.
			timeoutTypeLy.setVisibility(LinearLayout.VISIBLE);
			timeoutDescLy.setVisibility(LinearLayout.VISIBLE);
		} else {
			timeoutTypeLy.setVisibility(LinearLayout.GONE);
			timeoutDescLy.setVisibility(LinearLayout.GONE);
		}
		// 根据校验类别确定显示的输入框
		// 001是IPTV 002是光猫 003是光猫+IPTV

		if ("001".equals(terminalCheckType)) {
			// Visibility follows terminalCheckType: "001" shows IPTV, "002" the modem code, "003"
			// both, and anything else neither.
			iptvLy.setVisibility(LinearLayout.VISIBLE);
			opRouteLy.setVisibility(LinearLayout.GONE);
		} else if ("002".equals(terminalCheckType)) {
			iptvLy.setVisibility(LinearLayout.GONE);
			opRouteLy.setVisibility(LinearLayout.VISIBLE);
		} else if ("003".equals(terminalCheckType)) {
			iptvLy.setVisibility(LinearLayout.VISIBLE);
			opRouteLy.setVisibility(LinearLayout.VISIBLE);
		} else {
			iptvLy.setVisibility(LinearLayout.GONE);
			opRouteLy.setVisibility(LinearLayout.GONE);
		}
		// isMs overrides the choice above: the modem code and photo slots are hidden, and the IPTV
		// row is hidden unless iptvFlag is true (it stays as set above when the flag is true).
		if (isMs) {
			if (!iptvFlag) {
				iptvLy.setVisibility(LinearLayout.GONE);
			}
			opRouteLy.setVisibility(LinearLayout.GONE);
			photo1Ly.setVisibility(View.GONE);
			photo2Ly.setVisibility(View.GONE);
			photo3Ly.setVisibility(View.GONE);
			photo4Ly.setVisibility(View.GONE);
		}
	}

	// 初始化照片列表
	private void initPhotoGrids() {
		// Type "2" keeps one retitled slot; otherwise all four slots are wired. This method can
		// run again after the staff picker turns isMs off, and the null checks on the adapters
		// keep photos already added.
		if ("2".equals(ktOrderType)) {
			// Both branches install the same upload callback; it closes the progress dialog before
			// handling the response.
			uploadCallback = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					// 关闭上传进度框
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					onPhotoUploadResult(url, json, status);
				}
			};

			ArrayList<AppUploadPhoto> data = new ArrayList<AppUploadPhoto>();
			// Created only once so a repeated call does not throw away the photos in this slot.
			if (photoAdapter1 == null) {
				photoAdapter1 = new PhotoAdapter(ReplyOrderKtActivity2.this, data);
			}

			// 只保留一组照片
			TextView cName = (TextView) findViewById(R.id.camara_name);
			LinearLayout photo2Ly = (LinearLayout) findViewById(R.id.photo2);
			LinearLayout photo3Ly = (LinearLayout) findViewById(R.id.photo3);
			LinearLayout photo4Ly = (LinearLayout) findViewById(R.id.photo4);
			// Slot 1 is retitled and slots 2–4 are hidden, so only photoAdapter1 exists for this
			// type.
			cName.setText("拍照上传");
			photo2Ly.setVisibility(View.GONE);
			photo3Ly.setVisibility(View.GONE);
			photo4Ly.setVisibility(View.GONE);

			photoGrid1 = (GridView) findViewById(R.id.workPhotos);
			// A tap opens the full image path of the tapped photo, not its thumbnail.
			photoGrid1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							AppUploadPhoto value = photoAdapter1
									.getPhoto(position);
							String path = value.getPhotoPath();
							ToastHelper.openPhoto(ReplyOrderKtActivity2.this, path);
						}
					});
			// Long press offers a menu whose item 0 views and item 1 removes the photo. Returning
			// true consumes the press so no tap follows.
			photoGrid1
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							new AlertDialog.Builder(ReplyOrderKtActivity2.this)
									.setItems(
											R.array.reply_order_pic_opt,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0:
														// 查看
														AppUploadPhoto value = photoAdapter1
																.getPhoto(position);
														String path = value
																.getPhotoPath();
														ToastHelper.openPhoto(
																ReplyOrderKtActivity2.this,
																path);
														break;
													case 1:
														photoAdapter1
																.removePhoto(position);
														break;
													default:
														break;
													}
												}
											}).create().show();
							return true;
						}
					});
			photoGrid1.setAdapter(photoAdapter1);

		} else {
			uploadCallback = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					// 关闭上传进度框
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					onPhotoUploadResult(url, json, status);
				}
			};

			// All four slots are wired the same way, each grid bound to its own adapter so a grid
			// position indexes into that slot's list.
			ArrayList<AppUploadPhoto> data = new ArrayList<AppUploadPhoto>();
			if (photoAdapter1 == null) {
				photoAdapter1 = new PhotoAdapter(ReplyOrderKtActivity2.this, data);
			}

			photoGrid1 = (GridView) findViewById(R.id.workPhotos);
			photoGrid1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							AppUploadPhoto value = photoAdapter1
									.getPhoto(position);
							String path = value.getPhotoPath();
							ToastHelper.openPhoto(ReplyOrderKtActivity2.this, path);
						}
					});
			photoGrid1
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							new AlertDialog.Builder(ReplyOrderKtActivity2.this)
									.setItems(
											R.array.reply_order_pic_opt,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0:
														AppUploadPhoto value = photoAdapter1
																.getPhoto(position);
														String path = value
																.getPhotoPath();
														ToastHelper.openPhoto(
																ReplyOrderKtActivity2.this,
																path);
														break;
													case 1:
														photoAdapter1
																.removePhoto(position);
														break;
													default:
														break;
													}
												}
											}).create().show();
							return true;
						}
					});
			photoGrid1.setAdapter(photoAdapter1);

			ArrayList<AppUploadPhoto> data2 = new ArrayList<AppUploadPhoto>();
			ArrayList<AppUploadPhoto> data3 = new ArrayList<AppUploadPhoto>();
			ArrayList<AppUploadPhoto> data4 = new ArrayList<AppUploadPhoto>();
			if (photoAdapter2 == null) {
				photoAdapter2 = new PhotoAdapter(ReplyOrderKtActivity2.this, data2);
			}
			if (photoAdapter3 == null) {
				photoAdapter3 = new PhotoAdapter(ReplyOrderKtActivity2.this, data3);
			}
			if (photoAdapter4 == null) {
				photoAdapter4 = new PhotoAdapter(ReplyOrderKtActivity2.this, data4);
			}

			// Slots 2–4 repeat slot 1's handlers; only the adapter used differs.
			photoGrid2 = (GridView) findViewById(R.id.workPhotos2);
			photoGrid2
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							AppUploadPhoto value = photoAdapter2
									.getPhoto(position);
							String path = value.getPhotoPath();
							ToastHelper.openPhoto(ReplyOrderKtActivity2.this, path);
						}
					});
			photoGrid2
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							new AlertDialog.Builder(ReplyOrderKtActivity2.this)
									.setItems(
											R.array.reply_order_pic_opt,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0:
														AppUploadPhoto value = photoAdapter2
																.getPhoto(position);
														String path = value
																.getPhotoPath();
														ToastHelper.openPhoto(
																ReplyOrderKtActivity2.this,
																path);
														break;
													case 1:
														photoAdapter2
																.removePhoto(position);
														break;
													default:
														break;
													}
												}
											}).create().show();
							return true;
						}
					});
			photoGrid2.setAdapter(photoAdapter2);

			photoGrid3 = (GridView) findViewById(R.id.workPhotos3);
			photoGrid3
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							AppUploadPhoto value = photoAdapter3
									.getPhoto(position);
							String path = value.getPhotoPath();
							ToastHelper.openPhoto(ReplyOrderKtActivity2.this, path);
						}
					});
			photoGrid3
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							new AlertDialog.Builder(ReplyOrderKtActivity2.this)
									.setItems(
											R.array.reply_order_pic_opt,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0:
														AppUploadPhoto value = photoAdapter3
																.getPhoto(position);
														String path = value
																.getPhotoPath();
														ToastHelper.openPhoto(
																ReplyOrderKtActivity2.this,
																path);
														break;
													case 1:
														photoAdapter3
																.removePhoto(position);
														break;
													default:
														break;
													}
												}
											}).create().show();
							return true;
						}
					});
			photoGrid3.setAdapter(photoAdapter3);

			photoGrid4 = (GridView) findViewById(R.id.workPhotos4);
			photoGrid4
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							AppUploadPhoto value = photoAdapter4
									.getPhoto(position);
							String path = value.getPhotoPath();
							ToastHelper.openPhoto(ReplyOrderKtActivity2.this, path);
						}
					});
			photoGrid4
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							new AlertDialog.Builder(ReplyOrderKtActivity2.this)
									.setItems(
											R.array.reply_order_pic_opt,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0:
														AppUploadPhoto value = photoAdapter4
																.getPhoto(position);
														String path = value
																.getPhotoPath();
														ToastHelper.openPhoto(
																ReplyOrderKtActivity2.this,
																path);
														break;
													case 1:
														photoAdapter4
																.removePhoto(position);
														break;
													default:
														break;
													}
												}
											}).create().show();
							return true;
						}
					});
			// Setting the adapter last means the grid starts with whatever photos the kept adapter
			// already holds.
			photoGrid4.setAdapter(photoAdapter4);

		}

	}

	// 弹出拍照/相册选择框，SD卡未挂载时提示
	private boolean showPhotoSourceDialog() {
		// True only when the choice dialog was shown; the callers do not use the value.
		boolean actionSuccessful;
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage, only an error dialog is shown and no camera or gallery
		// request is started.
		if (!storageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			DialogFactory dialogFactory = new DialogFactory();
			Dialog dialog = dialogFactory.createConfirmDialog(ReplyOrderKtActivity2.this, "提示",
					"无法打开照片，请检查SD卡是否挂载！", "确定");
			dialog.show();
			actionSuccessful = false;
		} else {
			// 弹出选择列表
			new AlertDialog.Builder(this)
					.setTitle("功能选择")
					.setItems(R.array.take_pic,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The choice is matched by the label text in R.array.take_pic,
									// so these string literals must match that array exactly.
									String[] takePicOptions = getResources()
											.getStringArray(R.array.take_pic);
									if ("拍照".equals(takePicOptions[which])) {
										// 生成新的图片文件名
										capturedPhotoName = DateUtils
												.formatNow("yyyyMMddHHmmss") + ".jpg";
										// The new name is the current time to the second plus
										// ".jpg". It is kept in the static capturedPhotoName,
										// which request code 1004 and photoHandler read to find
										// the file.
										Log.e("ReplyOrderKtActivity",
												"新建相片文件名: "
														+ capturedPhotoName);
										// The camera writes the full-size image straight to this
										// file in downloadMonthDir.
										Uri imageUri = Uri
												.fromFile(new File(
														AppContext.downloadMonthDir
																+ capturedPhotoName));

										// EXTRA_OUTPUT makes the camera save to imageUri; the
										// result comes back with request code 1004.
										Intent intent = new Intent(
												android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												imageUri);
										// 打开相机拍照
										startActivityForResult(intent, 1004);
									} else if ("相册".equals(takePicOptions[which])) {
										// Gallery pick; the answer comes back with request code
										// 3021 and is resolved to a file path there.
										Intent intent = new Intent(
												Intent.ACTION_PICK,
												android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										// 打开图片选择界面
										startActivityForResult(intent, 3021);

									} else if ("取消".equals(takePicOptions[which])) {
										dialog.dismiss();
									}
								}
							}).show();
			actionSuccessful = true;
		}
		return actionSuccessful;
	}

	// 扫描二维码之后，把二维码所对应的内容填写至光猫校验码
	private void handleScanResult(int requestCode, int resultCode, Intent intent) {
		// On success the "result" extra becomes the modem code; any other result clears the field.
		if (RESULT_OK == resultCode) {
			Bundle bundle = intent.getExtras();
			String scanResult = bundle.getString("result");
			opticalRouteEt.setText(scanResult);
		} else {
			opticalRouteEt.setText("");
		}
	}

	/**
	 * Example: staff ID 42 gives the 14-digit yyyyMMddHHmmss time followed by "42".
	 */
	private static String buildBatchNo(Long staffId) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ staffId;
	}

	private void loadMaterialList() {
		// The query asks for the materials of this work order; QueryMaterial is sent as "1".
		JSONObject json = new JSONObject();
		try {
			json.put("WorkOrderID", workOrderId);
			json.put("QueryMaterial", "1");

			// The wait dialog is shown before the request and dismissed only inside the callback.
			loadingDialog = createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show();
			String path = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/query";
			// Request parameters are built and signed from the endpoint path and the JSON body.
			Map<String, Object> params = RequestBuilder
					.createSignedParams(path, json);
			queryCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					// Dismissing first means the dialog closes whatever the response holds;
					// submitCallRecord then parses it.
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};
			Log.e("ReplyOrderKtActivity", "请求参数json:" + json.toString());
			query.ajax(path, params, JSONObject.class, queryCallback);
		} catch (Exception e) {
			// Any exception while building the request, such as a JSONException from put, shows an
			// unknown-error dialog instead.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * Handles the material query response, not a submission. LoginCheckCallback is given a
	 * ResultHandler whose onSuccess rebuilds materialItems from RETURN_LIST.
	 */
	protected void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				Log.e("ReplyOrderKtActivity", json.toString());
				JSONArray listArr = json.optJSONArray("RETURN_LIST");
				// The list is replaced only when RETURN_LIST has entries; an empty list leaves the
				// current rows as they are.
				if (listArr.length() > 0) {
					materialItems.clear();
					materialNames = new String[listArr.length()];
					for (int i = 0; i < listArr.length(); i++) {
						JSONObject obj = listArr.getJSONObject(i);
						// Each row starts with count "0" and the material icon; its ID, name and
						// unit come from the response.
						MyAdapterMatertialItem materialItem = new MyAdapterMatertialItem(
								obj.getString("MaterialName"), "0",
								obj.getString("MaterialId"),
								obj.getString("MaterialUnitId"),
								obj.getString("MaterialUnitName"),
								R.drawable.material_ico);
						// optInt gives 0 when LimitNum is missing, so for such a material any
						// count above 0 needs an overuse reason in validateReplyForm.
						materialItem.setLimitNum(obj.optInt("LimitNum"));
						materialItems.add(materialItem);
					}
					// Refreshes the list, which shares materialItems with the adapter.
					materialAdapter.notifyDataSetChanged();
				}
			}
		};

		LoginCheckCallback cb = new LoginCheckCallback(this);
		cb.handleResponse(url, json, status, resultHandler);
	}

	private void uploadPhotosThenSubmit() {

		// Type "3" has no photo slots, so the reply is sent directly.
		if (ktOrderType.equals("3")) {
			submitReplyOrder();
		} else {
			// Indexes go back to 0 so a second confirm after an interrupted chain starts every
			// slot from its first photo.
			uploadIndex1 = 0;
			uploadIndex2 = 0;
			uploadIndex3 = 0;
			uploadIndex4 = 0;

			// For type "1", slot 1 is never empty here: with isMs false validateReplyForm required
			// photos in slots 1–3, and isMs confirmations never reach this method.
			if (photoAdapter1 != null && photoAdapter1.getCount() > 0) {
				uploadPhoto("photo1");
			} else {
				// A type "2" order with no photos is submitted without uploading anything.
				if (ktOrderType.equals("2")) {
					submitReplyOrder();
				}
			}
		}
	}

	/**
	 * Called when slot 1 is done. Type "2" submits; type "1" continues with slot 2, which
	 * validation already required to be non-empty.
	 */
	private void uploadPhoto2ThenSubmit() {
		if (ktOrderType.equals("2")) {
			submitReplyOrder();
		} else {
			if (photoAdapter2 != null && photoAdapter2.getCount() > 0) {
				uploadPhoto("photo2");
			}
		}

	}

	/**
	 * Next step after slot 2; for type "1" slot 3 was required to be non-empty.
	 */
	private void uploadPhotoSlot3() {
		if (photoAdapter3 != null && photoAdapter3.getCount() > 0) {
			uploadPhoto("photo3");
		}

	}

	/**
	 * Called only from onPhotoUploadResult after checking that slot 4 has photos.
	 */
	private void uploadPhotoSlot4() {
		if (photoAdapter4 != null && photoAdapter4.getCount() > 0) {
			uploadPhoto("photo4");
		}

	}

	/**
	 * Position of the next photo to upload in each slot. It advances only in the success handler
	 * and is also shown as the progress counter.
	 */
	private int uploadIndex1 = 0;
	private int uploadIndex2 = 0;
	private int uploadIndex3 = 0;
	private int uploadIndex4 = 0;

	// 上传指定照片组中的当前照片
	private void uploadPhoto(String photoSlot) {
		// 关闭上次未关闭的上传进度框
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		uploadingSlot = photoSlot;
		// The dialog reads uploadingSlot and this slot's index to add a counter, e.g. the second
		// of three photos shows "(2/3)".
		progressDialog = createUploadProgressDialog(R.string.photo_uploading_and_wait);
		progressDialog.show();

		Long staffId = SessionManager.getInstance().getStaffId();
		Map<String, Object> params = new HashMap<String, Object>();
		if ("photo1".equals(photoSlot)) {
			// The uploaded bytes come from the scaled image at the thumbnail path, re-encoded as
			// JPEG, not from the original file.
			Bitmap bitmap = BitmapUtil.decodeFile(photoAdapter1.getPhoto(
					uploadIndex1).getThumbnailPath());
			params.put("photoFile", bitmapToJpegBytes(bitmap));
		} else if ("photo2".equals(photoSlot)) {
			Bitmap bitmap = BitmapUtil.decodeFile(photoAdapter2.getPhoto(
					uploadIndex2).getThumbnailPath());
			params.put("photoFile", bitmapToJpegBytes(bitmap));
		} else if ("photo3".equals(photoSlot)) {
			Bitmap bitmap = BitmapUtil.decodeFile(photoAdapter3.getPhoto(
					uploadIndex3).getThumbnailPath());
			params.put("photoFile", bitmapToJpegBytes(bitmap));
		} else if ("photo4".equals(photoSlot)) {
			Bitmap bitmap = BitmapUtil.decodeFile(photoAdapter4.getPhoto(
					uploadIndex4).getThumbnailPath());
			params.put("photoFile", bitmapToJpegBytes(bitmap));
		}

		params.put("StaffId", staffId);
		params.put("StaffName", SessionManager.getInstance().getStaffName());
		params.put("SysType", "android");
		// Type code by slot: slot 1 sends "1" for order type "1" and "2" for type "2", and slots
		// 2–4 send "3", "4" and "5".
		if ("photo1".equals(photoSlot) && "1".equals(ktOrderType)) {
			params.put("Type", "1");
		} else if ("photo1".equals(photoSlot) && "2".equals(ktOrderType)) {
			params.put("Type", "2");
		} else if ("photo2".equals(photoSlot)) {
			params.put("Type", "3");
		} else if ("photo3".equals(photoSlot)) {
			params.put("Type", "4");
		} else if ("photo4".equals(photoSlot)) {
			params.put("Type", "5");
		}

		params.put("WorkOrderId", workOrderId);
		Log.e("ReplyOrderKtActivity", "上传：" + params);
		// The upload is asynchronous; its answer reaches uploadCallback, which initPhotoGrids must
		// have set up.
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/upload/dynamic/photo", params,
				JSONObject.class, uploadCallback);
	}

	/**
	 * Expects submitJson to already exist and hold the material fields written by
	 * validateReplyForm, then adds the order, builder, codes, address, photos, payment and overdue
	 * fields.
	 */
	private void submitReplyOrder() {

		try {

			submitJson.put("WorkOrderID", workOrderId);
			submitJson.put("OrderID", orderId);
			submitJson.put("workOrderCode", workorderCodeTv.getText()
					.toString());

			submitJson.put("trackHelpName", "");
			submitJson.put("builderId", builderId);
			submitJson.put("builderName", builderEt.getText().toString());
			submitJson.put("builderOrgId", builderOrgId);
			// trackHelpId is always the logged-in staff, while builderId may be someone picked in
			// the staff tree.
			submitJson.put("trackHelpId", SessionManager.getInstance()
					.getStaffId());
			submitJson
					.put("executeTime", executeTimeTv.getText().toString());
			submitJson.put("handleResult", processResultEt.getText()
					.toString());

			// For isMs the check type is forced: "001" with IPTV and "000" without. Otherwise the
			// list's value is passed through unchanged.
			if (iptvFlag && isMs) {
				submitJson.put("TerminalCheckType", "001");
			} else if (!iptvFlag && isMs) {
				submitJson.put("TerminalCheckType", "000");
			} else {
				submitJson.put("TerminalCheckType", terminalCheckType);
			}

			submitJson.put("OpticalRouterCode", opticalRouteEt.getText()
					.toString());
			submitJson.put("IPTVCode", iptvEt.getText().toString());
			// The address is sent only when the user chose to modify it; otherwise an empty string
			// signals no change.
			if (rbYes.isChecked()) {
				submitJson.put("CheckAddress", installAddressEt.getText()
						.toString());
			} else {
				submitJson.put("CheckAddress", "");
			}
			// Holds the comma-joined IDs built by onPhotoUploadResult, e.g. "15,16", or "" when
			// nothing was uploaded.
			submitJson.put("PhotoRecordId", photoRecordIds.toString());
			
			// 有支付超链接时带上支付标志
			if (hasPayAddress) {
				
				// PayFlag is "0" only when a payment link was shown, otherwise empty.
				submitJson.put("PayFlag", "0");
			} else {
				submitJson.put("PayFlag", "");
			}

			// Overdue fields carry values only for alert state "JG", where validation made both
			// required.
			if ("JG".equals(alertState)) {
				submitJson.put("overTimeReasonId", recoverReasonId);
				submitJson.put("overTimeReasonDesc", timeoutDescEt.getText()
						.toString());
			} else {
				submitJson.put("overTimeReasonId", "");
				submitJson.put("overTimeReasonDesc", "");
			}
			// 开通工单
			submitJson.put("ServiceType", "SVC0003");

			// 回单提交
			String path = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/replyorder/submit";
			// Parameters are built from the finished submitJson.
			Map<String, Object> params = RequestBuilder.createSignedParams(path, submitJson);
			
			// Canceling this wait dialog aborts submitCallback. The field is assigned just below,
			// before any cancel can reach the listener, because user events run only after this
			// method returns.
			progressDialog = createLoadingDialog(R.string.submitting_and_wait);
			progressDialog.show();

			submitCallback = new JsonAjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					// The dialog closes before the result is handled.
					progressDialog.dismiss();
					onSubmitResult(url, json, status);
				}
			};
			Log.e("ReplyOrderKtActivity", "回单请求参数json:" + submitJson.toString());
			query.ajax(path, params, JSONObject.class, submitCallback);
		} catch (JSONException e) {
			// JSONException comes from the put calls and shows the JSON parse failure message.
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			// Other exceptions show both the generic dialog and their message as a toast.
			Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast or dialog. A true
	 * result means the material XML, usage time and any simultaneous reason are already in
	 * submitJson. Any exception returns false without a message.
	 */
	private boolean validateReplyForm() {

		try {
			// Slot 4 is optional; only slots 1–3 are required for type "1" without isMs.
			if ("1".equals(ktOrderType) && !isMs) { // 三组照片必须拍摄
				if (photoAdapter1 == null) {
					ToastHelper.showToast(this, "贴标签位置照片不能为空！");
					return false;
				}
				if (photoAdapter1.getCount() == 0) {
					ToastHelper.showToast(this, "贴标签位置照片不能为空！");
					return false;
				}

				if (photoAdapter2 == null) {
					ToastHelper.showToast(this, "用户家的光猫接线情况照片不能为空！");
					return false;
				}

				if (photoAdapter2.getCount() == 0) {
					ToastHelper.showToast(this, "用户家的光猫接线情况照片不能为空！");
					return false;
				}

				if (photoAdapter3 == null) {
					ToastHelper.showToast(this, "线路走线情况照片不能为空！");
					return false;
				}

				if (photoAdapter3.getCount() == 0) {
					ToastHelper.showToast(this, "线路走线情况照片不能为空！");
					return false;
				}
			}

			// 校验码查空
			String opCode = opticalRouteEt.getText().toString();
			// The code checks follow terminalCheckType and apply only when isMs is false,
			// mirroring the fields shown in initViews.
			String iptvCode = iptvEt.getText().toString();
			// 001是IPTV 002是光猫 003是光猫+IPTV

			if ("001".equals(terminalCheckType) && !isMs) {
				if ("".equals(iptvCode)) {
					ToastHelper.showToast(this, "IPTV校验码不能为空！");
					return false;
				}
  			} else if ("002".equals(terminalCheckType) && !isMs) {
				if ("".equals(opCode)) {
					ToastHelper.showToast(this, "光猫校验码不能为空！");
					return false;
				}
			} else if ("003".equals(terminalCheckType) && !isMs) {
				if ("".equals(opCode)) {
					ToastHelper.showToast(this, "光猫校验码不能为空！");
					return false;
				}
				if ("".equals(iptvCode)) {
					ToastHelper.showToast(this, "IPTV验码不能为空！");
					return false;
				}
			}

			// With isMs, the IPTV code is required only when iptvFlag is set, since the field is
			// otherwise hidden.
			if (isMs && iptvFlag && "".equals(iptvCode)) {
				ToastHelper.showToast(this, "IPTV验码不能为空！");
				return false;
			}

			// The builder name must be non-empty; the picker fills it and builderId together.
			if (builderEt.getText() == null
					|| builderEt.getText().toString().equals("")) {
				DialogFactory dialogFactory = new DialogFactory();
				Dialog dialog = dialogFactory.createConfirmDialog(ReplyOrderKtActivity2.this,
						"提示", "请选择施工人员", "确定");
				dialog.show();
				return false;
			}

			// 预警的订单必须填写超时类别与超时描述
			if ("JG".equals(alertState)) {
				// The category is checked before the description, so a missing category is
				// reported first.
				if (StringUtils2.isEmpty(recoverReasonId)) {
					DialogFactory dialogFactory = new DialogFactory();
					Dialog dialog = dialogFactory.createConfirmDialog(ReplyOrderKtActivity2.this,
							"提示", "请选择超时类别！", "确定");
					dialog.show();
					return false;
				} else {
					if (StringUtils2.isEmpty(timeoutDescEt.getText())) {
						DialogFactory dialogFactory = new DialogFactory();
						Dialog dialog = dialogFactory.createConfirmDialog(
								ReplyOrderKtActivity2.this, "提示", "超时描述不能为空！",
								"确定");
						dialog.show();
						return false;
					}
				}
			}

			// 装机地址
			if (rbYes.isChecked()) {
				// A "modified" address must be non-empty and must differ from the list's address;
				// leaving the prefilled text unchanged is rejected.
				if (StringUtils2.isEmpty(installAddressEt.getText().toString())) {
					ToastHelper.showToast(this, "请填写装机地址！");
					return false;
				}
				if (listParamsMap.get("address").toString()
						.equals(installAddressEt.getText().toString())) {
					ToastHelper.showToast(this, "请确认地址是否有误");
					return false;
				}
			}

			// 物料选填部分
			submitJson.put("MaterialList", "");
			// Both material fields are reset first, so a failed check never leaves old values for
			// the next submission.
			submitJson.put("MaterialTime", "");

			submitJson.put("MaterialTime", materialTimeEt.getText());
			StringBuffer sb = new StringBuffer();
			// At least one material row is required; an empty list stops the reply with "no
			// materials to fill".
			if (materialItems != null && materialItems.size() > 0) {
				if (materialTimeEt.getText() == null
						|| materialTimeEt.getText().length() == 0) {
					ToastHelper.showToast(this, "请填写用料时间！");
					materialTimeEt.requestFocus();
					return false;
				}
				// Counts rows whose usage is missing, empty or "0"; if every row is like that,
				// validation fails.
				int num = 0; // 用来记录用量为空或0的物料数
				// jumperTypeCount: 物料24/25/26/28的使用项数，dropCableTypeCount: 物料6/27的使用项数
				int jumperTypeCount = 0;
				int dropCableTypeCount = 0;
				// Both maps are keyed by row position as a string, e.g. "0" for the first
				// material.
				Map<String, String> map = materialAdapter.getCounts();
				Map<String, String> mapReason = materialAdapter
						.getExcessiveReasons();
				for (int i = 0; i < materialItems.size(); i++) {
					MyAdapterMatertialItem materialItem = materialItems
							.get(i);
					// Each row becomes one <Material> element with ID, name, count, unit ID, unit
					// name and, when over the limit, an ExcessiveReason; the elements are
					// concatenated into MaterialList.
					sb.append("<Material>");
					sb.append(
							"<MaterialId>" + materialItem.getId()
									+ "</MaterialId>").append(
							"<MaterialName>" + materialItem.getName()
									+ "</MaterialName>");
					// A row without an entry gets an empty <Mcount></Mcount>.
					sb.append("<Mcount>"
							+ (map.get(i + "") == null ? "" : map.get(i
									+ "")) + "</Mcount>");
					if (map.get(i + "") == null || "".equals(map.get(i + ""))
							|| "0".equals(map.get(i + ""))) {
						num++;
					}
					sb.append(
							"<MaterialUnitId>" + materialItem.getUnitId()
									+ "</MaterialUnitId>").append(
							"<MaterialUnitName>" + materialItem.getUnitName()
									+ "</MaterialUnitName>");
					// A row adds to jumperTypeCount only when its count is non-empty and not "0";
					// the same rule applies to dropCableTypeCount below.
					if ("24".equals(materialItem.getId())
							|| "25".equals(materialItem.getId())
							|| "26".equals(materialItem.getId())
							|| "28".equals(materialItem.getId())) {
						if (StringUtils2
								.isNotEmpty(map.get(i + ""))
								&& !"0".equals(map.get(i + ""))) {
							jumperTypeCount++;
						}
					}
					if ("6".equals(materialItem.getId())
							|| "27".equals(materialItem.getId())) {
						if (StringUtils2
								.isNotEmpty(map.get(i + ""))
								&& !"0".equals(map.get(i + ""))) {
							dropCableTypeCount++;
						}
					}
					// A count above the row's LimitNum needs a reason, e.g. count "7" with
					// LimitNum 5. A count that is not an integer makes parseInt throw, and the
					// outer catch then returns false silently.
					if (StringUtils2
							.isNotEmpty(map.get(i + ""))
							&& Integer.parseInt(map.get(i + "").toString()) > materialItem.getLimitNum()) {
						if (StringUtils2.isEmpty(mapReason.get(i + ""))) {
							ToastHelper.showToast(this, "您填写的"
									+ materialItem.getName()
									+ "用量超出正常范围，请填写超量使用原因。");
							return false;
						}
						sb.append(
								"<ExcessiveReason>"
										+ (mapReason.get(i + "") == null ? ""
												: mapReason.get(i + ""))
										+ "</ExcessiveReason>");
					}

					sb.append("</Material>");
				}
				// Example: four rows all left at "0" give num 4, which equals the list size and
				// fails.
				if (num == materialItems.size()) {
					ToastHelper.showToast(this, "耗材请填上对应的用量！");
					return false;
				}
				// With no simultaneous reason typed, two or more used items in either group reveal
				// the reason row and fail, e.g. materials "6" and "27" both above 0. Once a reason
				// is typed these checks are skipped and the reason is sent.
				if (StringUtils2.isEmpty(simultaneousReasonEt
						.getText().toString())) {
					if (dropCableTypeCount >= 2 && jumperTypeCount >= 2) {
						ToastHelper
								.showToast(this,
										"请确认您是否同时使用了室内和室外皮线光缆、不同规格的光跳纤。如确认无误，请填写同时使用的原因。");
						simultaneousLy
								.setVisibility(android.view.View.VISIBLE);
						return false;
					} else if (dropCableTypeCount >= 2) {
						ToastHelper
								.showToast(this,
										"请确认您是否同时使用了室内和室外皮线光缆。如确认无误，请填写同时使用的原因。");
						simultaneousLy
								.setVisibility(android.view.View.VISIBLE);
						return false;
					} else if (jumperTypeCount >= 2) {
						ToastHelper
								.showToast(this,
										"请确认您是否同时使用了不同规格的光跳纤。如确认无误，请填写同时使用的原因。");
						simultaneousLy
								.setVisibility(android.view.View.VISIBLE);
						return false;
					}
				} else {
					submitJson.put("SimultaneousReason", simultaneousReasonEt
							.getText().toString());
				}

				// MaterialList is written only on the success path, just before returning true.
				submitJson.put("MaterialList", sb.toString());
				return true;
			} else {
				ToastHelper.showToast(this, "没有需要填写的耗材！");
				return false;
			}

		} catch (Exception e) {
			// Exceptions are only logged, and the method falls through to false.
			e.printStackTrace();

		}
		return false;

	}

	/**
	 * Builds the wait dialog used for the material query and the reply submission. Canceling it
	 * aborts submitCallback when one exists and then dismisses the dialog.
	 */
	private Dialog createLoadingDialog(int msgResId) {
		DialogFactory dialogFactory = new DialogFactory();
		Dialog progressDialog = dialogFactory.createWaitDialog(ReplyOrderKtActivity2.this,
				resources.getString(R.string.loading_and_wait));
		progressDialog.setOnCancelListener(new Dialog.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (submitCallback != null) {
					submitCallback.abort();
				}
				dialog.dismiss();
			}
		});
		return progressDialog;
	}

	private void onSubmitResult(String url, JSONObject json,
			final AjaxStatus status) {
		// On success a confirmation dialog is shown. Pressing its button sets the ENABLED result
		// for the caller and closes this screen.
		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {

				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
						ReplyOrderKtActivity2.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The result is set before finish so the calling screen receives
								// it.
								setResult(BaseConstants.ToggleState.ENABLED);
								dialog.dismiss();
								finish();
							}
						});
				builder.buildAlertDialog().show();
			}

		};
		LoginCheckCallback cb = new LoginCheckCallback(this);
		cb.handleResponse(url, json, status, resultHandler);
	}

	/**
	 * Records the returned photo ID and drives the upload chain. Slot 1 is followed by submit for
	 * type "2", otherwise by slots 2 and 3, slot 4 if it has photos, and then submit. Only a
	 * successful response advances the chain; nothing here retries a failed upload.
	 */
	private void onPhotoUploadResult(String url, JSONObject json,
			final AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				// 记录已上传照片的ID
				String photoId = json.getString("photoRecordId");
				// IDs are joined with commas: "" becomes "15", then "15,16".
				if (photoRecordIds.length() > 0) {
					photoRecordIds = photoRecordIds.append("," + photoId);
				} else {
					photoRecordIds.append(photoId);
				}

				// The slot index moves forward; while photos remain in the slot, the same slot
				// uploads again, otherwise the chain moves to the next slot.
				if ("photo1".equals(uploadingSlot)) {
					uploadIndex1++;
					if (uploadIndex1 < photoAdapter1.getCount()) {
						uploadPhoto("photo1");
					} else {
						// Type "2" has only slot 1, so the reply is submitted as soon as it is
						// done.
						if (ktOrderType.equals("2")) {
							Toast.makeText(ReplyOrderKtActivity2.this, "照片上传完成",
									Toast.LENGTH_SHORT).show();
							submitReplyOrder();
						} else {
							uploadPhoto2ThenSubmit();
						}
					}
				} else if ("photo2".equals(uploadingSlot)) {
					uploadIndex2++;
					if (uploadIndex2 < photoAdapter2.getCount()) {
						uploadPhoto("photo2");
					} else {
						uploadPhotoSlot3();
					}
				} else if ("photo3".equals(uploadingSlot)) {
					uploadIndex3++;
					if (uploadIndex3 < photoAdapter3.getCount()) {
						uploadPhoto("photo3");
					} else {
						// Slot 4 is optional, so an empty or missing slot 4 goes straight to
						// submission.
						if (photoAdapter4 != null && photoAdapter4.getCount() > 0) {
							uploadPhotoSlot4();
						} else {
							Toast.makeText(ReplyOrderKtActivity2.this, "照片上传完成",
									Toast.LENGTH_SHORT).show();
							submitReplyOrder();
						}
					}
				} else if ("photo4".equals(uploadingSlot)) {
					// Slot 4 is the last slot; finishing it always leads to submission.
					uploadIndex4++;
					if (uploadIndex4 < photoAdapter4.getCount()) {
						uploadPhoto("photo4");
					} else {
						Toast.makeText(ReplyOrderKtActivity2.this, "照片上传完成",
								Toast.LENGTH_SHORT).show();
						submitReplyOrder();
					}
				}
			}

		};
		LoginCheckCallback cb = new LoginCheckCallback(this);
		cb.handleResponse(url, json, status, resultHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; canceled pickers, scans and camera shots change
		// nothing. Every branch runs inside one try, so any exception is only logged.
		if (RESULT_OK == resultCode) {
			Bundle bundle = null;
			try {
				super.onActivityResult(requestCode, resultCode, data);
				String partnerId, partnerOrgId, partnerType;
				if (requestCode == 131) {
					// 选择施工人员
					if (RESULT_OK == resultCode) {
						// Staff picker result: builder ID, org and name are replaced together, and
						// "isMs" may switch the form between the isMs layout and the normal one.
						bundle = data.getExtras();
						partnerId = bundle.getString("partyId");
						String partnerName = bundle.getString("partyName");
						partnerType = bundle.getString("partyType");
						partnerOrgId = bundle.getString("partyOrgId");

						builderId = partnerId;
						builderOrgId = partnerOrgId;
						builderEt.setText(partnerName);
						Log.d("ReplyOrderKtActivity", "StaffId==>" + builderId);
						String ms = bundle.getString("isMs");
						// Switching to isMs hides the modem code and all photo slots, as in
						// initViews.
						if ("1".equals(ms)) {
							isMs = true;
							if (!iptvFlag) {
								iptvLy.setVisibility(LinearLayout.GONE);
							}
							opRouteLy.setVisibility(LinearLayout.GONE);
							photo1Ly.setVisibility(View.GONE);
							photo2Ly.setVisibility(View.GONE);
							photo3Ly.setVisibility(View.GONE);
							photo4Ly.setVisibility(View.GONE);
						} else {
							// Switching back shows the photo slots, re-runs initPhotoGrids, which
							// keeps existing adapters and their photos, and recomputes the code
							// fields from terminalCheckType.
							isMs = false;
							photo1Ly.setVisibility(View.VISIBLE);
							photo2Ly.setVisibility(View.VISIBLE);
							photo3Ly.setVisibility(View.VISIBLE);
							photo4Ly.setVisibility(View.VISIBLE);
							// The containers were just made visible, so type "3" has to hide them
							// again.
							if ("1".equals(ktOrderType)
									|| "2".equals(ktOrderType)) {
								// 初始化照片列表
								initPhotoGrids();
							} else {
								LinearLayout photo1Ly = (LinearLayout) findViewById(R.id.photo1);
								LinearLayout photo2Ly = (LinearLayout) findViewById(R.id.photo2);
								LinearLayout photo3Ly = (LinearLayout) findViewById(R.id.photo3);
								LinearLayout photo4Ly = (LinearLayout) findViewById(R.id.photo4);
								// 隐藏全部照片区域
								photo1Ly.setVisibility(View.GONE);
								photo2Ly.setVisibility(View.GONE);
								photo3Ly.setVisibility(View.GONE);
								photo4Ly.setVisibility(View.GONE);
							}
							// 根据校验类别确定相应的输入框是否显示
							// 001是IPTV 002是光猫 003是光猫+IPTV
							if ("001".equals(terminalCheckType)) {
								iptvLy.setVisibility(LinearLayout.VISIBLE);
								opRouteLy.setVisibility(LinearLayout.GONE);
							} else if ("002".equals(terminalCheckType)) {
								iptvLy.setVisibility(LinearLayout.GONE);
								opRouteLy.setVisibility(LinearLayout.VISIBLE);
							} else if ("003".equals(terminalCheckType)) {
								iptvLy.setVisibility(LinearLayout.VISIBLE);
								opRouteLy.setVisibility(LinearLayout.VISIBLE);
							} else {
								iptvLy.setVisibility(LinearLayout.GONE);
								opRouteLy.setVisibility(LinearLayout.GONE);
							}
							// Outside isMs, iptvFlag also forces the IPTV row to show, even when
							// terminalCheckType would hide it.
							if (iptvFlag) {
								iptvLy.setVisibility(LinearLayout.VISIBLE);
							}
						}
					}
				} else if (requestCode == 106) {
					// Add-material result: a row with the same MaterialId is removed first, then
					// the new row is appended at the end, so re-adding a material moves it to the
					// last position.
					if (data != null) {
						bundle = data.getExtras();
						String mId = bundle.getString("MaterialId");
						String mName = bundle.getString("MaterialName");
						String mUnit = bundle.getString("UnitName");
						String mUnitId = bundle.getString("UnitId");
						String mNumber = bundle.getString("Mcount");
						MyAdapterMatertialItem item = new MyAdapterMatertialItem(
								mName, mNumber, mId, mUnitId, mUnit,
								R.drawable.material_ico);
						// 物料唯一性校验
						for (int i = 0; i < materialItems.size(); i++) {
							if (materialItems.get(i).getId().equals(mId)) {
								materialItems.remove(i);
								break;
							}
						}
						materialItems.add(item);

						materialAdapter.notifyDataSetChanged();
						// The list height is recalculated after the data change so the new row
						// shows.
						fitListViewHeight(materialListView);

					}
				} else if (requestCode == 1002) {
					// The modem code scan result goes through handleScanResult.
					handleScanResult(requestCode, resultCode, data);
				} else if (requestCode == 1003) {
					// The IPTV scan result fills the IPTV code directly.
					if (RESULT_OK == resultCode) {
						Bundle extras = data.getExtras();
						String scanResult = extras.getString("result");
						iptvEt.setText(scanResult);
					}
				} else if (requestCode == 1004) {
					// A null name means no capture was started since the process began, so there
					// is no file to read.
					if (capturedPhotoName == null) {
						Log.e("ReplyOrderKtActivity", "创建照片失败");
						ToastHelper.showToast(this, "创建图片失败，请重试！");
					} else {
						try {
							// 拍摄的图像需要进行缩放，缩放后再生成缩略图
							String fullImgPath = AppContext.downloadMonthDir
									+ capturedPhotoName; // 原始大图文件路径
							// Scaled and square copies use the same file name as the original,
							// each in its own month folder.
							String scaledImgPath = AppContext.imageMonthDir
									+ capturedPhotoName; // 缩放后大图文件路径
							// 方形缩略图文件路径
							String thumbSquareImgPath = AppContext.squareMonthDir
									+ capturedPhotoName;

							BitmapUtil.saveScaledImagesWithSample(this,
									fullImgPath, scaledImgPath,
									thumbSquareImgPath, 1600, 100, 2);
							// Message 1 tells photoHandler to add the captured photo; it rebuilds
							// the paths from capturedPhotoName.
							Message message = new Message();
							message.what = 1;
							message.obj = scaledImgPath;
							Log.d("ReplyOrderKtActivity", "设备图片:"
									+ scaledImgPath);
							photoHandler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							// 设置失败消息
							Message message = new Message();
							// A failed scale sends message 0 so the handler shows the thumbnail
							// failure dialog.
							message.what = 0;
							message.obj = null;
							photoHandler.sendMessage(message);
						} catch (Exception e) {
							// Any other failure shows its own retry dialog at once instead of
							// going through the handler.
							e.printStackTrace();
							DialogFactory dialogFactory = new DialogFactory();
							Dialog dialog = dialogFactory.createConfirmDialog(
									ReplyOrderKtActivity2.this, "提示",
									"创建图片缩略图失败，请重试！", "确定");
							dialog.show();
						}
					}
				} else if (requestCode == 3021) {
					// A fresh carrier intent per pick, so paths from an earlier pick are not
					// reused.
					pickResultIntent = new Intent();
					if (data != null) {
						pickedUri = data.getData();

						if (pickedUri == null) {
							Toast.makeText(this, "没有选择图片文件",
									Toast.LENGTH_LONG).show();

						} else {
							String[] proj = { MediaStore.Images.Media.DATA };
							Log.d("ReplyOrderKtActivity", "imagePath = "
									+ imagePath);
							// The gallery URI is turned into a file path through the MediaStore
							// DATA column.
							Cursor cursor = managedQuery(pickedUri, proj, null,
									null, null);
							if (cursor != null) {
								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								imagePath = cursor.getString(column_index);

								// The cursor is closed here only on API levels below 14.
								if (Integer.parseInt(Build.VERSION.SDK) < 14) {
									cursor.close();
								}
							}
							Log.d("ReplyOrderKtActivity", "imagePath = "
									+ imagePath);

							// 判断选取图片文件格式
							if (imagePath != null
									&& (imagePath.endsWith(".png")
											|| imagePath.endsWith(".PNG")
											|| imagePath.endsWith(".jpeg")
											|| imagePath.endsWith(".jpg") || imagePath
												.endsWith(".JPG"))) {
								// Only names ending in .png, .PNG, .jpeg, .jpg or .JPG are
								// accepted; the match is case-sensitive, so a file ending in .JPEG
								// is rejected and nothing is added.
								pickResultIntent.putExtra("picPath", imagePath);
							} else {
								Toast.makeText(this, "选择图片文件不正确",
										Toast.LENGTH_LONG).show();
								return;
							}
							// Scaled and square copies are named after the picked file, so two
							// picks with the same name write to the same copies.
							String imageName = fileNameFromPath(imagePath);
							String fullImgPath = imagePath;
							// 缩略图文件路径
							String scaledImgPath = AppContext.imageMonthDir
									+ imageName;

							Log.d("ReplyOrderKtActivity",
									"thumbnailImgPath = " + scaledImgPath);
							pickResultIntent.putExtra("thumbnailImgPath",
									scaledImgPath);

							// 方形缩略图文件路径
							String thumbSquareImgPath = AppContext.squareMonthDir
									+ imageName;
							pickResultIntent.putExtra("thumbnailSquareImgPath",
									thumbSquareImgPath);

							// 生成缩略图到指定的文件路径
							BitmapUtil.saveScaledImagesWithSample(this,
									fullImgPath, scaledImgPath,
									thumbSquareImgPath, 1600, 100, 2);
							// 通知消息处理器加入照片
							Message message = new Message();
							message.what = 4;
							// obj must be non-null because photoHandler ignores code 4 messages
							// without one.
							message.obj = "WORK";
							photoHandler.sendMessage(message);
						}
					}

				} else if (requestCode == 1) {
					// Overdue reason result: the name is shown and the ID is kept for validation
					// and submission.
					Bundle bundles = data.getExtras();
					recoverReasonName = bundles.getString("RecoverReasonName");
					recoverReasonId = bundles.getString("RecoverReasonId");
					timeoutNameEt.setText(recoverReasonName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从一个文件全路经中截取文件名并返回
	 * 
	 * @param path
	 *            文件全路径
	 * @return 文件名称
	 */
	private String fileNameFromPath(String path) {
		String fileName = null;
		if (path != null && !"".equals(path)) {
			// Without a "/" lastIndexOf gives -1, so the whole string is returned; null or empty
			// input returns null.
			int startIndex = path.lastIndexOf("/");
			fileName = path.substring(startIndex + 1);
			Log.d("ReplyOrderKtActivity", "文件名：" + fileName);
		}
		return fileName;
	}

	/**
	 * Builds the non-cancelable upload dialog. For the upload message it appends the slot's
	 * position, e.g. uploadIndex3 = 0 of 2 photos gives "(1/2)".
	 */
	private ProgressDialog createUploadProgressDialog(int msgResId) {
		ProgressDialog progressDialog = new ProgressDialog(
				ReplyOrderKtActivity2.this);
		String message = resources.getString(msgResId);

		if (msgResId == R.string.photo_uploading_and_wait) {
			String curIndex = "";
			if ("photo1".equals(uploadingSlot)) {
				curIndex = "(" + (uploadIndex1 + 1) + "/"
						+ photoAdapter1.getCount() + ")";
			} else if ("photo2".equals(uploadingSlot)) {
				curIndex = "(" + (uploadIndex2 + 1) + "/"
						+ photoAdapter2.getCount() + ")";
			} else if ("photo3".equals(uploadingSlot)) {
				curIndex = "(" + (uploadIndex3 + 1) + "/"
						+ photoAdapter3.getCount() + ")";
			} else if ("photo4".equals(uploadingSlot)) {
				curIndex = "(" + (uploadIndex4 + 1) + "/"
						+ photoAdapter4.getCount() + ")";
			}
			message = message + curIndex;
		}

		progressDialog.setMessage(message);
		// Back and outside touches cannot close it, so only the upload callback or the next
		// uploadPhoto dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	/**
	 * 将位图转换为压缩的JPEG格式字节数组
	 * 
	 * @param bitmap
	 *            转换的位图
	 * @return 生成的字节数组
	 */
	private byte[] bitmapToJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 keeps the thumbnail's pixels as unchanged as JPEG allows before upload.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
	}

	@Override
	public void onClick(View v) {
		hideIM(v);
		switch (v.getId()) {
		case R.id.iptv_btn:
			// The IPTV scan answers with request code 1003, whose result fills the IPTV code.
			startActivityForResult(
					new Intent("com.welvitor.app.intent.action.MyCapture"),
					1003);
			break;

		case R.id.pay_btn:
			// Opens payAddress in the in-app web view with its top bar ("HasTop" set to "yes").
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context,
					MyWebViewActivity.class);
			bundle.putString("WebUrl", payAddress);
			bundle.putString("HasTop", "yes");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		default:
			break;
		}

	}
}
