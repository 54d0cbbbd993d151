/*
 * Screen for assigning a work order to another staff member. On start it asks the server for the
 * assignment reasons and fills a spinner with them. The user picks a cooperator through a separate
 * tree screen, and that result arrives in onActivityResult. On confirm, the chosen staff, reason
 * and comment are posted to the appoint endpoint. Both requests share one wait dialog field and
 * the inherited query object. Cancelling that dialog aborts the requests, and a successful submit
 * finishes the screen with a result.
 */
package com.welvitor.app.ui.workform.revision.publiccontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指派Activity
 */
public class AppointActivity extends BaseActivity {

    private static final String TAG = AppointActivity.class.getSimpleName();
    /** 资源配置 */
    private Resources resources;
    /** session */
    private Session session;
    /**
     * Read from the "OrderID" extra and sent back unchanged as the OrderID request field.
     */
    private String orderId;
    /** 指派备注填写框 */
    private EditText commentEditText;
    /** 工单ID */
    private String workOrderId;
    /** 工单编码 */
    private String workOrderCode;
    /** 协查人类型 */
    private String cooperatorPartyType;
    /**
     * Shows the chosen cooperator's name. The id that is actually submitted is kept in
     * cooperatorStaffId.
     */
    private EditText cooperatorEditText;
    private Button   chooseCooperatorButton;
    /**
     * Stays null until the tree screen returns RESULT_OK, and submitAppoint refuses to send while
     * it is null.
     */
    private Long     cooperatorStaffId;
    /**
     * Passed through from the "OrderClass" extra to the submit request.
     */
    private String orderClass = null;
    private Spinner  reasonSpinner;
    private ArrayAdapter<String> reasonAdapter;
    private String[] reasonNames;
    /**
     * Built from the server list in the same order as reasonNames, so a spinner position maps
     * directly to an entry here.
     */
    private List<Map<String, String>> reasonItems = new ArrayList<Map<String, String>>();
    private String selectedReasonCode;// 指派原因编码
    /** 确认、取消按钮 */
    private Button confirmButton, cancelButton;
    /** 提交服务器请求回调 */
    private AjaxCallback<JSONObject> submitCallback;
    private EditText recoverReasonEditText;
    /**
     * The value 1 marks results from a recover-reason picker and is distinct from the 131 used for
     * the cooperator tree.
     */
    private int recoverRequestCode = 1;
    private List<Map<String, String>> pendingReasons = new ArrayList<Map<String, String>>();
    private JsonAjaxCallback<JSONObject> reasonQueryCallback;
    /** 等待加载框 */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_workorder_fault_appoint_bz);
        setupActionBar("指派", true, false);
        resources = getResources();
        session = SessionManager.getInstance().getSession();
        commentEditText = (EditText)findViewById(R.id.return_order_comment);
        // The launching intent must carry extras, because every getString below is called on this
        // bundle directly.
        Bundle extras = getIntent().getExtras();
        workOrderId = extras.getString("WorkOrderID");
        workOrderCode = extras.getString("WorkOrderCode");
        orderId = extras.getString("OrderID");
        TextView workOrderCodeTv = (TextView)findViewById(R.id.workorder_code_content_tv);
        workOrderCodeTv.setText(workOrderCode);
        orderClass = extras.getString("OrderClass");
        cooperatorEditText = (EditText)findViewById(R.id.co_operator_et);
        //协查人选择按钮
        chooseCooperatorButton = (Button)findViewById(R.id.choose_cooperator_btn);
        // Opens the staff tree for the current job's organisation with party type "STA". The 131
        // request code is what routes the reply to the cooperator branch of onActivityResult.
        chooseCooperatorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("OrgId",session.getCurrentJob().getOrgId() + "");
                i.putExtra("PartyType", "STA");
                i.setClass(AppointActivity.this, OrgStaffTreeView.class);
                startActivityForResult(i, 131);
            }
        });
        // initViews must run before queryReasons, since the reply handler writes into
        // reasonSpinner, which initViews looks up.
        initViews();
        queryReasons();
    }

    /**
     * 查询指派原因
     */
    private void queryReasons(){
        JSONObject param = new JSONObject();
        try {
            // The dialog is created and shown before the request is built, so that the callback's
            // dismiss always has a dialog to close.
            loadingDialog = createLoadingDialog(R.string.loading_and_wait);
            loadingDialog.show();
            param.put("WorkOrderID",workOrderId);
            // The signature is computed over the same URL the request is sent to, so both strings
            // must change together.
            Map<String, Object> signedParam = RequestBuilder.createSignedParams
                    ("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/appoint/reason/query", param);
            // When the response arrives, the wait dialog is closed first and then the result goes
            // to submitCallRecord, which fills the reason spinner.
            reasonQueryCallback  = new JsonAjaxCallback<JSONObject>(){
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                    handleResult(url, jsonObject, ajaxStatus);
                }
                public void handleResult(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                    loadingDialog.dismiss();
                    submitCallRecord(url, jsonObject, ajaxStatus);
                }
            };
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/appoint/reason/query", signedParam,
                    JSONObject.class, reasonQueryCallback);
        } catch (Exception e) {
            // Any failure while building or sending the request ends here with a generic error
            // prompt.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Wraps the spinner-filling logic in a ResultHandler and hands it, together with the raw
     * response, to LoginCheckCallback.handleResponse.
     */
    protected void submitCallRecord(String url, JSONObject jsonObject,AjaxStatus ajaxStatus) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject jsonObject) throws Exception {
                JSONObject reason;
                Map<String,String> item;
                // Each element must provide ReasonCode and ReasonName, because getString throws
                // JSONException when either key is missing.
                JSONArray array = jsonObject.optJSONArray("CANCEL_REASON_LIST");
                // Example: two reasons give reasonNames of length 2 and two maps in reasonItems,
                // and spinner position 1 then maps to the second map's code.
                if(array.length() > 0) {
                    reasonNames = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        reason = array.getJSONObject(i);
                        item = new HashMap<String, String>();
                        item.put("RETURN_REASON_CODE", reason.getString("ReasonCode"));
                        item.put("RETURN_REASON_NAME", reason.getString("ReasonName"));
                        reasonItems.add(item);
                        reasonNames[i] = reason.getString("ReasonName");
                    }
                    // Defaults to the first reason so that a submit without touching the spinner
                    // still sends a reason id.
                    selectedReasonCode = reasonItems.get(0).get("RETURN_REASON_CODE");
                }else {
                    // With an empty list, a single placeholder label is shown while reasonItems
                    // stays empty, so selectedReasonCode remains null.
                    reasonNames = new String[1];
                    reasonNames[0] = "暂无指派原因";
                }
                reasonAdapter = new ArrayAdapter<String>(AppointActivity.this,
                        android.R.layout.simple_spinner_item, reasonNames);
                reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reasonSpinner.setAdapter(reasonAdapter);
                // The listener is attached only after the adapter is set, and the spinner is made
                // visible once data exists.
                reasonSpinner.setOnItemSelectedListener(new AppointReasonSelectListener());
                reasonSpinner.setVisibility(View.VISIBLE);
            }
        };
        LoginCheckCallback callback = new LoginCheckCallback(this);
        callback.handleResponse(url, jsonObject, ajaxStatus, resultHandler);
    }

    /**
     * Looks up the spinner and wires the confirm and cancel buttons. Confirm only opens a yes/no
     * dialog, and the request is sent only from its positive button.
     */
    public void initViews() {
        reasonSpinner = (Spinner)findViewById(R.id.sp_appoint_reason);
        confirmButton = (Button)findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder builder = new DialogBuilder(AppointActivity.this);
                builder.setMessage("确定要指派吗?");
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The dialog is dismissed before submitting, so a missing-staff prompt or
                        // the wait dialog from submitAppoint appears on its own.
                        submitAppoint();
                    }
                });
                builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.buildAlertDialog().show();
            }
        });
        // This id comes from a different R class than the rest of the layout. Cancel finishes the
        // screen without calling setResult.
        cancelButton = (Button)findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a wait dialog with the given message. If the user cancels it, query.ajaxCancel()
     * aborts outstanding requests on the shared query object.
     */
    private Dialog createLoadingDialog(int msgResId){
        DialogFactory df = new DialogFactory();
        Dialog dialog = df.createWaitDialog(this, resources.getString(msgResId));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 提交数据到服务器
     */
    private void submitAppoint() {
        JSONObject param = new JSONObject();
        // cooperatorStaffId is set only by a RESULT_OK reply to request 131. Before that, this
        // branch shows the "请选择人员!" prompt and nothing is sent.
        if(cooperatorEditText.getText() == null
                || cooperatorStaffId == null ||"".equals(cooperatorStaffId)){

            DialogFactory dialogFactory = new DialogFactory();
            Dialog dialog = dialogFactory.createConfirmDialog(this,"提示", "请选择人员!", "确定");
            dialog.show();
        }else{
            try {
                param.put("WorkOrderID", workOrderId);
                param.put("UseName", session.getStaffInfo().getUsername().toString());
                param.put("DispComments", commentEditText.getText());
                param.put("DispPartyType", cooperatorPartyType);
                param.put("DispPartyId", cooperatorStaffId);
                // When no reasons exist, this value is null, and org.json's put with a null value
                // removes the key, so the request then carries no DispReasonId. DispPartyType
                // behaves the same way when the tree returned no partyType.
                param.put("DispReasonId", selectedReasonCode);
                param.put("OrderClass",orderClass);
                param.put("OrderID", orderId);
                // The signed map is built from the fields above, so any field added after this
                // line is not part of the request.
                Map<String, Object> signedParam = RequestBuilder.createSignedParams(
                        "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/appoint", param);

                // Both the reason query and the submit store their wait dialog in loadingDialog,
                // and each callback dismisses whichever dialog is current.
                loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
                loadingDialog.show();
                submitCallback = new JsonAjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                        handleSubmitResult(url, jsonObject, ajaxStatus);
                    }
                    public void handleSubmitResult(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                        loadingDialog.dismiss();
                        handleSubmitResponse(url, jsonObject, ajaxStatus);
                    }
                };
                // Logs the unsigned parameters at error level, including the user name and the
                // comment text.
                Log.e(TAG,"请求参数json:" +param.toString());
                query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/appoint", signedParam,
                        JSONObject.class, submitCallback);
            } catch (JSONException e) {
                // The JSONException catch must come before the general Exception catch, because
                // the more specific catch has to be listed first.
                AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
                e.printStackTrace();
            } catch (Exception e) {
                AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same handling path as the reason query. On success the user sees an acknowledgement dialog,
     * and the screen closes only after that dialog is confirmed.
     */
    private void handleSubmitResponse(String url, JSONObject jsonObject,AjaxStatus ajaxStatus) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject jsonObject) throws Exception {
                DialogBuilder builder = new DialogBuilder(AppointActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The result code is set only here, so the calling screen receives it only
                        // after a successful submit that the user acknowledged.
                        setResult(BaseConstants.ToggleState.ENABLED);
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };
        LoginCheckCallback callback = new LoginCheckCallback(this);
        callback.handleResponse(url, jsonObject, ajaxStatus, resultHandler);
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in either branch is caught below and only printed, so a malformed reply
        // leaves the previous selection unchanged.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // 选择恢复原因
            if(requestCode == recoverRequestCode){

                String reason = null;

                // The returned RecoverReasonName is written into recoverReasonEditText. The
                // RecoverReasonId read on the next lines is not stored.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bundle.getString("RecoverReasonId");
                        reason = bundle.getString("RecoverReasonName");
                        recoverReasonEditText.setText(reason);
                    }
                }
            }else if(requestCode == 131 && RESULT_OK == resultCode){ // 协查人选择
                Bundle bundle = data.getExtras();
                // Bundle.getLong returns 0 when "id" is absent, and that value is boxed to a
                // non-null Long, so any RESULT_OK reply passes the null check in submitAppoint.
                Long id = bundle.getLong("id");
                String name = bundle.getString("name");
                String partyType = bundle.getString("partyType");

                // All three values are replaced together, so the party type sent always comes from
                // the same pick as the staff id.
                cooperatorStaffId = id;
                cooperatorEditText.setText(name);
                cooperatorPartyType = partyType;
                Log.d(TAG, "cooperatorStaffId==>" + cooperatorStaffId);
            }
        } catch (Exception e) {
            // The exception is only printed, and the user sees no prompt.
            System.out.println(e.getMessage());
        }
    }

    /**
     * Maps the selected spinner position to the matching reasonItems code.
     */
    class AppointReasonSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The bound check skips the placeholder row shown for an empty reason list, because
            // reasonItems has no entry at position 0 in that case.
            if (position < reasonItems.size()) {
                Map<String, String> item = reasonItems.get(position);
                selectedReasonCode = item.get("RETURN_REASON_CODE");
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
