/*
 * Collects a begin time, an end time and a reason for suspending a work order, checks them, and
 * posts a signed suspension request to the server. onCreate reads the order identifiers from the
 * launching intent, then initViews wires up the time pickers and the confirm and cancel buttons.
 * Confirm asks the user to approve before submitApply runs. submitApply validates the fields in a
 * fixed order, shows a loading dialog and sends the request through the activity's query object
 * with ajaxCallback. The response closes the loading dialog and goes to submitCallRecord, which on
 * success sets a result code and closes the activity.
 */
package com.welvitor.app.ui.workform.revision.pubcust;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂起申请
 */
public class PelHangupApplyActivity extends BaseActivity {

    private static final String TAG = PelHangupApplyActivity.class.getSimpleName();

    /**
     * Current login session from SessionManager; submitApply takes the staff id from it.
     */
    private Session session;
    // 原因编辑
    private EditText reasonEdit;
    // 开始时间 编辑
    private EditText beginTimeEdit;
    // 开始时间 Button
    private Button beginTimeButton;
    // 结束时间 编辑
    private EditText endTimeEdit;
    // 结束时间 Button
    private Button endTimeButton;
    // 确定 Button
    private Button confirmButton;
    // 取消 Button
    private Button cancelButton;

    /**
     * Set by both initCallback and submitApply, so the last assignment handles the response; both
     * versions dismiss loadingDialog and then forward to submitCallRecord.
     */
    private AjaxCallback<JSONObject> ajaxCallback;

    /**
     * Read from the "WorkOrderID" extra and sent unchanged as the WorkOrderID request field.
     */
    private String workOrderId;

    private String orderId;
    
