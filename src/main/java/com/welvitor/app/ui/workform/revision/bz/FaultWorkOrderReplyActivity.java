/*
 * Collects a reply to a fault work order and posts it to a server. The order code and ID come from
 * a comma-separated key:value string in the detailParam extra. The form holds recovery, staff,
 * material and resource fields. Child screens started with startActivityForResult (reason tree,
 * staff tree, material picker, barcode scanner) return their picks through onActivityResult into
 * fields that submitReply reads later. When the AlertState extra is "10V", a time-out reason list
 * is fetched first and fills a spinner whose selection becomes timeOutReasonId. Submission runs
 * two validation passes, the confirm button's checks and then submitReply's own, and a success
 * response shows a dialog that finishes the activity.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.base.MaterialListAdapter;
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
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.base.zxing.activity.CaptureActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.kt.AddMaterialKtActivity;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.DateUtil;
import com.welvitor.app.widget.SlideCutListView;
import com.welvitor.app_hn.R;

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
 * Implements SlideCutListView.RemoveListener so that a swipe on a row of the material list arrives
 * at removeItem, which keeps materialItems and the adapter in step.
 */
public class FaultWorkOrderReplyActivity extends BaseActivity implements
        SlideCutListView.RemoveListener {
    // WorkOrder
    // ID
    private String workOrderId;
    /**
     * Set in onCreate from the WorkOrderCode pair of detailParam and shown in workOrderCodeTv; it
     * stays null if the pair is absent, and the text view then shows nothing.
     */
    private String workOrderCode;
    /**
     * Read from the AlertState extra. Only the exact value "10V" shows the time-out section,
     * triggers loadTimeOutReasons and makes submitReply send timeOutReasonId; any other value,
     * including null, sends an empty string.
     */
    private String alertState;
    /**
     * Taken from the FaultKind extra and passed unchanged to RecoverReasonTreeViewActivity when
     * the recover reason button is pressed.
     */
    private String faultKind;
    /**
     * Comma-separated key:value pairs from the Bundle. onCreate parses them for the order code and
     * ID, and submitReply parses them again and copies every pair into the request.
     */
    private String detailParam;
    private Resources resources;
    private EditText snEt, accessDeviceCodeEt;
    /**
     * Visible only when alertState is "10V"; it is GONE in every other case.
     */
    private LinearLayout timeOutReasonLayout;

    private Spinner timeOutReasonSpinner;
    private Button recoverReasonBtn, contactNumberBtn, chooseStaffBtn,
            addMaterialBtn, recoverTimeBtn, reachSiteTimeBtn, materialTimeBtn;
    private EditText recoverReasonEt, maintenanceStaffEt, confirmContactStaffEt,
            confirmContactPhoneEt, recoverTimeEt, reachSiteTimeEt,
            materialTimeEt;
    private EditText descEt, remarkEt, reliefRemarkEt, resourceChangeEt;
    // 总提交按钮
    private Button confirmBtn, cancelBtn, scanBtn;
    // 回单成功后的callback
    private AjaxCallback<JSONObject> submitCallback;

    /**
     * Request code for the recover reason tree; onActivityResult matches it to read
     * RecoverReasonId and RecoverReasonName.
     */
    private int recoverReasonRequest = 1;
    /**
     * Request code that onActivityResult matches to copy the DescReasonName extra into the
     * description field.
     */
    private int descReasonRequest = 2;

    /**
     * Filled by submitCallRecord with one map per server reason, keyed RETURN_REASON_CODE and
     * RETURN_REASON_NAME, in the same order as timeOutReasonNames, so a spinner position indexes
     * both.
     */
    private List<Map<String, String>> timeOutReasonList = new ArrayList<Map<String, String>>();
    /**
     * Looked up by spinner position in ReasonSpinnerListener to set selectedReasonItem.
     */
    private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> extraReasonList = new ArrayList<Map<String, String>>();

    private Session session;
    /**
     * Set only from the reason tree result and sent as recoverReasonId; the confirm checks look at
     * the visible reason text, not this field.
     */
    private String recoverReasonId;
    /**
     * Defaults to the session org ID as a string and is replaced by the orgId the staff picker
     * returns.
     */
    private String maintainOrgId;
    /**
     * Defaults to the logged-in staff ID; a pick from the staff tree overwrites it together with
     * the name field.
     */
    private Long maintainStaffId;
    /**
     * Stored from the staff picker's partyType extra.
     */
    private String partyType;
    // 回单原因
    private Map<String, String> selectedReasonItem;
    /**
     * Defaults to the first loaded reason code and follows later spinner picks; it is sent only
     * when alertState is "10V".
     */
    private String timeOutReasonId;

    private Long userId;
    /**
     * One field shared by the reason query and the submit request; each response callback
     * dismisses whichever dialog is stored here when it runs.
     */
    private Dialog loadingDialog;
    private ImageButton isVisitYesBtn, isVisitNoBtn, autoReturnYesBtn,
            autoReturnNoBtn;
    /**
     * Each holds "1" or "0" and starts at "0", so it is submitted as "0" unless the matching Yes
     * button is tapped.
     */
    private String isVisit = "0", autoReturnVisit = "0";

    private ArrayAdapter<String> timeOutReasonAdapter;
    /**
     * Labels for the time-out spinner. When the server returns no reasons it holds a single
     * placeholder entry that has no matching map in timeOutReasonList.
     */
    protected String[] timeOutReasonNames;
    private JsonAjaxCallback<JSONObject> reasonQueryCallback;
    private SlideCutListView materialListView;
    /**
     * Backs materialAdapter. Rows are added from the material picker result and removed by
     * removeItem. Each row's count holds the quantity and the unit name joined by one space, which
     * submitReply splits apart again.
     */
    private List<MyAdapterMatertialItem> materialItems = new ArrayList<MyAdapterMatertialItem>();
    MaterialListAdapter materialAdapter;
    private ImageButton combineYesBtn2, combineNoBtn2, combineYesBtn1,
            combineNoBtn1;
    /**
     * Null until a line-resource Yes or No button is tapped; submitReply sends null as an empty
     * string.
     */
    private String isCombine2;
    /**
     * Same rule as isCombine2, but for the terminal-resource pair of buttons.
     */
    private String isCombine1;
    private EditText mainLineSerialEt;
    private EditText secondLineSerialEt;
    private EditText lightPortNumEt;
    private EditText fiberPortNumEt;
    private EditText noteEt;
    private EditText vlanMessageEt;
    private EditText accessPortNumEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_second_workorder_fault_reply);
        setupActionBar("回单", true, false);
        // Cached before any dialog is built, because createLoadingDialog and the confirm dialogs
        // read strings from it.
        this.resources = this.getResources();
        session = app.getSession();
        Bundle b = getIntent().getExtras();
        alertState = getIntent().getStringExtra("AlertState");
        faultKind = getIntent().getStringExtra("FaultKind");

        detailParam = b.getString("detailParam");

        // Each pair is split at its first colon, so the value may itself contain colons. For
        // example, "WorkOrderCode:A1,WorkOrderID:77" yields code "A1" and ID "77", and "K:a:b"
        // yields key "K" with value "a:b". Pairs without a colon are skipped.
        String[] paramPairs = detailParam.split(",");
        for (int i = 0; i < paramPairs.length; i++) {
            if (paramPairs[i].indexOf(":") > -1) {
                String columnName = paramPairs[i].substring(0,
                        paramPairs[i].indexOf(":"));
                String columnValue = paramPairs[i].substring(
                        paramPairs[i].indexOf(":") + 1,
                        paramPairs[i].length());

                if ("WorkOrderCode".equals(columnName)) {
                    workOrderCode = columnValue;
                    Log.e("WorkOrderCode", workOrderCode);
                }
                if ("WorkOrderID".equals(columnName)) {
                    workOrderId = columnValue;
                }
            }
        }

        // Runs before loadTimeOutReasons because the reason response writes into
        // timeOutReasonSpinner, which initViews looks up; workOrderId is already parsed for the
        // query.
        initViews();
        // Only this alert state loads reasons, matching the visibility rule in initViews.
        if ("10V".equals(alertState)) {
            loadTimeOutReasons();
        }

    }

    // 加载超时原因列表
    private void loadTimeOutReasons() {
        // Sends workOrderId to the reason query, signs the parameters with RequestBuilder and
        // routes the response to submitCallRecord. Any exception while setting up the request
        // shows the unknown-error alert.
        JSONObject params = new JSONObject();

        try {
            // Shown before the request starts; it is dismissed in the callback or by cancelling,
            // which also cancels the pending query.
            loadingDialog = createLoadingDialog(R.string.loading_and_wait);
            loadingDialog.show();
            params.put("WorkOrderID", workOrderId);

            String reasonQueryUrl = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/reason/query";
            Map<String, Object> signedParams = RequestBuilder
                    .createSignedParams(reasonQueryUrl, params);

            reasonQueryCallback = new JsonAjaxCallback() {

                @Override
                public void callback(String url, Object object,
                        AjaxStatus status) {
                    onResponse(url, (JSONObject) object, status);

                }

                public void onResponse(String url, JSONObject json, AjaxStatus status) {

                    // Dismissed before the response is parsed, so a failure during parsing does
                    // not leave the wait dialog on screen.
                    loadingDialog.dismiss();
                    submitCallRecord(url, json, status);
                }

            };
            query.ajax(reasonQueryUrl, signedParams, JSONObject.class,
                    reasonQueryCallback);

        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, fills defaults from the session and the clock, and wires all listeners.
     * The confirm and submit logic later reads the fields stored here.
     */
    private void initViews() {
        workOrderCodeTv = ((TextView) this.findViewById(R.id.workorder_code_tv));
        workOrderCodeTv.setText(workOrderCode);
        maintenanceStaffEt = (EditText) this
                .findViewById(R.id.maintenance_staff_et);
        // 默认填写当前登录人的姓名
        maintenanceStaffEt.setText(SessionManager.getInstance()
                .getStaffName());
        maintainStaffId = SessionManager.getInstance().getStaffId();
        // Concatenating with an empty string turns the session org ID into the String form that
        // the staff picker also returns.
        maintainOrgId = SessionManager.getInstance().getOrgId() + "";

        isVisitYesBtn = (ImageButton) this.findViewById(R.id.is_visit_yes);
        isVisitNoBtn = (ImageButton) this.findViewById(R.id.is_visit_no);

        autoReturnYesBtn = (ImageButton) this
                .findViewById(R.id.auto_return_visit_yes);

        autoReturnNoBtn = (ImageButton) this
                .findViewById(R.id.auto_return_visit_no);

        recoverReasonBtn = (Button) this.findViewById(R.id.recover_reason_btn);
        recoverReasonEt = (EditText) this.findViewById(R.id.recover_reason_et);
        recoverTimeEt = (EditText) this.findViewById(R.id.recover_time_et);

        reachSiteTimeEt = (EditText) this
                .findViewById(R.id.reach_site_time_et);

        timeOutReasonSpinner = (Spinner) this
                .findViewById(R.id.time_out_reason_sp);
        // Both times start at the current time and are disabled for typing, so the pickers below
        // are the only way to change them.
        recoverTimeEt.setText(DateUtil.getCurrentTime());
        reachSiteTimeEt.setText(DateUtil.getCurrentTime());

        recoverTimeEt.setEnabled(false);
        reachSiteTimeEt.setEnabled(false);

        confirmContactStaffEt = (EditText) this
                .findViewById(R.id.maintain_confirm_contact_staff_et);
        confirmContactPhoneEt = (EditText) this
                .findViewById(R.id.maintain_confirm_contact_staff_phone_et);

        contactNumberBtn = (Button) this.findViewById(R.id.btn_contact_number);
        contactNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        "android.intent.action.CALL");
                // Builds a tel: URI from whatever is typed in the confirm-contact phone field and
                // starts the call action with it.
                intent.setData(Uri.parse("tel:"
                        + confirmContactPhoneEt.getText().toString()));
                startActivityForResult(intent, 236);
            }
        });

        timeOutReasonLayout = (LinearLayout) this
                .findViewById(R.id.time_out_reason_ly);

        // Same "10V" test as in onCreate, so the section is shown exactly when reasons are loaded.
        if ("10V".equals(alertState)) {
            timeOutReasonLayout.setVisibility(View.VISIBLE);
        } else {
            timeOutReasonLayout.setVisibility(View.GONE);
        }

        recoverTimeBtn = (Button) this.findViewById(R.id.btnRecoverTime);
        recoverTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIM(v);

                // Seeds the picker with the current time in the same yyyy-MM-dd HH:mm:ss layout
                // for each of the three time fields; the target field is passed to the picker with
                // it.
                String pattern = "yyyy-MM-dd HH:mm:ss";
                String initDateTime = new SimpleDateFormat(pattern)
                        .format(new Date());
                DialogFactory dialogFactory = new DialogFactory();
                Dialog wd = dialogFactory.createDateTimePickerDialog(
                        FaultWorkOrderReplyActivity.this,
                        FaultWorkOrderReplyActivity.this.recoverTimeEt,
                        initDateTime);
                wd.show();
            }
        });

        reachSiteTimeBtn = (Button) this.findViewById(R.id.btnReachTime);
        reachSiteTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIM(v);

                String pattern = "yyyy-MM-dd HH:mm:ss";
                String initDateTime = new SimpleDateFormat(pattern)
                        .format(new Date());
                DialogFactory dialogFactory = new DialogFactory();
                Dialog wd = dialogFactory.createDateTimePickerDialog(
                        FaultWorkOrderReplyActivity.this,
                        FaultWorkOrderReplyActivity.this.reachSiteTimeEt,
                        initDateTime);
                wd.show();
            }
        });
        recoverReasonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reason tree for the current fault kind; the pick comes back under
                // recoverReasonRequest.
                Intent intent = new Intent(FaultWorkOrderReplyActivity.this,
                        RecoverReasonTreeViewActivity.class);
                intent.putExtra("FaultKind", faultKind);
                startActivityForResult(intent,
                        FaultWorkOrderReplyActivity.this.recoverReasonRequest);
            }
        });

        chooseStaffBtn = (Button) this
                .findViewById(R.id.choose_maintenance_staff_btn);
        chooseStaffBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // Asks the staff tree for staff (PartyType "STA") under the current job's
                // organization; the result comes back under request code 131.
                intent.putExtra("OrgId", "" + session.getCurrentJob().getOrgId());
                intent.putExtra("PartyType", "STA");
                intent.setClass(FaultWorkOrderReplyActivity.this,
                        OrgStaffTreeView.class);
                startActivityForResult(intent, 131);
            }
        });

        scanBtn = (Button) this.findViewById(R.id.scan_btn);
        snEt = (EditText) this.findViewById(R.id.sn_et);
        // Input type 0 (TYPE_NULL) blocks keyboard entry, so the serial number is filled only by
        // handleScanResult.
        snEt.setInputType(0);
        scanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FaultWorkOrderReplyActivity.this,
                        CaptureActivity.class);
                startActivityForResult(intent, 1002);
            }

        });

        timeOutReasonSpinner = (Spinner) this
                .findViewById(R.id.time_out_reason_sp);
        // This listener only lasts until reasons load; submitCallRecord then swaps in
        // TimeOutReasonListener on the same spinner.
        timeOutReasonSpinner
                .setOnItemSelectedListener(new ReasonSpinnerListener());

        descEt = (EditText) this.findViewById(R.id.desc_et);
        remarkEt = (EditText) this.findViewById(R.id.remark_et);
        reliefRemarkEt = (EditText) this.findViewById(R.id.relief_remark_et);
        resourceChangeEt = (EditText) this
                .findViewById(R.id.resource_description_change_et);

        addMaterialBtn = (Button) this.findViewById(R.id.add_material_button);
        materialListView = (SlideCutListView) this
                .findViewById(R.id.materialListView);
        materialTimeEt = (EditText) this.findViewById(R.id.mtime_et);
        materialTimeBtn = (Button) this.findViewById(R.id.btnTime);
        // Registers this activity so that swipe removals reach removeItem.
        materialListView.setRemoveListener(this);
        materialAdapter = new MaterialListAdapter(this, materialItems);
        materialListView.setAdapter(materialAdapter);
        // The material time also starts at the current time and is disabled, so it changes only
        // through its own picker.
        materialTimeEt.setText(DateUtil.getCurrentTime());
        materialTimeEt.setEnabled(false);

        materialTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIM(v);

                String pattern = "yyyy-MM-dd HH:mm:ss";
                String initDateTime = new SimpleDateFormat(pattern)
                        .format(new Date());
                DialogFactory dialogFactory = new DialogFactory();
                Dialog wd = dialogFactory.createDateTimePickerDialog(
                        FaultWorkOrderReplyActivity.this, materialTimeEt,
                        initDateTime);
                wd.show();
            }
        });

        addMaterialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加材料
                Intent intent = new Intent(FaultWorkOrderReplyActivity.this,
                        AddMaterialKtActivity.class);
                startActivityForResult(intent, 106);
            }
        });

        confirmBtn = (Button) this.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: access device code, port and VLAN first; then
                // the four line fields; then at least one material; then the recover reason text.
                // Only the first failing check is reported.
                if (accessDeviceCodeEt.getText().toString().equals("")
                        || accessPortNumEt.getText().toString().equals("")
                        || vlanMessageEt.getText().toString().equals("")) {
                    new DialogFactory().createConfirmDialog(
                            FaultWorkOrderReplyActivity.this, "提示",
                            "资源信息未填写", "确定").show();
                } else if (mainLineSerialEt.getText().toString().equals("")
                        || secondLineSerialEt.getText().toString().equals("")
                        || lightPortNumEt.getText().toString().equals("")
                        || fiberPortNumEt.getText().toString().equals("")) {
                    new DialogFactory().createConfirmDialog(
                            FaultWorkOrderReplyActivity.this, "提示",
                            "资源信息未填写完整", "确定").show();
                } else if (materialItems.isEmpty()) {
                    new DialogFactory().createConfirmDialog(
                            FaultWorkOrderReplyActivity.this, "提示", "请选择材料",
                            "确定").show();
                } else if (StringUtils2.isEmpty(FaultWorkOrderReplyActivity.this.recoverReasonEt
                        .getText())) {

                    ToastHelper
                            .show(FaultWorkOrderReplyActivity.this,
                                    R.string.reply_order_recoverreason_null);

                } else {

                    // submitReply runs only from the positive button of this dialog, after the
                    // dialog is dismissed; the negative button just closes it.
                    CommonDialog.DialogBuilder b = new CommonDialog.DialogBuilder(
                            FaultWorkOrderReplyActivity.this);
                    b.setMessage(FaultWorkOrderReplyActivity.this.resources
                            .getString(R.string.confirm_to_reply_order));
                    b.setPositiveButtonResId(R.string.confirm,
                            new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    FaultWorkOrderReplyActivity.this
                                            .submitReply();

                                }

                            });
                    b.setNegativeButtonResId(R.string.cancel,
                            new Dialog.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }

                            });
                    Dialog dialog = b.buildAlertDialog();
                    dialog.show();

                }
            }
        });

        // Finishes without calling setResult, so the caller gets no success result from this path.
        cancelBtn = (Button) this.findViewById(io.dcloud.R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaultWorkOrderReplyActivity.this.finish();
            }
        });

        // One listener serves both buttons and tells them apart by view ID; it swaps their
        // selected and unselected backgrounds and records "1" or "0".
        View.OnClickListener isVisitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == isVisitYesBtn.getId()) {
                    isVisitYesBtn.setBackgroundResource(R.drawable.singleselected);
                    isVisitNoBtn.setBackgroundResource(R.drawable.singleselect);
                    isVisit = "1";// 已回访
                } else if (v.getId() == isVisitNoBtn.getId()) {
                    isVisitYesBtn
                            .setBackgroundResource(R.drawable.singleselect);
                    isVisitNoBtn
                            .setBackgroundResource(R.drawable.singleselected);
                    isVisit = "0";// 未回访
                }
            }

        };
        this.isVisitYesBtn.setOnClickListener(isVisitListener);
        this.isVisitNoBtn.setOnClickListener(isVisitListener);

        // Works like the visit listener, but it drives autoReturnVisit.
        View.OnClickListener autoReturnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == autoReturnYesBtn.getId()) {
                    autoReturnYesBtn
                            .setBackgroundResource(R.drawable.singleselected);
                    autoReturnNoBtn
                            .setBackgroundResource(R.drawable.singleselect);
                    autoReturnVisit = "1";// 自动回访
                } else if (v.getId() == autoReturnNoBtn.getId()) {
                    autoReturnYesBtn
                            .setBackgroundResource(R.drawable.singleselect);
                    autoReturnNoBtn
                            .setBackgroundResource(R.drawable.singleselected);
                    autoReturnVisit = "0";// 不自动回访
                }

            }

        };
        this.autoReturnYesBtn.setOnClickListener(autoReturnListener);
        this.autoReturnNoBtn.setOnClickListener(autoReturnListener);

        mainLineSerialEt = (EditText) this.findViewById(R.id.up_edittext1);
        secondLineSerialEt = (EditText) this.findViewById(R.id.up_edittext2);
        lightPortNumEt = (EditText) this.findViewById(R.id.up_edittext3);
        fiberPortNumEt = (EditText) this.findViewById(R.id.up_edittext4);
        // 线路资源 是否合并
        combineYesBtn2 = (ImageButton) this.findViewById(R.id.is_combine_yes2);
        combineNoBtn2 = (ImageButton) this.findViewById(R.id.is_combine_no2);
        // 终端资源 是否合并
        combineYesBtn1 = (ImageButton) this.findViewById(R.id.is_combine_yes1);
        combineNoBtn1 = (ImageButton) this.findViewById(R.id.is_combine_no1);

        accessDeviceCodeEt = (EditText) this.findViewById(R.id.edit_text1);
        accessPortNumEt = (EditText) this.findViewById(R.id.edit_text2);
        vlanMessageEt = (EditText) this.findViewById(R.id.edit_text3);
        noteEt = (EditText) this.findViewById(R.id.edit_text4);

        // Drives the line-resource pair and records isCombine2; the terminal pair below records
        // isCombine1 the same way.
        View.OnClickListener lineCombineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == combineYesBtn2.getId()) {
                    combineYesBtn2
                            .setBackgroundResource(R.drawable.singleselected);
                    combineNoBtn2
                            .setBackgroundResource(R.drawable.singleselect);
                    isCombine2 = "1";// 是
                } else if (v.getId() == combineNoBtn2.getId()) {
                    combineYesBtn2
                            .setBackgroundResource(R.drawable.singleselect);
                    combineNoBtn2
                            .setBackgroundResource(R.drawable.singleselected);
                    isCombine2 = "0";// 否
                }
            }

        };
        this.combineYesBtn2.setOnClickListener(lineCombineListener);
        this.combineNoBtn2.setOnClickListener(lineCombineListener);

        View.OnClickListener terminalCombineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == combineYesBtn1.getId()) {
                    combineYesBtn1
                            .setBackgroundResource(R.drawable.singleselected);
                    combineNoBtn1
                            .setBackgroundResource(R.drawable.singleselect);
                    isCombine1 = "1";// 是
                } else if (v.getId() == combineNoBtn1.getId()) {
                    combineYesBtn1
                            .setBackgroundResource(R.drawable.singleselect);
                    combineNoBtn1
                            .setBackgroundResource(R.drawable.singleselected);
                    isCombine1 = "0";// 否
                }
            }

        };
        this.combineYesBtn1.setOnClickListener(terminalCombineListener);
        this.combineNoBtn1.setOnClickListener(terminalCombineListener);

        final TextView replyTitle = (TextView) this.findViewById(R.id.back_titile);
        final TextView materialTitle = (TextView) this.findViewById(R.id.material_titile);
        final TextView resourceTitle = (TextView) this.findViewById(R.id.res_titile);

        // 设计三个按钮 分别对应 背单 材料 资源
        // 回单界面显示
        replyTitle.setOnClickListener(new SectionToggleListener(
                (LinearLayout) this.findViewById(R.id.report_detail_layout), replyTitle));

        // 材料信息
        materialTitle.setOnClickListener(new SectionToggleListener(
                (LinearLayout) this.findViewById(R.id.material_detail_layout),
                materialTitle));
        // 资源信息
        resourceTitle.setOnClickListener(new SectionToggleListener(
                (LinearLayout) this.findViewById(R.id.resource_detail_layout),
                resourceTitle));
    }

    /**
     * Checks the recover time, the arrival time, the confirm staff and the confirm phone, in that
     * order, and shows the first empty one. Then it builds the JSON parameters, signs them and
     * posts them, with onSubmitResult handling the response.
     */
    private void submitReply() {
        // 恢复时间不可为空
        if (this.recoverTimeEt.getText().toString().equals("")) {
            new DialogFactory().createConfirmDialog(
                    FaultWorkOrderReplyActivity.this, "提示", "恢复时间不能空", "确定")
                    .show();
        } else
        // 到达现场时间不可为空
        if (this.reachSiteTimeEt.getText().toString().equals("")) {
            new DialogFactory().createConfirmDialog(
                    FaultWorkOrderReplyActivity.this, "提示", "到达现场时间不能空",
                    "确定").show();
        }
        // 维修确认人不可为空
        else if (this.confirmContactStaffEt.getText().toString().equals("")) {
            new DialogFactory().createConfirmDialog(
                    FaultWorkOrderReplyActivity.this, "提示", "修复确认人不能空", "确定")
                    .show();
        }

        // 确认人的联系电话不可为空
        else if (this.confirmContactPhoneEt.getText().toString().equals("")) {
            new DialogFactory().createConfirmDialog(
                    FaultWorkOrderReplyActivity.this, "提示", "确认人电话不能空", "确定")
                    .show();
        } else {
            JSONObject params = new JSONObject();

            try {
                // Every detailParam pair goes into the request first. Because JSONObject.put
                // replaces an existing key, any key set further down wins over a pair with the
                // same name.
                String[] paramPairs = detailParam.split(",");
                for (int i = 0; i < paramPairs.length; i++) {
                    if (paramPairs[i].indexOf(":") > -1) {
                        String columnName = paramPairs[i].substring(0,
                                paramPairs[i].indexOf(":"));
                        String columnValue = paramPairs[i].substring(
                                paramPairs[i].indexOf(":") + 1,
                                paramPairs[i].length());
                        params.put(columnName, columnValue);
                        Log.e("LLLLLLLLLLA", "param" + columnName
                                + "   paramValue" + columnValue);
                    }
                }
                // Visit and auto-return values are the "1" or "0" strings set by the radio
                // listeners.
                params.put("isVisit", isVisit);
                params.put("autoReturnVisit", autoReturnVisit);

                // 用户名
                params.put("userName", session.getStaffInfo().getUsername());
                // 修复时间
                params.put("recoverTime", recoverTimeEt.getText().toString());

                // 恢复原因ID recoverReasonId
                params.put("recoverReasonId", recoverReasonId);
                // 到达现场时间
                params.put("arriveTime", reachSiteTimeEt.getText().toString());

                // 传递被选定的故障维护人员ID
                params.put("maintainStaffId", maintainStaffId);

                // 传递维护人员姓名
                params.put("maintainStaffName", maintenanceStaffEt.getText());

                // 维护人所在组织
                params.put("maintainOrgId", maintainOrgId);

                // 确认人
                params.put("recoverConfirmStaff", confirmContactStaffEt
                        .getText().toString());
                // 联系方式
                params.put("confirmTel", confirmContactPhoneEt.getText()
                        .toString());
                // 故障现象描述
                params.put("desc", descEt.getText().toString());

                // 备注
                params.put("remark", remarkEt.getText().toString());

                // 解除忙闲备注
                params.put("reliefRemark", reliefRemarkEt.getText().toString());

                // 资源描述变更
                params.put("resChangeDes", resourceChangeEt.getText()
                        .toString());

                // Always the logged-in staff ID, while maintainStaffId may have been changed
                // through the staff picker.
                params.put("trackHelpId", session.getStaffInfo().getStaffId()); // 支援人id

                params.put("ServiceType", "SVC0001");// 业务类型
                // An untouched Yes/No pair is sent as an empty string rather than "0".
                params.put("IsCombine1", isCombine1 == null ? "" : isCombine1);// 终端资源
                                                                               // 是否合并
                params.put("IsCombine2", isCombine2 == null ? "" : isCombine2);// 线路资源
                                                                               // 是否合并
                params.put("MainLineSreialNum", mainLineSerialEt.getText());// 主用干线光路串号
                params.put("SecondLineSreialNum", secondLineSerialEt.getText());
                params.put("LightPortNum", lightPortNumEt.getText());// 接入光口号
                params.put("FiberPortNum", fiberPortNumEt.getText());// 接入纤芯号
                params.put("AccessToDeviceCode", accessDeviceCodeEt.getText()); // 接入设备代码
                params.put("AccessToThePortNum", accessPortNumEt.getText()); // 接入端口号
                params.put("VlanMessage", vlanMessageEt.getText()); // 虚拟局域网参数
                params.put("Note", noteEt.getText()); // 备注

                // 超时原因
                if (this.alertState != null && this.alertState.equals("10V")) {

                    params.put("timeOutReasonId", timeOutReasonId);
                } else {
                    params.put("timeOutReasonId", "");
                }
                params.put("MaterialTime", materialTimeEt.getText());

                // Serializes each material as a Material element. The count text is split on
                // spaces: for a row built from Mcount "3" and UnitName "m", the count is "3 m",
                // which gives <Mcount>3</Mcount> and <materialUnitName>m</materialUnitName>. The
                // row's ID and unit ID are added alongside.
                if (materialItems != null) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < materialItems.size(); i++) {
                        MyAdapterMatertialItem item = materialItems.get(i);
                        sb.append("<Material>");
                        sb.append("<MaterialId>").append(item.getId())
                                .append("</MaterialId>");
                        sb.append("<Mcount>")
                                .append(item.getCount().toString().split(" ")[0])
                                .append("</Mcount>");
                        sb.append("<materialUnitName>")
                                .append(item.getCount().toString().split(" ")[1])
                                .append("</materialUnitName>");
                        sb.append("<materialUnitId>").append(item.getUnitId())
                                .append("</materialUnitId>");
                        sb.append("</Material>");
                    }
                    params.put("MaterialList", sb.toString());
                }

                String submitReplyUrl = "http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion";
                // The server address and the parameters are signed together, and the signed map is
                // what gets posted.
                Map<String, Object> signedParams = RequestBuilder
                        .createSignedParams(submitReplyUrl, params);

                // Created only after the parameters are signed, so an exception while building
                // them shows an alert with no wait dialog left open.
                this.loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
                loadingDialog.show();

                submitCallback = new JsonAjaxCallback() {

                    @Override
                    public void callback(String url, Object object,
                            AjaxStatus status) {
                        onResponse(url, (JSONObject) object, status);

                    }

                    public void onResponse(String url, JSONObject json, AjaxStatus status) {
                        FaultWorkOrderReplyActivity.this.loadingDialog
                                .dismiss();
                        onSubmitResult(url, json, status);
                    }

                };
                Log.e("FaultWorkOrderReplyActivity", "请求参数json:"
                        + params.toString());
                query.ajax(submitReplyUrl, signedParams, JSONObject.class,
                        submitCallback);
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
    }

    /**
     * Wraps DialogFactory's wait dialog. Cancelling it cancels the pending request on the shared
     * query and dismisses the dialog.
     */
    private Dialog createLoadingDialog(int resourceId) {
        Dialog loadingDialog = new DialogFactory().createWaitDialog(this,
                resources.getString(resourceId));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FaultWorkOrderReplyActivity.this.query.ajaxCancel();
                dialog.dismiss();

            }
        });
        return loadingDialog;
    }

    /**
     * Parses the time-out reason response. LoginCheckCallback receives the response together with
     * a handler whose onSuccess fills timeOutReasonList, timeOutReasonNames and the spinner.
     */
    protected void submitCallRecord(String url, JSONObject json,
            AjaxStatus status) {
        ResultHandler h = new ResultHandler(this) {

            @Override
            protected void onSuccess(JSONObject json) throws Exception {

                // With at least one reason, the names and the maps are filled in parallel, index
                // for index.
                JSONArray lst = json.optJSONArray("CANCEL_REASON_LIST");
                if (lst.length() > 0) {
                    timeOutReasonNames = new String[lst.length()];

                    for (int i = 0; i < lst.length(); i++) {
                        JSONObject row = lst.getJSONObject(i);
                        Map map = new HashMap();
                        map.put("RETURN_REASON_CODE",
                                row.getString("ReasonCode"));
                        map.put("RETURN_REASON_NAME",
                                row.getString("ReasonName"));
                        timeOutReasonList.add(map);
                        timeOutReasonNames[i] = row.getString("ReasonName");
                    }
                    // Preselects the first code, so a submit without touching the spinner sends
                    // the first reason.
                    timeOutReasonId = timeOutReasonList.get(0).get(
                            "RETURN_REASON_CODE");
                } else {
                    // With no reasons, a single placeholder label is shown and timeOutReasonList
                    // stays empty, which TimeOutReasonListener guards against.
                    timeOutReasonNames = new String[1];
                    timeOutReasonNames[0] = "暂无超时原因";

                }

                timeOutReasonAdapter = new ArrayAdapter<String>(
                        FaultWorkOrderReplyActivity.this,
                        android.R.layout.simple_spinner_item,
                        timeOutReasonNames);
                timeOutReasonAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeOutReasonSpinner.setAdapter(timeOutReasonAdapter);
                // Replaces the ReasonSpinnerListener set in initViews, so selections from now on
                // update timeOutReasonId.
                timeOutReasonSpinner
                        .setOnItemSelectedListener(new TimeOutReasonListener());
                timeOutReasonSpinner.setVisibility(View.VISIBLE);

            }

        };
        new LoginCheckCallback(this).handleResponse(url, json, status, h);
    }

    /**
     * Handles the submit response. The success handler shows a dialog whose confirm button sets
     * the activity result and closes the screen.
     */
    private void onSubmitResult(String url, JSONObject json, AjaxStatus status) {
        ResultHandler h = new ResultHandler(this) {

            @Override
            protected void onSuccess(JSONObject json) throws Exception {

                CommonDialog.DialogBuilder b = new CommonDialog.DialogBuilder(
                        FaultWorkOrderReplyActivity.this);
                b.setMessage(FaultWorkOrderReplyActivity.this.resources
                        .getString(R.string.opt_success));
                b.setPositiveButtonResId(R.string.confirm,
                        new Dialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // BaseConstants.ToggleState.ENABLED is the result code the caller
                                // receives after a successful reply.
                                FaultWorkOrderReplyActivity.this
                                        .setResult(BaseConstants.ToggleState.ENABLED);
                                dialog.dismiss();
                                FaultWorkOrderReplyActivity.this.finish();
                            }

                        });
                Dialog dialog = b.buildAlertDialog();
                dialog.show();
            }

        };
        new LoginCheckCallback(this).handleResponse(url, json, status, h);
    }

    /**
     * Dispatches on the request codes used by the buttons: the reason tree, the description
     * reason, the staff tree (131), the material picker (106) and the scanner (1002).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A non-OK result leaves recoverReasonEt and recoverReasonId as they were.
            if (requestCode == this.recoverReasonRequest) {
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String reasonId = extras.getString("RecoverReasonId");
                        String reasonName = extras.getString("RecoverReasonName");
                        this.recoverReasonEt.setText(reasonName);
                        this.recoverReasonId = reasonId;
                    }
                }
            } else if (requestCode == this.descReasonRequest) {
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String descReason = extras.getString("DescReasonName");
                        descEt.setText(descReason);
                    }
                }
            } else if (requestCode == 131) {
                if (RESULT_OK == resultCode) {
                    Bundle b = data.getExtras();
                    // Picker extras overwrite the session defaults that initViews set for staff
                    // ID, name and org ID.
                    long id = b.getLong("id"); // 获取ID
                    String name = b.getString("name");
                    String partyTypeValue = b.getString("partyType");
                    String orgId = b.getString("orgId");

                    this.maintainStaffId = id;// 存储维护人ID
                    this.maintenanceStaffEt.setText(name);// 显示维护人姓名
                    this.partyType = partyTypeValue;// 存储维护人角色类型
                    this.maintainOrgId = orgId;// 存储维护人组织Id

                    Log.d("FaultWorkOrderReplyActivity", "mMaintainStaffId==>"
                            + this.maintainStaffId);
                }
            } else if (requestCode == 106) { // 添加材料
                if (RESULT_OK == resultCode) {
                    Bundle b = data.getExtras();
                    // Stores the count and unit name joined by one space; submitReply splits this
                    // text back into quantity and unit. The list view is refreshed right after.
                    this.materialItems.add(new MyAdapterMatertialItem(b.getString("MaterialName"), b.getString("Mcount") + " " + b.getString("UnitName"),
                            b.getString("MaterialId"), b.getString("UnitId"), b.getString("UnitName"), R.drawable.material_ico));
                    this.materialAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1002) {
                this.handleScanResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());

        }

    }

    /**
     * 处理二维码扫描后的回调数据
     */
    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            String code = bundle.getString("result");
            this.snEt.setText(code);
        } else {
            this.snEt.setText("");
        }
    }

    /**
     * Attached in initViews; it stores the reasonList row at the selected position in
     * selectedReasonItem.
     */
    class ReasonSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            JSONObject postParams = new JSONObject();
            FaultWorkOrderReplyActivity.this.selectedReasonItem = FaultWorkOrderReplyActivity.this.reasonList
                    .get(position);

            String returnReasonId = selectedReasonItem.get("RETURN_REASON_ID");

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Maps a spinner position to its reason code. The guard covers the placeholder case: with no
     * reasons the list size is 0, so position 0 returns and timeOutReasonId stays unchanged.
     */
    class TimeOutReasonListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            if (position >= timeOutReasonList.size()) {
                return;
            }
            Map map = timeOutReasonList.get(position);
            timeOutReasonId = (String) map.get("RETURN_REASON_CODE");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Shows or hides one section layout and swaps the arrow drawable on its title.
     */
    private class SectionToggleListener implements View.OnClickListener {

        private TextView titleView;

        private LinearLayout sectionLayout;

        public SectionToggleListener(LinearLayout sectionLayout,
                TextView titleView) {
            this.sectionLayout = sectionLayout;
            this.titleView = titleView;
        }

        @Override
        public void onClick(View v) {
            // The flag is shared by all three sections and starts true. For example, tapping the
            // material title hides materials and sets it false; a following tap on the resource
            // title then takes the show branch and sets it true again.
            if (detailsVisible) {
                this.sectionLayout.setVisibility(View.GONE);
                detailsVisible = false;
                Drawable img = getResources().getDrawable(
                        R.drawable.more_arrow_ye);

                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // set to its minimum size first.
                img.setBounds(0, 0, img.getMinimumWidth(),
                        img.getMinimumHeight());
                this.titleView.setCompoundDrawables(null, null, img, null);
            } else {
                this.sectionLayout.setVisibility(View.VISIBLE);
                detailsVisible = true;
                Drawable img = getResources().getDrawable(
                        R.drawable.no_arrow_ye);
                img.setBounds(0, 0, img.getMinimumWidth(),
                        img.getMinimumHeight());
                this.titleView.setCompoundDrawables(null, null, img, null);
            }
        }
    }

    /**
     * Shared by every SectionToggleListener and starts true, matching sections that begin visible.
     */
    private Boolean detailsVisible = true;

    /**
     * Assigned in initViews and filled with workOrderCode.
     */
    private TextView workOrderCodeTv;

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, final int position) {
        // Removes the material at the swiped position, refreshes the adapter, then passes the list
        // view to fitListViewHeight; a removed row is no longer included in the submitted
        // MaterialList.
        materialItems.remove(position);
        materialAdapter.notifyDataSetChanged();
        fitListViewHeight(materialListView);
    }

}
