/*
 * Lets a user file a work order as either a wait or a delay operation: it shows the order code, an
 * applicant, a reason picked from a server-supplied list and a free-text description, then posts
 * them as a signed request. onCreate reads the order id and code from the intent, builds the views
 * and starts in wait mode by loading the wait reasons. Toggling the radio group swaps the visible
 * layout, the operation type and the reason list. Both reason queries fill reasonList and
 * reasonItems, which a spinner displays, and ReasonSelectedListener maps the picked position back
 * to reasonCode. The confirm button asks for confirmation before submitOrder sends the chosen
 * fields to the endpoint matching operationType, and a staff picker started with request code 131
 * can replace the applicant.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.bean.base.Session;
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

/**
 * Screen state lives in fields that the asynchronous callbacks write and submitOrder later reads,
 * so the values sent reflect the most recent reason load and selection.
 */
public class WaitAndDelayOrderKtActivity extends BaseActivity {
    private static final String TAG = WaitAndDelayOrderKtActivity.class
            .getSimpleName();

    // UI
    private TextView orderCodeView;
    private EditText reasonDescribeEdit;
    private Button cancelButton;
    private View confirmButton;
    private EditText applyEditText;
    private LinearLayout waitLayout;
    private LinearLayout delayLayout;
    private Spinner waitReasonSpinner;
    private Spinner delayReasonSpinner;
    private Button waitButton;
    private TextView applicantLabel;

    /**
     * Display names for the current reason spinner, rebuilt on each successful reason load; index
     * i matches reasonList entry i, except that an empty server list yields a single placeholder
     * entry with no matching reasonList entry.
     */
    protected String[] reasonItems;
    private ArrayAdapter<String> reasonAdapter;
    /**
     * Code and name of each reason from the latest load, stored under the keys RETURN_REASON_CODE
     * and RETURN_REASON_NAME; its positions line up with the spinner positions so that a selection
     * can be turned back into a code.
     */
    private List<Map<String, String>> reasonList = new ArrayList<Map<String, String>>();

    private String workOrderId;
    private String orderCode;

    // parameters
    private Session session;
    /**
     * Either WaitOper or DelayOper; submitOrder uses it to pick which spinner's text to send and
     * which endpoint to post to, and a value that is neither sends nothing.
     */
    private String operationType;
    /**
     * Text inserted into the confirmation prompt, kept in step with operationType by onCreate and
     * the radio listener.
     */
    private String operationLabel;

    /**
     * Shared by reason loads and submits: each request replaces it with a new dialog, and its
     * callback dismisses whatever dialog the field holds when the response arrives.
     */
    private Dialog progressDialog;
    private Resources resources;
    /**
     * Applicant id sent as ExecStaffId; it starts as the logged-in staff member's id and is
     * replaced by the id returned from the staff picker.
     */
    private Long execStaffId;
    /**
     * Code of the selected reason: set to the first entry's code after each non-empty load, to
     * null after an empty one, and to the picked entry's code by ReasonSelectedListener.
     */
    private String reasonCode;

