/*
 * Queries a user's account and line status by a chosen lookup type and value, and shows the answer
 * on the same screen. FieldConfig user fields are prepared before the spinner is built, and the
 * spinner position selects the InputType key from FieldConfig.userKeys. search sends service type
 * SVC0021 behind a cancellable loading dialog. The response goes through submitCallRecord, whose
 * success path fills seven text views from the result and only then reveals the result panel.
 * initViews hides that panel, so nothing shows before the first successful answer.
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

/**
 * 用户错误信息查询
 */
public class UserErrorInfoSearchActivity extends BaseActivity{
    private Spinner inputTypeSpinner;//输入类型

    private EditText valueEditText;
    private Button confirmButton;

    /**
     * Hidden until a successful response fills it. Nothing sets it back to GONE, so after that it
     * stays visible and holds the latest result.
     */
    private LinearLayout resultLayout;//结果

    private TextView accountStateView;//帐号状态
    private TextView limitTemplateView;//限制模板
    private TextView bindStateView;//绑定状态	
    private TextView onlineStateView;//在线状态
    private TextView onlineTimeView;//在线时长
    private TextView inOutFlowView;//出入流量
    private TextView outlineReasonView;//脱网原因

    private Resources resources;
    private Session session;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_info_search_layout);
        setupActionBar("用户错误信息查询", true, false);
        resources = getResources();
        session = app.getSession();

        // Must run before initViews, because the adapter is built from FieldConfig.userLabels and
        // search indexes FieldConfig.userKeys.
        FieldConfig.initUserFields();
        initViews();
    }

    private void initViews() {
        accountStateView = (TextView) findViewById(R.id.account_state_tv);
        resultLayout = (LinearLayout) findViewById(R.id.search_result_pn);
        limitTemplateView = (TextView) findViewById(R.id.limit_template_tv);
        bindStateView = (TextView) findViewById(R.id.bind_state_tv);
        onlineStateView = (TextView) findViewById(R.id.online_state_tv);
        onlineTimeView = (TextView) findViewById(R.id.online_time_tv);
        inOutFlowView = (TextView) findViewById(R.id.in_out_flow_tv);
        outlineReasonView = (TextView) findViewById(R.id.outline_reason_tv);

        inputTypeSpinner = (Spinner) findViewById(R.id.input_type);
        valueEditText = (EditText) findViewById(R.id.value_et);
        confirmButton = (Button) findViewById(R.id.confirm);
        ArrayAdapter<String> typeAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                FieldConfig.userLabels);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inputTypeSpinner.setAdapter(typeAdapter);
        // Switching lookup type clears the entered value, so a value typed for one type is not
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
        //默认不展示结果
        resultLayout.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty value only shows a toast. Only a non-empty value reaches search.
                if (StringUtils2.isEmpty(valueEditText.getText())) {
                    ToastHelper.show(UserErrorInfoSearchActivity.this, R.string.search_value_null);
                } else {
                    search();
                }
            }
        });
    }

    private void search() {
        JSONObject params = new JSONObject();
        try {
            // The selected spinner position indexes FieldConfig.userKeys. For example, position 0
            // sends the first key as InputType.
            params.put("InputType", FieldConfig.userKeys[inputTypeSpinner.getSelectedItemPosition()]);
            params.put("InputValue", valueEditText.getText());
            params.put("ServiceType", "SVC0021");
            Map<String, Object> map = RequestBuilder.createSignedParams(
                    "http://203.0.113.10:8080/MOBILE/api/client/terminalInfo/operations", params);
            // The loading dialog is shown before the request goes out, so the user can cancel the
            // pending call.
            loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
            loadingDialog.show();
            callback = new JsonAjaxCallback() {
                @Override public void callback(String url, Object object, AjaxStatus status) {
                    onResponse(url, (JSONObject) object, status);
                }

                // Dismisses the loading dialog before handling, so it closes whatever the login
                // check decides.
                public void onResponse(String url, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();

                    submitCallRecord(url, json, status);
                }
            };
            Log.e("UserErrorInfoSearchActivity", "请求参数json:" + params.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/terminalInfo/operations", map,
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
     * Created and shown by search, and dismissed by the response callback.
     */
    private Dialog loadingDialog;

    /**
     * Cancelling the returned dialog asks query to cancel the pending request and dismisses the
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
     * Callback of the latest search; each search replaces it.
     */
    private AjaxCallback<JSONObject> callback;

    /**
     * LoginCheckCallback inspects the response and calls onSuccess only for a result it accepts.
     * This method supplies that success path.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            @Override protected void onSuccess(JSONObject result) throws Exception {
                Log.e("UserErrorInfoSearchActivity", "" + result.toString());
                if (result != null) {
                    // optString turns each missing key into an empty string, so an absent field
                    // clears the previous text instead of keeping an old value.
                    accountStateView.setText(result.optString("AccountState"));
                    limitTemplateView.setText(result.optString("LimitTemplate"));
                    bindStateView.setText(result.optString("BindState"));
                    onlineStateView.setText(result.optString("OnlineState"));
                    onlineTimeView.setText(result.optString("OnlineTime"));
                    inOutFlowView.setText(result.optString("InOutFlow"));
                    outlineReasonView.setText(result.optString("OutlineReason"));

                    // The panel is shown only after all seven views are filled, so it never
                    // appears half updated.
                    resultLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        new LoginCheckCallback(this).handleResponse(url, json, status, handler);
    }
}
