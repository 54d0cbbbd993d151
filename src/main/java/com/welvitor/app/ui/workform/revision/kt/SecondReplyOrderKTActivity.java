/*
 * Shows a reply form for a work order and sends it to the server, uploading any attached photos
 * first. onCreate reads the comma-separated "key:value" detail string from the launching intent,
 * builds the views, and when the alert state is "10V" it fetches overtime reasons into a spinner.
 * Child activities return a chosen builder, materials, a scanned code and camera or gallery
 * pictures through onActivityResult, which passes new photo entries to the grid through the
 * message handler. Confirming the form calls uploadPhotosThenSubmit, which uploads photos one at a
 * time through uploadNextPhoto and onPhotoUploaded, sharing photoIndex and photoUploadDone, and
 * then calls submitReply, whose success dialog sets the result and finishes.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.base.MaterialListAdapter;
import com.welvitor.app.adapter.base.PhotoAdapter;
import com.welvitor.app.bean.base.AppUploadPhoto;
import com.welvitor.app.bean.base.MyAdapterMatertialItem;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.util.DateUtil;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app.util.ViewHeightUtils;
import com.welvitor.app.util.BitmapUtil;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.base.zxing.activity.CaptureActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.widget.SlideCutListView;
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

/**
 * Implements the slide list's remove callback, so swiping a material row goes to removeItem, which
 * deletes it from materialItems and refreshes the list.
 */
public class SecondReplyOrderKTActivity extends BaseActivity implements SlideCutListView.RemoveListener{

    private TextView workOrderCodeView;
    private TextView executeTimeView;
    private Button timeButton;
    private Button addMaterialButton;
    private EditText handleResultEdit;
    private EditText mtimeEdit, snEdit, builderEdit;
    private Spinner reasonSpinner;
    private EditText overtimeDescEdit;
    private ImageButton combineYesButton,combineNoButton;
    private ImageButton combine1YesButton,combine1NoButton,combine2YesButton,combine2NoButton;
    /**
     * Each flag holds "1" or "0" once its yes/no pair has been tapped and stays null until then;
     * submitReply sends an empty string for null.
     */
    private String combineFlag, combineFlag1, combineFlag2;
    private EditText vlanEdit;
    private EditText mainLineSnEdit,secondLineSnEdit,lightPortNumEdit,fiberPortNumEdit,  accessDeviceCodeEdit,accessPortNumEdit,noteEdit;
    private LinearLayout timeoutTypeLayout;
    private LinearLayout timeoutDescLayout;
    /**
     * Built alongside reasonItems in submitCallRecord, so spinner position i maps to entry i here;
     * when the server returns no reasons this list stays empty while reasonItems holds one
     * placeholder.
     */
    private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
    private JsonAjaxCallback<JSONObject> reasonQueryCallback;
    protected String[] reasonItems;
    private ArrayAdapter<String> reasonAdapter;
    /**
     * Read from the "AlertState" extra; the value "10V" shows the overtime section, triggers the
     * reason query and adds the overtime fields to the submitted body.
     */
    private String alertState;
    /**
     * Set to the first reason code when the reasons load and replaced on each spinner selection;
     * it stays null if no reason list arrived.
     */
    private String overtimeReasonId;

    private Button scanButton, photoButton;
    public Toast toast = null;
    /**
     * Static, so it is shared by every instance of this activity; it is set when the camera is
     * launched and read back when request 1003 returns and in the handler's case 1.
     */
    private static String photoFileName;
    private PhotoAdapter photoAdapter = null;
    /**
     * Index of the next photo to upload: onPhotoUploaded advances it after each success and
     * cancelling the upload progress dialog resets it to 0.
     */
    private int photoIndex = 0;
    private GridView photoGrid;
    /**
     * Turns true only after the last photo has uploaded; after that a repeated confirm skips the
     * uploads and goes straight to submitReply.
     */
    private Boolean photoUploadDone = false;

    private SlideCutListView materialListView;
    MaterialListAdapter materialAdapter;
    private Button confirmButton,  cancelButton;
    private List<MyAdapterMatertialItem> materialItems = new ArrayList<MyAdapterMatertialItem>();
    private Session session;
    private Resources resources;
    /**
     * Raw "key:value,key:value" string from the intent; onCreate picks three ids out of it and
     * submitReply copies every pair into the request body.
     */
    private String detailParams;
    private AjaxCallback<JSONObject> uploadCallback;
    private AjaxCallback<JSONObject> submitCallback;
    /**
     * Shared by the reason query, the photo uploads and the submit, each of which replaces it with
     * a new dialog and dismisses it in its callback.
     */
    private Dialog loadingDialog;
    private String workOrderId;
    private String orderId;
    private String workOrderCode;
    /**
     * One flag shared by all three DetailToggleListener instances, so a tap on any section title
     * acts on the state left by the last tap on any title.
     */
    private Boolean detailVisible = true;
    private Button builderButton;
    /**
     * Defaults to the logged-in staff in initViews and is replaced by the staff picked in
     * OrgStaffTreeView (request 131).
     */
    private Long builderId;
    private String builderOrgId;

