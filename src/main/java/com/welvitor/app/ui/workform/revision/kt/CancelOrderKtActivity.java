/*
 * Lets the logged-in staff member cancel a work order by choosing a reason and typing a
 * description. onCreate takes the order ID out of the detailParam extra, builds the views, then
 * requests the reason list at once. submitCallRecord fills the spinner from that reply and sets
 * reasonCode to the first reason; CancelOrderReasonListener updates it as the user picks. Confirm
 * checks the description, asks for confirmation, then submitCancel posts the signed request and
 * handleSubmitResponse closes the screen with a result code. Both requests share loadingDialog,
 * and each callback dismisses it before handling the reply.
 */
package com.welvitor.app.ui.workform.revision.kt;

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
import com.welvitor.base.util.StringHelper;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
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

public class CancelOrderKtActivity extends BaseActivity {
    private Session session;
    private String workOrderId;
    private String orderCode;

    private Button confirmButton;
    private Button cancelButton;
    private TextView orderCodeTv;
    private TextView executorTv;//执行者
    private Spinner reasonTypeSpinner; //退单小原因
    private EditText reasonEt; //退单详细原因
    private EditText staffEt;
    private String reasonCode;
    /**
     * Set only by onActivityResult from the picker's first returned ID, or cleared to null when
     * the picker returns none.
     */
    private Long selectedStaffId;
    private Long staffId;//当前登录人员id
    private ArrayAdapter<String> reasonAdapter;
    private String[] reasonNames;

    /**
     * Kept parallel to reasonNames: spinner position i maps to entry i here. When the server sends
     * no reasons this stays empty while the spinner shows one placeholder row.
     */
    private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();//退单原因

    private Resources resources;
    /**
     * Shared by both requests and replaced each time one starts; callbacks dismiss whichever
     * dialog is current when their reply arrives.
     */
    private Dialog loadingDialog;

    private AjaxCallback<JSONObject> submitCallback;
    private AjaxCallback<JSONObject> reasonQueryCallback;


