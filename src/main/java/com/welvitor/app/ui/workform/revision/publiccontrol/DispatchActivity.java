/*
 * Lets a user add a staff member to a work order. On start it fetches the order's dispatch reasons
 * into a spinner. A button opens OrgStaffTreeView to pick the staff member, and the confirm
 * button, after a confirmation dialog, posts the dispatch request. The order identifiers come from
 * the launching intent's extras, while the picked staff id, name and party type arrive through
 * onActivityResult under request code 131. Both network calls share the progressDialog field and
 * the inherited query object, so cancelling the wait dialog cancels whichever request is pending.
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
import com.welvitor.app.common.CommonDialog;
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

public class DispatchActivity extends BaseActivity {

    private static final String TAG = DispatchActivity.class.getSimpleName();
    private EditText cooperatorEt;
    private Button cooperatorButton, cancelButton, confirmButton;
    private Dialog progressDialog;
    private Resources resources;
    private Session session;
    private AjaxCallback<JSONObject> submitCallback;
    /**
     * The ids, code and class are copied once from the intent extras in onCreate;
     * cooperatorPartyType is filled only when the staff picker returns.
     */
    private String workOrderId, orderId,
            workOrderCode,
            cooperatorPartyType, orderClass;
    /**
     * Stays null until the staff picker returns, and submitDispatch refuses to send while it is
     * null.
     */
    private Long cooperatorId;
    /**
     * Compared against in onActivityResult; the staff picker is started with 131 instead, so the
     * two result branches never overlap.
     */
    private int recoverRequestCode = 1;
    private EditText reasonEt;
    private EditText commentEt;

    // 指派原因
    private String[] reasonNames;
    private ArrayAdapter<String> reasonAdapter;
    private Spinner reasonSpinner;
    /**
     * Holds the code sent as AddReasonId; it stays null when the server returns no reasons.
     */
    private String selectedReasonCode;
    private List<Map<String, String>> reasonItems = new ArrayList<Map<String, String>>();
    /**
     * Parallel to reasonNames: spinner position i has its code in reasonMaps at index i, which
     * ReasonSelectedListener relies on.
     */
    private List<Map<String, String>> reasonMaps = new ArrayList<Map<String, String>>();
    private JsonAjaxCallback<JSONObject> reasonCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_workorder_fault_dispatch_bz);
        setupActionBar("加派", true, false);
        resources = this.getResources();
        session = SessionManager.getInstance().getSession();
        commentEt = (EditText) findViewById(R.id.return_order_comment);

        // Assumes the launching intent always carries extras; reading any key would fail on a null
        // bundle.
        Bundle bundle = this.getIntent().getExtras();
        workOrderId = bundle.getString("WorkOrderID");


        workOrderCode = bundle.getString("WorkOrderCode");
        TextView workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_content_tv);
        workOrderCodeTv.setText(workOrderCode);

        orderId = bundle.getString("OrderID");
        orderClass = bundle.getString("OrderClass");
        cooperatorEt = (EditText) findViewById(R.id.co_operator_et);
        cooperatorButton = (Button) findViewById(R.id.choose_cooperator_btn);
        cooperatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The current job's org id is turned into a string by concatenation and passed as
                // the root for the staff tree, together with a fixed party type.
                intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
                intent.putExtra("PartyType", "STA");
                intent.setClass(DispatchActivity.this, OrgStaffTreeView.class);
                // This request code must match the 131 branch in onActivityResult, or the picked
                // staff member is never stored.
                startActivityForResult(intent, 131);
            }
        });
        // initViews must run before loadDispatchReasons, because the reason callback sets its
        // adapter on the reasonSpinner that initViews looks up.
        initViews();
        loadDispatchReasons();
    }

    public void initViews() {
        reasonSpinner = (Spinner) findViewById(R.id.sp_dispatch_appoint_reason);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dispatch is sent only from the positive button; the negative button just
                // closes the dialog and leaves all selections in place.
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(DispatchActivity.this);
                builder.setMessage(resources.getString(R.string.confirm_to_dispatch_order));

                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitDispatch();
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
        // Closes the screen without setting a result, so the caller sees the default result code.
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void loadDispatchReasons() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Shown before the request is sent and dismissed in the callback; cancelling it aborts
            // the request through createLoadingDialog's cancel listener.
            progressDialog = createLoadingDialog(R.string.loading_and_wait);
            progressDialog.show();

            jsonObject.put("WorkOrderID", workOrderId);

            String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/dispatch/reason/query";
            // Builds the signed parameter map for this URL from the JSON body; the same helper is
            // used for the dispatch submission.
            Map<String, Object> params = RequestBuilder.createSignedParams(url, jsonObject);

            reasonCallback = new JsonAjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    onReasonQueried(url, object, status);
                }

                // The dialog is dismissed first, so it closes even if parsing the response later
                // throws.
                public void onReasonQueried(String url, JSONObject object, AjaxStatus status) {
                    progressDialog.dismiss();
                    // Despite its name, submitCallRecord here parses the reason list and fills the
                    // spinner.
                    submitCallRecord(url, object, status);
                }
            };
            // The call is asynchronous, so onCreate returns at once and the spinner is filled
            // later on the callback.
            query.ajax(url, params, JSONObject.class, reasonCallback);


        } catch (Exception e) {
            AlertDialogHelper.showDialog(DispatchActivity.this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Passes the raw response to LoginCheckCallback together with a ResultHandler, whose onSuccess
     * turns the reason list into spinner entries.
     */
    protected void submitCallRecord(String url, JSONObject object, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                // Each entry's ReasonCode and ReasonName are copied into a map under the
                // RETURN_REASON_* keys, and the name also goes into reasonNames for display.
                JSONArray dispatchReasonList = json.optJSONArray("CANCEL_REASON_LIST");
                if (dispatchReasonList.length()> 0) {
                    reasonNames = new String[dispatchReasonList.length()];
                    for (int i = 0; i < dispatchReasonList.length(); i++) {
                        JSONObject item = dispatchReasonList.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("RETURN_REASON_CODE", item.getString("ReasonCode"));
                        map.put("RETURN_REASON_NAME", item.getString("ReasonName"));
                        reasonMaps.add(map);
                        reasonNames[i] = item.getString("ReasonName");
                    }
                    // Preselects the first code to match the spinner's default position 0; for
                    // entries (A, x) and (B, y) the spinner shows x and y and the code starts as
                    // A.
                    selectedReasonCode = reasonMaps.get(0).get("RETURN_REASON_CODE");
                } else {
                    // A single placeholder name with no matching map entry, so it has no reason
                    // code and selectedReasonCode stays null.
                    reasonNames = new String[1];
                    reasonNames[0] = "暂无指派原因";
                }
                reasonAdapter = new ArrayAdapter<String>(DispatchActivity.this,
                        android.R.layout.simple_spinner_item, reasonNames);
                reasonAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reasonSpinner.setAdapter(reasonAdapter);
                reasonSpinner.setOnItemSelectedListener(new ReasonSelectedListener());
                reasonSpinner.setVisibility(View.VISIBLE);

            }
        };
        new LoginCheckCallback(this).handleResponse(url, object, status, handler);
    }

    /**
     * Keeps selectedReasonCode in step with the spinner by looking up the chosen position in
     * reasonMaps.
     */
    class ReasonSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int position,
                                   long id) {
            // the placeholder entry shown for an empty list has no reason code
            if (position < reasonMaps.size()) {
                // With maps [(A, x), (B, y)], choosing position 1 sets the code to B.
                Map<String, String> map = reasonMaps.get(position);
                selectedReasonCode = map.get("RETURN_REASON_CODE");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * Builds a wait dialog with the given message. Cancelling it also cancels the in-flight
     * request on the shared query object, so the callback does not fire for an aborted call.
     */
    private Dialog createLoadingDialog(int resId) {
        DialogFactory dialogFactory = new DialogFactory();
        Dialog dialog = dialogFactory.createWaitDialog(this,
                resources.getString(resId));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }

        });
        return dialog;
    }

    private void submitDispatch() {
        JSONObject jsonObject = new JSONObject();
        // A staff member must have been picked through the tree view before anything is sent;
        // otherwise a prompt is shown and nothing is submitted.
        if (cooperatorEt.getText() == null || cooperatorId == null || "".equals(cooperatorId)) {
            new DialogFactory()
                    .createConfirmDialog(DispatchActivity.this, "提示", "请选择人员!", "确定")
                    .show();
            return;
        }

        try {
            jsonObject.put("WorkOrderID", workOrderId);
            jsonObject.put("UseName", session.getStaffInfo().getUsername().toString());
            jsonObject.put("AddComments", commentEt.getText());
            jsonObject.put("AddPartyType", cooperatorPartyType);
            jsonObject.put("AddPartyId", cooperatorId);
            jsonObject.put("AddPartyName", cooperatorEt.getText().toString());
            jsonObject.put("OrderClass", orderClass);
            jsonObject.put("OrderID", orderId);
            jsonObject.put("AddOrgId", cooperatorId);

            // Null when no reason was loaded or the list came back empty.
            jsonObject.put("AddReasonId", selectedReasonCode);

            String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/workorder/barrier/dispatch";
            Map<String, Object> params = RequestBuilder.createSignedParams(url, jsonObject);

            // Created only after the parameters are built, so a JSON failure above never leaves a
            // wait dialog on screen.
            progressDialog = createLoadingDialog(R.string.submitting_and_wait);
            progressDialog.show();

            submitCallback = new JsonAjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    onSubmitted(url, object, status);
                }

                // Dismisses the dialog before handling the response, so it closes whatever the
                // outcome.
                public void onSubmitted(String url, JSONObject object, AjaxStatus status) {
                    progressDialog.dismiss();
                    handleDispatchResult(url, object, status);
                }
            };
            Log.e(TAG,"请求参数json:"+jsonObject.toString());
            query.ajax(url, params, JSONObject.class, submitCallback);

        } catch (JSONException e) {
            AlertDialogHelper.showDialog(DispatchActivity.this, R.string.opt_prompt,
                    R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(DispatchActivity.this, R.string.opt_prompt,R.string.unknown_error);
            e.printStackTrace();
        }

    }

    /**
     * On success it shows a confirmation; pressing confirm sets BaseConstants.ToggleState.ENABLED
     * as the result for the launching activity and closes this screen.
     */
    private void handleDispatchResult(String url, JSONObject json, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(DispatchActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DispatchActivity.this.setResult(BaseConstants.ToggleState.ENABLED);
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
     * Handles two request codes: recoverRequestCode fills the reason text field, and 131 stores
     * the staff member picked in OrgStaffTreeView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == recoverRequestCode) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String reasonId = bundle.getString("RecoverReasonId");
                        String reasonName = bundle.getString("RecoverReasonName");
                        this.reasonEt.setText(reasonName);
                    }
                }
            } else if (131 == requestCode
                    && RESULT_OK == resultCode) {
                Bundle bundle = intent.getExtras();
                // Bundle.getLong returns 0 when the key is absent, so after any successful pick
                // cooperatorId is non-null, even if it is 0.
                Long staffId = bundle.getLong("id");
                String staffName = bundle.getString("name");
                String partyType = bundle.getString("partyType");
                this.cooperatorId = staffId;
                this.cooperatorEt.setText(staffName);
                this.cooperatorPartyType = partyType;
                Log.d(TAG, "cooperatorStaffId==>" + cooperatorId);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
