/*
 * Runs a PON account test for an account id and a check type picked from a fixed spinner. The
 * spinner's labels are also the values sent: the selected label text is posted as cheType, along
 * with the account and a fixed menuId. A signed request goes out behind a cancellable wait dialog.
 * The reply's Result string is shown in one text view inside a result panel that stays hidden
 * until a success. Changing the check type leaves the typed account untouched, because the spinner
 * listener does nothing.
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

public class PONAccTestQryActivity extends BaseActivity {
    private Resources resources;
    private Session session;
    private Dialog progressDialog;
    private EditText valueEditText;
    private Spinner checkTypeSpinner;
    private Button confirmButton;
    private TextView broadbandInfoTextView;
    private LinearLayout resultLayout;

    /**
     * Serves both as the spinner labels and as the request values, so renaming a label also
     * changes what cheType sends.
     */
    private String[] checkTypes;
    private ArrayAdapter<String> checkTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pon_account_test_qry_layout);
        setupActionBar("PON账号测试", true, false);
        this.resources = getResources();
        this.session = this.app.getSession();
        FieldConfig.initUserFields();
        this.initViews();
    }

    private void initViews() {
        broadbandInfoTextView = (TextView) this.findViewById(R.id.broadband_info_tv);
        resultLayout = (LinearLayout) this.findViewById(R.id.search_result_pn);
        valueEditText = (EditText) this.findViewById(R.id.value_et);
        checkTypeSpinner = (Spinner) this.findViewById(R.id.check_type);
        // Sized for exactly 18 entries, indexes 0 to 17. Adding a check type means enlarging the
        // array as well as assigning the new slot.
        checkTypes = new String[18];
        checkTypes[0]="全部";
        checkTypes[1]="上行最大速率";
        checkTypes[2]="下行最大速率";
        checkTypes[3]="当前速率";
        checkTypes[4]="衰减";
        checkTypes[5]="NSR";
        checkTypes[6]="参数";
        checkTypes[7]="OLT型号";
        checkTypes[8]="OLT温度";
        checkTypes[9]="OLTCPU利用率";
        checkTypes[10]="OLT PON板状态";
        checkTypes[11]="主控板";
        checkTypes[12]="ONU型号";
        checkTypes[13]="发送光功率";
        checkTypes[14]="接收光功率";
        checkTypes[15]="ONU温度";
        checkTypes[16]="光纤长度";
        checkTypes[17]="ONUCPU利用率";
        checkTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, checkTypes);
        checkTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        checkTypeSpinner.setAdapter(checkTypeAdapter);
        // The empty listener means that switching the check type keeps the typed account id.
        checkTypeSpinner.setOnItemSelectedListener(new EmptyItemSelectedListener());
        // Looked up here, after the spinner setup but before setOnClickListener below, which needs
        // it to be non-null.
        confirmButton = (Button) this.findViewById(R.id.confirm);

        resultLayout.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty account id gives a toast and sends no request.
                if(StringUtils2.isEmpty( valueEditText.getText()) ){
                    ToastHelper.showToast(PONAccTestQryActivity.this, R.string.search_value_null);
                }else{
                    submitQuery();
                }
            }
        });
    }

    private AjaxCallback<JSONObject> callback;
    private void submitQuery() {
        String url = "http://203.0.113.10:8080/MOBILE/api/client/networkmain/list";
        JSONObject params = new JSONObject();
        try {
            params.put("accId", valueEditText.getText());
            params.put("menuId", "1004");
            // The selected label itself is sent. Example: picking the fifth row gives position 4,
            // and cheType becomes the text of checkTypes[4].
            params.put("cheType", checkTypes[checkTypeSpinner.getSelectedItemPosition()]);
            // The keys above must be complete before signing, because query.ajax posts the map
            // returned here rather than params.
            Map<String, Object> signParams = RequestBuilder.createSignedParams(url, params);

            // Kept in the field so that the callback can dismiss this dialog once the reply
            // arrives.
            progressDialog = createLoadingDialog(R.string.submitting_and_wait);
            progressDialog.show();
            callback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    onCallback(url, json, status);
                }

                public void onCallback(String url, JSONObject json,
                                       AjaxStatus status) {
                    // Dismissed first so the wait dialog closes on failures as well as results.
                    progressDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            Log.e("PONAccTestQryActivity","请求参数json:"+params.toString());
            query.ajax(url, signParams, JSONObject.class, callback );

        } catch (JSONException e) {
            // JSON failures while filling params show their own message. Any other exception falls
            // to the unknown-error dialog, and the result panel stays as it was.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * The text comes from the loading_and_wait resource. Cancelling the dialog aborts the pending
     * request via query.ajaxCancel and then dismisses it.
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
     * Hands the raw reply and a ResultHandler to LoginCheckCallback. Only onSuccess updates the
     * views here.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                Log.e("PONAccTestQryActivity",""+json.toString());
                if(json != null) {
                    // The whole test outcome is a single Result string; a missing key shows as
                    // empty text because optString returns an empty string.
                    broadbandInfoTextView.setText(json.optString("Result"));
                    resultLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        LoginCheckCallback loginCallback = new LoginCheckCallback(this);
        loginCallback.handleResponse(url, json, status, resultHandler);

    }

    /**
     * A listener with empty bodies. The chosen check type is read only at submit time through
     * getSelectedItemPosition and is never tracked here.
     */
    class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }
}
