/*
 * Fetches the processing steps of one work order and shows them as a timeline list. onCreate reads
 * either a "detailParam" string or an "OrderID" from the extras and calls queryTrack at once.
 * queryTrack turns whichever value it got into request parameters, shows a cancellable loading
 * dialog and sends the track query. The response dismisses the dialog and goes through
 * submitCallRecord. That method converts each WorkOrderList entry into a map of linkName,
 * linkState and executionContent, then hands the list to showTrack, which installs a
 * TrackTimelineAdapter on the list view.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.adapter.list.TrackTimelineAdapter;
import com.welvitor.app.common.RequestBuilder;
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
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderTrackActivity extends BaseActivity {
    /**
     * When this is set, queryTrack uses it and ignores orderId.
     */
    private String detailParam;
    private String orderId;
    private Resources resources;

    private ListView listView;
    private TrackTimelineAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar("流程图", true, false);
        resources = getResources();

        Bundle data = this.getIntent().getExtras();
        // Without extras both fields stay null. queryTrack then puts a null OrderID, which
        // org.json treats as removing the key, so the request carries no order id.
        if (data != null) {
            detailParam = data.getString("detailParam");
            orderId = data.getString("OrderID");
        }

        listView = (ListView) findViewById(R.id.listview1);
        // A zero divider height makes timeline rows sit directly against each other.
        listView.setDividerHeight(0);
        queryTrack();
    }

    /**
     * A new adapter is made on each call. trackList is null when WorkOrderList was empty, and the
     * adapter receives it as is.
     */
    private void showTrack(List<Map<String, Object>> trackList) {
        adapter = new TrackTimelineAdapter(this, trackList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private Dialog loadingDialog;

    private void queryTrack() {
        JSONObject params = new JSONObject();
        try {
            if (detailParam != null) {
                // detailParam holds "key:value" pairs separated by commas
                String[] paramsArr = detailParam.split(",");
                for (int i = 0; i < paramsArr.length; i++) {
                    // Pieces without a colon are skipped. Each piece splits at its first colon, so
                    // "OrderID:A:1" gives key "OrderID" and value "A:1". A later piece with the
                    // same key replaces the earlier value.
                    if (paramsArr[i].indexOf(":") > -1) {
                        params.put(paramsArr[i].substring(0, paramsArr[i].indexOf(":")),
                                paramsArr[i].substring(paramsArr[i].indexOf(":") + 1, paramsArr[i].length()));
                    }
                }
            } else {
                params.put("OrderID", orderId);
            }
            Map<String, Object> map = RequestBuilder.createSignedParams(
                    "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/track/query", params);
            // The loading dialog is shown before sending, so the user can cancel the pending
            // query.
            loadingDialog = createLoadingDialog(R.string.load_ing);
            loadingDialog.show();
            callback = new JsonAjaxCallback() {
                @Override
                public void callback(String url, Object object, AjaxStatus status) {
                    onResponse(url, (JSONObject) object, status);
                }

                public void onResponse(String url, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();

                    submitCallRecord(url, json, status);
                }
            };
            Log.e("WorkOrderTrackActivity", "请求参数json:" + params.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/workorder/track/query", map,
                    JSONObject.class, callback);
        } catch (JSONException e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    private AjaxCallback<JSONObject> callback;

    /**
     * The message comes from the given resource id. Cancelling the dialog asks query to cancel the
     * pending request and then dismisses the dialog.
     */
    private Dialog createLoadingDialog(int lodingMsgId) {
        String msg = resources.getString(lodingMsgId);
        final Dialog dialog = new DialogFactory().createWaitDialog(this, msg);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject result) throws Exception {
                Log.e("工单轨迹返回数据", result.toString());
                // optJSONArray returns null when WorkOrderList is absent or not an array. In that
                // case only a toast is shown, and the list keeps whatever it showed before.
                JSONArray array = result.optJSONArray("WorkOrderList");
                if (array == null) {
                    Toast.makeText(WorkOrderTrackActivity.this, "无流程图数据，请检查！", Toast.LENGTH_LONG).show();
                } else {
                    int len = array.length();
                    Log.e("WorkOrderTrackActivity", len + "~~~~" + array.toString());
                    List<Map<String, Object>> retList = null;
                    // An empty array leaves retList null, and showTrack is still called with it.
                    if (array != null && len != 0) {
                        retList = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < len; i++) {
                            // Each entry is cast to JSONObject, so a non-object entry throws out
                            // of onSuccess, which is declared to throw.
                            JSONObject obj = (JSONObject) array.get(i);
                            Map<String, Object> item = new HashMap<String, Object>();
                            // Only these three fields are kept per step; any other fields of the
                            // entry are dropped.
                            item.put("linkName", obj.optString("LinkName"));
                            item.put("linkState", obj.optString("LinkState"));
                            item.put("executionContent", obj.optString("ExecutionContent"));
                            retList.add(item);
                        }
                    }
                    showTrack(retList);
                }
            }
        };
        new LoginCheckCallback(this).handleResponse(url, json, status, handler);
    }
}
