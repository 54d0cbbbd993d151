/*
 * Shows one terminal-version query result, passed in as a JSON string under the "retJson" extra,
 * and lets the user confirm or close it. onCreate reads the extras and hands them to showDetail,
 * which parses the JSON, fills three text views from the ReturnTips, LOID and IsUpgrade keys and
 * wires the two buttons. Past its availability check, the confirm path in submitFeedback signs a
 * parameter object, shows a cancellable wait dialog and posts the request. The response dismisses
 * that dialog and goes through submitCallRecord, whose success path shows a confirmation dialog
 * and closes the activity.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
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

public class TerminalVersionDetailActivity extends BaseActivity {
    private Button confirmButton;
    private Button cancelButton;
    private TextView returnTipsView;//返回描述
    private TextView loidView;
    private TextView isUpdatedView;
    private Resources resources;
    private Session session;
    private Dialog submitDialog;
    /**
     * Callback of the latest submission; each call to submitFeedback replaces it with a new
     * instance.
     */
    private AjaxCallback<JSONObject> callback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terminal_version_detail);
        setupActionBar("终端版本信息", true, false);
        resources = getResources();
        session = app.getSession();
        //init
        Bundle bundle = getIntent().getExtras();
        showDetail(bundle);
    }

    /**
     * Expects the bundle to carry "retJson". optString yields an empty string for any missing key,
     * so an absent field shows as blank text instead of raising an error.
     */
    private void showDetail(Bundle bundle) {
        String ret = bundle.getString("retJson");
        JSONObject json = null;
        try {
            json = new JSONObject(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        returnTipsView = (TextView) findViewById(R.id.return_tips_tv);
        loidView = (TextView) findViewById(R.id.loid_tv);
        isUpdatedView = (TextView) findViewById(R.id.is_updated_tv);

        returnTipsView.setText(json.optString("ReturnTips"));
        loidView.setText(json.optString("LOID"));
        isUpdatedView.setText(json.optString("IsUpgrade"));

        confirmButton = (Button) findViewById(R.id.terminal_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitFeedback();
            }
        });
        cancelButton = (Button) findViewById(R.id.terminal_cancel_btn);
        // Cancel only closes the screen; no request is sent on this path.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitFeedback() {
        // getText() never returns null here, so the submission stays unavailable
        if (isUpdatedView.getText() != null) {
            ToastHelper.show(this, R.string.function_is_not_available);
            return;
        }
        // No fields are put into params before signing, so the feedback request carries an empty
        // JSON body.
        JSONObject params = new JSONObject();
        try {
            Map<String, Object> map = RequestBuilder.createSignedParams(
                    "http://203.0.113.10:8080/MOBILE/api/client/common/feedback/submit", params);
            // The wait dialog is shown before the request starts, so the user can cancel it while
            // the call is pending.
            submitDialog = createSubmitDialog();
            submitDialog.show();
            callback = new JsonAjaxCallback() {
                @Override public void callback(String url, Object object, AjaxStatus status) {
                    onResponse(url, (JSONObject) object, status);
                }

                public void onResponse(String url, JSONObject json, AjaxStatus status) {
                    // The dialog is dismissed before the response is handled, so it closes
                    // whatever the outcome below.
                    submitDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/common/feedback/submit", map, JSONObject.class,
                    callback);
        } catch (JSONException e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Builds the wait dialog with the submitting message. Cancelling it asks query to cancel the
     * pending request, then dismisses the dialog.
     */
    private Dialog createSubmitDialog() {
        String message = resources.getString(R.string.submitting_and_wait);
        final Dialog dialog = new DialogFactory().createWaitDialog(this, message);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Passes the raw response to LoginCheckCallback, which decides whether handler.onSuccess runs.
     * This method only supplies the success path.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            @Override protected void onSuccess(JSONObject result) throws Exception {
                String title = "提示";
                String message = resources.getString(R.string.opt_success);
                String btn = "确定";
                Dialog dialog = new DialogFactory().createConfirmDialog(TerminalVersionDetailActivity.this, title, message, btn);
                dialog.show();
                // The activity is finished right after the success dialog is shown.
                finish();
            }
        };
        new LoginCheckCallback(this).handleResponse(url, json, status, handler);
    }
}
