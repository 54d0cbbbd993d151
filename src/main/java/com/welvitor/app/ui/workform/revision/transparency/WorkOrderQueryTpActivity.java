/*
 * Lets a user look up the progress of install or repair work orders by business code and/or order
 * code, and shows the returned orders in a list. A search from the action-bar button or the search
 * icon resets to page one, builds a fresh adapter and calls loadRemoteData. loadRemoteData reads
 * the inputs, signs the request and sends it with responseCallback, which passes the JSON to
 * submitCallRecord; that method turns each order into a string map and appends it to the adapter.
 * The loading flag, the shared loading dialog and the footer message are switched on before each
 * request and off after each response, so only one request is pending at a time.
 */
package com.welvitor.app.ui.workform.revision.transparency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.workorder.query.WorkOrderQueryTpAdapter;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装移修工单进度查询。
 */
@SuppressLint("NewApi")
public class WorkOrderQueryTpActivity extends BaseActivity {

    private final static String logTag = WorkOrderQueryTpActivity.class.getSimpleName();

    /**
     * Row position from the last page-button message, one more than that message's arg1.
     */
    private int currentPosition;
    /**
     * Starts at -1 so that the first page-button message with an arg1 of zero or more always
     * counts as a switch.
     */
    private int previousPosition = -1;

    // 页面控件
    private ListView listView;
    /**
     * Created once in onCreate and reused for every request; each response goes to handleResult.
     */
    private JsonAjaxCallback<JSONObject> responseCallback;
    /**
     * Replaced on every search by initListAdapter, and again by resetAdapter when a response
     * arrives while refreshing is set.
     */
    private WorkOrderQueryTpAdapter adapter;

    private EditText busiCodeEdit;
    private EditText orderCodeEdit;
    private RadioButton installRadio;
    private RadioButton repairRadio;
    private ImageView searchButton;

    private String systemName = "ucloud_kt";
    private String staffId;
    private String staffSource = "";

    private String sourceCode = "";
    private Resources resources;
    private String busiCode;
    private String orderCode;
    /**
     * "0" while the install radio is checked and "1" for any other choice; it is sent as QueryType
     * and copied into each result row as qryType.
     */
    private String queryType = "0";

    // 列表尾脚
    private LinearLayout footerView;
    private TextView footerMessage;

    /**
     * Shared by toggleLoading, the footer click and the response callback; the callback calls
     * methods on it, so a request must only go out after toggleLoading(true) has created it.
     */
    private Dialog loadingDialog;
    private LinearLayout loadingView;
    private GestureDetector gestureDetector;

