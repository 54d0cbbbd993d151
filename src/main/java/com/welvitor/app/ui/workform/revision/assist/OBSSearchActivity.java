/*
 * Queries log entries for an account number and shows them in a list. initViews gives
 * ObsQueryInfoAdapter an empty list and attaches it to the ListView. A click with a non-empty
 * number sends a signed request carrying the logged-in username, behind a cancellable wait dialog.
 * On success the reply's RETURN_LIST array becomes maps of LogTime, OperateType and LogReason,
 * which replace the adapter's rows. A result error also clears the rows, so the list only ever
 * shows the latest successful query.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.adapter.workorder.query.ObsQueryInfoAdapter;
import com.welvitor.app.bean.base.Session;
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
import org.json.JSONObject;

public class OBSSearchActivity extends BaseActivity {
    private Resources resources;
    private Session session;
    private Dialog progressDialog;
    private LinearLayout resultLayout;

    private EditText accNbrEditText;
    private Button confirmButton;
    private TextView statusTextView;
    private TextView attributionTextView;
    private ListView resultList;
    /**
     * Owns the rows shown in resultList. The onSuccess and onResultError overrides below are the
     * only places that change its contents.
     */
    private ObsQueryInfoAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obs_search_layout);
        setupActionBar("OBS上网查询", true, false);
        this.resources = getResources();
        this.session = this.app.getSession();
        this.initViews();
    }

    private void initViews() {
        resultList = (ListView) this.findViewById(R.id.listViewWorkOrder);
        resultLayout = (LinearLayout) this.findViewById(R.id.search_result_pn);
        attributionTextView = (TextView) this.findViewById(R.id.attribution_tv);
        statusTextView = (TextView) this.findViewById(R.id.status_tv);
        accNbrEditText = (EditText) this.findViewById(R.id.sn_et);
        confirmButton = (Button) this.findViewById(R.id.confirm);
        // Starts with an empty list, so the screen shows no rows before the first query.
        ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
        this.resultAdapter = new ObsQueryInfoAdapter(this.app, items);
        this.resultList.setAdapter(this.resultAdapter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty account number only raises a toast, so no request is sent.
                if(StringUtils2.isEmpty( accNbrEditText.getText()) ){
                    ToastHelper.showToast(OBSSearchActivity.this, R.string.search_value_null);
                }else{
                    submitQuery();
                }
            }
        });
    }

    private AjaxCallback<JSONObject> callback;
    private void submitQuery() {
        String url = "http://203.0.113.10:8080/MOBILE/api/client/hainan/operations";
        JSONObject params = new JSONObject();
        try {
            params.put("AccNbr", accNbrEditText.getText());
            // OperType is a fixed operation code. UserName is read from the SessionManager
            // singleton at submit time, so it follows whoever is logged in when the click happens.
            params.put("OperType", "QryOBSNetInfo");
            params.put("UserName",  SessionManager.getInstance().getUsername());
            // All keys must be in params before signing, because query.ajax posts the signed map
            // rather than params itself.
            Map<String, Object> signParams = RequestBuilder.createSignedParams(url, params);

            progressDialog = createLoadingDialog(R.string.submitting_and_wait);
            progressDialog.show();
            callback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    onCallback(url, json, status);
                }

                public void onCallback(String url, JSONObject json,
                                       AjaxStatus status) {
                    // Closing the dialog before handling means it goes away whether the reply is a
                    // success or an error.
                    progressDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            Log.e("OBSSearchActivity","请求参数json:"+params.toString());
            query.ajax(url, signParams, JSONObject.class, callback );

        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * The dialog uses the loading_and_wait text. Cancelling it aborts the pending AQuery request
     * through query.ajaxCancel and then dismisses it.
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

    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        // This handler is built with the application object, unlike the other screens, which pass
        // the activity.
        ResultHandler resultHandler = new ResultHandler(this.app) {
            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }

            @Override
            protected void onResultError(int errCode, String errMsg) {
                super.onResultError(errCode, errMsg);
                // Clears the rows after the default error handling, so entries from an earlier
                // query are not left on screen under an error.
                resultAdapter.clearItems();
            }

            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                Log.e("返回数据",""+json);
                // If RETURN_LIST is missing or is not an array, optJSONArray gives null, len
                // becomes 0, and the list ends up empty.
                JSONArray list = json.optJSONArray("RETURN_LIST");
                int len = list != null ? list.length() : 0;
                // Clearing before adding makes new results replace the old ones instead of being
                // appended to them.
                resultAdapter.clearItems();
                if(list != null && len != 0) {
                    List<Map<String, String>> items = new ArrayList<Map<String, String>>(len);
                    for(int i = 0; i < len; i++) {
                        // Throws JSONException out of onSuccess if an element is not an object.
                        // The rows were already cleared and addItems is not reached, so the list
                        // stays empty.
                        JSONObject order = list.getJSONObject(i);
                        Map<String, String> item = new HashMap<String, String>();
                        // Missing fields become empty strings. Example: a two-entry list whose
                        // second entry lacks LogReason yields two rows, the second showing an
                        // empty reason.
                        item.put("LogTime", order.optString("LogTime", ""));
                        item.put("OperateType",   order.optString("OperateType", ""));
                        item.put("LogReason", order.optString("LogReason", ""));
                        items.add(item);
                    }
                    resultAdapter.addItems(items);
                }

            }
        };

        // The handleError override only calls super, so error handling is exactly that of
        // LoginCheckCallback.
        LoginCheckCallback loginCallback = new LoginCheckCallback(this){

            @Override
            protected void handleError(String url, JSONObject json, AjaxStatus status) {
                super.handleError(url, json, status);
            }
        };
        loginCallback.handleResponse(url, json, status, resultHandler);

    }
}
