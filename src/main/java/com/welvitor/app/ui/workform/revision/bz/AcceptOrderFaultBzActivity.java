/*
 * Lets the logged-in staff member accept a fault work order. onCreate reads WorkOrderID,
 * WorkOrderCode and an optional position from the extras, then builds the response callback and
 * the views. Confirm opens a confirmation dialog, then submitAccept shows a progress dialog and
 * posts the JSON request. The callback closes that dialog and passes the response through
 * LoginCheckCallback to a ResultHandler. Its success path shows a message, and its OK button
 * returns WorkOrderID and position as the activity result.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.DateUtil;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障工单--接单
 */
public class AcceptOrderFaultBzActivity extends BaseActivity {

    private static final String logTag = AcceptOrderFaultBzActivity.class.getSimpleName();

    private TextView workOrderCodeTv;
    private TextView acceptStaffName;
    private EditText acceptComment;
    private Resources resources;
    private Button cancelButton, confirmButton;
    private Session session;
    private String workOrderId, workOrderCode;
    /**
     * Stays -1 when the caller passes no "position" extra, and is sent back unchanged in the
     * result so the caller can find the row it opened.
     */
    private int position = -1;
    private AjaxCallback<JSONObject> responseCallback;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_workorder_fault_accept_bz);
        setupActionBar("接单", true, false);
        resources = getResources();
        session = SessionManager.getInstance().getSession();
        Bundle bundle = getIntent().getExtras();
        workOrderId = bundle.getString("WorkOrderID");
        workOrderCode = bundle.getString("WorkOrderCode");
        if(bundle.containsKey("position"))
            position = bundle.getInt("position");
        // Must run before any submit, because submitAccept hands responseCallback to query.ajax.
        initCallback();
        initViews();
    }

    private void initCallback() {
        responseCallback = new JsonAjaxCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status) {
                handleResult(url, (JSONObject) json, status);
            }

            // progressDialog is created and shown in submitAccept before the request is sent, so
            // it is set by the time this response arrives.
            public void handleResult(String url, JSONObject json,AjaxStatus status) {
                // 隐藏进度条
                progressDialog.dismiss();
                submitCallRecord(url, json, status);
            }
        };
    }

    private void initViews() {
        workOrderCodeTv = (TextView)findViewById(R.id.workorder_code_content_tv);
        workOrderCodeTv.setText(workOrderCode);
        acceptStaffName = (TextView)findViewById(R.id.accept_order_staff_tv);
        // Assumes the session holds staff info; this name is display only, while staffId and
        // Username are what the request sends.
        acceptStaffName.setText(session.getStaffInfo().getStaffName().toString());
        acceptComment = (EditText)findViewById(R.id.accept_order_comment_et);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(AcceptOrderFaultBzActivity.this);
                dialogBuilder.setMessage(resources.getString(R.string.confirm_to_accept_order));
                dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitAccept();
                    }
                });
                dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.buildAlertDialog().show();
            }
        });
        cancelButton = (Button)findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void submitAccept() {
        JSONObject json = new JSONObject();
        try {
            json.put("staffId", session.getStaffInfo().getStaffId());
            json.put("Username", session.getStaffInfo().getUsername());
            json.put("WorkOrderID", workOrderId);
            // The accept time comes from the device clock at the moment of submit, not from when
            // the screen opened.
            json.put("AcceptTime", DateUtil.getCurrentTime());
            json.put("AcceptComment", acceptComment.getText());

            Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/accept", json);
            // Shown before the request goes out; the callback dismisses it, and cancelling it (see
            // createProgressDialog) calls query.ajaxCancel.
            progressDialog = createProgressDialog(R.string.submitting_and_wait);
            progressDialog.show();
            Log.e(logTag, "请求参数json:" + json.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/accept", params, JSONObject.class, responseCallback);
        } catch (JSONException e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Wraps a wait dialog so that cancelling it also calls query.ajaxCancel before dismissing, so
     * the user can back out of a stalled submit.
     */
    private Dialog createProgressDialog(int resId) {
        String title = resources.getString(resId);
        Dialog dialog = new DialogFactory().createWaitDialog(this, title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    //提交响应结果
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        // Only onSuccess is overridden; error results take the handling already built into
        // ResultHandler and LoginCheckCallback.
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(AcceptOrderFaultBzActivity.this);
                dialogBuilder.setMessage(resources.getString(R.string.opt_success));
                dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putExtra("WorkOrderID", workOrderId);
                        data.putExtra("position", position);
                        // The result code is ToggleState.ENABLED.intValue() rather than RESULT_OK,
                        // so the caller's onActivityResult must check for that value. WorkOrderID
                        // and position tell it which order changed.
                        AcceptOrderFaultBzActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue(), data);
                        dialog.dismiss();
                        AcceptOrderFaultBzActivity.this.finish();
                    }
                });
                dialogBuilder.buildAlertDialog().show();
            }
            
        };
        // LoginCheckCallback takes the raw url, json and status and decides whether
        // resultHandler's onSuccess runs.
        new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
    }
}
