/*
 * Runs a remote fault diagnosis for a work order and shows the outcome. onCreate reads the order
 * identifiers and access number from the intent extras, binds the two result views, and then sends
 * a signed request under a wait dialog. The response goes through LoginCheckCallback to a
 * ResultHandler, which writes the first result entry's diagnosis and reference text into the
 * views. Cancelling the wait dialog cancels the pending request through the inherited query
 * object.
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
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultDiagnoseActivity extends BaseActivity {
    private Resources resources;
    private Session session;
    private AjaxCallback<JSONObject> callback;

    private Dialog progressDialog;

    private TextView resultTv,referenceTv;
    private String workOrderId, orderId,
            workOrderCode, accNbr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_diagnose_result);
        setupActionBar("故障诊断", true, false);
        resources = this.getResources();
        session = SessionManager.getInstance().getSession();
        Bundle bundle = this.getIntent().getExtras();
        workOrderId = bundle.getString("WorkOrderID");
        workOrderCode = bundle.getString("WorkOrderCode");
        orderId = bundle.getString("OrderID");
        accNbr = bundle.getString("AccNbr");
        // Must run before requestDiagnose, because the response handler writes into the views that
        // initViews looks up.
        initViews();

        requestDiagnose();
    }

    private void initViews() {
        resultTv = (TextView) findViewById(R.id.result_tv);
        referenceTv = (TextView) findViewById(R.id.reference_vl);
    }

    private void requestDiagnose(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("WorkOrderId", workOrderId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("workOrderCode", workOrderCode);
            jsonObject.put("AccNbr", accNbr);
            jsonObject.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
            // A fixed service type sent with every diagnosis request from this screen.
            jsonObject.put("ServiceType", "SVC0046");
            String url = "http://203.0.113.10:8080/MOBILE/api/client/faultDiagnose/operations";
            Map<String, Object> params = RequestBuilder.createSignedParams(url, jsonObject);

            // Created only after the parameters are built, so a JSON failure above never leaves a
            // wait dialog showing.
            progressDialog = createLoadingDialog(R.string.fault_diagnoseing_and_wait);
            progressDialog.show();

            callback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    onDiagnoseResult(url,object,status);
                }

                public void onDiagnoseResult(String url, JSONObject object, AjaxStatus status) {
                    // The dialog is dismissed first, so it closes even if handling the result
                    // throws.
                    progressDialog.dismiss();
                    submitCallRecord(url, object, status);
                }
            };
            Log.e("FaultDiagnoseActivity","请求参数json:"+jsonObject.toString());
            query.ajax(url, params, JSONObject.class, callback);

        } catch (JSONException e) {
            AlertDialogHelper.showDialog(FaultDiagnoseActivity.this, R.string.opt_prompt,
                    R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(FaultDiagnoseActivity.this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }

    }

    /**
     * Cancelling the wait dialog also cancels the pending request on the shared query object.
     */
    private Dialog createLoadingDialog(int resId) {
        DialogFactory dialogFactory = new DialogFactory();
        Dialog dialog = dialogFactory.createWaitDialog(this, resources.getString(resId));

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
     * Despite its name, this method only displays the diagnosis result; login and status checks
     * are left to LoginCheckCallback.
     */
    private void submitCallRecord(String url, JSONObject object,
                                  AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {

            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                JSONArray resultInfoList = json.optJSONArray("Result");
                // A missing Result array counts as size 0, so both a null and an empty array clear
                // the two views.
                int size = resultInfoList == null ? 0 : resultInfoList.length();
                Log.e("FaultDiagnoseActivity",""+resultInfoList);
                if (resultInfoList == null || size == 0){
                    resultTv.setText("");
                    referenceTv.setText("");
                }else {
                    // Only the first entry is shown; any later entries in the array are ignored.
                    JSONObject obj = (JSONObject) resultInfoList.get(0);
                    // Literal backslash-n sequences in the text become real line breaks, so a
                    // value containing a\nb is shown on two lines; missing keys display as empty
                    // text.
                    resultTv.setText(obj.optString("ResultInfo", "").replace("\\n","\n"));
                    referenceTv.setText(obj.optString("ReferenceInfo", "").replace("\\n","\n"));
                }
            }
        };
        new LoginCheckCallback(this).handleResponse(url, object, status, handler);
    }

}
