/*
 * Shows an account number and its current address, lets the user search for standard addresses,
 * lists the matches and, after a confirmation dialog, submits the chosen address as the new one. A
 * query-button click calls requestAddr with a query type; the response goes through queryCallback
 * to submitCallRecord, which refills the list. Tapping a row calls requestAddr with type
 * "onLineChangeAddrSubmit" and the account number; that response goes through submitCallback to
 * handleSubmitResult, which shows the result text. Both request paths share the loadingDialog
 * field and the two callback fields, so the callbacks must be built before any request is sent.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.res.adapter.OnlineChangeAddrAdapter;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: OnLineChangeStandardAddrActivity 在线改址
 */
@SuppressLint("NewApi")
public class OnLineChangeStandardAddrActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnTouchListener, SearchView.OnQueryTextListener

{
    private static final String LOG_TAG = OnLineChangeStandardAddrActivity.class.getSimpleName();
    /**
     * Receives the submit response and routes it to handleSubmitResult. It is built in
     * setupListAndCallbacks and stays null until that has run.
     */
    private AjaxCallback<JSONObject> submitCallback;
    private AjaxCallback<JSONObject> queryCallback;

    /**
     * Replaced by a new dialog on every requestAddr call. The callbacks dismiss whichever dialog
     * is current when the response arrives.
     */
    private Dialog loadingDialog;
    private Button queryButton;
    private Button currentButton;

    private ListView listView;
    private EditText userAddrEdit;
    private OnlineChangeAddrAdapter adapter;
    private GestureDetector gestureDetector;
    private Resources resources;
    private TextView accNbrView;
    private TextView userAddrView;

    /**
     * Row-button tracking state, written only by buttonHandler. currentPosition is 1-based, and
     * lastPosition starts at -1 so the first message always counts as a change.
     */
    private int currentPosition = 0;
    private int lastPosition = -1;
    private Button previousButton = null;
    private Button latestButton = null;
    private int changeCount = 0;
    private String queryText = "";
    private boolean loading = false;

    /**
     * Never changed in the code shown. While it stays 1, each successful query clears userAddrList
     * before appending the new rows.
     */
    private int pageNumber = 1;
    private static String startKey = "start";
    private static String endKey = "end";
    /**
     * Accumulates the parsed address rows and is passed whole to adapter.appendData.
     */
    private List<Map<String, String>> userAddrList = new ArrayList<Map<String, String>>();

    private long firstTimestamp = 0;
    private long secondTimestamp = 0;

    // 记录列表项发来的按钮及其位置
    private Handler buttonHandler = new Handler()
    {
        // Handles only what == 1 messages, where arg1 is the row index and obj is the row's
        // Button. Example: taps on rows 0, 0 and 2 give positions 1, 1 and 3. The repeated
        // position is ignored, so changeCount ends at 2, previousButton is row 0's button and
        // latestButton is row 2's.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                currentPosition = msg.arg1 + 1;
                currentButton = (Button) msg.obj;
                Log.d(LOG_TAG, "" + currentPosition);
                if (lastPosition != currentPosition)
                {
                    lastPosition = currentPosition;
                    previousButton = latestButton;
                    latestButton = currentButton;
                    changeCount++;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The layout must be set before either helper calls findViewById. setupListAndCallbacks runs
     * before initViews, so both callbacks exist before the query button can start a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_online_changeaddr);
        resources = getResources();
        setupActionBar("在线改址", true, false);
        setupListAndCallbacks();
        initViews();
    }

