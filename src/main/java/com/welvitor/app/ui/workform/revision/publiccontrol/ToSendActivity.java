/*
 * Screen for transferring a work order to another organization or staff member. It reads the
 * order's identifiers from the launching Intent and seeds both possible targets from the logged-in
 * session. It then fetches the transfer reasons from the server into a spinner. A second spinner
 * switches between in-group transfer, which shows the org row, and cross-group transfer, which
 * shows the cooperator row; pickers opened from the two image buttons report back through
 * onActivityResult to overwrite the matching target. Confirming posts a request built from
 * whichever row is visible, and on success the activity sets its result and finishes once the user
 * acknowledges.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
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

public class ToSendActivity extends BaseActivity {

    private static final String TAG = ToSendActivity.class.getSimpleName();
    //工单类型
    private String serviceType;
    // 工单编码
    private String workOrderCode;
    // 工单ID
    private String workOrderId;
    /**
     * Forwarded unchanged as OrderID in the transfer request.
     */
    private String orderId;
    // 转派原因列表
    private List<Map<String, String>> reasonMapList = new ArrayList<Map<String, String>>();
    // 选中的转派原因编码
    private String selectedReasonCode;
    // 转派原因名称列表
    protected String[] reasonNames;

    // 提交按钮
    private Button confirmButton;

    /**
     * Free-text remark, sent as TransComments.
     */
    private EditText commentEdit;
    /**
     * Shows the in-group target's name; its text is sent as TransPartyName when the org row is
     * visible.
     */
    private EditText cooperOrgEdit;
    /**
     * Shows the cross-group target's name; its text is sent as TransPartyName when the cooperator
     * row is visible.
     */
    private EditText cooperatorEdit;
    // 取消按钮
    private Button cancelButton;
    // 转派原因列表
    private Spinner reasonSpinner;
    //转派方式列表
    private Spinner sendTypeSpinner;
    // 工单类型
    private String orderClass = null;

    // 转派原因列表适配器
    private ArrayAdapter<String> reasonAdapter;

    // 转派方式列表适配器
    private ArrayAdapter<String> sendTypeAdapter;

    // 转派方式列表
    protected String[] sendTypeNames;

    private Resources resources;
    /**
     * Read once in onCreate; supplies the default targets, the org id passed to both pickers and
     * the user name in the request.
     */
    private Session session;
    /**
     * Compared first in onActivityResult, before the picker codes 131 and 133.
     */
    private int recoverRequestCode = 1;
    private EditText recoverReasonEdit;

    /**
     * Cross-group target id, seeded with the logged-in staff id and replaced by the result of
     * picker 131.
     */
    private Long cooperatorStaffId;
    /**
     * In-group target id, seeded with the current job's org id and replaced by the result of
     * picker 133.
     */
    private Long cooperOrgId;
    /**
     * Party type for in-group transfer: "ORG" by default, then whatever picker 133 returns.
     */
    private String partyType; //组织或者员工
    /**
     * The partyType returned from the cooperator picker, or null until a cooperator is picked.
     */
    private String cooperatorPartyType;
    /**
     * Handles the reason-list response; it must exist before loadReasons fires its request.
     */
    private AjaxCallback<JSONObject> reasonCallback;
    /**
     * Handles the transfer response sent from submitToSend.
     */
    private AjaxCallback<JSONObject> submitCallback;
    /**
     * Shared by both requests and replaced before each one is sent; each callback dismisses
     * whichever dialog is current when its response arrives.
     */
    private Dialog loadingDialog;
    private List<Map<String, String>> tempMapList = new ArrayList<>();
    /**
     * 协办人
     */
    private LinearLayout coOperatorLayout;
    /**
     * 协办部门
     */
    private LinearLayout coOperatorOrgLayout;
    /**
     * Opens the org/staff tree with request code 133 to choose the in-group target.
     */
    private ImageButton chooseOrgButton;
    /**
     * Opens the same tree with request code 131 to choose the cross-group cooperator.
     */
    private ImageButton chooseCooperatorButton;

    /**
     * Order matters here: fields and defaults are set first, then initCallbacks, then initViews
     * (which finds the spinners), then loadReasons, which needs both the callbacks and the
     * send-type spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_workorder_fault_tosend_bz);
        setupActionBar("转派", true, false);
        resources = getResources();
        session = SessionManager.getInstance().getSession();
        Bundle bundle = getIntent().getExtras();
        serviceType = bundle.getString("ServiceType");
        workOrderId = bundle.getString("WorkOrderID");
        workOrderCode = bundle.getString("WorkOrderCode");
        orderId = bundle.getString("OrderID");
        TextView workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);

        commentEdit = (EditText) findViewById(R.id.return_order_comment);

        workOrderCodeTv.setText(workOrderCode);
        workOrderCodeTv.setEnabled(false);

        orderClass = bundle.getString("OrderClass");
        coOperatorLayout = (LinearLayout) findViewById(R.id.coOperatorLayout);
        coOperatorOrgLayout = (LinearLayout) findViewById(R.id.coOperatorLayout1);
        cooperatorEdit = (EditText) findViewById(R.id.co_operator_et);
        cooperOrgEdit = (EditText) findViewById(R.id.cooper_org_et);
        chooseOrgButton = (ImageButton) findViewById(R.id.choose_target_org_btn);
        chooseOrgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The org id is converted to a String before it goes into the extra; this picker
                // also gets IsAuth=true, which the cooperator picker does not.
                intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
                intent.putExtra("PartyType", "STA");
                intent.putExtra("IsAuth", true);
                intent.setClass(ToSendActivity.this, OrgStaffTreeView.class);
                startActivityForResult(intent, 133);
            }
        });
        chooseCooperatorButton = (ImageButton) findViewById(R.id.choose_cooperator_btn);
        chooseCooperatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
                intent.putExtra("PartyType", "STA");
                intent.setClass(ToSendActivity.this, OrgStaffTreeView.class);
                startActivityForResult(intent, 131);
            }
        });

        // Defaults mean both modes have a target with no pick at all, e.g. an in-group transfer
        // sends the current org with type "ORG", and a cross-group transfer sends the logged-in
        // staff member.
        cooperOrgId = session.getCurrentJob().getOrgId();
        cooperOrgEdit.setText(session.getCurrentJob().getOrgName());
        cooperatorStaffId = session.getStaffInfo().getStaffId();
        cooperatorEdit.setText(session.getStaffInfo().getStaffName());
        partyType = "ORG";
        Log.d(TAG, "cooperatorStaffId==>" + cooperatorStaffId);
        initCallbacks();
        initViews();
        loadReasons();
    }

    /**
     * Wires the submit and cancel buttons. Submit asks for confirmation first, and only the
     * positive button calls submitToSend. Cancel finishes without calling setResult, so the caller
     * gets Android's default cancelled result.
     */
    public void initViews() {
        reasonSpinner = (Spinner) findViewById(R.id.accept_order_staff_spinner);
        sendTypeSpinner = (Spinner) findViewById(R.id.toSendTypespinner);
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder builder = new DialogBuilder(ToSendActivity.this);
                builder.setMessage(resources.getString(R.string.confirm_to_send_order));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitToSend();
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
        });
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both callbacks follow the same shape: dismiss the loading dialog, then hand the raw response
     * to the page-specific parser.
     */
    private void initCallbacks() {
        reasonCallback = new JsonAjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                handleResponse(url, object, status);
            }

            public void handleResponse(String url, JSONObject object, AjaxStatus status) {
                loadingDialog.dismiss();
                submitCallRecord(url, object, status);
            }
        };
        submitCallback = new JsonAjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                handleResponse(url, object, status);
            }

            public void handleResponse(String url, JSONObject object, AjaxStatus status) {
                loadingDialog.dismiss();
                onSubmitResponse(url, object, status);
            }
        };
    }

    /**
     * Sends the reason query for this order, then builds the send-type spinner. The spinner setup
     * does not wait for the response, and it still runs if building the JSON params throws,
     * because that exception is caught above it.
     */
    private void loadReasons() {
        JSONObject params = new JSONObject();
        try {
            params.put("WorkOrderID", workOrderId);

            String url = "http://203.0.113.1:8080/MOBILE/api/client/xj/workorder/tosend/reason/query";
            Map<String, Object> requestParams = RequestBuilder.createSignedParams(url, params);
            // The dialog is assigned before the request so that reasonCallback can dismiss it.
            loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
            loadingDialog.show();

            Log.e("转派原因参数", params.toString());
            query.ajax(url, requestParams, JSONObject.class, reasonCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendTypeNames = new String[]{"组内转派", "跨组转派"};
        sendTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                sendTypeNames);
        sendTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sendTypeSpinner.setAdapter(sendTypeAdapter);
        sendTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is matched by name, so index 0 is in-group and shows only the org
                // row, and index 1 shows only the cooperator row; submitToSend later reads this
                // visibility to pick the target.
                if ("组内转派".equals(sendTypeNames[position])) {
                    coOperatorLayout.setVisibility(View.GONE);
                    coOperatorOrgLayout.setVisibility(View.VISIBLE);
                } else {
                    coOperatorLayout.setVisibility(View.VISIBLE);
                    coOperatorOrgLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

    }

    /**
     * Cancelling the dialog, for example with the back key, also cancels the pending request on
     * query, so no callback runs the page logic afterwards for that request.
     */
    private Dialog createLoadingDialog(int messageId) {
        Dialog dialog = new DialogFactory().createWaitDialog(this,
                resources.getString(R.string.loading_and_wait));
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
     * Parses the reason-list response. The handler and the raw response are passed to
     * LoginCheckCallback.handleResponse, and onSuccess below holds this page's work.
     */
    private void submitCallRecord(String url, JSONObject object, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {

            @Override
            protected void onResultError(int code, String message) {
                super.onResultError(code, message);
            }

            @Override
            protected void onException(Exception exception) {
                super.onException(exception);
            }

            @Override
            protected void onSuccess(JSONObject returnJson) throws Exception {
                Log.e("returnJson", returnJson.toString());
                JSONArray jsonArray = returnJson.optJSONArray("CANCEL_REASON_LIST");
                // For each entry, the code and name go into reasonMapList and the name goes into
                // reasonNames at the same index, so spinner position i maps to
                // reasonMapList.get(i). The first code is preselected, matching the spinner's
                // initial position 0.
                if (jsonArray.length() > 0) {
                    reasonNames = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject reasonJson = jsonArray.getJSONObject(i);
                        Map<String, String> reason = new HashMap<String, String>();
                        reason.put("RETURN_REASON_CODE", reasonJson.getString("ReasonCode"));
                        reason.put("RETURN_REASON_NAME", reasonJson.getString("ReasonName"));
                        reasonMapList.add(reason);
                        reasonNames[i] = reasonJson.getString("ReasonName");
                    }
                    selectedReasonCode = reasonMapList.get(0).get("RETURN_REASON_CODE");
                } else {
                    // With no reasons, a single placeholder is shown, reasonMapList stays empty
                    // and selectedReasonCode stays null, so TransReasonId is sent as null.
                    reasonNames = new String[1];
                    reasonNames[0] = "暂无转派原因";
                }
                reasonAdapter = new ArrayAdapter<String>(ToSendActivity.this,
                        android.R.layout.simple_spinner_item, reasonNames);
                reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reasonSpinner.setAdapter(reasonAdapter);
                reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        // 无原因时仅显示占位项
                        if (position < reasonMapList.size()) {
                            // Because of the size check, picking position 0 with an empty list
                            // skips the lookup, since 0 < 0 is false.
                            selectedReasonCode = reasonMapList.get(position).get("RETURN_REASON_CODE")
                                    .toString();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                });

            }

        };
        new LoginCheckCallback(this).handleResponse(url, object, status, handler);
    }

    /**
     * Builds and posts the transfer request.
     */
    private void submitToSend() {
        JSONObject params = new JSONObject();
        // This check looks only at the cooperator fields, in both modes. onCreate seeds the id
        // from the session, so it normally passes without any pick.
        if (cooperatorEdit.getText() == null || cooperatorStaffId == null || "".equals(cooperatorStaffId)) {
            DialogFactory dialog = new DialogFactory();
            dialog.createConfirmDialog(this, "提示", "请选择人员!", "确定").show();
        } else {
            try {
                params.put("WorkOrderID", workOrderId);
                params.put("UseName", session.getStaffInfo().getUsername().toString());
                params.put("TransComments", commentEdit.getText());
                // In-group transfer sends the org fields; cross-group transfer sends the
                // cooperator fields and the party type from the cooperator picker.
                boolean crossGroup = coOperatorLayout.getVisibility() == View.VISIBLE;
                // Worked case: with cross-group selected and no cooperator picked, the request
                // carries "STA", the logged-in staff id and that staff name. With in-group and no
                // org picked, it carries "ORG", the current job's org id and its name.
                params.put("TransPartyType", crossGroup ? (cooperatorPartyType != null ? cooperatorPartyType : "STA") : partyType);
                params.put("TransPartyId", crossGroup ? cooperatorStaffId : cooperOrgId);
                params.put("TransPartyName", crossGroup ? cooperatorEdit.getText().toString() : cooperOrgEdit.getText().toString());
                // This is whatever the reason spinner last set, or the first reason if the user
                // never touched it.
                params.put("TransReasonId", selectedReasonCode);
                // 工单类型
                params.put("OrderClass", orderClass);
                params.put("ServiceType", serviceType);
                params.put("OrderID", orderId);
                // The signed request map is built from params, so every field has to be in params
                // before this call; anything added afterwards is not part of requestParams.
                Map<String, Object> requestParams = RequestBuilder.createSignedParams(
                        "http://203.0.113.1:8080/MOBILE/api/client/xj/workorder/barrier/tosend", params);
                String url = "http://203.0.113.1:8080/MOBILE/api/client/xj/workorder/barrier/tosend";
                // Assigned before the request so that submitCallback dismisses this dialog, not
                // the earlier one from the reason query.
                loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
                loadingDialog.show();

                Log.e(TAG, "请求参数json:" + params.toString());

                query.ajax(url, requestParams, JSONObject.class, submitCallback);

            } catch (JSONException e) {
                AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                        R.string.json_parser_failed);
                e.printStackTrace();
            } catch (Exception e) {
                AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles the transfer response. Only onSuccess is overridden, so other outcomes use
     * ResultHandler's own behaviour.
     */
    private void onSubmitResponse(String url, JSONObject object, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(ToSendActivity.this) {
            @Override
            protected void onSuccess(JSONObject returnJson) throws Exception {
                DialogBuilder builder = new DialogBuilder(ToSendActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the only path that returns ToggleState.ENABLED's int as the
                        // result code, and it happens only after the user taps confirm on the
                        // success message.
                        setResult(BaseConstants.ToggleState.ENABLED.intValue());
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };
        new LoginCheckCallback(this).handleResponse(url, object, status, handler);
    }

    /**
     * Routes picker results by request code: 131 updates the cooperator fields and 133 updates the
     * org fields. Each pick replaces the id, the shown name and the matching party type together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == recoverRequestCode) {

                if (resultCode == RESULT_OK) {
                    // 结果码和请求码均匹配
                    Bundle bundle = data.getExtras();
                    // 查询参数
                    if (null != bundle) {
                        String recoverReasonId = bundle.getString("RecoverReasonId"); // 申请回单原因id
                        String recoverReasonName = bundle.getString("RecoverReasonName"); // 申请回单原因名称
                        recoverReasonEdit.setText(recoverReasonName);
                    }
                }
            } else if (requestCode == 131) {
                if (RESULT_OK == resultCode) {
                    Bundle b = data.getExtras();


                    // The new values are read into locals first, so a missing extras Bundle throws
                    // before any field changes.
                    long sid = b.getLong("id");
                    String sname = b.getString("name");
                    String stype = b.getString("partyType");

                    // Only the staff fields and the cooperator party type change here.
                    this.cooperatorStaffId = sid;
                    this.cooperatorEdit.setText(sname);
                    // Kept apart from partyType so that a cooperator pick never changes the
                    // in-group party type; submitToSend falls back to "STA" while this is null.
                    this.cooperatorPartyType = stype;

                    Log.d(TAG, "cooperatorStaffId==>" + cooperatorStaffId);

                }
            } else if (requestCode == 133) {
                if (RESULT_OK == resultCode) {

                    Bundle b = data.getExtras();

                    long sid = b.getLong("id");
                    String sname = b.getString("name");
                    String stype = b.getString("partyType");

                    this.cooperOrgId = sid;
                    this.cooperOrgEdit.setText(sname);
                    // Overwrites the "ORG" default, so the in-group TransPartyType becomes
                    // whatever type the tree returned for the chosen node.
                    this.partyType = stype;

                    Log.d(TAG, "cooperOrgId==>" + cooperOrgId);

                }

            }
        } catch (Exception e) {
            // Any exception here, such as a null data Intent, is caught and only its message is
            // printed, so the screen stays open with the previous target values.
            System.out.println(e.getMessage());
        }

    }
}
