/*
 * Drives the reply form for an opening work order, from reading the launch extras to posting the
 * reply. onCreate reads the extras and initViews builds the form, showing or hiding sections by
 * ktOrderType, alertState, terminalCheckType, isMs and isIptv. The confirm button runs
 * validateForm, which starts filling submitJson. The reply is then either submitted at once or
 * preceded by a chain of photo uploads: uploadPhoto and onPhotoUploadResponse walk slots photo1 to
 * photo4, collect the returned ids in photoRecordIds and end in submitReplyOrder. Picker, scanner,
 * camera and gallery results return through onActivityResult by request code. Captured or picked
 * images reach the grid named by currentPhotoSlot through the handler.
 */
package com.welvitor.app.ui.workform.revision.kt;

import android.app.Activity;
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
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.BaseURLs;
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
import com.welvitor.common.util.StringUtils2;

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

public class ReplyOrderKtActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to a seconds-resolution timestamp name when the camera is launched, and read again when
	 * the capture result and its handler message arrive. Two captures within the same second
	 * therefore share one name and one file.
	 */
	private static String lastPhotoFileName;

	private EditText mBuilderEdt, mTimeoutDescEdt;// 装机人
	private EditText mOpRouteEdt;
	private LinearLayout mTimeoutReasonTypeLine,
			mTimeoutReasonDescribeLine, mOpRouteLine;
	private LinearLayout mPhoto1Line,mPhoto2Line,mPhoto3Line,mPhoto4Line;

	private GridView workPhotosGrid, workPhotos2Grid, workPhotos3Grid,workPhotos4Grid;
	/**
	 * Built only in initPhotoGrids, so it stays null when ktOrderType has no photo grids; every
	 * upload goes through it.
	 */
	private AjaxCallback<JSONObject> uploadCallback;

	protected String[] materialNames;
	/**
	 * Must hold an "address" entry, because initViews, the address radio group and validateForm
	 * all call toString on it without a null check.
	 */
	private Map listParamsMap;// 凭单参数
	private LinearLayout materialListLine, simultaneousReasonLine;
	private EditText simultaneousReasonEt;
	private RelativeLayout materia_ly;
	private LinearLayout section2;
	private CheckBox isUse, noUse;
	private RadioGroup modify_rg;
	private RadioButton rb_no, rb_yes;// 是否修改装机地址的单选按钮
	private EditText install_address_et;// 装机地址
	/**
	 * Replaced with a new object on each confirm tap. validateForm writes IPTVCode, MaterialList,
	 * MaterialTime and SimultaneousReason into it, and submitReplyOrder adds the remaining keys
	 * later, so the two must run in that order.
	 */
	private JSONObject submitJson;
	private EditText timeoutNameEdt;
	private Button timeoutBtn;
	private String recoverReasonName;
	private String recoverReasonId;
	private LinearLayout payAddress_ll;
	private Button photoBtn1,photoBtn2,photoBtn3, photoBtn4;

	private Button scan_btn;
	private LinearLayout iptv_ll;
    private String imagePath;
    private Intent cropIntent;
    private Uri imageUri;

	private Button add_material_button;
	private EditText mTime_et;
	private Button btnTime;
	private DynamicListView materialListView;
	MaterialAdapter materialAdapter;
	private Resources resources;

	private TextView workorderCodeTv, executeTimeEt; // 工单标识, 执行时间
	private Button mBuilderBtn;// 装机人按钮
	private EditText processResultEt; // 处理结果
	private Button confirmBtn, cancelBtn;

	private Dialog submitDialog;
	private AjaxCallback<JSONObject> submitCallback;
	private JsonAjaxCallback<JSONObject> materialCallback;
	private Dialog loadingDialog;
	private String workOrderId;// 服务单ID
	private String orderCode;// 工单编码
	private String isNeedMaterial, alertState, terminalCheckType;
	private String mOrderId;
	private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

	public Toast toast = null;

	private PhotoAdapter photoAdapter1 = null;
	private PhotoAdapter photoAdapter2 = null;
	private PhotoAdapter photoAdapter3 = null;
	private PhotoAdapter photoAdapter4 = null;

	private Session session;
	/**
	 * Per-slot cursors into each PhotoAdapter, pointing at the next photo to upload;
	 * startSubmitOrUpload resets all four to 0, and onPhotoUploadResponse advances them one by
	 * one.
	 */
	private int photo1Index = 0;
	private int photo2Index = 0;
	private int photo3Index = 0;
	private int photo4Index = 0;
	/**
	 * Chosen by the photo buttons before the picker opens and read when the image comes back, so a
	 * picked photo lands in the grid whose button was tapped last; while empty, the handler adds
	 * nothing.
	 */
	private String currentPhotoSlot = "";
	/**
	 * Slot whose upload is in flight; onPhotoUploadResponse uses it to decide which cursor to
	 * advance, and createUploadProgressDialog uses it for the "(n/total)" text.
	 */
	private String uploadSlot = "";// 上传标记为photo1~photo4
	/**
	 * "3" submits without photos, "2" shows a single photo grid, "1" shows four grids; any other
	 * value also hides the grids. The default is overwritten by the KtOrderType extra whenever
	 * extras exist.
	 */
	private String ktOrderType="3";// 工单工作类型，判断不同类型界面
	private Boolean isSubmitting = false;
	private String iptvTerminalBackList="";
	private String iptvSnBackList="";
	/**
	 * IPTV serial fields get string tags from this base upward, e.g. "5000" and "5001" for two
	 * accounts, so a scan result can locate its field with findViewWithTag.
	 */
	private int iptvTagBase = 5000;
	private int defaultIndex = -1;
	/**
	 * Comma-joined ids returned by each successful photo upload, e.g. "11,12,13"; sent as
	 * PhotoRecordId and appended to across every upload made by this activity instance.
	 */
	private StringBuffer photoRecordIds = new StringBuffer("");
	/**
	 * Shared with materialAdapter, whose count and excess-reason maps are keyed by the item's
	 * position as a string ("0", "1", …), so reordering this list changes which count belongs to
	 * which item.
	 */
	private List<MyAdapterMatertialItem> materialList = new ArrayList<MyAdapterMatertialItem>();
	private String number="0";
	private String payAddress="";
	/**
	 * True only when payAddress contains "http"; it shows the payment row and makes the reply
	 * carry PayFlag "0".
	 */
	private Boolean hasPay=false;

	/**
	 * Messages come from onActivityResult: 4 means a gallery image whose paths sit in cropIntent,
	 * 1 means a camera capture named by lastPhotoFileName, and 0 means thumbnail creation failed.
	 * Posting them defers adding the photo until onActivityResult has returned.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4 && msg.obj != null) {


	                // cropIntent is created by the gallery branch of onActivityResult. It carries
	                // the source path and the two thumbnail paths written there.
	                if(cropIntent != null) {
		                String imagePath = cropIntent.getStringExtra("picPath");
		                msg.obj.toString();
		                String thumbnailPath = "";
		                String squareThumbnailPath = "";

		                String realname = getFileName(imagePath);

		                Log.e("ReplyOrderKtActivity", realname);
		                thumbnailPath = cropIntent.getStringExtra("thumbnailImgPath");
		                squareThumbnailPath = cropIntent.getStringExtra("thumbnailSquareImgPath");

		                AppUploadPhoto photo = new AppUploadPhoto();
		                photo.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.PICKED);
		                photo.setBuildTime(DateUtils.now());
		                photo.setPhotoName(realname);
		                photo.setPhotoPath(imagePath);
		                photo.setThumbnailPath(thumbnailPath);
		                photo.setThumbnailSquarePath(squareThumbnailPath);
		                // Both branches tag the photo with a batch number and the owning staff
		                // from the current session, so session must already be set.
		                photo.setBatchNo(buildBatchNo(session.getStaffInfo().getStaffId()));
		                photo.setPhotoOwner(session.getStaffInfo().getStaffId());
		                photo.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);
		                // The photo is added to the adapter for the slot last tapped; adapters 2–4
		                // exist only when all four grids were built.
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
				// A camera capture keeps the same file name in all three month directories;
				// onActivityResult has already written the scaled copies there before sending this
				// message.
				AppUploadPhoto photo = new AppUploadPhoto();
				photo.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.CAPTURED);
				photo.setBuildTime(DateUtils.now());
				photo.setPhotoName(lastPhotoFileName);
				photo.setPhotoPath(AppContext.downloadMonthDir	+ lastPhotoFileName);
				photo.setThumbnailPath(AppContext.imageMonthDir + lastPhotoFileName);
				photo.setThumbnailSquarePath(AppContext.squareMonthDir+ lastPhotoFileName);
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
				// A failure dialog is shown only; no photo is added.
				DialogFactory df = new DialogFactory();
				Dialog imgDialog = df.createConfirmDialog(ReplyOrderKtActivity.this, "提示","创建微缩图失败！", "确定");
				imgDialog.show();
			}
		}
	};

	/**
	 * Reads the extras into fields before initViews, because initViews depends on orderCode,
	 * ktOrderType, payAddress, alertState, terminalCheckType, isMs, isIptv and listParamsMap. It
	 * then starts the material query unless debugging is enabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xj_workorder_reply_kt);

		resources = getResources();
		session = app.getSession();

		context = this;

		// 设置Action Bar
		setupActionBar("开通工单回单", true, false);
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			workOrderId = bundle.getString("WorkOrderID");
			orderCode = bundle.getString("OrderCode");
			isNeedMaterial = bundle.getString("IsNeedMaterial");
			ktOrderType=bundle.getString("KtOrderType");
			payAddress=bundle.getString("pay_address");

			// Only the exact text "1" switches the Ms mode on; a missing value or the literal
			// string "null" leaves the default false.
			if (bundle.getString("IsMs") != null && !bundle.getString("IsMs").equals("null")){
				if(bundle.getString("IsMs").equals("1")){
					isMs= true;
				}
			}
			if (bundle.getString("IptvFlag") != null && !bundle.getString("IptvFlag").equals("null")){
				if(bundle.getString("IptvFlag").equals("1")){
					isIptv= true;
				}
			}
			// Kept as sent, a pipe-separated list; initViews creates one IPTV input row per entry.
			if (bundle.getString("IPTV_TERMINAL_BACK") != null && !bundle.getString("IPTV_TERMINAL_BACK").equals("null"))
				iptvTerminalBackList=bundle.getString("IPTV_TERMINAL_BACK");
			if (bundle.getString("IPTV_SN_BACK") != null && !bundle.getString("IPTV_SN_BACK").equals("null"))
				iptvSnBackList=bundle.getString("IPTV_SN_BACK");

			// AlertState and TerminalCheckType are copied from this map with +"", so a key mapped
			// to null becomes the text "null" and matches none of the later comparisons.
			listParamsMap = (Map) getIntent().getSerializableExtra("listParamsMap");
			for (int i = 0; i < listParamsMap.size(); i++) {
				if(listParamsMap.containsKey("AlertState")){
					alertState=listParamsMap.get("AlertState")+"";
				}
				if(listParamsMap.containsKey("TerminalCheckType")){
					terminalCheckType=listParamsMap.get("TerminalCheckType")+"";
				}
			}
			mOrderId=bundle.getString("OrderID");
		} else {
			workOrderId = "-1";
			orderCode = "-1";
			mOrderId="-1";
			listParamsMap = new HashMap();
			listParamsMap.put("address", "");
		}
		Log.d("ReplyOrderKtActivity", "workOrderId==>" + workOrderId	+ "workOrderCode==>" + orderCode);
		initViews();

		// In debug builds the material list stays empty, which makes validateForm reject every
		// submission until materials are added by hand.
		if(!BaseURLs.debugEnabled) {
			requestMaterials();
		}

	}

	@Override
	protected void onResume() {
		// The context field is refreshed on every resume as well as in onCreate, so that later
		// code using context refers to this activity.
		context = this;
		super.onResume();
	}

	/**
	 * Looks up every view, wires the listeners and sets the initial visibility of each section.
	 * Photo grids are built only for ktOrderType "1" or "2". The staff fields are prefilled from
	 * SessionManager, and IPTV rows are added from iptvTerminalBackList.
	 */
	private void initViews() {
		workorderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
		workorderCodeTv.setText(orderCode);

		workorderCodeTv.setEnabled(false);

		executeTimeEt = (TextView) findViewById(R.id.execute_time_et);
		executeTimeEt.setText(DateUtil.getNowDateTime());
		executeTimeEt.setEnabled(false);

		mTimeoutReasonTypeLine = (LinearLayout) findViewById(R.id.timeout_reason_type_ly);
		mTimeoutReasonDescribeLine = (LinearLayout) findViewById(R.id.timeout_reason_describe_ly);
		mOpRouteLine = (LinearLayout) findViewById(R.id.op_route_ll);
		iptv_ll = (LinearLayout) findViewById(R.id.iptv_ll);
	

		materia_ly = (RelativeLayout) findViewById(R.id.materia_ly);
		section2 = (LinearLayout) findViewById(R.id.section2);
		mPhoto1Line = (LinearLayout) findViewById(R.id.photo1);
		mPhoto2Line = (LinearLayout) findViewById(R.id.photo2);
		mPhoto3Line = (LinearLayout) findViewById(R.id.photo3);
		mPhoto4Line = (LinearLayout) findViewById(R.id.photo4);
		

		materialListLine = (LinearLayout) findViewById(R.id.materialist_ly);
		simultaneousReasonLine = (LinearLayout) findViewById(R.id.simultaneousReasonLine);
		simultaneousReasonEt = (EditText) findViewById(R.id.simultaneousReasonEt);

		mOpRouteEdt = (EditText) findViewById(R.id.op_route_et);
		// With IsWrite "N" the key listener is removed, so the checking code can only be filled by
		// the scanner result.
		if("N".equals(getIntent().getStringExtra("IsWrite"))){
			mOpRouteEdt.setKeyListener(null);
		}
		timeoutNameEdt = (EditText) findViewById(R.id.timeoutNameEdt);
		timeoutBtn = (Button) findViewById(R.id.timeoutBtn);
		install_address_et = (EditText) findViewById(R.id.install_address_et);
		install_address_et.setText(listParamsMap.get("address").toString());
		modify_rg = (RadioGroup) findViewById(R.id.modify_rg);
		rb_no = (RadioButton) findViewById(R.id.rb_no);
		rb_yes = (RadioButton) findViewById(R.id.rb_yes);

		isUse = (CheckBox) findViewById(R.id.isUse);
		noUse = (CheckBox) findViewById(R.id.noUse);

		payAddress_ll= (LinearLayout) findViewById(R.id.pay_address_ly);
		// payAddress may be null when the extra is absent. The "".equals and null checks run
		// before contains, so an empty or missing address simply hides the row.
		if(!"".equals(payAddress) && payAddress!=null && payAddress.contains("http")){
			payAddress_ll.setVisibility(View.VISIBLE);
			hasPay=true;
		}else{
			payAddress_ll.setVisibility(View.GONE);
			hasPay=false;
		}

		// The reason tree returns under request code 1, where onActivityResult stores
		// recoverReasonId and shows the name.
		timeoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideIM(v);
				Intent intent = new Intent(ReplyOrderKtActivity.this,
						TreeViewReasonActivity.class);
				intent.putExtra("TreeType", "overTimeReasonKt");
				startActivityForResult(intent, 1);
			}
		});

		// Choosing "no" disables the field and restores the original address. validateForm rejects
		// a "yes" answer whose text is empty or still equal to that original.
		modify_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.rb_yes:
								install_address_et.setEnabled(true);
								break;
							case R.id.rb_no:
								install_address_et.setEnabled(false);
								install_address_et.setText(listParamsMap.get("address").toString());
								break;
						}
					}
				});
		// This and the noUse listener mirror each other, so once either box changes the pair acts
		// as a toggle for section2. Unchecking one checks the other and flips section2's
		// visibility.
		isUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					noUse.setChecked(false);
					section2.setVisibility(View.VISIBLE);
				} else {
					noUse.setChecked(true);
					section2.setVisibility(View.GONE);
				}
			}

		});

		noUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isUse.setChecked(false);
					section2.setVisibility(View.GONE);
				} else {
					isUse.setChecked(true);
					section2.setVisibility(View.VISIBLE);
				}
			}

		});

		// Both start unchecked; if a box is already unchecked, setChecked(false) changes nothing,
		// so no listener fires and section2 keeps its layout visibility.
		isUse.setChecked(false);
		noUse.setChecked(false);
		add_material_button = (Button) findViewById(R.id.add_material_button);
		materialListView = (DynamicListView) findViewById(R.id.materialListView);
		mTime_et = (EditText) findViewById(R.id.mtime_et);
		btnTime = (Button) findViewById(R.id.btnTime);
		materialAdapter = new MaterialAdapter(this, materialList);
		materialListView.setAdapter(materialAdapter);
		mTime_et.setText(DateUtil.getNowDateTime());
		mTime_et.setEnabled(false);
		// The picker writes the chosen time straight into mTime_et, which validateForm requires
		// whenever materials are listed.
		btnTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideIM(v);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = formatter.format(new Date());
				DialogFactory dialogFactory = new DialogFactory();

				Dialog pickerDialog = dialogFactory.createDateTimePickerDialog(
						ReplyOrderKtActivity.this, mTime_et, date);

				pickerDialog.show();
			}

		});

		// Returns under request code 106, where an item with the same MaterialId replaces the
		// existing row instead of being added twice.
		add_material_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				Intent intent = new Intent(ReplyOrderKtActivity.this, AddMaterialKtActivity.class);
				intent.putExtra("WorkOrderID", workOrderId);
				intent.putExtra("OrderClass", "10S");
				startActivityForResult(intent, 106);
			}
		});

		scan_btn = (Button) findViewById(R.id.scan_btn);
		photoBtn1 = (Button) findViewById(R.id.camara_btn);
		photoBtn2 = (Button) findViewById(R.id.camara_btn2);
		photoBtn3 = (Button) findViewById(R.id.camara_btn3);
		photoBtn4 = (Button) findViewById(R.id.camara_btn4);

		// Scanner results under 1002 go into the optical router code field through
		// handleScanResult.
		scan_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideIM(v);
				Intent cameraIntent = new Intent("com.welvitor.app.intent.action.MyCapture");
				startActivityForResult(cameraIntent, 1002);
			}
		});
		// Each photo button records its slot before opening the picker; the slot decides which
		// adapter receives the resulting photo.
		photoBtn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideIM(v);
				currentPhotoSlot="photo1";
				showPhotoPicker();
			}
		});
		photoBtn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideIM(v);
				currentPhotoSlot="photo2";
				showPhotoPicker();
			}
		});
		photoBtn3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideIM(v);
				currentPhotoSlot="photo3";
				showPhotoPicker();
			}
		});
		photoBtn4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideIM(v);
				currentPhotoSlot="photo4";
				showPhotoPicker();
			}
		});

		// The photo lines are hidden and no adapters are created, so photoAdapter1 to 4 stay null;
		// the upload and validation code checks for that.
		if(!"1".equals(ktOrderType) && !"2".equals(ktOrderType)){
			LinearLayout photo1Line=(LinearLayout) findViewById(R.id.photo1);
			LinearLayout photo2Line=(LinearLayout) findViewById(R.id.photo2);
			LinearLayout photo3Line=(LinearLayout) findViewById(R.id.photo3);
			LinearLayout photo4Line=(LinearLayout) findViewById(R.id.photo4);
			photo1Line.setVisibility(View.GONE);
			photo2Line.setVisibility(View.GONE);
			photo3Line.setVisibility(View.GONE);
			photo4Line.setVisibility(View.GONE);
		}else{
			initPhotoGrids();
		}

		// 执行过程
		processResultEt = (EditText) findViewById(R.id.process_result_et);
		processResultEt.setEnabled(true);

		mBuilderEdt = (EditText) findViewById(R.id.builder_et);

		// A staff name containing the admin marker leaves the builder field and dealStaffId empty.
		// validateForm then blocks submission until someone is chosen through the staff tree,
		// request 131.
		if (SessionManager.getInstance().getStaffName().contains("管理员")) {
			mBuilderEdt.setText("");
			dealStaffId = "";
		} else {
			mBuilderEdt.setText(SessionManager.getInstance().getStaffName());
			dealStaffId = SessionManager.getInstance().getStaffId() + "";
		}
		dealOrgId = SessionManager.getInstance().getOrgId() + "";

		mBuilderBtn = (Button) findViewById(R.id.btn_builder);
		mBuilderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				Intent intent = new Intent();

				intent.putExtra("OrgId", app.getSession().getCurrentJob().getOrgId()+"");
				intent.putExtra("PartyType", "STA");
				intent.putExtra("OrderClass", "10S");
				intent.setClass(ReplyOrderKtActivity.this, OrgStaffTreeView.class);
				startActivityForResult(intent, 131);
			}
		});

		// 提交按钮

		mTimeoutDescEdt = (EditText) findViewById(R.id.timeout_reason_describe_et);
		mTimeoutDescEdt.setEnabled(true);
		confirmBtn = (Button) findViewById(R.id.confirm);
		// submitJson is recreated before validateForm because validation writes into it. In Ms
		// mode the confirmed reply is submitted directly, with no photo uploads; otherwise
		// startSubmitOrUpload decides.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideIM(v);
				submitJson = new JSONObject();
				Boolean nextFlg = validateForm();
				if (nextFlg) {
					CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
							ReplyOrderKtActivity.this);
					builder.setMessage(resources.getString(R.string.confirm_to_reply_order));
					builder.setPositiveButtonResId(R.string.confirm, new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (isMs)
								submitReplyOrder();
							else
								startSubmitOrUpload();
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

		// In the "JG" state the timeout reason and description are shown; validateForm requires
		// both and submitReplyOrder sends them.
		if("JG".equals(alertState)){
			mTimeoutReasonTypeLine.setVisibility(View.VISIBLE);
			mTimeoutReasonDescribeLine.setVisibility(View.VISIBLE);
		}else{
			mTimeoutReasonTypeLine.setVisibility(View.GONE);
			mTimeoutReasonDescribeLine.setVisibility(View.GONE);
		}

		// Codes "002" and "003" show the router code line, and validateForm then requires a value
		// unless in Ms mode; "001" and any other value hide it.
		if("001".equals(terminalCheckType)){
			mOpRouteLine.setVisibility(View.GONE);
		}else if("002".equals(terminalCheckType)){
			mOpRouteLine.setVisibility(View.VISIBLE);
		}else if("003".equals(terminalCheckType)){
			mOpRouteLine.setVisibility(View.VISIBLE);
		}else {
			mOpRouteLine.setVisibility(View.GONE);
		}
		// Ms mode hides the router code and all photo lines regardless of the order type.
		if(isMs){
			mOpRouteLine.setVisibility(View.GONE);
			mPhoto1Line.setVisibility(View.GONE);
			mPhoto2Line.setVisibility(View.GONE);
			mPhoto3Line.setVisibility(View.GONE);
			mPhoto4Line.setVisibility(View.GONE);
		}

		// The list is split on a literal pipe, escaped because split takes a regex. "A|B" yields
		// two rows tagged "5000" and "5001", each with its own scan button passing that tag to the
		// capture activity.
		if(isIptv){// iptv入户
			iptv_ll.setVisibility(View.VISIBLE);
			if(iptvTerminalBackList.length()>0){
				String[] allIPTV=iptvTerminalBackList.split("\\|");
				for (int j=0;j<allIPTV.length;j++){
					final String tag = ""+(iptvTagBase+j);
					LinearLayout layout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.kt_workorder_reply_iptvcode,null);
					iptv_ll.addView(layout);
					TextView name= (TextView) layout.findViewById(R.id.account_name);
					EditText sn= (EditText) layout.findViewById(R.id.iptv_et);
					sn.setTag(tag);
					if("N".equals(getIntent().getStringExtra("IsWrite"))){
						sn.setKeyListener(null);
					}
					name.setText("IPTV账号："+allIPTV[j]);
					Button btn = (Button) layout.findViewById(R.id.iptv_btn);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent cameraIntent = new Intent("com.welvitor.app.intent.action.MyCapture");
							Bundle bundle = new Bundle();
							bundle.putString("tag",tag);
							cameraIntent.putExtras(bundle);
							startActivityForResult(cameraIntent, 1003);
						}
					});
				}

			}
		}
	}


	private void initPhotoGrids(){
		if("2".equals(ktOrderType)){
			uploadCallback = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					onResult(url, object, status);
				};

				public void onResult(String url, JSONObject json, AjaxStatus status) {
					if(submitDialog!=null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					onPhotoUploadResponse(url, json, status);
				};

			};
			ArrayList<AppUploadPhoto> appUploadPhotos1 = new ArrayList<AppUploadPhoto>();
			photoAdapter1 = new PhotoAdapter(this,appUploadPhotos1);
			TextView cameraTitle = (TextView) findViewById(R.id.camara_name);
			LinearLayout photo2Line=(LinearLayout) findViewById(R.id.photo2);
			LinearLayout photo3Line=(LinearLayout) findViewById(R.id.photo3);
			LinearLayout photo4Line=(LinearLayout) findViewById(R.id.photo4);
			cameraTitle.setText("拍照上传");

			photo2Line.setVisibility(View.GONE);
			photo3Line.setVisibility(View.GONE);
			photo4Line.setVisibility(View.GONE);

			workPhotosGrid = (GridView) findViewById(R.id.workPhotos);
			workPhotosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppUploadPhoto photo = photoAdapter1.getPhoto(position);
					String url = photo.getPhotoPath();
					ToastHelper.showImage(ReplyOrderKtActivity.this, url);
				}
			});

			workPhotosGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					AlertDialog.Builder builder=new AlertDialog.Builder(ReplyOrderKtActivity.this);
					// Item 0 of the long-press menu shows the photo and item 1 removes it; the
					// positions depend on the order of the reply_order_pic_opt array.
					builder.setItems(R.array.reply_order_pic_opt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									AppUploadPhoto photo = photoAdapter1.getPhoto(position);
									String url = photo.getPhotoPath();
									ToastHelper.showImage(ReplyOrderKtActivity.this, url);
									break;
								case 1:
									photoAdapter1.removePhoto(position);
									break;
							}
						}
					});

					AlertDialog dialog=builder.create();
					dialog.show();;

					return true;
				}
			});

			workPhotosGrid.setAdapter(photoAdapter1);
		}else{
			uploadCallback = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					onResult(url, object, status);
				};

				public void onResult(String url, JSONObject json, AjaxStatus status) {
					if(submitDialog!=null && submitDialog.isShowing()) {
						submitDialog.dismiss();
					}
					onPhotoUploadResponse(url, json, status);
				};
			};

			ArrayList<AppUploadPhoto> appUploadPhotos1 = new ArrayList<AppUploadPhoto>();
			photoAdapter1 = new PhotoAdapter(this,appUploadPhotos1);

			workPhotosGrid = (GridView) findViewById(R.id.workPhotos);
			workPhotosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppUploadPhoto photo = photoAdapter1.getPhoto(position);
					String url = photo.getPhotoPath();
					ToastHelper.showImage(ReplyOrderKtActivity.this, url);
				}
			});

			workPhotosGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					AlertDialog.Builder builder=new AlertDialog.Builder(ReplyOrderKtActivity.this);
					builder.setItems(R.array.reply_order_pic_opt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									AppUploadPhoto photo = photoAdapter1.getPhoto(position);
									String url = photo.getPhotoPath();
									ToastHelper.showImage(ReplyOrderKtActivity.this, url);
									break;
								case 1:
									photoAdapter1.removePhoto(position);
									break;
							}
						}
					});

					AlertDialog dialog=builder.create();
					dialog.show();;

					return true;
				}
			});

			workPhotosGrid.setAdapter(photoAdapter1);

			ArrayList<AppUploadPhoto> appUploadPhotos2 = new ArrayList<AppUploadPhoto>();
			ArrayList<AppUploadPhoto> appUploadPhotos3 = new ArrayList<AppUploadPhoto>();
			ArrayList<AppUploadPhoto> appUploadPhotos4 = new ArrayList<AppUploadPhoto>();
			photoAdapter2 = new PhotoAdapter(this,appUploadPhotos2);
			photoAdapter3 = new PhotoAdapter(this,appUploadPhotos3);
			photoAdapter4 = new PhotoAdapter(this,appUploadPhotos4);

			workPhotos2Grid = (GridView) findViewById(R.id.workPhotos2);
			workPhotos2Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppUploadPhoto photo = photoAdapter2.getPhoto(position);
					String url = photo.getPhotoPath();
					ToastHelper.showImage(ReplyOrderKtActivity.this, url);
				}
			});
			workPhotos2Grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					AlertDialog.Builder builder=new AlertDialog.Builder(ReplyOrderKtActivity.this);
					builder.setItems(R.array.reply_order_pic_opt, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									AppUploadPhoto photo = photoAdapter2.getPhoto(position);
									String url = photo.getPhotoPath();
									ToastHelper.showImage(ReplyOrderKtActivity.this, url);
									break;
								case 1:
									photoAdapter2.removePhoto(position);
									break;
							}
						}
					});

					AlertDialog dialog=builder.create();
					dialog.show();;

					return true;
				}
			});
			workPhotos2Grid.setAdapter(photoAdapter2);

			workPhotos3Grid = (GridView) findViewById(R.id.workPhotos3);
			workPhotos3Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppUploadPhoto photo = photoAdapter3.getPhoto(position);
					String url = photo.getPhotoPath();
					ToastHelper.showImage(ReplyOrderKtActivity.this, url);
				}
			});
			workPhotos3Grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

					new AlertDialog.Builder(ReplyOrderKtActivity.this).setItems(R.array.reply_order_pic_opt, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									AppUploadPhoto photo = photoAdapter3.getPhoto(position);
									String url = photo.getPhotoPath();
									ToastHelper.showImage(ReplyOrderKtActivity.this, url);
									break;
								case 1:
									photoAdapter3.removePhoto(position);
									break;
							}
						}
					}).create().show();

					return true;
				}
			});
			workPhotos3Grid.setAdapter(photoAdapter3);


			workPhotos4Grid = (GridView) findViewById(R.id.workPhotos4);
			workPhotos4Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppUploadPhoto photo = photoAdapter4.getPhoto(position);
					String url = photo.getPhotoPath();
					ToastHelper.showImage(ReplyOrderKtActivity.this, url);
				}
			});
			workPhotos4Grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

					new AlertDialog.Builder(ReplyOrderKtActivity.this).setItems(R.array.reply_order_pic_opt, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									AppUploadPhoto photo = photoAdapter4.getPhoto(position);
									String url = photo.getPhotoPath();
									ToastHelper.showImage(ReplyOrderKtActivity.this, url);
									break;
								case 1:
									photoAdapter4.removePhoto(position);
									break;
							}
						}
					}).create().show();

					return true;
				}
			});
			workPhotos4Grid.setAdapter(photoAdapter4);
		}
	}



	/**
	 * Opens a choice between camera and gallery only when external storage is mounted; otherwise
	 * it shows an error and returns false. The choice is matched by item text rather than index,
	 * so entries can be reordered without breaking it.
	 */
	private boolean showPhotoPicker() {
		boolean result =true;
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			DialogFactory df = new DialogFactory();
			Dialog errdialog = df.createConfirmDialog(ReplyOrderKtActivity.this,"提示", "无法打开照片，请检查SD卡是否挂载！", "确定");
			errdialog.show();
			result=false;
		} else {
			new AlertDialog.Builder(this).setTitle("功能选择").setItems(R.array.take_pic, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String[] typearray = getResources().getStringArray(R.array.take_pic);
					if ("拍照".equals(typearray[which])) {
						// The capture is written to downloadMonthDir under a timestamp name, and
						// its result arrives as request 1004.
						lastPhotoFileName = DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
						Log.e("ReplyOrderKtActivity", "新建相片文件名: " + lastPhotoFileName);
						Uri uri = Uri.fromFile(new File(AppContext.downloadMonthDir + lastPhotoFileName));
						Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(cameraIntent, 1004);
					} else if ("相册".equals(typearray[which])) {
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,	android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(galleryIntent, 3021);
					} else if ("取消".equals(typearray[which])) {
						dialog.dismiss();
					}
				}
			}).show();

		}
		return result;
	}



	/**
	 * 处理二維碼扫描结果
	 */
	private void handleScanResult(int requestCode, int resultCode, Intent intent) {
		if (Activity.RESULT_OK == resultCode) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");

			// 更新二維碼信息
			mOpRouteEdt.setText(result);
		} else {
			mOpRouteEdt.setText("");
		}
	}

	/**
	 * Concatenates a 14-digit yyyyMMddHHmmss timestamp and the staff id; for staff id 42 the
	 * result is the 14 digits followed by "42". Photos taken in the same second by the same staff
	 * share a batch number.
	 */
	private static String buildBatchNo(Long staffId) {
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmss");
		String nowDate = formatter.format(new Date());
		return nowDate + staffId;
	}


	private String dealStaffId;
	private String dealOrgId;
	private boolean isMs=false;
	private boolean isIptv=false;
	/**
	 * Posts WorkOrderID and QueryMaterial "1" as signed parameters. A loading dialog stays up
	 * until the callback dismisses it and passes the response to submitCallRecord. Failures while
	 * building the request show an unknown-error alert.
	 */
	private void requestMaterials() {
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/query";
		JSONObject json = new JSONObject();
		try {
			json.put("WorkOrderID", workOrderId);
			json.put("QueryMaterial", "1");

			loadingDialog = createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show();

			// 创建请求对象
			Map<String, Object> params = RequestBuilder.createSignedParams(url,json);
			materialCallback = new JsonAjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					onResult(url, object, status);
				};

				public void onResult(String url, JSONObject json, AjaxStatus status) {
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				};
			};
			Log.e("ReplyOrderKtActivity", "请求参数json:" + json.toString());
			query.ajax(url, params, JSONObject.class, materialCallback);
		} catch (Exception e) {
			AlertDialogHelper.showDialog(ReplyOrderKtActivity.this,
					R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
	}

	/**
	 * On success each RETURN_LIST entry becomes a material row with count "0" and the entry's
	 * LimitNum, which optInt reads as 0 when absent. A non-empty list replaces materialList
	 * entirely; an empty one leaves it unchanged.
	 */
	protected void submitCallRecord(String url, JSONObject json,
			AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject obj) throws Exception {
				Log.e("ReplyOrderKtActivity", obj.toString());
				JSONArray array = obj.optJSONArray("RETURN_LIST");
				if (array.length() > 0) {// 判断返回结果是否有子项
					materialList.clear();
					materialNames = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
							MyAdapterMatertialItem item = new MyAdapterMatertialItem(
									o.getString("MaterialName"), "0", o
									.getString("MaterialId"),
									o.getString("MaterialUnitId"),
									o.getString("MaterialUnitName"),
									R.drawable.material_ico);// 耗材图标
							int limitNum=o.optInt("LimitNum");
							item.setLimitNum(limitNum);
							materialList.add(item);

					}
					materialAdapter.notifyDataSetChanged();
				}

			}
		};

		// LoginCheckCallback inspects the response and calls onSuccess on the handler above.
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);

	}

	/**
	 * Type "3" submits at once. Other types reset the slot cursors and start the upload chain at
	 * photo1 when it has photos; type "2" with no photos submits directly.
	 */
	private void startSubmitOrUpload() {

		if(ktOrderType.equals("3")){
			submitReplyOrder();
		}else{
			photo1Index=0;
			photo2Index=0;
			photo3Index=0;
			photo4Index=0;

			if(photoAdapter1 != null && photoAdapter1.getCount() > 0)
				uploadPhoto("photo1");
			else if(ktOrderType.equals("2"))
				submitReplyOrder();
		}
	}

	/**
	 * Reached once photo1 is finished. Type "2" has no second slot, so it submits; otherwise it
	 * continues with photo2 when that grid has photos.
	 */
	private void uploadPhotoSlot2() {
		if(ktOrderType.equals("2"))
			submitReplyOrder();
		else if(photoAdapter2 != null && photoAdapter2.getCount() > 0)
			uploadPhoto("photo2");
	}
	private void uploadPhotoSlot3() {
		if(photoAdapter3 != null && photoAdapter3.getCount() > 0)
			uploadPhoto("photo3");
	}

	private void uploadPhotoSlot4() {
		if(photoAdapter4 != null && photoAdapter4.getCount() > 0)
			uploadPhoto("photo4");
	}

	/**
	 * Uploads one photo: the one at the current cursor of the given slot. uploadSlot is set before
	 * the progress dialog is built because the dialog's "(n/total)" text reads it. The request
	 * carries the thumbnail file, not the full image, re-encoded as JPEG. Type is "1" or "2" for
	 * photo1 depending on the order type, then "3", "4", "5" for photo2 to photo4.
	 */
	private void uploadPhoto(String photoSlot) {
		String url = "http://203.0.113.10:8080/MOBILE/api/client/upload/dynamic/photo";
		if(submitDialog!=null && submitDialog.isShowing()) {
			submitDialog.dismiss();
		}
		uploadSlot = photoSlot;
		submitDialog = createUploadProgressDialog(R.string.photo_uploading_and_wait);
		submitDialog.show();

		Long staffId = SessionManager.getInstance().getStaffId();
		Map<String, Object> params = new HashMap<String, Object>();
		// 获取图片缩略图
		if ("photo1".equals(photoSlot)) {
			params.put("photoFile", bitmapToBytes(BitmapUtil.decodeFile(photoAdapter1.getPhoto(photo1Index).getThumbnailPath())));
		} else if ("photo2".equals(photoSlot)) {
			params.put("photoFile", bitmapToBytes(BitmapUtil.decodeFile(photoAdapter2.getPhoto(photo2Index).getThumbnailPath())));
		} else if ("photo3".equals(photoSlot)) {
			params.put("photoFile", bitmapToBytes(BitmapUtil.decodeFile(photoAdapter3.getPhoto(photo3Index).getThumbnailPath())));
		} else if ("photo4".equals(photoSlot)) {
			params.put("photoFile", bitmapToBytes(BitmapUtil.decodeFile(photoAdapter4.getPhoto(photo4Index).getThumbnailPath())));
		}

		params.put("StaffId", staffId);
		params.put("StaffName", SessionManager.getInstance().getStaffName());
		params.put("SysType", "android");
		if("photo1".equals(photoSlot) && "1".equals(ktOrderType))
			params.put("Type", "1");
		else if("photo1".equals(photoSlot) && "2".equals(ktOrderType))
			params.put("Type", "2");
		else if("photo2".equals(photoSlot))
			params.put("Type", "3");
		else if("photo3".equals(photoSlot))
			params.put("Type", "4");
		else if("photo4".equals(photoSlot))
			params.put("Type", "5");

		params.put("WorkOrderId", workOrderId);
		Log.e("ReplyOrderKtActivity","上传："+ params);
		query.ajax(url, params, JSONObject.class, uploadCallback);
	}

	/**
	 * Adds the form fields to the submitJson prepared by the confirm handler and validateForm,
	 * then posts it signed. TerminalCheckType is forced to "001" for Ms with IPTV and "000" for Ms
	 * without IPTV; otherwise the received code is sent. JSON errors and other failures show
	 * different alerts.
	 */
	private void submitReplyOrder() {
		String SubmitUrl = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/replyorder/submit";
		try {

			submitJson.put("IPTV_TERMINAL_BACK",iptvTerminalBackList);// IPTV终端串号
			submitJson.put("IPTV_SN_BACK",iptvSnBackList);// IPTV终端SN号
			submitJson.put("WorkOrderID", workOrderId);
			submitJson.put("OrderID", mOrderId);
			submitJson.put("workOrderCode", workorderCodeTv.getText().toString());
			submitJson.put("trackHelpName", ""); // 协办人
			submitJson.put("DealStaffId", dealStaffId);// 处理人员标识
			submitJson.put("DealStaffName", mBuilderEdt.getText().toString());// 处理人员名称
			submitJson.put("DealOrgId", dealOrgId);// 处理人员组织标识
			submitJson.put("TrackStaffId", SessionManager.getInstance().getStaffId());//回单人员标识
			submitJson.put("ExecuteTime",executeTimeEt.getText().toString());
			submitJson.put("ResultHandle",processResultEt.getText().toString());//处理过程描述
			
			if(isIptv && isMs){
				submitJson.put("TerminalCheckType","001");// 光猫校验方式
			}else if(!isIptv && isMs){
				submitJson.put("TerminalCheckType","000");
			}else{
				submitJson.put("TerminalCheckType", terminalCheckType);
			}
			
			submitJson.put("OpticalRouterCode", mOpRouteEdt.getText().toString());
			// The edited address is sent only when "yes" is chosen; otherwise CheckAddress is
			// empty and the address is left unchanged.
			if(rb_yes.isChecked()){
				submitJson.put("CheckAddress", install_address_et.getText().toString());
			}else{
				submitJson.put("CheckAddress", "");
			}
			submitJson.put("PhotoRecordId", photoRecordIds.toString());
			if(hasPay) {
				submitJson.put("PayFlag", "0");
			}else{
				submitJson.put("PayFlag", "");
			}

			if("JG".equals(alertState)){
				submitJson.put("OverTimeReasonId", recoverReasonId);// 超时类别标识
				submitJson.put("OverTimeReasonDesc", mTimeoutDescEdt.getText().toString());// 超时描述
			}else{
				submitJson.put("OverTimeReasonId","");
				submitJson.put("OverTimeReasonDesc","");
			}

			submitJson.put("ServiceType","SVC0003");// 业务类型

			// 创建请求对象
			Map<String, Object> params = RequestBuilder.createSignedParams(SubmitUrl, submitJson);
			submitDialog = createLoadingDialog(R.string.submitting_and_wait);
			submitDialog.show();
			submitCallback = new JsonAjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					onResult(url, object, status);
				};

				public void onResult(String url, JSONObject json, AjaxStatus status) {
					// The submit dialog is dismissed before the response is handled, so the
					// success dialog appears without the spinner behind it.
					submitDialog.dismiss();
					onSubmitResponse(url, json, status);
				};
			};
			Log.e("ReplyOrderKtActivity", "回单请求参数json:" + submitJson.toString());
			query.ajax(SubmitUrl, params, JSONObject.class, submitCallback);
		} catch (JSONException e) {
			AlertDialogHelper.showDialog(ReplyOrderKtActivity.this,	R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(ReplyOrderKtActivity.this,	R.string.opt_prompt, R.string.unknown_error);
			Toast.makeText(ReplyOrderKtActivity.this,e.getMessage().toString(),Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure with a message. The checks are:
	 * photos for type "1", the router code, IPTV serials, the builder, the timeout reason, the
	 * edited address and the materials. Any exception, including a non-numeric count, also returns
	 * false.
	 */
	private boolean validateForm(){
		boolean valid=true;
		try {
			Editable check = null;
			// For type "1" outside Ms mode, the first three slots each need a photo; the fourth is
			// optional.
			if("1".equals(ktOrderType) && !isMs){
				if(photoAdapter1 == null || photoAdapter1.getCount() == 0){
					ToastHelper.showMessage(this, "贴标签位置照片不能为空！");
					return false;
				}

				if(photoAdapter2 == null || photoAdapter2.getCount() == 0){
					ToastHelper.showMessage(this, "用户家的光猫接线情况照片不能为空！");
					return false;
				}

				if(photoAdapter3 == null || photoAdapter3.getCount() == 0){
					ToastHelper.showMessage(this, "线路走线情况照片不能为空！");
					return false;
				}
			}

			//判断光猫校验码不为空
			String terminalCheck=mOpRouteEdt.getText().toString();
			if("002".equals(terminalCheckType) && !isMs){
				if("".equals(terminalCheck)){
					ToastHelper.showMessage(this, "光猫校验码不能为空！");
					return false;
				}
			}else if("003".equals(terminalCheckType) && !isMs){
				if("".equals(terminalCheck)){
					ToastHelper.showMessage(this, "光猫校验码不能为空！");
					return false;
				}
			}
			if(isIptv){
				String iptvSN="";
				boolean isnull=false;
				// The serials are joined with "|", with no separator before child index 0; rows
				// "A" and "B" give "A|B". A single empty row fails the whole check.
				for (int i=0; i<iptv_ll.getChildCount(); i++) {
					View view=iptv_ll.getChildAt(i);
					if(view instanceof LinearLayout){
						Editable etiptv = null;
						EditText iptvET=(EditText) view.findViewById(R.id.iptv_et);
						etiptv = iptvET.getText();
						if((etiptv == null || etiptv.toString().length() == 0)){
							isnull=true;
						}else{
							if(i==0)
								iptvSN+=iptvET.getText().toString();
							else
								iptvSN+="|"+iptvET.getText().toString();
						}
					}
				}

				if(isnull || "".equals(iptvSN)){
					ToastHelper.showMessage(this, "请输入或者扫描IPTV串号！");
					return false;
				}else{ //保存IPTV多个串号
					submitJson.put("IPTVCode", iptvSN);
				}
			}else{
				submitJson.put("IPTVCode", "");
			}


			check = mBuilderEdt.getText();
			if (check == null || check.toString().equals("")) {
				DialogFactory df = new DialogFactory();
				Dialog dialog = df.createConfirmDialog(this,"提示", "请选择施工人员", "确定");
				dialog.show();
				return false;
			}

			if("JG".equals(alertState)){
				if(StringUtils2.isEmpty(recoverReasonId)){
					DialogFactory df = new DialogFactory();
					Dialog dialog = df.createConfirmDialog(this,"提示", "请选择超时类别！", "确定");
					dialog.show();
					return false;
				}

				check = mTimeoutDescEdt.getText();
				if(StringUtils2.isEmpty(check)){
					DialogFactory df = new DialogFactory();
					Dialog dialog = df.createConfirmDialog(this,"提示", "超时描述不能为空！", "确定");
					dialog.show();
					return false;
				}
			}

			if(rb_yes.isChecked()){
				check = install_address_et.getText();
				if(StringUtils2.isEmpty(install_address_et.getText().toString())){
					ToastHelper.showMessage(this, "请填写装机地址！");
					return false;
				}else if(listParamsMap.get("address").toString().equals(install_address_et.getText().toString())){
					ToastHelper.showMessage(this, "请确认地址是否有误");
					return false;
				}
			}

			// MaterialTime is put twice, and the later value, the current mTime_et text, is the
			// one kept.
			submitJson.put("MaterialList", "");
			submitJson.put("MaterialTime", "");
			submitJson.put("MaterialTime", mTime_et.getText());
			if (materialList != null && materialList.size() > 0) {
				if(mTime_et.getText()==null || mTime_et.getText().length()==0){
					ToastHelper.showMessage(this, "请填写用料时间！");
					mTime_et.requestFocus();
					return false;
				}
				StringBuffer materialBuffer = new StringBuffer();
				int jumperTypeCount=0,dropCableTypeCount=0;
				int notUseNum=0;
				// Each item becomes one <Material> element with id, name, count, unit id and unit
				// name. Counts come from the adapter map keyed by position, and an item whose
				// count is absent, empty or "0" counts as unused.
				for (int i = 0; i < materialList.size(); i++) {
					MyAdapterMatertialItem o = materialList.get(i);
					Map<String, String> map = materialAdapter.getCounts();
					Map<String, String> excessiveReasonsMap = materialAdapter.getExcessiveReasons();
					materialBuffer.append("<Material>");
					materialBuffer.append("<MaterialId>").append(o.getId()).append("</MaterialId>");
					materialBuffer.append("<MaterialName>").append(o.getName()).append("</MaterialName>");
					materialBuffer.append("<Mcount>").append(map.get(i + "") == null ? "" : map.get(i + "")).append("</Mcount>");
					if(map.get(i + "") == null || "".equals(map.get(i + "")) || "0".equals(map.get(i + ""))){
						notUseNum++;
					}
					materialBuffer.append("<MaterialUnitId>").append(o.getUnitId()).append("</MaterialUnitId>");
					materialBuffer.append("<MaterialUnitName>").append(o.getUnitName()).append("</MaterialUnitName>");

					// Ids 24, 25, 26 and 28 raise jumperTypeCount, and 6 and 27 raise
					// dropCableTypeCount, when the count is non-empty and not "0".
					if(("24".equals(o.getId()) || "25".equals(o.getId()) || "26".equals(o.getId()) || "28".equals(o.getId()))
							&& StringUtils2.isNotEmpty(map.get(i + "")) && !"0".equals(map.get(i + ""))){
						jumperTypeCount++;
					}
					if((("6".equals(o.getId()) || "27".equals(o.getId())) && StringUtils2.isNotEmpty(map.get(i + ""))) && !"0".equals(map.get(i + ""))){
						dropCableTypeCount++;
					}

					//数量超出时，必须选择原因
					if(StringUtils2.isNotEmpty(map.get(i + ""))
							&& Integer.parseInt(map.get(i + "").toString())>o.getLimitNum()){
						if(StringUtils2.isEmpty(excessiveReasonsMap.get(i+""))){
							ToastHelper.showMessage(this,"您填写的"+o.getName()+"用量超出正常范围，请填写超量使用原因。");
							return false;
						}
						materialBuffer.append("<ExcessiveReason>").append(excessiveReasonsMap.get(i + "") == null ? "" : excessiveReasonsMap.get(i + "")).append("</ExcessiveReason>");
					}

					materialBuffer.append("</Material>");
				}
				// Every row unused rejects the form. Otherwise, with no simultaneous reason, two
				// or more items of either id group reveal the reason field and reject; with a
				// reason, it is sent and the other checks are skipped.
				if(notUseNum==materialList.size()){
					ToastHelper.showMessage(this, "耗材请填上对应的用量！");
					return false;
				}else{
					if(StringUtils2.isEmpty(simultaneousReasonEt.getText().toString())){
						if(dropCableTypeCount>=2 && jumperTypeCount>=2){
							ToastHelper.showMessage(this, "请确认您是否同时使用了室内和室外皮线光缆、不同规格的光跳线。如确认无误，请填写同时使用的原因。");
							simultaneousReasonLine.setVisibility(View.VISIBLE);
							return false;
						}else if(dropCableTypeCount>=2){
							ToastHelper.showMessage(this, "请确认您是否同时使用了室内和室外皮线光缆。如确认无误，请填写同时使用的原因。");
							simultaneousReasonLine.setVisibility(View.VISIBLE);
							return false;
						}else if(jumperTypeCount>=2){
							ToastHelper.showMessage(this, "请确认您是否同时使用了不同规格的光跳线。如确认无误，请填写同时使用的原因。");
							simultaneousReasonLine.setVisibility(View.VISIBLE);
							return false;
						}
					}else{
						submitJson.put("SimultaneousReason", simultaneousReasonEt.getText().toString());
					}
					submitJson.put("MaterialList", materialBuffer.toString());
				}
			} else {
				// An empty material list always blocks submission, so at least one material must
				// be present.
				ToastHelper.showMessage(this, "没有需要填写的耗材！");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return valid;
	}

	/**
	 * Builds a cancellable wait dialog whose text is the loading_and_wait string; cancelling only
	 * dismisses it and does not stop the request in progress.
	 */
	private Dialog createLoadingDialog(int msgRid) {
		DialogFactory df = new DialogFactory();
		Dialog dialog = df.createWaitDialog(this,resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * On success, confirming the message sets the ENABLED toggle value as the activity result and
	 * closes the screen, so the caller can tell the order was replied.
	 */
	private void onSubmitResponse(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(ReplyOrderKtActivity.this) {
			@Override
			protected void onSuccess(JSONObject obj) throws Exception {
				CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ReplyOrderKtActivity.this);
				builder.setMessage(resources.getString(R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReplyOrderKtActivity.this.setResult(
								BaseConstants.ToggleState.ENABLED.intValue());
						dialog.dismiss();
						ReplyOrderKtActivity.this.finish();
					}
				});
				builder.buildAlertDialog().show();

			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, handler);
	}

	/**
	 * Each successful upload adds its photoRecordId and advances the current slot's cursor. The
	 * next photo in the slot is sent, or the chain moves on: type "2" submits after photo1, photo2
	 * goes on to photo3, photo3 goes to photo4 or submits when photo4 is empty, and photo4
	 * submits. Only onSuccess continues the chain.
	 */
	private void onPhotoUploadResponse(String url, JSONObject json,AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject obj) throws Exception {
				String photoRecordId = obj.getString("photoRecordId");
				if(photoRecordIds.length()>0) {
					photoRecordIds = photoRecordIds.append("," + photoRecordId);
				} else {
					photoRecordIds.append(photoRecordId);
				}
				if("photo1".equals(uploadSlot)) {
					photo1Index += 1;
					if(photo1Index < photoAdapter1.getCount()){
						uploadPhoto("photo1");
					}
					else {
						if(ktOrderType.equals("2")) {
							Toast.makeText(ReplyOrderKtActivity.this,"照片上传完成",Toast.LENGTH_SHORT).show();
							submitReplyOrder();
						}else {
							uploadPhotoSlot2();
						}
					}
				} else if("photo2".equals(uploadSlot)) {
					photo2Index += 1;
					if(photo2Index < photoAdapter2.getCount()){
						uploadPhoto("photo2");
					}
					else {
						uploadPhotoSlot3();
					}
				} else if("photo3".equals(uploadSlot)) {
					photo3Index += 1;
					if(photo3Index < photoAdapter3.getCount()){
						uploadPhoto("photo3");
					}
					else {
						if(photoAdapter4!=null && photoAdapter4.getCount()>0){
							uploadPhotoSlot4();
						}else {
							Toast.makeText(ReplyOrderKtActivity.this,"照片上传完成",Toast.LENGTH_SHORT).show();
							submitReplyOrder();
						}
					}
				}else if("photo4".equals(uploadSlot)) {
					photo4Index += 1;
					if(photo4Index < photoAdapter4.getCount()){
						uploadPhoto("photo4");
					}
					else {
						Toast.makeText(ReplyOrderKtActivity.this,"照片上传完成",Toast.LENGTH_SHORT).show();
						submitReplyOrder();
					}
				}
			}
		};

		new LoginCheckCallback(ReplyOrderKtActivity.this).handleResponse(url, json, status, handler);
	}

	/**
	 * Only RESULT_OK results are handled, each by its request code, and every exception is caught
	 * and only printed. Code 131 sets the builder and may switch Ms mode, 106 merges a material,
	 * 1002 and 1003 take scans, 1004 and 3021 bring photos, and 1 sets the timeout reason.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Activity.RESULT_OK == resultCode) {
			try {
				super.onActivityResult(requestCode, resultCode, intent);
				if (requestCode == 131) {  //选择人员后的回调
					if (Activity.RESULT_OK == resultCode) {
						Bundle bundle = intent.getExtras();
						String id = bundle.getString("partyId"); // 选择人员的Id
						String name = bundle.getString("partyName"); // 选择人员的名字
						// 取得组织类型以及所属组织
						String type = bundle.getString("partyType"); // 选择人员的组织类型
						dealOrgId = bundle.getString("partyOrgId"); // 选择人员的组织

						dealStaffId=id;
						mBuilderEdt.setText(name);
						Log.d("ReplyOrderKtActivity", "StaffId==>" + dealStaffId);
						// The chosen staff's isMs flag rewrites the section visibility that
						// initViews set. Leaving Ms mode shows the photo lines again, re-hides
						// lines the order type does not use, and builds grids if none exist yet.
						if("1".equals(bundle.getString("isMs"))){
							isMs=true;
							if(!isIptv){
								iptv_ll.setVisibility(View.GONE);
							}
							mOpRouteLine.setVisibility(View.GONE);
							mPhoto1Line.setVisibility(View.GONE);
							mPhoto2Line.setVisibility(View.GONE);
							mPhoto3Line.setVisibility(View.GONE);
							mPhoto4Line.setVisibility(View.GONE);
						}else{
							isMs=false;
							mPhoto1Line.setVisibility(View.VISIBLE);
							mPhoto2Line.setVisibility(View.VISIBLE);
							mPhoto3Line.setVisibility(View.VISIBLE);
							mPhoto4Line.setVisibility(View.VISIBLE);
							if(!"1".equals(ktOrderType) && !"2".equals(ktOrderType)){
								LinearLayout photo1Line=(LinearLayout) findViewById(R.id.photo1);
								LinearLayout photo2Line=(LinearLayout) findViewById(R.id.photo2);
								LinearLayout photo3Line=(LinearLayout) findViewById(R.id.photo3);
								LinearLayout photo4Line=(LinearLayout) findViewById(R.id.photo4);
								photo1Line.setVisibility(View.GONE);
								photo2Line.setVisibility(View.GONE);
								photo3Line.setVisibility(View.GONE);
								photo4Line.setVisibility(View.GONE);
							}else if (photoAdapter1 == null) {
								initPhotoGrids();
							}else if ("2".equals(ktOrderType)) {
								mPhoto2Line.setVisibility(View.GONE);
								mPhoto3Line.setVisibility(View.GONE);
								mPhoto4Line.setVisibility(View.GONE);
							}
							if("001".equals(terminalCheckType)){
								mOpRouteLine.setVisibility(View.GONE);
							}else if("002".equals(terminalCheckType)){
								mOpRouteLine.setVisibility(View.VISIBLE);
							}else if("003".equals(terminalCheckType)){
								mOpRouteLine.setVisibility(View.VISIBLE);
							}else {
								mOpRouteLine.setVisibility(View.GONE);
							}
							if(isIptv){// iptv所需录入表格
								iptv_ll.setVisibility(View.VISIBLE);
							}
						}

					}
				} else if (requestCode == 106) {
					if(intent!=null){
						Bundle bundle=intent.getExtras();
						String materialId=bundle.getString("MaterialId");
						String materialName=bundle.getString("MaterialName");
						String unitName=bundle.getString("UnitName");
						String unitId=bundle.getString("UnitId");
						String mcount = bundle.getString("Mcount");
						MyAdapterMatertialItem item = new MyAdapterMatertialItem(
								materialName, mcount, materialId,unitId, unitName,R.drawable.material_ico);
						// An existing row with the same MaterialId is replaced in place, keeping
						// its limit; otherwise the new row is appended. With rows [A, B] and a
						// result for B with count "3", B is removed and reinserted at 1, and
						// counts["1"] becomes "3".
						int index = materialList.size();
						for(int i=0;i<materialList.size();i++){
							MyAdapterMatertialItem obj = materialList.get(i);
							if(obj.getId().equals(materialId)){
								item.setLimitNum(obj.getLimitNum());
								materialList.remove(i);
								index = i;
								break;
							}
						}
						materialList.add(index, item);
						materialAdapter.getCounts().put(index + "", mcount);
						materialAdapter.notifyDataSetChanged();
						fitListViewHeight(materialListView);
						return;
					}
				} else if (requestCode == 1002) {
					handleScanResult(requestCode, resultCode, intent);
				} else if (requestCode == 1003) {
					if (Activity.RESULT_OK == resultCode) {
						Bundle bundle = intent.getExtras();
						// The IPTV row is looked up by the "tags" extra; when no view carries that
						// tag, the result is dropped.
						String tag = bundle.getString("tags");
						EditText iptvET = (EditText) iptv_ll.findViewWithTag(tag);
                        if(iptvET!=null) {
                            iptvET.setText(bundle.getString("result"));
                        }
					}
				} else if (requestCode == 1004) {
                    if(lastPhotoFileName==null) {
                        Log.e("ReplyOrderKtActivity", "创建照片失败");
                        ToastHelper.showMessage(this, "创建图片失败，请重试！");
                    } else {
	                    try {
		                    // Writes the scaled thumbnail and square copies of the capture into
		                    // the month directories and then queues message 1. An IOException
		                    // queues message 0 instead, and any other failure shows a dialog
		                    // directly.
		                    String imgFilePath = AppContext.downloadMonthDir	+ lastPhotoFileName;
		                    String minImgFilePath = AppContext.imageMonthDir+ lastPhotoFileName;
		                    String squareImgFilePath = AppContext.squareMonthDir+ lastPhotoFileName;
		                    BitmapUtil.saveScaledImagesWithSample(this,
				                    imgFilePath,
				                    minImgFilePath,
				                    squareImgFilePath,
				                    1600, 100, 2);

		                    Message msg = new Message();
		                    msg.what = 1;
		                    msg.obj = minImgFilePath;
		                    Log.d("ReplyOrderKtActivity", "设备图片:" + minImgFilePath);
		                    handler.sendMessage(msg);
	                    } catch (IOException e) {
		                    e.printStackTrace();
		                    Message msg = new Message();
		                    msg.what = 0;
		                    msg.obj = null;
		                    handler.sendMessage(msg);
	                    } catch (Exception e) {
		                    e.printStackTrace();
		                    DialogFactory df = new DialogFactory();
		                    Dialog imgDialog = df.createConfirmDialog(ReplyOrderKtActivity.this, "提示", "创建图片缩略图失败，请重试！", "确定");
		                    imgDialog.show();
	                    }
                    }
				} else if (requestCode == 3021) {
					// Resolves the picked URI to a file path through the MediaStore DATA column,
					// accepting only the listed extensions; ".JPEG" in upper case, for example, is
					// rejected. The scaled copies are named after the source file, and the paths
					// are handed to the handler through cropIntent with message 4.
					cropIntent = new Intent();

					if (intent != null) {
						imageUri = intent.getData();
						if (imageUri == null) {
							Toast.makeText(this, "没有选择图片文件", Toast.LENGTH_LONG)
									.show();
							return;
						}
						String[] proj = { MediaStore.Images.Media.DATA };
						Log.d("ReplyOrderKtActivity", "imagePath = "
								+ imagePath);
						Cursor cursor = managedQuery(imageUri, proj, null,
								null, null);
						if (cursor != null) {
							int actual_image_column_index = cursor
									.getColumnIndexOrThrow(proj[0]);
							cursor.moveToFirst();
							imagePath = cursor
									.getString(actual_image_column_index);
							if (Integer.parseInt(Build.VERSION.SDK) < 14) {
								cursor.close();
							}
						}
						Log.d("ReplyOrderKtActivity", "imagePath = "
								+ imagePath);
						if (imagePath != null
								&& (imagePath.endsWith(".png")
										|| imagePath.endsWith(".PNG")
										|| imagePath.endsWith(".jpeg")
										|| imagePath.endsWith(".jpg") || imagePath
										.endsWith(".JPG"))) {
							cropIntent.putExtra("picPath", imagePath);
							String realname = getFileName(imagePath);
							String imgFilePath = imagePath;

							String minImgFilePath = AppContext.imageMonthDir + realname;
							Log.d("ReplyOrderKtActivity","thumbnailImgPath = " + minImgFilePath);
							cropIntent.putExtra("thumbnailImgPath",minImgFilePath);

							String thumbnailSquareImgPath = AppContext.squareMonthDir + realname;
							cropIntent.putExtra("thumbnailSquareImgPath",thumbnailSquareImgPath);
							BitmapUtil.saveScaledImagesWithSample(this,
									imgFilePath,
									minImgFilePath,
									thumbnailSquareImgPath,
									1600, 100, 2);


							Message msg = new Message();
							msg.what = 4;
							msg.obj = "WORK";
							handler.sendMessage(msg);

						} else {
							Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
						}
					}
				} else if (requestCode == 1) {
					// Stores both the reason name and id; validateForm checks the id, and
					// submitReplyOrder sends it as OverTimeReasonId in the "JG" state.
					Bundle bundle = intent.getExtras();
					recoverReasonName = bundle.getString("RecoverReasonName");
					recoverReasonId = bundle.getString("RecoverReasonId");
					timeoutNameEdt.setText(recoverReasonName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the text after the last '/'; a path without a slash gives lastIndexOf -1 and so the
	 * whole string, and a null or empty path gives null.
	 */
	private String getFileName(String pathandname){

		  String str = null;
		  if(pathandname!=null && !"".equals(pathandname)) {
			  int start=pathandname.lastIndexOf("/");
			  str = pathandname.substring(start+1);
		  Log.d("ReplyOrderKtActivity","文件名："+str);
		  }
		return str;

	}

	/**
	 * For the photo-upload message the current position and slot size are appended, e.g. cursor 1
	 * of a three-photo slot shows "(2/3)". The dialog cannot be cancelled, so it stays until the
	 * upload callback or the next uploadPhoto closes it.
	 */
	private ProgressDialog createUploadProgressDialog(int progresRid) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		String messageStr = "";
		if(progresRid==R.string.photo_uploading_and_wait) {
			String appendStr="";
			if ("photo1".equals(uploadSlot)) {
				appendStr="("+(photo1Index+1)+"/"+photoAdapter1.getCount()+")";
			} else if ("photo2".equals(uploadSlot)) {
				appendStr="("+(photo2Index+1)+"/"+photoAdapter2.getCount()+")";
			} else if ("photo3".equals(uploadSlot)) {
				appendStr="("+(photo3Index+1)+"/"+photoAdapter3.getCount()+")";
			} else if ("photo4".equals(uploadSlot)) {
				appendStr="("+(photo4Index+1)+"/"+photoAdapter4.getCount()+")";
			}
			messageStr = resources.getString(progresRid)+appendStr;
		} else {
			messageStr = resources.getString(progresRid);
		}
		progressDialog.setMessage(messageStr);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	/**
	 * Compresses at JPEG quality 100 into memory, so the whole encoded image is held as one array
	 * for the upload parameters.
	 */
	private byte[] bitmapToBytes(Bitmap b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * Handles the iptv_btn and pay_btn ids; an iptv_btn click here starts the scanner without a
	 * tag, and pay_btn opens payAddress in MyWebViewActivity with the top bar requested.
	 */
	public void onClick(View v) {
		hideIM(v);
		switch (v.getId()){
			case R.id.iptv_btn:
				Intent cameraIntent = new Intent("com.welvitor.app.intent.action.MyCapture");
				startActivityForResult(cameraIntent, 1003);
				break;
			case R.id.pay_btn:// 缴费
				Bundle bundle = new Bundle();
				Intent intent = new Intent(context, MyWebViewActivity.class);
				bundle.putString("WebUrl", payAddress);
				bundle.putString("HasTop", "yes");
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
		}
	}
}