    //拍照和相册的页面
    private String imagePath;
    /**
     * Never launched; it only carries the extras "picPath", "thumbnailImgPath" and
     * "thumbnailSquareImgPath" from the gallery branch of onActivityResult to the handler's case
     * 4.
     */
    private Intent pickIntent;
    private Uri pickUri;
    //消息定义
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Gallery pick: builds a PICKED photo entry from the paths that onActivityResult
            // stored in pickIntent; msg.obj carries the photo type.
            if (msg.what == 4 && msg.obj != null) {
                //相册选择的图片路径放在了picPath字段里面     
                if (pickIntent != null) {
                    String picPath = pickIntent.getStringExtra("picPath");
                    String photoType = msg.obj.toString();
                    final String fileName = getFileName(picPath);
                    Log.e("SecondReplyOrderKTActivity", fileName);
                    String thumbInfoPath = pickIntent.getStringExtra("thumbnailImgPath");
                    String thumbInfoPathSquare = pickIntent.getStringExtra("thumbnailSquareImgPath");
                    AppUploadPhoto uploadPhoto = new AppUploadPhoto();
                    uploadPhoto.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.PICKED);
                    uploadPhoto.setBuildTime(DateUtils.currentTime());
                    uploadPhoto.setPhotoName(fileName);
                    uploadPhoto.setPhotoPath(picPath);
                    uploadPhoto.setThumbnailPath(thumbInfoPath);
                    uploadPhoto.setThumbnailSquarePath(thumbInfoPathSquare);
                    // Batch number is a yyyyMMddHHmmss stamp followed by the staff id, for example
                    // 14 digits then "57" for staff 57.
                    uploadPhoto.setBatchNo(buildBatchNo(session.getStaffInfo().getStaffId()));
                    uploadPhoto.setPhotoOwner(session.getStaffInfo().getStaffId());
                    uploadPhoto.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);
                    // Only "WORK" messages reach the grid, and the gallery branch of
                    // onActivityResult always sends "WORK".
                    if ("WORK".equals(photoType)) {
                        photoAdapter.addPhoto(uploadPhoto);
                        ViewHeightUtils.setGridViewHeight(photoGrid);
                    }
                }
            } else if (msg.what == 1 && msg.obj != null) {
                // Camera shot: the three paths are the month directories plus photoFileName, the
                // same names onActivityResult used when writing the full image and its two scaled
                // copies.
                AppUploadPhoto uploadPhoto = new AppUploadPhoto();
                uploadPhoto.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.CAPTURED);
                uploadPhoto.setBuildTime(DateUtils.currentTime());
                uploadPhoto.setPhotoName(photoFileName);
                uploadPhoto.setPhotoPath(AppContext.downloadMonthDir + photoFileName);
                uploadPhoto.setThumbnailPath(AppContext.imageMonthDir + photoFileName);
                uploadPhoto.setThumbnailSquarePath(AppContext.squareMonthDir + photoFileName);
                uploadPhoto.setBatchNo(buildBatchNo(session.getStaffInfo().getStaffId()));
                uploadPhoto.setPhotoOwner(session.getStaffInfo().getStaffId());
                uploadPhoto.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);
                photoAdapter.addPhoto(uploadPhoto);
                ViewHeightUtils.setGridViewHeight(photoGrid);
            } else if (msg.what == 0) {
                DialogFactory dialogFactory = new DialogFactory();
                Dialog dialog = dialogFactory.createConfirmDialog(SecondReplyOrderKTActivity.this, "提示", "创建微缩图失败！", "确定");
                dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xj_faultorder_reply);
        resources = getResources();
        session = SessionManager.getInstance().getSession();
        setupActionBar("回单", true, false);   

        // Without extras all three ids fall back to "-1".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            alertState = bundle.getString("AlertState");
            detailParams = bundle.getString("detailParam");
            // Each piece is split at its first colon, so
            // "WorkOrderCode:A1,WorkOrderID:7,OrderID:9" gives code "A1", work order id "7" and
            // order id "9"; "k:a:b" gives key "k" and value "a:b", and pieces without a colon are
            // skipped.
            String[] details = detailParams.split(",");
            //按:号分割参数，取出工单编码、工单与订单编号
            for (int i = 0; i < details.length; i++) {
                if (details[i].indexOf(":") > -1) {
                    String param = details[i].substring(0, details[i].indexOf(":"));
                    String paramValue = details[i].substring(details[i].indexOf(":") + 1, details[i].length());
                    if ("WorkOrderCode".equals(param)) {
                        workOrderCode = paramValue;
                    } else if ("WorkOrderID".equals(param)) {
                        workOrderId = paramValue;
                    } else if ("OrderID".equals(param)) {
                        orderId = paramValue;
                    }
                }
            }
        } else {
            workOrderId = "-1";
            workOrderCode = "-1";
            orderId = "-1";
        }
        Log.d("SecondReplyOrderKTActivity","workOrderId==>"+workOrderId + "workOrderCode==>"+workOrderCode);
        // Must run before the visibility switch below, because it assigns timeoutTypeLayout and
        // timeoutDescLayout.
        initViews();
        // Only the "10V" state shows the overtime rows and loads their reasons; in every other
        // state they are hidden and submitReply sends empty overtime fields.
        if( ("10V").equals(alertState) ){
          timeoutTypeLayout.setVisibility(LinearLayout.VISIBLE);
          timeoutDescLayout.setVisibility(LinearLayout.VISIBLE);
          loadOvertimeReasons();
        }
        else{
            timeoutTypeLayout.setVisibility(LinearLayout.GONE);
            timeoutDescLayout.setVisibility(LinearLayout.GONE);
        }
        // Keeps the soft keyboard closed when the form first opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows a wait dialog, posts the work order id and, in the callback, dismisses the dialog and
     * hands the response to submitCallRecord to fill the reason spinner.
     */
    private void loadOvertimeReasons() {
        JSONObject postData = new JSONObject();
        try {
            loadingDialog = createLoadingDialog(R.string.loading_and_wait);
            loadingDialog.show();
            postData.put("WorkOrderID", workOrderId);
            // RequestBuilder turns the URL and JSON body into the parameter map passed to
            // query.ajax.
            Map<String, Object> params = RequestBuilder
                    .createSignedParams(
                            "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/reason/query",
                            postData);
            reasonQueryCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String urlStr, JSONObject jsonRets,
                        AjaxStatus status) {
                    handleCallbackResult(urlStr, jsonRets, status);
                }
                public void handleCallbackResult(String urlStr, JSONObject result,
                        AjaxStatus status) {
                    loadingDialog.dismiss();
                    submitCallRecord(urlStr, result, status);
                }
            };
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/reason/query", params, JSONObject.class,
                    reasonQueryCallback);

        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Parses the overtime-reason response: the response goes to LoginCheckCallback with a
     * ResultHandler whose onSuccess fills reasonList, reasonItems and the spinner.
     */
    protected void submitCallRecord(String urlStr, JSONObject result,
            AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject response) throws Exception{
                // Each element contributes its ReasonCode and ReasonName to a map in reasonList
                // and its name to reasonItems at the same index, keeping the two aligned for
                // ReasonSelectedListener.
                JSONArray reasonArray = response.optJSONArray("CANCEL_REASON_LIST");
                if( reasonArray.length() > 0){
                    reasonItems = new String[reasonArray.length()];
                for(int i = 0; i < reasonArray.length(); i++){
                    JSONObject reasonObject = reasonArray.getJSONObject(i);
                    Map<String, String> reasonMap = new HashMap<String, String>();
                    reasonMap.put("RETURN_REASON_CODE", reasonObject.getString("ReasonCode"));
                    reasonMap.put("RETURN_REASON_NAME", reasonObject.getString("ReasonName"));
                    reasonList.add(reasonMap);
                    reasonItems[i] = reasonObject.getString("ReasonName");
                }
                // Defaults the reason to the first entry, so a reply sent without touching the
                // spinner still carries a code.
                overtimeReasonId = reasonList.get(0).get("RETURN_REASON_CODE");
                }
                else{
                    // With no reasons the spinner shows one placeholder, and since reasonList
                    // stays empty the selection listener ignores it and overtimeReasonId stays
                    // null.
                    reasonItems = new String[1];
                    reasonItems[0] = "暂无超时原因";
                }
                reasonAdapter = new ArrayAdapter<String>(SecondReplyOrderKTActivity.this,
                        android.R.layout.simple_spinner_item, reasonItems);
                reasonAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reasonSpinner.setAdapter(reasonAdapter);
                reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener());
                reasonSpinner.setVisibility(View.VISIBLE);
            }
        };
        LoginCheckCallback checkLoginCallback = new LoginCheckCallback(
                SecondReplyOrderKTActivity.this);
        checkLoginCallback.handleResponse(urlStr, result, status, resultHandler);
    }

    /**
     * Looks up and wires every widget of the form; the confirm handler reads fields that are
     * assigned further down, which works because it only runs on a later tap.
     */
    private void initViews() {
        workOrderCodeView = (TextView) findViewById(R.id.workorder_code_tv);
        workOrderCodeView.setText(workOrderCode); // 工单编码
        workOrderCodeView.setEnabled(false);
        executeTimeView = (TextView) findViewById(R.id.execute_time_et);
        // The execution time is fixed to the current date and disabled, and submitReply sends it
        // as executeTime.
        executeTimeView.setText(DateUtil.currentDate());  //执行时间,默认系统当前时间
        executeTimeView.setEnabled(false);
        timeoutTypeLayout = (LinearLayout) findViewById(R.id.timeout_reason_type_ly);
        timeoutDescLayout = (LinearLayout) findViewById(R.id.timeout_reason_describe_ly);
        /*********************合并单工单******************************/
        combineYesButton = (ImageButton) findViewById(R.id.is_combine_yes);
        combineNoButton =  (ImageButton) findViewById(R.id.is_combine_no);
        // Makes the two image buttons behave as a radio pair by swapping their selected and
        // unselected backgrounds and recording "1" for yes or "0" for no.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) { 
                if( v.getId() == combineYesButton.getId() ){
                   combineYesButton.setBackgroundResource(R.drawable.singleselected);
                   combineNoButton.setBackgroundResource(R.drawable.singleselect);
                   combineFlag = "1";
                }
                else if ( v.getId() == combineNoButton.getId() ){
                  combineYesButton.setBackgroundResource(R.drawable.singleselect);
                  combineNoButton.setBackgroundResource(R.drawable.singleselected);     
                  combineFlag = "0";
                }
            }
        };
        combineYesButton.setOnClickListener(listener);
        combineNoButton.setOnClickListener(listener);
        addMaterialButton = (Button) findViewById(R.id.add_material_button); //新增耗材按钮
        materialListView = (SlideCutListView)findViewById(R.id.materialListView);
        mtimeEdit = (EditText) findViewById(R.id.mtime_et);
        timeButton = (Button) findViewById(R.id.btnTime);

        // Swipe removals come back to this activity's removeItem.
        materialListView.setRemoveListener(this);
        materialAdapter = new MaterialListAdapter(this, materialItems);
        materialListView.setAdapter(materialAdapter);

        // Disabled so only the date-time picker opened by timeButton can change the material time.
        mtimeEdit.setText(DateUtil.currentDate());
        mtimeEdit.setEnabled(false);

        //添加一个事件点击事件
        timeButton.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                //关闭软键盘
                hideIM(v);
                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); 
                DialogFactory df = new DialogFactory();
                // The picker starts at the current time and writes its choice into mtimeEdit.
                Dialog dialog = df.createDateTimePickerDialog(SecondReplyOrderKTActivity.this, mtimeEdit, currentTime);
                dialog.show();
            }
        });

        scanButton = (Button) findViewById(R.id.scan_btn);
        snEdit = (EditText) findViewById(R.id.sn_et);
        photoButton = (Button) findViewById(R.id.work_photo_btn);
        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecondReplyOrderKTActivity.this, CaptureActivity.class);
                // The result returns under request 1002 and is handled by onScanResult.
                startActivityForResult(intent, 1002);
            }
        });

        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPicker();
            }
        });
        initPhotoGrid();
        handleResultEdit= (EditText) findViewById(R.id.process_result_et);
        handleResultEdit.setEnabled(true);
        builderEdit = (EditText) findViewById(R.id.builder_et);
        // The builder defaults to the logged-in staff member and org, and request 131 can replace
        // all three values.
        builderEdit.setText(SessionManager.getInstance().getStaffName());//施工人员名称
        builderId = SessionManager.getInstance().getStaffId();//施工人员ID
        builderOrgId = "" + SessionManager.getInstance().getOrgId();//施工班组ID
        builderEdit.setEnabled(false);
        builderButton = (Button) findViewById(R.id.btn_builder);
        builderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the staff tree at the current job's org with party type "STA"; the result
                // comes back under request 131 with id, name and orgId.
                intent.putExtra("OrgId", "" + SessionManager.getInstance().getSession().getCurrentJob().getOrgId());
                intent.putExtra("PartyType", "STA");
                intent.setClass(SecondReplyOrderKTActivity.this, OrgStaffTreeView.class);
                startActivityForResult(intent, 131);
            }
        });

        reasonSpinner = (Spinner) findViewById(R.id.timeout_reason_type);
        overtimeDescEdit = (EditText) findViewById(R.id.timeout_reason_describe_et );
        overtimeDescEdit.setEnabled(true);
        confirmButton = (Button) findViewById(R.id.confirm);  //提交
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Validation order: access device code, access port and VLAN first, then the main
            	// line code, then a non-empty material list, and only then the confirmation
            	// dialog.
            	if(accessDeviceCodeEdit.getText().toString().equals("") || accessPortNumEdit.getText().toString().equals("") || vlanEdit.getText().toString().equals(""))
            	{
            		DialogFactory mdf = new DialogFactory();
            		Dialog mdialog = mdf.createConfirmDialog(SecondReplyOrderKTActivity.this, "提示", "资源信息未填写完整", "确定");
            		mdialog.show();
            	}
            	else if(mainLineSnEdit.getText().toString().equals("") || mainLineSnEdit.getText().toString().equals("") || mainLineSnEdit.getText().toString().equals("") || mainLineSnEdit.getText().toString().equals("")){
            		DialogFactory mdf = new DialogFactory();
            		Dialog mdialog = mdf.createConfirmDialog(SecondReplyOrderKTActivity.this, "提示", "资源信息未填写完整", "确定");
            		mdialog.show();
            	}        	
            	else{
            	// A reply needs at least one material, added through request 106.
            	if( materialItems.isEmpty() ){
                  DialogFactory dialogFactory = new DialogFactory();
                  Dialog dialog = dialogFactory.createConfirmDialog(SecondReplyOrderKTActivity.this, "提示", "请选择材料", "确定");
                  dialog.show();
                }
                else{
                    CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                            SecondReplyOrderKTActivity.this);
                    builder.setMessage(resources.getString(R.string.confirm_to_reply_order));
                    builder.setPositiveButtonResId(R.string.confirm, 
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing first lets the upload progress or submit wait dialog take
                            // over the screen.
                            dialog.dismiss();
                            uploadPhotosThenSubmit();
                        }
                    });
                    builder.setNegativeButtonResId(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.buildAlertDialog().show();
                }}
            }
        });
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new OnClickListener() {  //取消
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addMaterialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The material screen returns MaterialName, Mcount, UnitName, MaterialId and
                // UnitId under request 106.
                Intent intent = new Intent(SecondReplyOrderKTActivity.this, AddMaterialKtActivity.class);               
                startActivityForResult(intent, 106);                
            }
        });
        combine2YesButton = (ImageButton) findViewById(R.id.is_combine_yes2);
        combine2NoButton =  (ImageButton) findViewById(R.id.is_combine_no2);
        combine1YesButton = (ImageButton) findViewById(R.id.is_combine_yes1);
        combine1NoButton =  (ImageButton) findViewById(R.id.is_combine_no1);   
        // These resource fields are assigned after the confirm listener is set, which is fine
        // because the listener reads them only at click time.
        accessDeviceCodeEdit = (EditText)findViewById(R.id.edit_text1);//接入设备编码
        accessPortNumEdit = (EditText)findViewById(R.id.edit_text2);//接入设备端口号
        vlanEdit = (EditText)findViewById(R.id.edit_text3);//VLAN信息
        noteEdit = (EditText)findViewById(R.id.edit_text4);//备注
        mainLineSnEdit = (EditText)findViewById(R.id.up_edittext1); //主线的资源编码
        secondLineSnEdit = (EditText)findViewById(R.id.up_edittext2);//备线的资源编码
        lightPortNumEdit = (EditText)findViewById(R.id.up_edittext3);//光口号
        fiberPortNumEdit = (EditText)findViewById(R.id.up_edittext4);//光纤号
        OnClickListener combine2Listener = new OnClickListener() {
            @Override
            public void onClick(View v) { 
                if( v.getId() == combine2YesButton.getId() ){
                   combine2YesButton.setBackgroundResource(R.drawable.singleselected);
                   combine2NoButton.setBackgroundResource(R.drawable.singleselect);
                   combineFlag2 = "1";
                }
                else if ( v.getId() == combine2NoButton.getId() ){
                  combine2YesButton.setBackgroundResource(R.drawable.singleselect);
                  combine2NoButton.setBackgroundResource(R.drawable.singleselected);  
                  combineFlag2 = "0";
                }
            }
        };
        combine2YesButton.setOnClickListener(combine2Listener);
        combine2NoButton.setOnClickListener(combine2Listener);

        OnClickListener combine1Listener = new OnClickListener() {
            @Override
            public void onClick(View v) { 
                if( v.getId() == combine1YesButton.getId() ){
                   combine1YesButton.setBackgroundResource(R.drawable.singleselected);
                   combine1NoButton.setBackgroundResource(R.drawable.singleselect);
                   combineFlag1 = "1";
                }
                else if ( v.getId() == combine1NoButton.getId() ){
                  combine1YesButton.setBackgroundResource(R.drawable.singleselect);
                  combine1NoButton.setBackgroundResource(R.drawable.singleselected);  
                  combineFlag1 = "0";
                }
            }
        };
        combine1YesButton.setOnClickListener(combine1Listener);
        combine1NoButton.setOnClickListener(combine1Listener);
        
        TextView backInfoTitle = (TextView) findViewById(R.id.back_titile);
        TextView materialTitle = (TextView) findViewById(R.id.material_titile);
        TextView resourceTitle = (TextView) findViewById(R.id.res_titile);
        // Each title hides or shows its own section and swaps its right-hand arrow icon.
        backInfoTitle.setOnClickListener(new DetailToggleListener((LinearLayout)findViewById(R.id.report_detail_layout), backInfoTitle));
        materialTitle.setOnClickListener(new DetailToggleListener((LinearLayout)findViewById(R.id.material_detail_layout), materialTitle));
        resourceTitle.setOnClickListener(new DetailToggleListener((LinearLayout)findViewById(R.id.resource_detail_layout), resourceTitle));
    }

    /**
     * The adapter owns the photo list; a tap opens the original file, and a long press offers a
     * menu where item 0 opens the photo and item 1 removes it.
     */
    private void initPhotoGrid() {
        List<AppUploadPhoto> photoList = new ArrayList<AppUploadPhoto>();
        photoAdapter = new PhotoAdapter(this, photoList);
        photoGrid = (GridView) findViewById(R.id.workPhotos);
        photoGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Opens the full-size path, while uploadNextPhoto sends the thumbnail.
                String originalPath = photoAdapter.getPhoto(position).getPhotoPath();
                ToastHelper.openPhoto(SecondReplyOrderKTActivity.this, originalPath);
            }
        });
        photoGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                new AlertDialog.Builder(SecondReplyOrderKTActivity.this)
                .setItems(R.array.reply_order_pic_opt, 
                          new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            String originalPath = photoAdapter.getPhoto(position).getPhotoPath();
                            ToastHelper.openPhoto(SecondReplyOrderKTActivity.this, originalPath);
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
        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * Requires mounted external storage before offering the camera or gallery; it returns whether
     * the menu was shown, which the photo button ignores.
     */
    private boolean showPhotoPicker() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if ( !state.equals(Environment.MEDIA_MOUNTED) ) {
            DialogFactory df = new DialogFactory();
            Dialog dialog = df.createConfirmDialog(SecondReplyOrderKTActivity.this, "提示", "无法打开照片，请检查SD卡是否挂载！", "确定");
            dialog.show();
        } else {
            result = true;
            new AlertDialog.Builder(SecondReplyOrderKTActivity.this)
            .setTitle("功能选择")
            .setItems(R.array.take_pic, 
                      new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Items are matched by their text, so the menu entries must read exactly "拍照",
                    // "相册" and "取消" whatever their order in the array.
                    String[] PicArray = getResources().getStringArray(R.array.take_pic);
                    if ("拍照".equals(PicArray[which])){
                        // The name is a yyyyMMddHHmmss stamp plus ".jpg", so two shots in the same
                        // second get the same name.
                        photoFileName = DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
                        Log.e("SecondReplyOrderKTActivity", "新建相片文件名: " + photoFileName);
                        // The camera writes the full image into the month download directory under
                        // this name, where the 1003 branch looks for it.
                        Uri imageUri = Uri.fromFile(new File(AppContext.downloadMonthDir + photoFileName));  
                        // 启动MediaStore的照相功能
                        Intent cameraIntent= new Intent("android.media.action.IMAGE_CAPTURE");
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(cameraIntent, 1003);  
                    } else if ("相册".equals(PicArray[which])) {
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The gallery result returns under request 3021.
                        startActivityForResult(intent, 3021);
                    } else if ("取消".equals(PicArray[which])) {
                        dialog.dismiss();
                    }
                }
            }).show();
        }
        return result;
    }

    /**
     * A successful scan copies the "result" extra into the serial number field; any other result
     * code clears it.
     */
    private void onScanResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) { //扫描成功
            Bundle extras = data.getExtras();
            String resultStr = extras.getString("result");
            snEdit.setText(resultStr);
        } else {
            snEdit.setText("");
        }
    }

    /**
     * Concatenates a seconds-precision timestamp with the staff id; a null id would append the
     * text "null".
     */
    private static String buildBatchNo(Long staffId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date()) + staffId;
    }

    /**
     * With photos still pending it starts the upload chain, which calls submitReply after the last
     * success; with no photos, or once all are uploaded, it submits directly.
     */
    private void uploadPhotosThenSubmit() {
        boolean photoExist = false;
        if ( !photoUploadDone && (photoAdapter != null) && (photoAdapter.getCount() > 0) ) {
            photoExist = true;
            uploadNextPhoto();
        }
        if ( !photoExist ) {
            //没有照片时直接提交
            submitReply();
        }
    }

    /**
     * Uploads the photo at photoIndex: it decodes that entry's thumbnail path, encodes it as JPEG
     * and posts it with staff, order and work order ids; the callback dismisses the progress
     * dialog and hands over to onPhotoUploaded.
     */
    private void uploadNextPhoto() {
        try {
            // Closes any dialog left from the previous step so only one progress dialog is on
            // screen.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The message includes the position, for example "(2/3)" when photoIndex is 1 and
            // three photos are listed.
            loadingDialog = createProgressDialog(R.string.photo_uploading_and_wait);
            loadingDialog.show();
            // photoIndex advances only inside onPhotoUploaded's success path, so a later confirm
            // starts again at the photo that did not advance.
            uploadCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String urlStr, JSONObject jsonRets, AjaxStatus status) {
                    handleCallbackResult(urlStr, jsonRets, status);
                }
                public void handleCallbackResult(String urlStr, JSONObject result, AjaxStatus status) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    onPhotoUploaded(urlStr, result, status);
                }
            };
            Long uid = SessionManager.getInstance().getStaffId();
            Map<String, Object> params = new HashMap<String, Object>();
            Bitmap bitmap = BitmapUtil.decodeFile(photoAdapter.getPhoto(photoIndex).getThumbnailPath());
            params.put("photoFile2", bitmapToBytes(bitmap));
            params.put("StaffId", uid);
            params.put("StaffName", SessionManager.getInstance().getStaffName());
            params.put("OrderID", orderId);
            params.put("WorkOrderID", workOrderId);         
            params.put("TypeName","WORK");

            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/upload/kt/photo", params,
                    JSONObject.class, uploadCallback);
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }
    /**
     * Sends the reply only when there are no photos or all have uploaded; otherwise it does
     * nothing. The body starts with every pair from detailParams and then adds the form fields.
     */
    private void submitReply() {
        JSONObject postData = new JSONObject();
        try {
            if( (photoAdapter==null) || (photoAdapter.getCount()<=0) || photoUploadDone){
            String[] details = detailParams.split(",");
            //把参数用:号分割，放入请求参数
            for (int i = 0; i < details.length; i++) {
                if (details[i].indexOf(":") > -1) {                 
                    String param = details[i].substring(0, details[i].indexOf(":"));
                    String paramValue = details[i].substring(details[i].indexOf(":") + 1, details[i].length());                    
                    postData.put(param, paramValue);
                    Log.e("LLLLLLLLLLA", "param"+param+ "   paramValue"+paramValue);
                }
            }
            postData.put("trackHelpName", "");
            postData.put("builderId", builderId);
            postData.put("builderName", builderEdit.getText());
            postData.put("builderOrgId", builderOrgId);
            postData.put("trackHelpId", SessionManager.getInstance().getStaffId());
            postData.put("executeTime", executeTimeView.getText().toString());         
            postData.put("handleResult", handleResultEdit.getText().toString());
            postData.put("ServiceType", "SVC0001");
            // Unanswered yes/no pairs are sent as empty strings.
            postData.put("IsCombine1",combineFlag1==null?"":combineFlag1);
            postData.put("IsCombine2",combineFlag2==null?"":combineFlag2);
            postData.put("MainLineSreialNum",mainLineSnEdit.getText());
            postData.put("SecondLineSreialNum",secondLineSnEdit.getText());
            postData.put("LightPortNum",lightPortNumEdit.getText());
            postData.put("FiberPortNum",fiberPortNumEdit.getText());
            postData.put("AccessToDeviceCode",accessDeviceCodeEdit.getText());
            postData.put("AccessToThePortNum",accessPortNumEdit.getText());
            postData.put("VlanMessage",vlanEdit.getText());
            postData.put("Note",noteEdit.getText());
            postData.put("SNCode",snEdit.getText()==null?"":snEdit.getText());

            // Overtime reason and description are filled only in the "10V" state; otherwise both
            // go as empty strings.
            if( ("10V").equals(alertState) ){
                postData.put("overTimeReasonId", overtimeReasonId);
                postData.put("overTimeReasonDesc", overtimeDescEdit.getText().toString());
            }
            else{
                postData.put("overTimeReasonId", "");
                postData.put("overTimeReasonDesc", "");
            }
            postData.put("MaterialTime", mtimeEdit.getText());
            // Materials go as one XML-like string; a count stored as "5 m" is split at the space
            // into <Mcount>5</Mcount> and <materialUnitName>m</materialUnitName>, with a unit name
            // containing spaces keeping only its first word.
            if (materialItems != null) {    
                StringBuffer materialListStr = new StringBuffer();
                for (int i = 0; i < materialItems.size(); i++) {
                    MyAdapterMatertialItem material = materialItems.get(i);
                    materialListStr.append("<Material>");   
                    materialListStr.append("<MaterialId>").append( material.getId()).append("</MaterialId>");
                    // The count text is built in onActivityResult as Mcount + " " + UnitName,
                    // which is why token 0 is the amount and token 1 the unit.
                    materialListStr.append("<Mcount>").append(material.getCount().toString().split(" ")[0]).append("</Mcount>");
                    materialListStr.append("<materialUnitName>").append(material.getCount().toString().split(" ")[1]).append("</materialUnitName>");
                    materialListStr.append("<materialUnitId>").append(material.getUnitId()).append("</materialUnitId>");
                    materialListStr.append("</Material>");                                          
                }
                postData.put("MaterialList",materialListStr.toString());
            }
            postData.put("IsCombine",combineFlag==null?"":combineFlag);

            // The parameter map is built from the finished body, so every field must be put before
            // this call.
            Map<String, Object> params = RequestBuilder
                    .createSignedParams(
                            "http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/ktworkorder/opertion",
                            postData);
            // This dialog's cancel listener aborts submitCallback, which it reads at cancel time,
            // so it sees the callback created just below.
            loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
            loadingDialog.show();
            submitCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String urlStr, JSONObject jsonRets,
                        AjaxStatus status) {
                    handleCallbackResult(urlStr, jsonRets, status);
                }
                public void handleCallbackResult(String urlStr, JSONObject result,
                        AjaxStatus status) {
                    loadingDialog.dismiss();
                    onSubmitted(urlStr, result, status);
                }
            };
            Log.e("SecondReplyOrderKTActivity", "请求参数json:" + postData.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/ktworkorder/opertion", params, JSONObject.class,
                    submitCallback);
            }
        } catch (JSONException e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Builds a wait dialog from DialogFactory; cancelling it aborts submitCallback whenever one
     * has been created and then dismisses the dialog.
     */
    private Dialog createLoadingDialog(int resId) {
        DialogFactory df = new DialogFactory();
        Dialog dialog = df.createWaitDialog (SecondReplyOrderKTActivity.this, resources.getString(resId));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (submitCallback != null) {
                    submitCallback.abort();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * On success shows a confirmation whose button sets the result to
     * BaseConstants.ToggleState.ENABLED and finishes, so the caller learns the reply went through.
     */
    private void onSubmitted(String url, JSONObject result, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject response) throws Exception{
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                        SecondReplyOrderKTActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, 
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(BaseConstants.ToggleState.ENABLED);
                        dialog.dismiss();;
                        finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };
        LoginCheckCallback checkLoginCallback = new LoginCheckCallback(
                SecondReplyOrderKTActivity.this);
        checkLoginCallback.handleResponse(url, result, status, resultHandler);
    }      

    /**
     * After each successful upload it advances photoIndex; with two photos, index 0 succeeds and
     * becomes 1, which is below 2 so the next upload starts, and after that it becomes 2, which
     * marks the batch done and calls submitReply, whose guard now passes.
     */
    private void onPhotoUploaded(String url, JSONObject result, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject response) throws Exception{
                photoIndex++;
                if (photoIndex < photoAdapter.getCount()) {
                    uploadNextPhoto();
                } else {
                    photoUploadDone = true;
                    Toast.makeText(SecondReplyOrderKTActivity.this, "施工照片上传完成",
                            Toast.LENGTH_SHORT).show();
                    submitReply();
                }
            }
        };
        LoginCheckCallback checkLoginCallback = new LoginCheckCallback(
                SecondReplyOrderKTActivity.this);
        checkLoginCallback.handleResponse(url, result, status, resultHandler);
    }

    /**
     * Only RESULT_OK results are handled and they are dispatched by request code; any exception
     * inside is printed and dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) { //返回正常
            try {
                super.onActivityResult(requestCode, resultCode, data);
                if (requestCode == 131) { //请求选人
                    // Always true here because the outer check already requires RESULT_OK.
                    if (RESULT_OK == resultCode) {
                        Bundle bundle = data.getExtras();
                        long staffId = bundle.getLong("id");
                        String staffName = bundle.getString("name");
                        String partyType = bundle.getString("partyType");
                        String orgId = bundle.getString("orgId");
                        // Replaces the default builder with the picked staff member and org.
                        builderOrgId = orgId;
                        builderId = staffId;
                        builderEdit.setText(staffName);
                        Log.d("SecondReplyOrderKTActivity","StaffId==>"+builderId);
                    }
                }else if(requestCode ==106){
                	Bundle b = data.getExtras();
                	// The item's count text joins Mcount and UnitName with a space, the format
                	// submitReply later splits.
                	materialItems.add(new MyAdapterMatertialItem(b.getString("MaterialName"), b.getString("Mcount") + " " + b.getCharSequence("UnitName"),
                			b.getString("MaterialId"), b.getString("UnitId"), b.getCharSequence("UnitName"), R.drawable.material_ico));
                	// The list view is refreshed and resized after every add, the same as after a
                	// swipe removal.
                	materialAdapter.notifyDataSetChanged();
                	fitListViewHeight(materialListView);
                } else if(requestCode == 1002) { //扫描返回结果
                    onScanResult(requestCode, resultCode, data);
                } else if (requestCode == 1003) { //拍照返回
                    // photoFileName is null when no camera shot was started from showPhotoPicker
                    // in this process.
                    if (photoFileName == null) {
                        Log.e("SecondReplyOrderKTActivity", "创建照片失败");
                        ToastHelper.showToast(this, "创建图片失败，请重试！");
                    } else {
                        try {
                            String fullImgPath = AppContext.downloadMonthDir + photoFileName;
                            String thumbPath = AppContext.imageMonthDir + photoFileName;
                            String thumbPathSquare = AppContext.squareMonthDir + photoFileName;
                            // Writes the two scaled copies next to the full image; the handler's
                            // case 1 points the new photo entry at these paths.
                            BitmapUtil.saveScaledImages(this, fullImgPath, 
                                    thumbPath, thumbPathSquare, 1000, 100);
                            Message m = new Message();
                            m.what = 1;                            
                            m.obj = thumbPath;
                            Log.d("SecondReplyOrderKTActivity", "设备图片:" + thumbPath);
                            // The photo entry is added later in handleMessage, not within this
                            // call.
                            handler.sendMessage(m);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message m = new Message();
                            m.what = 0;
                            m.obj = null;
                            handler.sendMessage(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogFactory df = new DialogFactory();
                            Dialog dialog = df.createConfirmDialog(SecondReplyOrderKTActivity.this, "提示", "创建图片缩略图失败，请重试！", "确定");
                            dialog.show();
                        }
                    }
                } else if (requestCode == 3021) {//从相册获取对应的图片的路径   
                    // A fresh carrier each time, so extras from a previous pick never leak into
                    // this one.
                    pickIntent = new Intent();
                    if ( data != null) {
                        pickUri = data.getData();
                        if (pickUri == null) {
                            Toast.makeText(this, "没有选择图片文件", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Log.d("SecondReplyOrderKTActivity","imagePath = "+imagePath);
                        //好像是android多媒体数据库的封装接口，具体的看Android文档   
                        Cursor cursor = managedQuery(pickUri, proj, null, null, null);
                        //按我个人理解 这个是获得用户选择的图片的索引值   
                        if (cursor != null) {
                            int column_index = cursor
                                    .getColumnIndexOrThrow(proj[0]);
                            //将光标移至开头 ，这个很重要，不小心很容易引起越界   
                            cursor.moveToFirst();
                            //最后根据索引值获取图片路径   
                            imagePath = cursor.getString(column_index);
                            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                                cursor.close();
                            }
                        }
                        Log.d("SecondReplyOrderKTActivity","imagePath = "+imagePath);
                        // Accepts only the listed endings, checked case-sensitively, so for
                        // example ".JPEG" or ".Png" is rejected with a toast.
                        if ((imagePath != null)
                                && (imagePath.endsWith(".png")
                                        || imagePath.endsWith(".PNG")
                                        || imagePath.endsWith(".jpeg")
                                        || imagePath.endsWith(".jpg") 
                                        || imagePath.endsWith(".JPG"))) {
                            // 正确  
                            pickIntent.putExtra("picPath", imagePath);
                        } else {
                            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Thumbnails are named after the picked file and placed in the month image
                        // and square directories.
                        final String fileName = getFileName(imagePath);
                        //保存从相册取出的路径至本地缩略图的路径
                        final String path = imagePath;
                        String thumbPath = AppContext.imageMonthDir + fileName;
                        Log.d("SecondReplyOrderKTActivity","thumbnailImgPath = "+thumbPath);
                        pickIntent.putExtra("thumbnailImgPath", thumbPath);
                        String thumbPathSquare = AppContext.squareMonthDir + fileName;
                        pickIntent.putExtra("thumbnailSquareImgPath", thumbPathSquare);
                        //生成图片的缩略图，以及对应的正方形的缩略图   
                        BitmapUtil.saveScaledImages(this, path,
                                                    thumbPath, thumbPathSquare, 1000, 100);
                        //设置消息为获取从相册获得的图片，并刷新列表显示
                        Message m = new Message();
                        // what 4 with "WORK" tells the handler to add the picked photo to the work
                        // photo grid.
                        m.what = 4;
                        m.obj = "WORK";
                        handler.sendMessage(m);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Swipe direction is ignored; any swipe removes the row and refreshes and resizes the list.
     */
    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        materialItems.remove(position);
        materialAdapter.notifyDataSetChanged(); 
        fitListViewHeight(materialListView);
    }

    /**
     * Returns the text after the last "/": "/sdcard/DCIM/a.jpg" gives "a.jpg", a path without a
     * slash is returned whole since lastIndexOf gives -1, and null or empty input gives null.
     */
    private String getFileName(String pathStr) {
        String fileName = null;
        if (pathStr != null && !"".equals(pathStr)) {
            int startPos = pathStr.lastIndexOf("/");
            fileName = pathStr.substring(startPos + 1);
            Log.d("SecondReplyOrderKTActivity","文件名："+fileName);
        }
        return fileName;
    }

    /**
     * The upload message gets a "(current/total)" suffix from photoIndex and the adapter count;
     * the dialog closes with back but not with an outside touch, and cancelling it resets
     * photoIndex to 0 so the next confirm starts from the first photo.
     */
    private ProgressDialog createProgressDialog(int resId) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        String msg = null;
        if (resId == R.string.photo_uploading_and_wait) {
            String photoNumStr = "(" + (photoIndex + 1) + "/"
                    + photoAdapter.getCount() + ")";
            msg = resources.getString(resId) + photoNumStr;
        } else {
            msg = resources.getString(resId);
        }
        progressDialog.setMessage(msg);  
        progressDialog.setCancelable(true);  
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                photoIndex = 0;
                dialog.dismiss();
            }
        });
        return progressDialog;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into a byte array for the upload parameter.
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Maps the selected spinner position to the matching reasonList code; positions beyond the
     * list, such as the lone placeholder shown when there are no reasons, leave overtimeReasonId
     * unchanged.
     */
    class ReasonSelectedListener implements OnItemSelectedListener {
        public void onItemSelected(android.widget.AdapterView<?> parent,
                android.view.View view, int position, long id) {
             //没有超时原因时列表为空
             if (position >= reasonList.size()) {
                 return;
             }
             Map<String, String> reasonMap = reasonList.get(position);
             overtimeReasonId = reasonMap.get("RETURN_REASON_CODE");
            }
        public void onNothingSelected(android.widget.AdapterView<?> parent) {
        }
    }

    /**
     * Toggles one section's layout and swaps the arrow on its title, reading and flipping the
     * shared detailVisible flag instead of state kept per section.
     */
    private class DetailToggleListener implements View.OnClickListener {
        private TextView titleView;
        private LinearLayout detailLayout;
        public DetailToggleListener(LinearLayout detailLayout, TextView titleView) {
            this.detailLayout = detailLayout;
            this.titleView = titleView;
        }
        @Override
        public void onClick(View v) {
            if (detailVisible) {
                detailLayout.setVisibility(View.GONE);
                detailVisible = false;
                Drawable  d = getResources().getDrawable(R.drawable.more_arrow_ye);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size first.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, d, null);
            } else {
                detailLayout.setVisibility(View.VISIBLE);
                detailVisible = true;
                Drawable  d = getResources().getDrawable(R.drawable.no_arrow_ye);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, d, null);
            }
        }
    }  
}
