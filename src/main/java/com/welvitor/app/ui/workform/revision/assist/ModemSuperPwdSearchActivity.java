/*
 * Provides a lookup screen where the user picks an input type from a spinner, types a value and
 * taps confirm to send a signed JSON request; the returned LOID and password then appear in a
 * result panel. onCreate prepares the spinner data and views, the confirm click checks the input
 * and calls submitQuery, and the request callback hands the response to submitCallRecord. A wait
 * dialog stays open while the request runs, and cancelling it aborts the request.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModemSuperPwdSearchActivity extends BaseActivity {
    private Resources resources;
    private Session session;
    private Dialog progressDialog;
    private Spinner inputTypeSpinner;
    private EditText valueEditText;
    private Button confirmButton;
    private TextView passwordTextView;
    private TextView loidTextView;
    private LinearLayout resultLayout;

    /**
     * Calls FieldConfig.initBearingFields before initViews, because initViews fills the spinner
     * from FieldConfig.bearingLabels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modem_super_pwd_search_layout);
        setupActionBar("光猫超级密码查询", true, false);
        this.resources = getResources();
        this.session = this.app.getSession();
        FieldConfig.initBearingFields();
        this.initViews();
    }

    /**
     * Hides the result panel until a response succeeds, so a new screen shows only the input
     * controls.
     */
    private void initViews() {
        resultLayout = (LinearLayout) this.findViewById(R.id.search_result_pn);
        loidTextView = (TextView) this.findViewById(R.id.loid_tv);
        passwordTextView = (TextView) this.findViewById(R.id.password_tv);
        inputTypeSpinner = (Spinner) this.findViewById(R.id.input_type);
        valueEditText = (EditText) this.findViewById(R.id.value_et);
        confirmButton = (Button) this.findViewById(R.id.confirm);

        // The spinner shows FieldConfig.bearingLabels, and submitQuery sends the key at the same
        // position in bearingKeys, so the two arrays must stay aligned index by index.
        ArrayAdapter<String> inputTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, FieldConfig.bearingLabels);
        inputTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputTypeSpinner.setAdapter(inputTypeAdapter);

        AdapterView.OnItemSelectedListener inputTypeItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                       long id) {
                // Clears the typed value whenever the input type changes, so a value entered for
                // one type is not sent under another. Android also calls this for the spinner's
                // first selection when it is laid out.
                valueEditText.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        resultLayout.setVisibility(View.GONE);
        inputTypeSpinner.setOnItemSelectedListener(inputTypeItemSelectedListener);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a toast and sends nothing, so every request carries some
                // input value.
                if(StringUtils2.isEmpty( valueEditText.getText()) ){
                    ToastHelper.showToast(ModemSuperPwdSearchActivity.this, R.string.search_value_null);
                }else{
                    submitQuery();
                }
            }
        });
    }

    /**
     * Held in a field so the callback object outlives submitQuery while the request runs.
     */
    private AjaxCallback<JSONObject> callback;
    private void submitQuery() {
        String url = "http://203.0.113.10:8080/MOBILE/api/client/modemSuperPwd/operations";
        JSONObject params = new JSONObject();
        try {
            // Selecting the item at position 1, for example, sends bearingKeys[1] as InputType.
            params.put("InputType", FieldConfig.bearingKeys[inputTypeSpinner.getSelectedItemPosition()]);
            params.put("InputValue", valueEditText.getText());
            params.put("ServiceType", "SVC0086");
            Map<String, Object> signParams = RequestBuilder.createSignedParams(url, params);

            // The dialog is shown before the request starts and is dismissed in the callback,
            // which covers both success and failure responses.
            progressDialog = createLoadingDialog(R.string.submitting_and_wait);
            progressDialog.show();
            callback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    onCallback(url, json, status);
                }

                public void onCallback(String url, JSONObject json,
                                       AjaxStatus status) {
                    progressDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            Log.e("ModemSuperPwdSearchActivity","请求参数json:"+params.toString());
            query.ajax(url, signParams, JSONObject.class, callback );

        } catch (JSONException e) {
            // A JSONException comes from building the parameters, so no request has been sent and
            // no wait dialog is open yet.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * The returned dialog can be cancelled; cancelling it cancels the pending request through
     * query before the dialog closes.
     */
    private Dialog createLoadingDialog(int msg) {
        Dialog dg = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
        dg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dg;
    }

    /**
     * LoginCheckCallback checks the response first and uses resultHandler for the result, so
     * onSuccess runs only if that check passes.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                // The response carries the modem password, so it is not logged.
                if(json != null) {
                    // optString returns an empty string for a missing field, so a reply without
                    // LOID or Password still shows the panel with blanks and throws nothing.
                    loidTextView.setText(json.optString("LOID"));
                    passwordTextView.setText(json.optString("Password"));
                    resultLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        LoginCheckCallback loginCallback = new LoginCheckCallback(this);
        loginCallback.handleResponse(url, json, status, resultHandler);

    }
}