    // loading dialog
    private Dialog loadingDialog;
    /**
     * Cached in onCreate so the dialog code can read string resources.
     */
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_workorder_hangup_apply_pel);
        setupActionBar("挂起申请", true, false);
        resources = getResources();
        session = SessionManager.getInstance().getSession();

        // The launching intent must carry extras. A missing key yields null, and putting null into
        // the org.json JSONObject leaves that field out of the request.
        Bundle bundle = getIntent().getExtras();
        workOrderId = bundle.getString("WorkOrderID");
        orderId = bundle.getString("OrderID");

        // The callback is prepared before the views, so ajaxCallback is non-null from the start;
        // submitApply replaces it before each request.
        initCallback();

        initViews();

    }

    public void initViews() {

        // 开始时间
        beginTimeButton = (Button) findViewById(R.id.btnBeginTime);
        beginTimeEdit = (EditText) findViewById(R.id.begin_time_et);

        // 结束时间
        endTimeButton = (Button) findViewById(R.id.btnEndTime);
        endTimeEdit = (EditText) findViewById(R.id.end_time_et);

        // 挂起原因
        reasonEdit = (EditText) findViewById(R.id.hangup_reason_et);

        beginTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏输入键盘
                hideIM(v);
                // Seeds the picker with the current time, formatted with the same pattern that
                // submitApply parses with.
                final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentTime = sf.format(new Date());
                // The picker writes its choice into beginTimeEdit, which is the field submitApply
                // reads.
                Dialog dateTimePicker = new DialogFactory().createDateTimePickerDialog(PelHangupApplyActivity.this,
                        PelHangupApplyActivity.this.beginTimeEdit, currentTime);
                dateTimePicker.show();
            }
        });

        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏输入键盘
                hideIM(v);
                final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentTime = sf.format(new Date());
                // Same as the begin picker, but it targets endTimeEdit.
                Dialog dateTimePicker = new DialogFactory().createDateTimePickerDialog(PelHangupApplyActivity.this,
                        PelHangupApplyActivity.this.endTimeEdit, currentTime);
                dateTimePicker.show();
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission only happens after the user confirms in this dialog; the negative
                // button just closes it and leaves the form as it was.
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PelHangupApplyActivity.this);
                builder.setMessage("确定要申请挂起吗?");
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitApply();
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

        // The id comes from io.dcloud.R rather than the app's R class. This button finishes the
        // activity without setting a result.
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelHangupApplyActivity.this.finish();
            }
        });

    }

    /**
     * Runs its checks in order and stops at the first failure with a prompt dialog: begin time
     * present, begin time not earlier than now, end time present, end time not earlier than begin,
     * reason non-empty. A request is sent only when every check passes. For example, a begin of
     * 10:00:00 and an end of 10:00:00 give a difference of 0, which is not below 0, so equal times
     * pass; an end of 09:59:59 fails with the end-after-begin prompt.
     */
    private void submitApply() {
        JSONObject param = new JSONObject();
        try {
            if (beginTimeEdit.getText() != null) {
                final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String beginTime = beginTimeEdit.getText().toString();
                if (beginTime.equals("")) {
                    Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示", "请选择挂起时间!", "确定");
                    dialog.show();
                } else {
                    // Text that doesn't match the pattern makes parse throw ParseException, which
                    // falls to the generic catch below and shows the unknown-error dialog.
                    Date beginDate = sf.parse(beginTime);
                    // Compares epoch milliseconds. A begin time one second in the past gives a
                    // negative difference and is rejected.
                    if (beginDate.getTime() - new Date().getTime() < 0) {
                        Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示", "挂起时间要大于当前时间!", "确定");
                        dialog.show();
                    } else {
                        if (endTimeEdit.getText() != null) {
                            String endTime = endTimeEdit.getText().toString();
                            if (endTime.equals("")) {
                                Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示", "请选择挂起结束时间!", "确定");
                                dialog.show();
                            } else {

                                Date endDate = sf.parse(endTime);
                                if (endDate.getTime() - beginDate.getTime() < 0) {
                                    Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示", "挂起结束时间要大于开始时间!", "确定");
                                    dialog.show();
                                } else {
                                    if (reasonEdit.getText() == null || "".equals(reasonEdit.getText().toString())) {
                                        Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示", "挂起原因不能为空!", "确定");
                                        dialog.show();
                                    } else {
                                        
                                        param.put("StaffId", session.getStaffInfo().getStaffId());
                                        // The Editable objects themselves are stored here;
                                        // JSONObject turns them into strings with toString when it
                                        // serializes.
                                        param.put("PauseTime", beginTimeEdit.getText());
                                        param.put("UnPauseTime", endTimeEdit.getText());
                                        param.put("PauseReason", reasonEdit.getText());

                                        param.put("OperName", "hangupApllyPelOrderForEBiz");
                                        param.put("WorkOrderID", workOrderId);
                                        param.put("OrderID", orderId);
                                        
                                        // Builds the signed request map from param for the same
                                        // URL that the ajax call below posts to.
                                        Map<String, Object> requestParams = RequestBuilder.createSignedParams(
                                                "http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations", param);

                                        // The loading dialog is created and shown before the
                                        // request is sent, so the callback always has a dialog to
                                        // dismiss. Cancelling the dialog runs the listener set in
                                        // createLoadingDialog.
                                        loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
                                        loadingDialog.show();
                                        // Rebuilt on each submit with the same behaviour as the
                                        // version set up in initCallback.
                                        ajaxCallback = new JsonAjaxCallback() {
                                            @Override
                                            public void callback(String url, Object object, AjaxStatus status) {
                                                onResponse(url, (JSONObject) object, status);
                                            }

                                            public void onResponse(String url, JSONObject json, AjaxStatus status) {
                                                // 提交处理完毕，关闭加载框
                                                loadingDialog.dismiss();
                                                PelHangupApplyActivity.this.submitCallRecord(url, json, status);
                                            }
                                            
                                        };
                                        
                                        // Logs the plain parameter JSON, not the signed map, at
                                        // error level before sending.
                                        Log.e(TAG, "请求参数json:" + param.toString());
                                        // Asynchronous: the result arrives on ajaxCallback, and
                                        // submitApply returns at once.
                                        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations", requestParams,
                                                JSONObject.class,  ajaxCallback);
                                    }
                                }
                            }
                        } else {
                            // Reached only when getText() returns null; it shows the same prompt
                            // as an empty end time.
                            Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示", "请选择挂起结束时间!", "确定");
                            dialog.show();
                        }
                    }
                }
            } else {
                Dialog dialog = new DialogFactory().createConfirmDialog(this, "提示", "请选择挂起时间!", "确定");
                dialog.show();
            }
        } catch (JSONException e) {
            // Failures from the param.put calls land here and show the JSON-parse prompt instead
            // of the unknown-error one.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Gives ajaxCallback its first value: dismiss the loading dialog, then pass the response to
     * submitCallRecord.
     */
    private void initCallback() {
        ajaxCallback = new JsonAjaxCallback() {
            @Override
            public void callback(String url, Object object, AjaxStatus status) {
                onResponse(url, (JSONObject) object, status);
            }

            public void onResponse(String url, JSONObject json, AjaxStatus status) {
                // 提交处理完毕，关闭加载框
                loadingDialog.dismiss();
                PelHangupApplyActivity.this.submitCallRecord(url, json, status);
            }
        };

    }

    /**
     * Builds the wait dialog shown during submission; its text comes from
     * R.string.loading_and_wait. Cancelling the dialog, for example with the back key, calls
     * query.ajaxCancel to stop pending requests and then dismisses the dialog.
     */
    private Dialog createLoadingDialog(int msg) {
        Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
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
     * Passes the raw response to LoginCheckCallback together with handler. Handler's onSuccess
     * shows a success message, and its confirm button reports the outcome to the caller and closes
     * this screen. Failed responses are left to LoginCheckCallback and ResultHandler.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {

        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject result) throws Exception {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PelHangupApplyActivity.this);
                builder.setMessage(PelHangupApplyActivity.this.resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result code, ToggleState.ENABLED.intValue(), is set before finish so
                        // that the starting activity receives it.
                        PelHangupApplyActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
                        dialog.dismiss();
                        PelHangupApplyActivity.this.finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };

        LoginCheckCallback wrapper = new LoginCheckCallback(this);
        wrapper.handleResponse(url, json, status, handler);

    }
}
