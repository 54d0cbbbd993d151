/*
 * Lets a staff member accept a work order. The screen shows the order code, the signed-in staff
 * name and the current time, and takes an optional comment. onCreate reads the order id, the code
 * and an optional list position from the intent extras, then builds one shared response callback
 * before binding the views. After a confirmation dialog, the confirm button runs submitAccept,
 * which shows a wait dialog and posts the acceptance. The callback dismisses that dialog and
 * passes the response to submitCallRecord, which shows a success dialog and returns the order id
 * and position to the caller.
 */
package com.welvitor.app.ui.workform.revision.kt;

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
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.DateUtil;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptOrderKtActivity extends BaseActivity
{
    private static final String TAG = AcceptOrderKtActivity.class.getSimpleName();
    private Resources resources;
    private Session session;
    private String workOrderId;
    private String orderCode;
    /**
     * List position of the order in the calling screen, echoed back in the result intent; it stays
     * -1 when the caller passes no "position" extra.
     */
    private int position=-1;
    private TextView workOrderCodeTv;
    private TextView staffTv;
    private TextView finishTimeTv;
    private EditText commentEt;
    private Button confirmButton;
    private Button cancelButton;
    private Dialog progressDialog;
    /**
     * Created once in initCallback and reused by every submitAccept call. It dismisses
     * progressDialog, so it must only run after submitAccept has assigned that dialog.
     */
    private AjaxCallback<JSONObject> callback;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xj_workorder_fault_accept_bz);

        resources = getResources();
        session = SessionManager.getInstance().getSession();
        // getExtras assumes the launching intent carried extras. WorkOrderID is what gets sent to
        // the server; OrderCode is only displayed.
        Bundle extras = getIntent().getExtras();
        workOrderId = extras.getString("WorkOrderID");
        orderCode= extras.getString("OrderCode");
        if (extras.containsKey("position")) {
        	position=extras.getInt("position");
        }

        // initCallback has to run before any submitAccept, because submitAccept hands this
        // callback to query.ajax.
        initCallback();
        initViews();
    }

    
    private void initCallback() {
        callback = new JsonAjaxCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status)
            {
                handleCallback(url, (JSONObject) json, status);
            }

            public void handleCallback(String url, JSONObject json, AjaxStatus status)
            {
                // The wait dialog is dismissed before the result is handled, so it closes for
                // success and error responses alike.
                progressDialog.dismiss();
                submitCallRecord(url, json, status);
            }
        };
    }
    private void initViews() {
        workOrderCodeTv = ((TextView) findViewById(R.id.workorder_code_content_tv));
        workOrderCodeTv.setText(orderCode);
        staffTv = ((TextView) findViewById(R.id.accept_order_staff_tv));
        staffTv.setText(session.getStaffInfo().getStaffName().toString());

        finishTimeTv = ((TextView) findViewById(R.id.accept_order_finish_time_content_tv));
        // The displayed finish time is taken once, here. submitAccept reads DateUtil.now() again,
        // so the time sent is the moment of submission, not this shown value.
        finishTimeTv.setText(DateUtil.now());

        commentEt = ((EditText) findViewById(R.id.accept_order_comment_et));

        confirmButton = ((Button) findViewById(R.id.confirm));
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Accepting takes two steps: the button only opens a confirm dialog, and
                // submitAccept runs from that dialog's positive button.
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AcceptOrderKtActivity.this);
                builder.setMessage(resources.getString(R.string.confirm_to_accept_order));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitAccept();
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
        // Leaves without calling setResult, so the caller gets the activity's default result and
        // no order data.
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcceptOrderKtActivity.this.finish();
			}
		});
    }
    
    private void submitAccept() {
        JSONObject json = new JSONObject();
        try
        {
            // Staff fields come from the session taken in onCreate. If the staff info is missing,
            // the resulting exception lands in the generic catch below.
            json.put("staffId", session.getStaffInfo().getStaffId());
            json.put("staffName", session.getStaffInfo().getStaffName());
            json.put("Username", session.getStaffInfo().getUsername());
            json.put("WorkOrderID", workOrderId);
            json.put("finishTime",DateUtil.now());
            json.put("AcceptComment", commentEt.getText());

            // The signed parameters are built from the same endpoint string that query.ajax posts
            // to below; keep the two in step when changing either.
            Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/order/accept",json);

            // The wait dialog is assigned before the request goes out, which the shared callback
            // relies on when it dismisses progressDialog.
            progressDialog = createLoadingDialog(R.string.submitting_and_wait);
            progressDialog.show();
            Log.e(TAG, "请求参数json:" + json.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/order/accept", params, JSONObject.class, callback);
        }
        catch(JSONException e)
        {
            // A JSON build failure shows the parse-error prompt. Any other exception, such as one
            // from the session or from signing, shows the generic error prompt instead.
            AlertDialogHelper.showDialog(AcceptOrderKtActivity.this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            AlertDialogHelper.showDialog(AcceptOrderKtActivity.this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }
    /**
     * Wait dialog whose cancel event, such as a back press, aborts the pending request through
     * query.ajaxCancel before closing.
     */
    private Dialog createLoadingDialog(int messageResId) {
        Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(messageResId));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });

        return dialog;
    }
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        // Only the success path is overridden here; how failures are reported is left to
        // ResultHandler and LoginCheckCallback.
        ResultHandler optResultCallback = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception
            {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AcceptOrderKtActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	Intent intent=new Intent();
                        intent.putExtra("WorkOrderID", workOrderId);
                        intent.putExtra("position", position);
                        // The caller receives the ENABLED toggle value as the result code,
                        // together with the order id and its list position.
                        setResult(BaseConstants.ToggleState.ENABLED.intValue(),intent);
                        dialog.dismiss();
                        AcceptOrderKtActivity.this.finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };

        // The raw response and status pass through LoginCheckCallback, which decides when
        // optResultCallback's onSuccess is reached.
        new LoginCheckCallback(this).handleResponse(url, json, status, optResultCallback);
    }
}
