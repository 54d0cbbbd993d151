/*
 * Runs a service-quality check for one work order and access number and shows the server's result
 * and suggested action. onCreate reads the extras, binds the two text views, and immediately sends
 * a signed request while a cancellable wait dialog is shown. The reply is routed through
 * LoginCheckCallback, and on success the first element of the "Result" array fills both views.
 * There is no user input, so each launch performs exactly one check.
 */
package com.welvitor.app.ui.workform.revision.publiccontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务质量验证
 */
public class BusiQualityVerifyActivity extends BaseActivity {
    /** 资源配置 */
    private Resources resources;
    /** session */
    private Session session;
    /** 结果文本框 */
    private TextView resultTextView;
    /** 建议采取的措施框 */
    private TextView referenceTextView;
    /** 工单ID */
    private String workOrderId;
    /** 提交服务器请求回调 */
    private AjaxCallback<JSONObject> verifyCallback;
    /** 接入号 */
    private String accNbr;
    /** 等待加载框 */
    private Dialog loadingDialog;

    /**
     * The request starts from onCreate, so leaving and relaunching the screen is the only way to
     * run the check again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_diagnose_result);
        setupActionBar("业务质量验证", true, false);
        resources = getResources();
        session = SessionManager.getInstance().getSession();
        // Extras must be present, because both values are read from this bundle without a null
        // check.
        Bundle extras = getIntent().getExtras();
        workOrderId = extras.getString("WorkOrderID");
        accNbr = extras.getString("AccNbr");
        initViews();
        requestVerify();
    }

    private void initViews() {
        resultTextView = (TextView)findViewById(R.id.result_tv);
        referenceTextView = (TextView)findViewById(R.id.reference_vl);
    }

    /**
     * Builds WorkOrderId, AccNbr, UserName and the fixed ServiceType into signed parameters, shows
     * the wait dialog, and sends them. The callback closes the dialog and then passes the reply to
     * submitCallRecord.
     */
    private void requestVerify() {
        JSONObject param = new JSONObject();
        try {
            param.put("WorkOrderId", workOrderId);
            param.put("AccNbr", accNbr);
            param.put("UserName", SessionManager.getInstance().getStaffInfo()
                    .getUsername());
            param.put("ServiceType","SVC0082");
            // The signature covers this exact URL, so the URL here and the one passed to
            // query.ajax must stay identical.
            Map<String, Object> signedParam = RequestBuilder.createSignedParams
                    ("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/qualityVerify/operations", param);

            // The dialog is shown before the callback is created and the request is sent, so the
            // callback always has a shown dialog to dismiss.
            loadingDialog = createLoadingDialog(R.string.busi_quality_verify_wait);
            loadingDialog.show();
            verifyCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                    handleResult(url, jsonObject, ajaxStatus);
                }

                public void handleResult(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                    loadingDialog.dismiss();
                    submitCallRecord(url, jsonObject, ajaxStatus);
                }
            };
            Log.e("FaultDiagnoseActivity","请求参数json:" +param.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/qualityVerify/operations", signedParam,
                    JSONObject.class, verifyCallback);
        } catch (JSONException e) {
            // Raised while putting the parameters above, and reported with the JSON-parse prompt
            // rather than the generic one.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }

    }

    /**
     * Wait dialog whose cancel action calls query.ajaxCancel(), so backing out of it stops the
     * verification request.
     */
    private Dialog createLoadingDialog(int msgResId){
        DialogFactory df = new DialogFactory();
        Dialog dialog = df.createWaitDialog(this, resources.getString(msgResId));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Only the success path is handled here. LoginCheckCallback.handleResponse receives the raw
     * response together with this handler.
     */
    private void submitCallRecord(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject jsonObject) throws Exception {
                JSONArray retObjArr = jsonObject.optJSONArray("Result");
                // A missing array and an empty array are both counted as zero results.
                int resultCounts = retObjArr == null ? 0 : retObjArr.length();
                Log.e("FaultDiagnoseActivity",""+retObjArr);
                // With no results, both views are set to empty text.
                if(retObjArr == null || resultCounts == 0){
                    resultTextView.setText("");
                    referenceTextView.setText("");
                }else{
                    // Only the first element is shown, and any further results are ignored.
                    JSONObject retObj = (JSONObject)retObjArr.get(0);
                    // The two-character sequence backslash-n is turned into a real line break, so
                    // "a\nb" sent as literal text shows as two lines. A missing key shows as an
                    // empty string.
                    resultTextView.setText(retObj.optString("ResultInfo", "").replace("\\n", "\n"));
                    referenceTextView.setText(retObj.optString("ReferenceInfo", "").replace("\\n", "\n"));
                }
            }
        };
        LoginCheckCallback callback = new LoginCheckCallback(this);
        callback.handleResponse(url, jsonObject, ajaxStatus, resultHandler);
    }
}