    private static final String TAG = CancelOrderKtActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_workorder_cancel_kt);
        resources = this.getResources();
        context = this;
        session = SessionManager.getInstance().getSession();
        setupActionBar("退单", true, false);
        //处理页面传入参数
        Bundle bundle = this.getIntent().getExtras();
        orderCode = bundle.getString("OrderCode");
        String detailParam = bundle.getString("detailParam");
        // 截取 detailParam 中 WorkOrderID 后面的值
        String workOrderParam = "WorkOrderID";
        String separator = ":";
        // The ID is read as the raw text right after "WorkOrderID:", so no space may follow the
        // colon. For "{WorkOrderID:12345,X:1}", indexOf gives 1, plus 11 plus 1 gives startIndex
        // 13, and the comma at 18 yields "12345".
        int startIndex = detailParam.indexOf(workOrderParam)
                + workOrderParam.length() + separator.length();
        int endIndex = detailParam.indexOf(',', startIndex);
        // With no comma after the key, everything to the end of the string is taken, so
        // "WorkOrderID:12345" gives "12345".
        if (endIndex == -1)
            workOrderId = detailParam.substring(startIndex);
        else
            workOrderId = detailParam.substring(startIndex, endIndex);
        // The views must exist before the reason query, because its reply writes into
        // reasonTypeSpinner.
        setupCallbacks();
        initViews();
        queryCancelReasons();
    }

    /**
     * Builds the initial callback pair. Each one dismisses the shared loading dialog, then passes
     * the reply to handleSubmitResponse.
     */
    private void setupCallbacks() {

        reasonQueryCallback = new JsonAjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleCallback(url, json, status);
            }

            public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                loadingDialog.dismiss();
                handleSubmitResponse(url, json, status);
            }
        };

        submitCallback = new JsonAjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleCallback(url, json, status);
            }

            public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                loadingDialog.dismiss();
                handleSubmitResponse(url, json, status);
            }
        };
    }

    /**
     * Shows the wait dialog, then posts the work order ID. The reply is routed through the
     * callback built here to submitCallRecord. Any exception before the request is sent shows the
     * generic error dialog.
     */
    private void queryCancelReasons() {//退单原因


        JSONObject param = new JSONObject();
        String url;

        try {
            // Cancelling this dialog calls query.ajaxCancel, which aborts the request in flight.
            loadingDialog = createLoadingDialog(reasonQueryCallback);

            loadingDialog.show();

            param.put("WorkOrderID", workOrderId);
            url = "http://203.0.113.1:8080/MOBILE/api/client/xj/kt/cancelorder/reason/query";
            // RequestBuilder turns the JSON body into signed parameters for this exact URL, so the
            // URL must be set first.
            Map<String, Object> params = RequestBuilder.createSignedParams(url, param);

            reasonQueryCallback = new JsonAjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    handleCallback(url, json, status);
                }

                public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };

            // The request is asynchronous. The wait dialog stays up until the callback dismisses
            // it.
            query.ajax(url, params, JSONObject.class, reasonQueryCallback);

        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }
    }

    private void initViews() {
        orderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
        orderCodeTv.setText(orderCode);


        executorTv = (TextView) findViewById(R.id.execute_poople);
        // The executor shown is always the current login. Its ID is kept in staffId.
        executorTv.setText(session.getStaffInfo().getStaffName().toString());
        staffId = session.getStaffInfo().getStaffId();//当前登录人员id

        reasonTypeSpinner = (Spinner) findViewById(R.id.cancel_reason_type_sp);
        reasonEt = (EditText) findViewById(R.id.cancel_reason_et);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the description is checked here. The reason is checked later in
                // submitCancel, after the user has already confirmed.
                if (StringHelper.isEmpty(reasonEt.getText())) {
                    ToastHelper.showToast(CancelOrderKtActivity.this, R.string.cancelorder_reason_null);
                } else {
                    CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                            CancelOrderKtActivity.this);
                    builder.setMessage(resources.getString(R.string.confirm_to_cancel_order));
                    builder.setPositiveButtonResId(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The confirmation dialog is dismissed before submitCancel
                                    // opens its own wait dialog.
                                    submitCancel();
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
                }
            }
        });

        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called, so the caller receives Android's default
                // RESULT_CANCELED.
                finish();
            }
        });

    }

    /**
     * Refuses to send while reasonCode is null or empty. That is the case when the server returned
     * no reasons or the reason query failed. In that case it only shows a prompt.
     */
    private void submitCancel() {//退单
        JSONObject param = new JSONObject();
        String url;


        try {
            if (reasonCode == null || "".equals(reasonCode)) {
                new DialogFactory().createConfirmDialog(CancelOrderKtActivity.this, "提示", "请选择退单原因", "确定").show();
            } else {
                // The order code is read back from the TextView, which initViews filled from the
                // OrderCode extra.
                param.put("workOrderCode", orderCodeTv.getText().toString()); //退单工单编号
                param.put("WorkOrderID", workOrderId); //退单工单ID
                param.put("staffId", session.getStaffInfo().getStaffId());
                param.put("userName", session.getStaffInfo().getUsername());
                param.put("ExecutorId", session.getStaffInfo().getStaffId());
                param.put("CancelReasonId", reasonCode);
                // The reason name is the spinner's displayed text. It matches reasonCode because
                // both come from the same index of the same reply.
                param.put("CancelReasonType", reasonTypeSpinner.getSelectedItem().toString());
                param.put("CancelReasonDesc", reasonEt.getText()); //退单详细原因
                param.put("CancelReason", ""); //退单原因
                param.put("handleResult", "");
                param.put("style", "");
                param.put("ServiceType", "SVC0002");
                url = "http://203.0.113.1:8080/MOBILE/api/client/xj/ltgz/ktworkorder/opertion";
                Map<String, Object> params = RequestBuilder.createSignedParams(
                        url, param);

                // The wait dialog is created and shown before the callback is swapped in and the
                // request is sent. Its cancel aborts the request through query.
                loadingDialog = createLoadingDialog(submitCallback);
                loadingDialog.show();

                submitCallback = new JsonAjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        handleCallback(url, json, status);
                    }

                    public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                        loadingDialog.dismiss();
                        handleSubmitResponse(url, json, status);
                    }
                };

                Log.e(TAG, "请求参数json:" + param.toString());
                query.ajax(url, params, JSONObject.class, submitCallback);
            }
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

    /**
     * Builds the shared wait dialog. Backing out of it calls query.ajaxCancel to abort pending
     * requests, then closes the dialog.
     */
    private Dialog createLoadingDialog(AjaxCallback<JSONObject> callback) {

        Dialog dialog = new DialogFactory().createWaitDialog(
                CancelOrderKtActivity.this,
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

    /*
     * ************************退单原因*****************************
     */

    private void submitCallRecord(String url, final JSONObject json, AjaxStatus status) {
        // LoginCheckCallback and ResultHandler decide whether onSuccess runs. onSuccess rebuilds
        // the reason spinner from the reply.
        ResultHandler handler = new ResultHandler(this) {

            @Override
            protected void onSuccess(JSONObject json) throws Exception {

                // The reply must carry CANCEL_REASON_LIST, because optJSONArray returns null when
                // the key is absent. For [{ReasonCode:"A1",ReasonName:"N1",TargetTache:"T"}],
                // reasonNames becomes ["N1"] and reasonCode becomes "A1".
                JSONArray reasonArray = json.optJSONArray("CANCEL_REASON_LIST");
                if (reasonArray.length() > 0) {
                    reasonNames = new String[reasonArray.length()];
                    for (int i = 0; i < reasonArray.length(); i++) {
                        JSONObject obj = reasonArray.getJSONObject(i);

                        Map<String, String> reasonMap = new HashMap<String, String>();
                        reasonMap.put("RETURN_REASON_CODE", obj.getString("ReasonCode"));
                        reasonMap.put("RETURN_REASON_NAME", obj.getString("ReasonName"));
                        reasonMap.put("TARGET_TACHE", obj.getString("TargetTache"));
                        // Entries are appended in the same order as reasonNames, which keeps the
                        // spinner index valid as a reasonList index.
                        reasonList.add(reasonMap);
                        reasonNames[i] = obj.getString("ReasonName");
                    }
                    // Sets the first reason ahead of time, so a code matching the spinner's
                    // initial row exists before the user touches it.
                    reasonCode  = reasonList.get(0).get("RETURN_REASON_CODE");
                } else {
                    // A single placeholder row is shown. reasonCode is left unset, so submitCancel
                    // will refuse to send.
                    reasonNames = new String[1];
                    reasonNames[0] = "暂无退单原因";
                }
                reasonAdapter = new ArrayAdapter<String>(
                        CancelOrderKtActivity.this,
                        android.R.layout.simple_spinner_item, reasonNames);
                reasonAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reasonTypeSpinner.setAdapter(reasonAdapter);
                // The listener is attached only after the adapter is in place, so every position
                // it receives comes from this data.
                reasonTypeSpinner.setOnItemSelectedListener(new CancelOrderReasonListener());
                reasonTypeSpinner.setVisibility(View.VISIBLE);
            }
        };

        new LoginCheckCallback(this).handleResponse(url, json, status, handler);
    }

    /**
     * On success it shows a message. Its OK button reports BaseConstants.ToggleState.ENABLED's int
     * value to the caller and finishes.
     */
    private void handleSubmitResponse(String url, final JSONObject json, AjaxStatus status) {

        ResultHandler handler = new ResultHandler(this) {

            @Override
            protected void onSuccess(JSONObject json) throws Exception {

                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(CancelOrderKtActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));

                builder.setPositiveButtonResId(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(BaseConstants.ToggleState.ENABLED.intValue());
                                dialog.dismiss();
                                finish();
                            }
                        });

                builder.buildAlertDialog().show();
            }
        };

        new LoginCheckCallback(this).handleResponse(url, json, status, handler);
    }

    /**
     * Handles request code 131. It takes only the first ID and name from the objIds and objNames
     * arrays. An empty or missing ID array clears the selection. Exceptions are printed and
     * otherwise ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == 131) {
                if (RESULT_OK == resultCode) {
                    Bundle extras = intent.getExtras();
                    long[] staffIds = extras.getLongArray("objIds");
                    String[] staffNames = extras.getStringArray("objNames");
                    extras.getLong("orgId");
                    if (staffIds == null || staffIds.length == 0) {
                        selectedStaffId = null;
                        staffEt.setText("");
                    } else {
                        selectedStaffId = Long.valueOf(staffIds[0]);
                        staffEt.setText(staffNames[0]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the selected spinner row to its reason code.
     */
    class CancelOrderReasonListener implements android.widget.AdapterView.OnItemSelectedListener {
        public CancelOrderReasonListener() {
        }

        public void onItemSelected( AdapterView<?> parent, android.view.View view, int position, long id) {

            // This guards the placeholder row: with an empty reasonList, position 0 is out of
            // range and reasonCode stays unset.
            if (position < 0 || position >= reasonList.size()) {
                return;
            }
            Map map = reasonList.get(position);
            reasonCode = (String) map.get("RETURN_REASON_CODE");

        }

        public void onNothingSelected(AdapterView<?> adapterview) {
        }

    }


}