    /**
     * Becomes "1" once showCallDialog runs and is never reset in this class.
     */
    String loadedFlag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_pnet_workform_private_query_tp);
        resources = getResources();
        context = this;
        setupActionBar("装移修进度查询", true, true);

        // The right button lives in the action bar's custom view, so setupActionBar must run first
        // or there is no custom view to search.
        ImageButton rightBtn = (ImageButton) getActionBar().getCustomView()
                .findViewById(R.id.right_btn);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFromFirstPage();
            }
        });

        // The staff id is read from the current session when the screen is created; concatenating
        // it with an empty string turns it into text.
        staffId = "" + SessionManager.getInstance().getSession().getStaffInfo().getStaffId();
        staffSource = "EBIZ-" + staffId;
        sourceCode = "EBIZ";

        // The callback is built before any search can run, because loadRemoteData hands it to
        // every request.
        createCallback();
        // Besides the footer, this finds the list view and then wires the search inputs, which
        // need the list view to be set already.
        initFooterView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化用于listView载入的ListAdapter
     *
     * @param sortField
     */
    private void initListAdapter(String sortField, String sortOrder) {
        // Each search starts from an empty list, and this adapter receives pageHandler and
        // gestureDetector, which the adapter built by resetAdapter does not.
        List<Map<String, String>> workOrders = new ArrayList<Map<String, String>>();
        adapter = new WorkOrderQueryTpAdapter(this, app, workOrders, pageHandler, gestureDetector, systemName);
        listView.setAdapter(adapter);
        this.loadRemoteData(sortField, sortOrder);
    }

    /**
     * 初始化Listview的底部栏
     */
    private void initFooterView() {
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerMessage = (TextView) footerView.findViewById(R.id.tv_msg);
        loadingView = (LinearLayout) footerView.findViewById(R.id.loading);

        // The list view is found here, before initSearchViews, because that method calls
        // setTextFilterEnabled on it.
        listView = (ListView) findViewById(R.id.listViewWorkOrder);
        initSearchViews();
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new dialog is built on every footer tap, replacing the shared one.
                loadingDialog = createLoadingDialog();
                // More rows load only while fewer are loaded than the total: with loadedCount 10
                // and totalCount 25 a request goes out, while 25 of 25 or a total of 0 leaves the
                // tap doing nothing beyond building the dialog.
                if (loadedCount < totalCount && totalCount != 0) {
                    loadingDialog.show();
                    loadingMore = true;// 表示正在读取更多数据
                    Log.i(logTag, "list_footer clicked. loadRemoteData request.");
                    // Reuses the sort field and order stored by the previous loadRemoteData call.
                    loadRemoteData(sortField, sortOrder);
                    hideFooterMessage();
                }

            }
        });
    }

    /**
     * 初始化查询界面
     */
    private void initSearchViews() {

        busiCodeEdit = (EditText) findViewById(R.id.srv1);
        orderCodeEdit = (EditText) findViewById(R.id.srv2);
        installRadio = (RadioButton) findViewById(R.id.radioInstall);
        repairRadio = (RadioButton) findViewById(R.id.radioRepair);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == installRadio.getId()){
                    queryType = "0";
                }else{
                    queryType = "1";
                }
            }
        });
        searchButton = (ImageView) findViewById(R.id.search_btn);
        listView.setTextFilterEnabled(false);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFromFirstPage();
            }
        });

    }

    /**
     * 从服务器加载工单数据
     *
     * @param sortField 排序字段
     */
    private void loadRemoteData(String sortField, String sortOrder) {
        // The sort settings are stored so that a later footer tap repeats them; they are not put
        // into the request body.
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        Log.d(logTag, "调用loadRemoteData, 获取服务器的数据");
        busiCode = busiCodeEdit.getText().toString();
        if (busiCode == null) {
            busiCode = "";
        }

        orderCode = orderCodeEdit.getText().toString();
        if (orderCode == null) {
            orderCode = "";
        }
        // At least one code is required; with both empty only a toast appears, no request is sent
        // and the loading state is left untouched.
        if ("".equals(busiCode) && "".equals(orderCode)) {
            Toast toast = Toast.makeText(this, "必须填写至少一个查询条件！", Toast.LENGTH_LONG);
            toast.show();
        } else {
            // The loading flag blocks a second request while one is pending; it is cleared only in
            // submitCallRecord or on a JSON error.
            if (!loading) {
                setLoading(true);
                toggleLoading(true);

                // The body has three string fields; RequestBuilder turns the URL and this object
                // into the signed parameter map that is sent with the request.
                JSONObject attrValues = new JSONObject();
                Map<String, Object> params = null;
                String url = "http://203.0.113.82:8080/MOBILE/api/client/xj/kt/private/process";
                try {
                    attrValues.put("BusiCode", busiCode);
                    attrValues.put("OrderCode", orderCode);
                    attrValues.put("QueryType", queryType);
                    params = RequestBuilder.createSignedParams(url, attrValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setLoading(false);
                    toggleLoading(false);
                }

                Log.e(logTag, "请求参数json:" + attrValues.toString());
                // Sends asynchronously; the result arrives later in responseCallback.
                query.ajax(url, params, JSONObject.class, responseCallback);
            }
        }
    }

    private void createCallback() {
        this.responseCallback = new JsonAjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                handleResult(url, jsonObject, status);
            }

            // Processing runs first, so the dialog is dismissed only after rows are appended and
            // the loading flags are cleared; the isShowing check skips a dialog that toggleLoading
            // has already closed.
            public void handleResult(String url, JSONObject jsonObject, AjaxStatus status) {
                submitCallRecord(url, jsonObject, status);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
    }


    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        // Its overrides decide what the list does with the outcome handed over by the login check
        // below.
        ResultHandler resultHandler = new ResultHandler(app) {
            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }

            @Override
            protected void onResultError(int resultCode, String message) {
                super.onResultError(resultCode, message);
                // On an error result the current rows are cleared, so orders from an earlier
                // search are not left on screen.
                adapter.clearItems();
            }

            @Override
            protected void onSuccess(JSONObject obj) throws Exception {
                Log.e("返回数据", obj.toString());
                // A missing or empty WorkOrderList leaves the list as it is.
                JSONArray array = obj.optJSONArray("WorkOrderList");
                int count = array == null ? 0 : array.length();
                if (array != null && count != 0) {
                    List<Map<String, String>> listItems = new ArrayList<Map<String, String>>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject resObj = array.getJSONObject(i);
                        // Every row map has the same keys, and a field absent from the response
                        // becomes an empty string.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("WorkOrderID", resObj.optString("WorkOrderID", ""));
                        map.put("OrderCode", resObj.optString("OrderCode", ""));
                        map.put("ServiceName", resObj.optString("ServiceName", ""));
                        map.put("AccNbr", resObj.optString("AccNbr", ""));
                        map.put("CustName", resObj.optString("CustName", ""));
                        map.put("OrderID", resObj.optString("OrderID", ""));
                        map.put("ContactPhone", resObj.optString("ContactPhone", ""));
                        map.put("LanId", resObj.optString("LanId", ""));
                        map.put("Address", resObj.optString("Address", ""));
                        map.put("WorkOrderType", resObj.optString("WorkOrderType", ""));
                        map.put("BokTime", resObj.optString("BokTime", ""));
                        map.put("ExtState", resObj.optString("ExtState", ""));
                        map.put("OrderState", resObj.optString("OrderState", ""));
                        map.put("CreateDate", resObj.optString("CreateDate", ""));
                        map.put("AlertState", resObj.optString("AlertState", ""));
                        map.put("BookState", resObj.optString("BookState", ""));
                        map.put("ProdCode", resObj.optString("ProdCode", ""));
                        map.put("IsFtth", resObj.optString("IsFtth", ""));
                        map.put("PerformanceTime", resObj.optString("PerformanceTime", ""));
                        map.put("IsFlowZlht", resObj.optString("IsFlowZlht", ""));
                        map.put("IpProperty", resObj.optString("IpProperty", ""));
                        map.put("WorkOrderCode", resObj.optString("WorkOrderCode", ""));
                        // qryType is read when the response arrives, so it reflects the radio
                        // choice at that moment, which may differ from the one that was sent.
                        map.put("qryType", queryType);
                        listItems.add(map);
                        // workOrders keeps every row from every response and is not cleared when a
                        // new search starts.
                        workOrders.add(map);//存放所有的工单信息
                    }
                    appendResults(listItems);
                }
                refreshing = false;
            }
        };
        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this) {
            @Override
            protected void handleError(String url, JSONObject json, AjaxStatus status) {
                super.handleError(url, json, status);
            }
        };
        // The login check gets the raw response together with resultHandler, which holds the
        // overrides above.
        loginCheckCallback.handleResponse(url, json, status, resultHandler);

        // These resets run after the response has been handled, whatever the outcome, so the next
        // search or footer tap is allowed again.
        setLoading(false);
        toggleLoading(false);
        if (loadingMore) {
            loadingMore = false;
        }
        if (refreshing) {
            refreshing = false;
        }
    }


    /**
     * 控制加载更多，是否显示正在加载提示窗
     *
     * @param show
     */
    private void toggleLoading(boolean show) {
        if (show) {
            hideFooterMessage();
            // The dialog is built lazily the first time a request starts.
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog();
            }
            loadingDialog.show();
        } else {
            showFooterMessage();
            // Assumes the dialog exists, which holds because every request first passes through
            // the branch above.
            loadingDialog.dismiss();
        }
    }

    /**
     * 将从服务器获取的记录列表添加到适配器中，即list视图中
     *
     * @param appendedList
     */
    private void appendResults(List<Map<String, String>> appendedList) {
        // When refreshing is set, a fresh empty adapter replaces the old one and is bound before
        // the new rows go in, so the old rows are dropped.
        if (refreshing) {
            resetAdapter();
            bindAdapter();
        }
        adapter.addItems(appendedList);
    }

    /**
     * 将适配器adapter绑定到listview视图View上
     */
    private void bindAdapter() {
        listView.setAdapter(adapter);
    }

    /**
     * 重置当前用于展示信息的适配器
     */
    private void resetAdapter() {
        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
        // This constructor takes no page handler or gesture detector, so rows shown after a reset
        // are not wired to pageHandler.
        adapter = new WorkOrderQueryTpAdapter(this, app, listItems, systemName);
    }

    private Dialog createLoadingDialog() {
        Dialog loadingDialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        return loadingDialog;
    }

    /**
     * Synchronized on the activity, although loadRemoteData reads the flag without the lock.
     */
    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 隐藏队尾的footer项
     */
    private void hideFooterMessage() {
        footerMessage.setVisibility(View.GONE);
    }

    /**
     * 显示队尾的footer项
     */
    private void showFooterMessage() {
        footerMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 从第一页重新查询
     */
    private void searchFromFirstPage() {
        pageNumber = 1; // 更新分页位置
        // Rebuilds the adapter and reloads with the sort settings last used, which are CreateDate
        // ascending by default.
        initListAdapter(sortField, sortOrder);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A new search runs when resultCode equals the ENABLED toggle value, unless reqCode is 231
        // and resultCode is RESULT_OK; for reqCode 231 with the ENABLED value, it therefore
        // re-searches only if that value differs from RESULT_OK.
        if ((reqCode != 231 || resultCode != RESULT_OK) && resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
            searchFromFirstPage();
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void showCallDialog(Map params) {
        // The flag is set before the base class opens its dialog.
        loadedFlag = "1";
        super.showCallDialog(params);
    }

    /**
     * The weak reference lets the activity be collected while messages are still queued; messages
     * that arrive after that are dropped.
     */
    private static class PageHandler extends Handler {
        private final WeakReference<WorkOrderQueryTpActivity> activityRef;

        public PageHandler(WorkOrderQueryTpActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkOrderQueryTpActivity activity = activityRef.get();
            if (activity != null) {
                // Only messages with what equal to 1 are handled; arg1 carries a zero-based
                // position and obj the pressed Button.
                if (msg.what == 1) {
                    // An arg1 of 2 gives a currentPosition of 3.
                    activity.currentPosition = msg.arg1 + 1;
                    // The adapter is refreshed on every click, even a repeat at the same position.
                    activity.adapter.refresh(false);
                    activity.clickedButton = (Button) msg.obj;
                    // A repeat at the same position only updates clickedButton, while a new
                    // position shifts currentButton into previousButton and increments
                    // switchCount; from the start, positions 3, 3 and 5 give two switches.
                    if (activity.previousPosition != activity.currentPosition) {
                        activity.previousPosition = activity.currentPosition;
                        activity.previousButton = activity.currentButton;
                        activity.currentButton = activity.clickedButton;
                        activity.switchCount++;
                    }

                }
            }
        }
    }

    /**
     * 当前点击的按钮
     */
    private Button clickedButton;
    View.OnClickListener headerClickListener = null;
    View.OnClickListener footerClickListener = null;
    View.OnClickListener searchClickListener = null;
    View.OnClickListener rightClickListener = null;
    View.OnClickListener firstClickListener = null;
    View.OnClickListener secondClickListener = null;

    private String pendingText = "";
    private int pendingRequestCode = -1;
    private boolean loadingMore;
    private boolean loading;
    private int loadedCount;

    private int retryCount = 0;
    private int lastRequestId = -1;
    private int errorCount = 0;
    private int selectedPosition = -1;
    private boolean hasPendingSearch = false;
    /**
     * Decides in appendResults whether the adapter is replaced, and is cleared after every
     * response.
     */
    private boolean refreshing;
    private int scrollState = 0;
    private boolean hasMore = true;
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * 处理列表分页按钮点击消息
     */
    private PageHandler pageHandler = new PageHandler(this);

    /**
     * 上一次选中的按钮
     */
    private Button previousButton = null;
    /**
     * 当前选中的按钮
     */
    private Button currentButton = null;
    /**
     * 切换按钮的次数
     */
    private int switchCount = 0;
    /**
     * 用于保存请求服务器返回的所有工单信息
     */
    private List<Map<String, String>> workOrders = new ArrayList<Map<String, String>>();
    private String queryToken = "";

    /**
     * 总共需要加载的条数
     */
    private long totalCount;
    /**
     * 排序字段
     */
    private String sortField = "CreateDate";
    /**
     * The default order paired with sortField until loadRemoteData stores another.
     */
    private String sortOrder = "ASC";
    private int visibleCount = 0;
    private String extraParam = null;
}