    // callbacks
    private JsonAjaxCallback<JSONObject> submitCallback;
    /**
     * One field serves both the wait and the delay reason loads; each new load overwrites the
     * previous callback reference.
     */
    private JsonAjaxCallback<JSONObject> queryCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xj_workorder_wait_delay_kt);

        resources = getResources();
        session = SessionManager.getInstance().getSession();

        // Without extras both ids fall back to -1, and that value is still sent in later requests.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            workOrderId = bundle.getString("WorkOrderID");
            orderCode = bundle.getString("OrderCode");
        } else {
            workOrderId = "-1";
            orderCode = "-1";
        }

        Log.d(TAG, "workOrderId==>" + workOrderId + "workOrderCode==>"
                + orderCode);
        setupActionBar("待/缓装", true, false);

        // Views must exist before loadWaitReasons runs, because its response fills
        // waitReasonSpinner.
        initViews();
        // The screen starts as a wait operation, so the wait reason list is the first one
        // requested.
        operationLabel = "待装";
        operationType = "WaitOper";
        loadWaitReasons();
    }

    private void initViews() {
        orderCodeView = (TextView) findViewById(R.id.workorder_code_tv);
        // The code is shown but not editable; submitOrder reads workOrderCode back from this view
        // rather than from the orderCode field.
        orderCodeView.setText(orderCode);
        orderCodeView.setEnabled(false);

        applyEditText = (EditText) findViewById(R.id.apply_et);
        // The applicant defaults to the current session's staff member, both the name shown here
        // and the id sent on submit.
        applyEditText.setText(SessionManager.getInstance().getStaffName());
        execStaffId = SessionManager.getInstance().getStaffId();
        applicantLabel = (TextView) findViewById(R.id.apply_tv);
        waitLayout = (LinearLayout) findViewById(R.id.wait_ly);
        delayLayout = (LinearLayout) findViewById(R.id.delay_ly);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.choice_rg);
        final RadioButton isDelayRadio = (RadioButton) findViewById(R.id.is_delay);
        final RadioButton isWaitRadio = (RadioButton) findViewById(R.id.is_wait);
        // Every change of the checked button reloads the matching reason list from the server,
        // replacing reasonList and resetting reasonCode, and also updates the applicant label, the
        // visible reason layout, operationLabel and operationType.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup,
                            int checkId) {
                        if (checkId == isDelayRadio.getId()) {
                            applicantLabel.setText("缓装申请人:");
                            delayLayout.setVisibility(View.VISIBLE);
                            waitLayout.setVisibility(View.GONE);

                            operationLabel = "缓装";
                            // loadDelayReasons reads only workOrderId, so setting operationType
                            // after starting it does not change that request.
                            loadDelayReasons();
                            operationType = "DelayOper";
                        } else if (checkId == isWaitRadio.getId()) {
                            operationLabel = "待装";
                            applicantLabel.setText("待装申请人:");
                            operationType = "WaitOper";
                            delayLayout.setVisibility(View.GONE);
                            waitLayout.setVisibility(View.VISIBLE);

                            loadWaitReasons();
                        }
                    }
                });

        waitButton = (Button) findViewById(R.id.btn_wait);
        // Opens the org/staff tree for the current job's organisation with party type STA; the
        // choice comes back to onActivityResult under request code 131.
        waitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("OrgId", session.getCurrentJob().getOrgId()
                        + "");
                intent.putExtra("PartyType", "STA");
                intent.setClass(WaitAndDelayOrderKtActivity.this,
                        OrgStaffTreeView.class);
                startActivityForResult(intent, 131);
            }
        });

        waitReasonSpinner = (Spinner) findViewById(R.id.wait_reason_type);
        delayReasonSpinner = (Spinner) findViewById(R.id.delay_reason_type);

        reasonDescribeEdit = (EditText) findViewById(R.id.reason_describe_et);

        confirmButton = findViewById(R.id.confirm);
        // Submission happens only after the user confirms the dialog; cancelling just dismisses it
        // and leaves all state unchanged.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                        WaitAndDelayOrderKtActivity.this);
                builder.setMessage("确定要执行" + operationLabel + "操作吗?");
                builder.setPositiveButtonResId(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                submitOrder();
                            }
                        });
                builder.setNegativeButtonResId(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.buildAlertDialog().show();
            }
        });

        // This id comes from another package's R class, unlike the rest of the layout; pressing
        // the button closes the screen without submitting anything.
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaitAndDelayOrderKtActivity.this.finish();
            }

        });
    }

    /**
     * Builds a waiting dialog through DialogFactory whose text comes from
     * R.string.loading_and_wait; cancelling it only dismisses it, the request keeps running and
     * its callback is still handled.
     */
    private Dialog createLoadingDialog(int resId) {
        DialogFactory dialogFactory = new DialogFactory();
        Dialog dialog = dialogFactory.createWaitDialog(this,
                resources.getString(R.string.loading_and_wait));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * LoginCheckCallback checks the response and hands it to the ResultHandler; only onSuccess is
     * overridden, showing a success dialog whose confirm button sets the result to
     * BaseConstants.ToggleState.ENABLED and then closes the screen.
     */
    private void handleSubmitResponse(String url, JSONObject json,
            AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            // Override required methods
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                        WaitAndDelayOrderKtActivity.this);
                builder.setMessage(resources
                        .getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                setResult(BaseConstants.ToggleState.ENABLED);
                                dialog.dismiss();
                                finish();
                            }
                        });
                builder.buildAlertDialog().show();
            }
        };

        LoginCheckCallback handle = new LoginCheckCallback(this);
        handle.handleResponse(url, json, status, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only confirmed results from the staff picker are handled, and the picked id and name
            // replace the applicant; any exception, such as from a null data intent, is caught and
            // only printed, leaving the previous applicant in place.
            if (requestCode == 131 && RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                long id = bundle.getLong("id");
                String name = bundle.getString("name");
                String partyType = bundle.getString("partyType");

                this.execStaffId = id;
                applyEditText.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from the current screen state, shows a progress dialog, and posts to
     * the endpoint for operationType; the response goes to handleSubmitResponse after the dialog
     * is dismissed.
     */
    protected void submitOrder() {
        JSONObject json = new JSONObject();
        try {
            json.put("WorkOrderID", workOrderId);
            json.put("workOrderCode", orderCodeView.getText().toString());
            json.put("ExecStaffId", this.execStaffId);
            json.put("ReasonCode", reasonCode);
            // ReasonName is the selected item of whichever spinner matches operationType, so after
            // an empty reason load it sends the placeholder text alongside a null ReasonCode; if
            // that list has not loaded yet the spinner has no selected item and the resulting
            // exception is reported below as an unknown error.
            json.put("ReasonName", ("DelayOper".equals(operationType) ? delayReasonSpinner : waitReasonSpinner)
                    .getSelectedItem().toString());

            json.put("ReasonDesc", reasonDescribeEdit.getText().toString());
            // Every put happens before this point, so an error while building the body leaves no
            // progress dialog open.
            progressDialog = this.createLoadingDialog(R.string.submitting_and_wait);
            progressDialog.show();
            this.submitCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json,
                        AjaxStatus status) {
                    progressDialog.dismiss();
                    WaitAndDelayOrderKtActivity.this.handleSubmitResponse(url,
                            json, status);
                }
            };
            Log.e(TAG, "请求参数json:" + json.toString());
            // Both branches sign the same body with RequestBuilder.createSignedParams against
            // their own URL; only the endpoint differs between wait and delay.
            if ("WaitOper".equals(operationType)) {
                String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/waitorder/submit";
                Map<String, Object> params = RequestBuilder.createSignedParams(
                        url, json);
                query.ajax(url, params, JSONObject.class, submitCallback);
            } else if ("DelayOper".equals(operationType)) {
                String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/delayorder/submit";
                Map<String, Object> params = RequestBuilder.createSignedParams(
                        url, json);
                query.ajax(url, params, JSONObject.class, submitCallback);
            }
        } catch (final JSONException e) {
            // JSON errors and all other exceptions are shown with different prompt messages, and
            // in both cases the stack trace is printed.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                    R.string.json_parser_failed);
            e.printStackTrace();
        } catch (final Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Requests the wait reasons for this order; the response goes to submitCallRecord, which fills
     * and shows the wait spinner.
     */
    private void loadWaitReasons() {
        JSONObject json = new JSONObject();
        try {
            progressDialog = this.createLoadingDialog(R.string.loading_and_wait);
            progressDialog.show();

            json.put("WorkOrderID", workOrderId);

            String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/waitorder/reason/query";
            Map<String, Object> params = RequestBuilder.createSignedParams(url,
                    json);
            queryCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json,
                        AjaxStatus status) {
                    progressDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            query.ajax(url, params, JSONObject.class, queryCallback);
        } catch (final Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Requests the delay reasons for this order; the response goes to handleDelayReasonResponse,
     * which fills and shows the delay spinner.
     */
    private void loadDelayReasons() {
        JSONObject json = new JSONObject();
        try {
            progressDialog = this.createLoadingDialog(R.string.loading_and_wait);
            progressDialog.show();

            json.put("WorkOrderID", workOrderId);

            final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/delayorder/reason/query";
            Map<String, Object> params = RequestBuilder.createSignedParams(url,
                    json);
            queryCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json,
                        AjaxStatus status) {
                    progressDialog.dismiss();
                    handleDelayReasonResponse(url, json, status);
                }
            };
            Log.e(TAG, "请求参数json:" + json.toString());
            query.ajax(url, params, JSONObject.class, queryCallback);
        } catch (final Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Handles the wait reason query: reads CANCEL_REASON_LIST and fills reasonList and reasonItems
     * in the same order. For two entries A (code 01) and B (code 02), reasonItems becomes [A, B],
     * reasonList holds both maps, and reasonCode starts as 01 until the user picks B.
     */
    protected void submitCallRecord(String url, JSONObject json,
            AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            // Override required methods
            @Override
            protected void onSuccess(JSONObject obj) throws Exception {
                JSONArray reasonArray = obj.optJSONArray("CANCEL_REASON_LIST");

                // An empty list leaves one placeholder item and a null reasonCode, so the spinner
                // still has an item to show.
                if (reasonArray.length() > 0) {
                    reasonList.clear();
                    reasonItems = new String[reasonArray.length()];
                    for (int i = 0; i < reasonArray.length(); i++) {
                        JSONObject oneReason = reasonArray.getJSONObject(i);
                        Map<String, String> reason = new HashMap<String, String>();

                        reason.put("RETURN_REASON_CODE",
                                oneReason.getString("ReasonCode"));
                        reason.put("RETURN_REASON_NAME",
                                oneReason.getString("ReasonName"));
                        reasonList.add(reason);
                        reasonItems[i] = oneReason.getString("ReasonName");
                    }
                    reasonCode = reasonList.get(0).get("RETURN_REASON_CODE");
                } else {
                    reasonList.clear();
                    reasonCode = null;
                    reasonItems = new String[1];
                    reasonItems[0] = "无原因可选";
                }

                // A new adapter and listener replace the old ones on each load; afterwards only
                // the wait spinner is visible.
                reasonAdapter = new ArrayAdapter<String>(
                        WaitAndDelayOrderKtActivity.this,
                        android.R.layout.simple_spinner_item, reasonItems);
                reasonAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                waitReasonSpinner.setAdapter(reasonAdapter);
                waitReasonSpinner
                        .setOnItemSelectedListener(new ReasonSelectedListener());
                waitReasonSpinner.setVisibility(View.VISIBLE);
                delayReasonSpinner.setVisibility(View.GONE);
            }
        };

        LoginCheckCallback handle = new LoginCheckCallback(this);
        handle.handleResponse(url, json, status, handler);
    }

    /**
     * Does the same for the delay reason response, also read from the CANCEL_REASON_LIST key, but
     * fills and shows delayReasonSpinner and hides the wait spinner.
     */
    protected void handleDelayReasonResponse(String url, JSONObject json,
            AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            // Override required methods
            @Override
            protected void onSuccess(JSONObject obj) throws Exception {
                JSONArray reasonArray = obj.optJSONArray("CANCEL_REASON_LIST");

                if (reasonArray.length() > 0) {
                    reasonList.clear();
                    reasonItems = new String[reasonArray.length()];
                    for (int i = 0; i < reasonArray.length(); i++) {
                        JSONObject oneReason = reasonArray.getJSONObject(i);
                        Map<String, String> reason = new HashMap<String, String>();

                        reason.put("RETURN_REASON_CODE",
                                oneReason.getString("ReasonCode"));
                        reason.put("RETURN_REASON_NAME",
                                oneReason.getString("ReasonName"));
                        reasonList.add(reason);
                        reasonItems[i] = oneReason.getString("ReasonName");
                    }
                    reasonCode = reasonList.get(0).get("RETURN_REASON_CODE");
                } else {
                    reasonList.clear();
                    reasonCode = null;
                    reasonItems = new String[1];
                    reasonItems[0] = "无原因可选";
                }

                reasonAdapter = new ArrayAdapter<String>(
                        WaitAndDelayOrderKtActivity.this,
                        android.R.layout.simple_spinner_item, reasonItems);
                reasonAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                delayReasonSpinner.setAdapter(reasonAdapter);
                delayReasonSpinner
                        .setOnItemSelectedListener(new ReasonSelectedListener());
                delayReasonSpinner.setVisibility(View.VISIBLE);
                waitReasonSpinner.setVisibility(View.GONE);

            }
        };

        LoginCheckCallback handle = new LoginCheckCallback(this);
        handle.handleResponse(url, json, status, handler);
    }

    /**
     * Turns a spinner position into reasonCode through reasonList; for example, position 2 in a
     * three-entry list sets reasonCode to the third reason's code.
     */
    class ReasonSelectedListener implements
            Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            // the placeholder item shown for an empty list has no reason behind it
            if (position >= reasonList.size()) {
                return;
            }
            // The guard above ensures this index exists, so a placeholder selection leaves
            // reasonCode as it was, null after an empty load.
            Map<String, String> oneReason = reasonList.get(position);
            reasonCode = oneReason.get("RETURN_REASON_CODE");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
}
