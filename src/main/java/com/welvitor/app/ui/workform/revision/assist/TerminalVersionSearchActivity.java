/*
 * Lets the user pick a lookup type and enter a value, then queries terminal version information
 * and opens TerminalVersionDetailActivity with the result. onCreate prepares the shared
 * FieldConfig user fields before initViews. The spinner is filled from FieldConfig.userLabels, and
 * search later maps the selected position into FieldConfig.userKeys, so both arrays must line up
 * index by index. search sends service type SVC0022 behind a cancellable loading dialog. The
 * callback dismisses the dialog and passes the response to submitCallRecord, which forwards the
 * result JSON as the "retJson" extra.
 */
package com.welvitor.app.ui.workform.revision.assist;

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

/**
 * 终端版本信息查询
 */
public class TerminalVersionSearchActivity extends BaseActivity{

    private Spinner inputTypeSpinner;
    private EditText valueEditText;
    private Button confirmButton;

    private Resources resources;
    private Session session;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_version_search_layout);
        setupActionBar("终端版本信息", true, false);
        resources = getResources();
        session = app.getSession();

        // Must run before initViews, because the spinner adapter is built from
        // FieldConfig.userLabels.
        FieldConfig.initUserFields();
        initViews();
    }

    private void initViews() {
        inputTypeSpinner = (Spinner) findViewById(R.id.input_type);
        valueEditText = (EditText) findViewById(R.id.value_et);
        confirmButton = (Button) findViewById(R.id.confirm);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                FieldConfig.userLabels);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputTypeSpinner.setAdapter(typeAdapter);
        // Changing the lookup type clears the entered value, so a value typed for one type is not
        // sent under another.
        inputTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                valueEditText.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty value only shows a toast and sends nothing. Only a non-empty value
                // reaches search.
                if (StringUtils2.isEmpty(valueEditText.getText())) {
                    ToastHelper.show(TerminalVersionSearchActivity.this, R.string.search_value_null);
                } else {
                    search();
                }
            }
        });
    }

    private void search() {
        JSONObject params = new JSONObject();
        try {
            // The spinner position indexes FieldConfig.userKeys. For example, selecting the second
            // label gives position 1, and the key at index 1 is sent as InputType.
            params.put("InputType", FieldConfig.userKeys[inputTypeSpinner.getSelectedItemPosition()]);
            params.put("InputValue", valueEditText.getText());
            params.put("ServiceType", "SVC0022");
            Map<String, Object> map = RequestBuilder.createSignedParams(
                    "http://203.0.113.10:8080/MOBILE/api/client/terminalVersion/operations", params);
            // The loading dialog is shown before the request is sent, so it covers the whole call
            // and can cancel it.
            loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
            loadingDialog.show();
            callback = new JsonAjaxCallback() {
                @Override public void callback(String url, Object object, AjaxStatus status) {
                    onResponse(url, (JSONObject) object, status);
                }

                public void onResponse(String url, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();

                    submitCallRecord(url, json, status);
                }
            };
            Log.e("TerminalVersionSearchActivity", "请求参数json:" + params.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/terminalVersion/operations", map,
                    JSONObject.class, callback);
        } catch (JSONException e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Shared between search, which creates and shows it, and the response callback, which
     * dismisses it.
     */
    private Dialog loadingDialog;

    /**
     * Callback of the latest search; each search replaces it.
     */
    private AjaxCallback<JSONObject> callback;

    /**
     * Cancelling the returned dialog asks query to cancel the pending request, then dismisses the
     * dialog.
     */
    private Dialog createLoadingDialog(int lodingMsgId) {
        String msg = resources.getString(R.string.loading_and_wait);
        final Dialog dialog = new DialogFactory().createWaitDialog(this, msg);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * LoginCheckCallback inspects the response and decides whether onSuccess runs. This method
     * only supplies the success path.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            @Override protected void onSuccess(JSONObject result) throws Exception {
                Log.e("TerminalVersionSearchActivity", "" + result.toString());
                if (result != null) {
                    Bundle bundle = new Bundle();
                    // The whole result object is serialized to a string here, and the detail
                    // screen parses it again in showDetail.
                    bundle.putString("retJson", result.toString());
                    Intent intent = new Intent(TerminalVersionSearchActivity.this, TerminalVersionDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        };
        new LoginCheckCallback(this).handleResponse(url, json, status, handler);
    }
}
