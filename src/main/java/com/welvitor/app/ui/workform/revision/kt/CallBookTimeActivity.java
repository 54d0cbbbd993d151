/*
 * Records an appointment time for a work order after phoning the customer. On first creation,
 * onCreate starts a call to the ContactTel extra; it then pulls the work order id out of the
 * detailParam text. The screen lets the user pick a date and time through a picker and enter a
 * reason. Confirm checks that a date was chosen and asks for confirmation, then submitAppointment
 * posts the order id, reason, time and a fixed service type behind a wait dialog. The response
 * goes through submitCallRecord, which shows a success dialog and finishes with the ENABLED result
 * code. All three buttons share one click listener that dispatches on the view id.
 */
package com.welvitor.app.ui.workform.revision.kt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBookTimeActivity extends BaseActivity
{
    private Session session;
    private static final String TAG = CallBookTimeActivity.class.getSimpleName();
    private Resources resources;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Rebuilt on each submitAppointment call. It dismisses progressDialog, which is assigned just
     * before it is created.
     */
    private JsonAjaxCallback<JSONObject> callback;
    private Dialog progressDialog;
    private String workOrderId;

    private EditText appointDateEt;
    private EditText reasonEt;
    private Button beginTimeButton;
    /**
     * Shared by the confirm, date and cancel buttons; the switch picks the branch by the clicked
     * view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {
            case R.id.confirm:
                // The field is disabled in initViews, so the user cannot type into it. Only code
                // such as the date-time picker dialog it is handed to can fill it.
                if (appointDateEt.getText().toString().equals(""))
                {
                    new DialogFactory().createConfirmDialog(CallBookTimeActivity.this, "提示", "预约日期不能空", "确定").show();
                    break;
                }
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(CallBookTimeActivity.this);
                builder.setMessage(resources.getString(R.string.confirm_to_appoint_order));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        submitAppointment();
                    }
                });
                builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.buildAlertDialog().show();
                break;
            case R.id.task_plan_btnBeginTime:

                hideIM(v);

                // The picker starts from the current time, formatted with the same pattern it
                // receives as text.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String startDateTime = dateFormat.format(new Date());
                new DialogFactory().createDateTimePickerDialog(CallBookTimeActivity.this, appointDateEt, startDateTime)
                        .show();
                break;

            // Finishes without setResult, leaving the default result for the caller.
            case io.dcloud.R.id.cancel:
                CallBookTimeActivity.this.finish();
                break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupActionBar("预约", true, false);
        resources = getResources();
        session = SessionManager.getInstance().getSession();

        // [START 调用电话]
        Bundle extras = getIntent().getExtras();
        // The call is placed only on the first creation. When the activity is recreated with saved
        // state, the phone call is not started again.
        if (savedInstanceState == null)
        {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + extras.getString("ContactTel")));
            // ACTION_CALL dials the number directly rather than opening the dialer, which Android
            // allows only with the CALL_PHONE permission.
            startActivityForResult(intent, 235);
        }
        // [END 调用电话]

        // [START 获取WordOrderId]
        String requestParam = extras.getString("detailParam");
        Log.e(TAG, "请求参数detailParam:" + requestParam);
        // Takes the text that follows the key plus one character, up to the next comma or the end.
        // For "WorkOrderID=123,Type=2", beginIndex is 0 + 11 + 1 = 12 and endIndex is 15, giving
        // "123". For "WorkOrderID=77" there is no comma, so substring(12) gives "77".
        int keyLength = "WorkOrderID".length();
        int beginIndex = requestParam.indexOf("WorkOrderID") + keyLength + 1;
        int endIndex = requestParam.indexOf(',', beginIndex);
        workOrderId = endIndex == -1 ? requestParam.substring(beginIndex) : requestParam.substring(beginIndex, endIndex);
        // [END 获取WordOrderId]

        initViews();
    }

    private void initViews()
    {
        // The layout is set here rather than in onCreate, so every findViewById below must come
        // after this call.
        setContentView(R.layout.call_booktime);

        appointDateEt = (EditText) findViewById(R.id.appoint_date_et);
        reasonEt = ((EditText) findViewById(R.id.appoint_reason_remark_et));

        confirmButton = ((Button) findViewById(R.id.confirm));
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        beginTimeButton = (Button) findViewById(R.id.task_plan_btnBeginTime);

        beginTimeButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        appointDateEt.setEnabled(false);
    }

    protected void submitAppointment()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("WorkOrderID", workOrderId);
            json.put("Comment", reasonEt.getText().toString());
            json.put("AppointDateTime", appointDateEt.getText().toString());
            // ServiceType is a fixed code sent with every appointment from this screen.
            json.put("ServiceType", "SVC0006");

            // Built from the same endpoint string that query.ajax posts to below; keep the two in
            // step when changing either.
            Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/ktworkorder/opertion", json);
            Log.i(TAG, "json:" + json);
            // The wait dialog is assigned before the callback is created and the request sent,
            // since the callback dismisses it.
            progressDialog = createLoadingDialog(R.string.submitting_and_wait);
            progressDialog.show();

            callback = new JsonAjaxCallback() {
                @Override
                public void callback(String url, Object json, AjaxStatus status)
                {
                    handleCallback(url, (JSONObject) json, status);
                }

                public void handleCallback(String url, JSONObject json, AjaxStatus status)
                {
                    progressDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            Log.e(TAG, "请求参数json:" + json.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/ktworkorder/opertion", params, JSONObject.class, callback);
        }
        catch (JSONException e)
        {
            // A JSON build failure shows the parse-error prompt. Any other exception shows the
            // generic error prompt instead.
            AlertDialogHelper.showDialog(CallBookTimeActivity.this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            AlertDialogHelper.showDialog(CallBookTimeActivity.this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    private void submitCallRecord(String url, JSONObject json, AjaxStatus status)
    {
        ResultHandler optResultCallback = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception
            {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(CallBookTimeActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only a result code goes back to the caller, with no data intent.
                        setResult(BaseConstants.ToggleState.ENABLED.intValue());
                        dialog.dismiss();
                        CallBookTimeActivity.this.finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };

        // The raw response and status pass through LoginCheckCallback, which decides when
        // onSuccess above is reached.
        new LoginCheckCallback(this).handleResponse(url, json, status, optResultCallback);
    }

    private Dialog createLoadingDialog(int loadingMsg)
    {
        DialogFactory dialogFactory = new DialogFactory();
        Dialog dialog = dialogFactory.createWaitDialog(this, resources.getString(loadingMsg));
        // Cancelling only closes the dialog and does not abort the request. The callback therefore
        // still runs later, and submitCallRecord can still show the success dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