    /**
     * The map must hold "userAddr" and "type", or toString throws NullPointerException. Type
     * "onLineChangeAddrSubmit" also needs "accNbr" and is sent to the submit endpoint with
     * submitCallback. Any other type goes to the query endpoint with queryCallback.
     */
    private void requestAddr(Map map)
    {
        JSONObject params = new JSONObject();
        Map<String, Object> requestParams = Collections.emptyMap();

        String userAddr = map.get("userAddr").toString();

        String type = map.get("type").toString();
        String accNbr;

        try
        {

            if (type.equals("onLineChangeAddrSubmit"))
            {
                accNbr = map.get("accNbr").toString();
                params.put("accNbr", accNbr);
            }
            params.put("userAddr", userAddr);
            // If building the JSON throws, requestParams stays the empty map and the request is
            // still sent without parameters.
            requestParams = RequestBuilder.createParams(params);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        // The dialog is created and shown before the request, so it is up for the whole round
        // trip. Cancelling it also cancels the request (see createLoadingDialog).
        loadingDialog = createLoadingDialog();
        loadingDialog.show();
        if(type.equals("onLineChangeAddrSubmit"))
        {
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/onLineChangeAddrSubmit", requestParams, JSONObject.class, submitCallback);
        }
        else{
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/onLineChangeAddrQuery", requestParams, JSONObject.class, queryCallback);
        }
       
        
    }

    /**
     * Fills the header views and copies the shown address into the edit box as the starting search
     * text. It then wires the query button to requestAddr.
     */
    private void initViews()
    {
        accNbrView = (TextView) findViewById(R.id.onLineChangeAddrAccnbr);
        userAddrView = (TextView) findViewById(R.id.onLineChangeAddrUserAddr);

        accNbrView.setText("11111111");
        userAddrView.setText("测试的地址");

        userAddrEdit = (EditText) findViewById(R.id.userAddr);
        userAddrEdit.setText(userAddrView.getText());
        
        listView = (ListView) findViewById(R.id.listViewForOnLineChangeAddr);
        ArrayList<String> addrList = new ArrayList<String>();
        queryButton = (Button) findViewById(R.id.qryUserAddrBtn);
        queryButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Map paramMap = new HashMap();
                Log.e(LOG_TAG + "_userAddr", "userAddr.getText().toString()");

                // Only an exactly empty string is rejected, with a warning dialog and no request.
                // Text made only of spaces is still sent.
                if (userAddrEdit.getText().toString().equals(""))
                {
                    DialogBuilder warningDialog = new DialogBuilder(OnLineChangeStandardAddrActivity.this);
                    warningDialog.setMessage("地址不能为空");
                    warningDialog.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            OnLineChangeStandardAddrActivity.this.setResult(BaseConstants.ToggleState.ENABLED);
                            dialog.dismiss();
                        }
                    });
                    warningDialog.buildAlertDialog().show();
                }
                else{
                    paramMap.put("userAddr", userAddrEdit.getText().toString());
                    // Any type other than "onLineChangeAddrSubmit" selects the query endpoint in
                    // requestAddr.
                    paramMap.put("type", "qryUserOnlineAddr");
                    requestAddr(paramMap);
                }

                
            }
        });
    }

    /**
     * Installs an empty adapter and the row-click confirmation, then creates both response
     * callbacks. onCreate calls this before any request can be made.
     */
    private void setupListAndCallbacks()
    {
        listView = (ListView) findViewById(R.id.listViewForOnLineChangeAddr);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        items.clear();
        // The adapter receives buttonHandler, which is how row buttons report their position back
        // to this activity.
        adapter = new OnlineChangeAddrAdapter(this, app, items, buttonHandler, gestureDetector);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.e(LOG_TAG, "测试下是否进入这个");
                DialogBuilder warningDialog = new DialogBuilder(OnLineChangeStandardAddrActivity.this);// 改址对话框
                // This relies on the adapter returning the row map built in submitCallRecord,
                // whose address sits under "userAddrInfo".
                HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
                // Declared final so the confirm listener below can capture it.
                final String addr = map.get("userAddrInfo").toString();

                warningDialog.setMessage("是否确认将标准地址改为\n" + addr);     
                warningDialog.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        Map paramMap = new HashMap();
                        paramMap.put("type", "onLineChangeAddrSubmit");
                        paramMap.put("userAddr", addr);  
                        // The account number sent is whatever text accNbrView shows at the moment
                        // of confirmation.
                        paramMap.put("accNbr", accNbrView.getText());
                        requestAddr(paramMap);

                    }
                });

                warningDialog.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });                
                warningDialog.buildAlertDialog().show();
            }

        });
        // Dismisses the loading dialog, then hands the query response to submitCallRecord.
        queryCallback = new JsonAjaxCallback()
        {

            @Override
            public void callback(String url, Object json, AjaxStatus status)
            {
                handleResult(url, (JSONObject) json, status);
            }

            public void handleResult(String url, JSONObject json, AjaxStatus status)
            {
                loadingDialog.dismiss();
                submitCallRecord(url, json, status);
                if (loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }

        };
        // Dismisses the loading dialog, then hands the submit response to handleSubmitResult.
        submitCallback = new JsonAjaxCallback()
        {

            @Override
            public void callback(String url, Object json, AjaxStatus status)
            {
                handleResult(url, (JSONObject) json, status);
            }

            public void handleResult(String url, JSONObject json, AjaxStatus status)
            {
                loadingDialog.dismiss();
                handleSubmitResult(url, json, status);
                if (loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }

        };

    }

    // 在线改址查询返回值
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status)
    {
        // The adapter is replaced with an empty one before the response is read. The list is
        // therefore already cleared if the result is an error, empty or unparsable.
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        items.clear();
        adapter = new OnlineChangeAddrAdapter(this, app, items, buttonHandler, gestureDetector);
        listView.setAdapter(adapter);
        ResultHandler handler = new ResultHandler(this)
        {

            @Override
            protected void onResultError(int resultCode, String errorMsg)
            {
                super.onResultError(resultCode, errorMsg);
            }

            @Override
            protected void onException(Exception e)
            {
                super.onException(e);
            }

            @Override
            protected void onSuccess(JSONObject json) throws Exception
            {
                Log.e("returnJson", json.toString());
                // optJSONArray gives null when the key is missing or is not an array. Null or
                // empty returns early and leaves the list empty.
                JSONArray contentData = json.optJSONArray("userAddrInfoList");
                if (contentData == null || contentData.length() == 0)
                {
                    return;
                }
                int contentLength = contentData.length();

                List<Map<String, String>> addressList = new ArrayList<Map<String, String>>(contentLength);

                if (pageNumber == 1)
                {
                    userAddrList.clear();
                }
                for (int i = 0; i < contentLength; i++)
                {
                    JSONObject address = contentData.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    // Each element is read under a key with its index appended: element 0 uses
                    // "userAddrInfo0", element 2 uses "userAddrInfo2". A missing key gives "". The
                    // value is stored under the plain "userAddrInfo" key that onItemClick reads.
                    map.put("userAddrInfo", address.optString("userAddrInfo"+i, ""));  
                    addressList.add(map);
                    userAddrList.add(map);
                }
                // 把所有数据都添加入
                adapter.appendData(userAddrList);
            }

        };

        // The response and handler are passed to LoginCheckCallback. setLoading(false) runs after
        // it returns, whether the result was success or error.
        new LoginCheckCallback(this).handleResponse(url, json, status, handler);
        setLoading(false);
    }

    // 在线改址确认返回值
    private void handleSubmitResult(String url, JSONObject json, AjaxStatus status)
    {
        ResultHandler handler = new ResultHandler(this)
        {

            @Override
            protected void onResultError(int resultCode, String errorMsg)
            {
                super.onResultError(resultCode, errorMsg);
            }

            @Override
            protected void onException(Exception e)
            {
                super.onException(e);
            }

            @Override
            protected void onSuccess(JSONObject json) throws Exception
            {
                Log.e("returnJson", json.toString());
                JSONObject onLineChangeAddrResult;
                String onLineChangeAddrResultCode;// 返回的编码
                String onLineChangeAddrResultInfo;// 编码对应的提示信息

                onLineChangeAddrResult = json.getJSONObject("onLineChangeAddrResult");// 在线改址返回的JSONObject
                onLineChangeAddrResultCode = onLineChangeAddrResult.getString("onLineChangeAddrResultCode");
                onLineChangeAddrResultInfo = onLineChangeAddrResult.getString("onLineChangeAddrResultInfo");

                Log.e("returnJson_onLineChangeAddrResultCode", onLineChangeAddrResultCode);
                Log.e("returnJson_onLineChangeAddrResultInfo", onLineChangeAddrResultInfo);

                DialogBuilder builder = new DialogBuilder(OnLineChangeStandardAddrActivity.this);
                builder.setMessage("在线改址结果:\n" + onLineChangeAddrResultInfo);
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Confirming the result dialog sets the activity result to
                        // BaseConstants.ToggleState.ENABLED.
                        OnLineChangeStandardAddrActivity.this.setResult(BaseConstants.ToggleState.ENABLED);
                        dialog.dismiss();
                    }
                });

                builder.buildAlertDialog().show();

            }

        };

        new LoginCheckCallback(this).handleResponse(url, json, status, handler);

        setLoading(false);

    }

    /**
     * Synchronized writer for the loading flag, which is cleared after each query or submit
     * response.
     */
    private synchronized void setLoading(boolean load)
    {
        this.loading = load;
    }

    /**
     * Builds the wait dialog. Cancelling it cancels the pending request through query.ajaxCancel
     * before dismissing.
     */
    private Dialog createLoadingDialog()
    {
        DialogFactory dialogFactory = new DialogFactory();

        Dialog progress = dialogFactory.createWaitDialog(OnLineChangeStandardAddrActivity.this,
                resources.getString(R.string.loading_and_wait));

        progress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });

        return progress;
    }

    /**
     * Returning false leaves submit handling to the SearchView's default behaviour.
     */
    public boolean onQueryTextSubmit(String arg0)
    {
        return false;
    }

    public boolean onQueryTextChange(String newText)
    {
        // Only stores the text; returning true marks the change as handled.
        queryText = newText;
        return true;
    }

    /**
     * This and the gesture callbacks below return false or do nothing, so no touch or gesture is
     * consumed here.
     */
    public boolean onTouch(View arg0, MotionEvent arg1)
    {
        return false;
    }

    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    public void onLongPress(MotionEvent e)
    {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    public void onShowPress(MotionEvent e)
    {

    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
}
