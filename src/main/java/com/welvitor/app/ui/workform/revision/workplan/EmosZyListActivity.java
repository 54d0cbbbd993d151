/*
 * Shows a paged list of work-plan orders fetched as JSON and a right-hand action drawer that
 * slides in by shifting the layout margins of the list and the drawer together. reloadList closes
 * the drawer, resets the page to 1, installs an empty adapter and calls loadWorkOrders. The query
 * callback appends the parsed rows, advances pageIndex and writes the loaded/total counts into the
 * list footer, and clicking the footer asks for the next page. Touches on either layout feed a
 * GestureDetector, which drives dragDrawer and moveDrawer; releases and taps start DrawerAnimTask,
 * which moves the drawer in fixed steps on the UI thread. Row selections arrive as UPDATE_EVENT
 * messages on the handler given to WorkPlanAdapter, and they store the order id, title and state
 * that the reply and feedback buttons pass on.
 */
package com.welvitor.app.ui.workform.revision.workplan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.adapter.list.query.workplan.WorkPlanAdapter;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.eoms.deal.WorkOrderSyncHelper;
import com.welvitor.app_hn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the touch listener and the gesture listener, so raw touches on the main layout and
 * on the drawer reach the same detector and the same drag state.
 */
@SuppressLint("NewApi")
public class EmosZyListActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private String staffId = "";
    private String workOrderId = null;
    private String workOrderTitle = null;
    private LinearLayout rightLayout;
    private RelativeLayout mainLayout;
    private ListView listView;
    private WorkPlanAdapter adapter;

    /**
     * Next page number sent as PageIndex. It starts at 1, is reset by reloadList and only
     * increases after a non-empty page has been appended.
     */
    private int pageIndex = 1;
    private AjaxCallback<JSONObject> queryCallback;
    private AjaxCallback<JSONObject> submitCallback;
    /**
     * Blocks overlapping queries: set before a request is sent and cleared in submitCallRecord
     * once any response has been handled.
     */
    private boolean loading = false;
    private int selectedPosition = 0;//选中项的位置
    private int childCount;//ListView子项的数量

    private Resources resources;
    /**
     * Wait dialog shared by reloads, footer paging and both callbacks; each footer click replaces
     * it with a new one.
     */
    private Dialog loadingDialog;
    //当前已经加载完成的页面记录数
    private long loadedCount = 0;
    //总页面记录数
    private long totalCount = 0;
    /**
     * Set when a footer click starts a page load and cleared when that query's result has been
     * handled.
     */
    private boolean footerRequesting = false;
    private boolean pendingRefresh = false;
    private GestureDetector gestureDetector;
    /**
     * Request codes that onActivityResult uses to tell the detail, reply and feedback screens
     * apart.
     */
    private final static int REQUEST_WORKORDER_DETAIL = 201;
    private final static int REQUEST_REPLY = 1001;
    private final static int REQUEST_REPORT = 1002;
    ProgressDialog progressDialog = null;
    //箭头按钮
    private Button arrowButton = null;
    //列表项选中事件
    private final static int UPDATE_EVENT = 0x01;
    //标识抽屉是否处在拖拽状态
    private boolean dragging = false;
    /**
     * Becomes false when a drawer action closes the drawer and starts another screen, or on back;
     * the next moveDrawer resets the arrow drawable and sets it true again.
     */
    private boolean arrowFlag = true;
    //抽屉拖动方向
    private int dragDirection = 0;
    /**
     * Horizontal scroll delta of the current event in pixels, clamped by dragDrawer so the drawer
     * stays between closed and fully open.
     */
    private int dragOffset = 0;
    /**
     * Arrow buttons of the previously and currently selected rows. The handler swaps them only
     * when the selected position changes.
     */
    private Button previousButton = null;
    private Button currentButton = null;
    //记录按钮切换次数
    private int switchCount = 0;
    /**
     * Starts at -1, so the first selection always counts as a switch.
     */
    private int lastPosition = -1;
    private LinearLayout footerLoading;
    private LinearLayout replyLayout;
    private LinearLayout confirmLayout;
    private LinearLayout footerView;
    private TextView footerText;
    WorkOrderSyncHelper workHelper;

    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity alive; a message that arrives after the activity is gone is ignored.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<EmosZyListActivity> activityRef;

        public ActivityHandler(EmosZyListActivity activity) {
            activityRef = new WeakReference<EmosZyListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EmosZyListActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case UPDATE_EVENT:
                        activity.selectedPosition = msg.arg1;
                        activity.childCount = activity.listView.getChildCount();
                        for (int index = 0; index < activity.childCount - 1; index++) {
                            View itemRow = activity.listView.getChildAt(index);
                            Button btnDetail = (Button) (itemRow.findViewById(R.id.btnWorkOrderDetail));
                        }
                        activity.arrowButton = (Button) (msg.obj);
                        Bundle data = msg.getData();
                        activity.workState = data.getString("workState");
                        activity.workOrderId = data.getString("workOrderId");
                        activity.workOrderTitle = data.getString("workOrderTitle");
                        // Counts a switch only when the position differs. After the second switch
                        // previousButton holds the first row's arrow, and moveDrawer relies on
                        // this to reset that arrow once switchCount exceeds 1.
                        if (activity.lastPosition != activity.selectedPosition) {
                            activity.lastPosition = activity.selectedPosition;
                            activity.previousButton = activity.currentButton;
                            activity.currentButton = activity.arrowButton;
                            activity.switchCount++;
                        }
                        activity.resetState();
                        //如果抽屉处在拖动状态，则应该继续动画
                        if (activity.dragging) {
                            activity.snapDrawer();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Id 3 gives the network-error dialog and id 6 the timeout dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 3:
                result = createNetworkErrorDialog(this);
                break;
            case 6:
                result = createTimeoutDialog(this);
                break;
        }

        return result;
    }

    private String workState;

    private void resetState() {
    }

    /**
     * The order of steps matters. initViews creates the layouts and the gesture detector that
     * initAdapter needs, initCallbacks creates queryCallback before any request, and staffId must
     * be set before the first reloadList sends it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_border_list_query_workplan);
        resources = this.getResources();
        workHelper = new WorkOrderSyncHelper(this);
        initViews();
        initCallbacks();
        setupActionBar("作业计划", true, true);
        // The right-hand action-bar button only exists after setupActionBar has installed the
        // custom view. Tapping it reloads from page 1.
        ImageButton refreshBtn = (ImageButton) getActionBar().getCustomView().findViewById(R.id.right_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadList();
            }
        });
        staffId = SessionManager.getInstance().getStaffInfo().getStaffId().toString();
        //首先加载列表
        reloadList();
    }

    /**
     * Each call creates a new, empty adapter, so a reload drops every loaded row. The adapter
     * receives the handler and the gesture detector, so gestureDetector must already exist.
     */
    private void initAdapter() {
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        adapter = new WorkPlanAdapter(this, app, dataList, handler, gestureDetector);
        listView.setAdapter(adapter);
    }

    /**
     * Returns without a request while loading is true. Otherwise it builds the request JSON (page
     * index, page size, session job and user name), wraps it with RequestBuilder.createParams and
     * posts it asynchronously to queryCallback. If building throws, the trace is printed and the
     * request is still sent with whatever params holds.
     */
    public void loadWorkOrders(String staffId) {
        JSONObject requestJson = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        Log.d("EmosZyListActivity", "调用synInstallInfo, 获取服务器的数据");
        if (!loading) {
            setLoading(true);
            try {
                // Reuses a dialog that is already showing, so a second load does not stack another
                // wait dialog on top.
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = createLoadingDialog();
                    loadingDialog.show();
                }
                requestJson.put("StaffId", staffId);
                requestJson.put("PageIndex", pageIndex);
                // Pages hold 10 records; loadedCount and totalCount are compared against the
                // server's totalCount, not this size.
                requestJson.put("PageNum", 10);
                requestJson.put("JobId", SessionManager.getInstance().getCurrentJob().getJobId());
                requestJson.put("UserName", SessionManager.getInstance().getUsername());
                requestJson.put("ServiceType", "SVC0058");
                params = RequestBuilder.createParams(requestJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("EmosZyListActivity", "请求参数json:" + requestJson.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/workplan/workorder/query", params, JSONObject.class, queryCallback);
        }
    }

    private void initViews() {
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_msg);
        footerLoading = (LinearLayout) footerView.findViewById(R.id.loading);

        listView = (ListView) findViewById(R.id.listViewWorkOrder);
        // The footer is added before any adapter is set, because initAdapter only runs later from
        // reloadList.
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog = createLoadingDialog();

                // Asks for the next page only when the total is known and not yet reached. For
                // example, with 10 of 25 loaded, page 2 is requested; with 25 of 25, or a total of
                // 0, the click only creates a dialog and does nothing else.
                if (loadedCount < totalCount && totalCount != 0) {
                    loadingDialog.show();
                    footerRequesting = true;
                    Log.i("EmosZyListActivity", "list_footer clicked. loadRemoteData request.");
                    loadWorkOrders(staffId);
                    hideFooterText();
                }

            }
        });

        // The activity is its own listener. Long press is turned off so a finger held down keeps
        // producing scroll events for dragging.
        gestureDetector = new GestureDetector(this);
        gestureDetector.setIsLongpressEnabled(false);

        rightLayout = (LinearLayout) this.findViewById(io.dcloud.R.id.rightLayout);
        mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
        rightLayout.setOnTouchListener(this);
        mainLayout.setOnTouchListener(this);
        // Runs after both layouts are found, because it rewrites their layout parameters.
        initDrawerLayout();
        //回复按钮
        replyLayout = (LinearLayout) this
                .findViewById(R.id.workorder_reply);

        //反馈按钮
        confirmLayout = (LinearLayout) this
                .findViewById(R.id.workorder_confirm);
        //回复按钮监听
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slides the drawer closed by its full width in steps of 30 px, then opens the
                // reply screen for the selected order; its result comes back as REQUEST_REPLY.
                new DrawerAnimTask().execute(new Integer[]{
                        rightLayout.getLayoutParams().width, 30});
                arrowFlag = false;
                Intent intent = new Intent(EmosZyListActivity.this, EomsZyReplyActivity.class);
                intent.putExtra("workOrderId", workOrderId);
                intent.putExtra("staffId", staffId);
                startActivityForResult(intent, REQUEST_REPLY);

            }
        });
        //反馈按钮监听
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer in the same way, then opens the feedback screen with the
                // selected order's id and title.
                new DrawerAnimTask().execute(new Integer[]{
                        rightLayout.getLayoutParams().width, 30});
                arrowFlag = false;
                Intent intent = new Intent(EmosZyListActivity.this, EomsZyFeedbackActivity.class);
                intent.putExtra("workOrderId", workOrderId);
                intent.putExtra("staffId", staffId);
                intent.putExtra("workOrderTitle", workOrderTitle);
                startActivityForResult(intent, REQUEST_REPORT);
            }
        });
    }

    /**
     * The drawer's width must be a fixed pixel size, because the margin maths here and in every
     * animation use it. Example: with a 1080 px screen and a 300 px drawer, the drawer gets left
     * margin 1080 and right margin -300; opening it shifts both layouts by -300, so the main left
     * margin becomes -300 and the drawer's becomes 780.
     */
    private void initDrawerLayout() {
        // 获取手机屏幕宽度
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // 主布局宽度设为屏幕宽度
        RelativeLayout.LayoutParams lParams =
                (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        lParams.width = dm.widthPixels;
        mainLayout.setLayoutParams(lParams);

        // 右侧抽屉放在屏幕之外
        RelativeLayout.LayoutParams rParams =
                (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        rParams.leftMargin = dm.widthPixels;
        rParams.rightMargin = -rParams.width;
        rightLayout.setLayoutParams(rParams);
        Log.d("EmosZyListActivity", "right l.margin = " + rParams.leftMargin);
    }

    /**
     * The query callback handles the list result first and then dismisses the dialog; the submit
     * callback dismisses first and then handles the result.
     */
    private void initCallbacks() {
        queryCallback = new JsonAjaxCallback<JSONObject>() {
            // url:请求url, json：返回json对象， status状态码
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResult(url, json, status);
            }

            public void handleResult(String url, JSONObject json, AjaxStatus status) {
                submitCallRecord(url, json, status);
                // loadingDialog is assigned in loadWorkOrders before the request is sent, so it is
                // set when this runs.
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
            }

        };

        submitCallback = new JsonAjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResult(url, json, status);
            }

            public void handleResult(String url, JSONObject json, AjaxStatus status) {
                if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                    loadingDialog.dismiss();
                }
                handleSubmitResult(url, json, status);
            }

        };

    }

    //列表查询请求结果处理
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {

        // On a result error the list is emptied and the footer goes back to its plain label; on
        // success the page is parsed and appended.
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onResultError(int errorCode, String message) {
                super.onResultError(errorCode, message);
                adapter.clearItems();
                footerText.setText("更多");
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
            }

            @Override
            protected void onSuccess(JSONObject json) throws Exception {


                Log.e("returnJson", json.toString());

                // A missing or empty WorkOrderList appends nothing and leaves pageIndex as it is,
                // so the next footer click requests the same page again.
                JSONArray orders = json.optJSONArray("WorkOrderList");
                int count = orders != null ? orders.length() : 0;
                if (orders != null && count != 0) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject item = orders.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Every field is read with optString and a default of "", so absent keys
                        // reach the adapter as empty strings rather than missing entries.
                        map.put("OrderID", item.optString("OrderID", ""));
                        map.put("WorkOrderID", item.optString("WorkOrderID", ""));
                        map.put("WorkOrderCode", item.optString("WorkOrderCode", ""));
                        map.put("OrderTitle", item.optString("OrderTitle", ""));
                        map.put("BeginTime", item.optString("BeginTime", ""));
                        map.put("EndTime", item.optString("EndTime", ""));
                        map.put("WorkOrderState", item.optString("WorkOrderState", ""));
                        map.put("PlanEndDate", item.optString("PlanEndDate", ""));
                        map.put("WoSourceId", item.optString("WoSourceId", ""));
                        map.put("WoSourceType", item.optString("WoSourceType", ""));
                        map.put("OperTypeId", item.optString("OperTypeId", ""));
                        map.put("CreateDate", item.optString("CreateDate", ""));
                        list.add(map);
                    }

                    adapter.appendItems(list);
                    pageIndex++;
                }
                // loadedCount comes from the adapter's row count; totalCount comes from the
                // response, and 0 when the key is absent.
                loadedCount = adapter.getCount();
                totalCount = json.optLong("totalCount", 0);

                //已加载记录数不超过总记录数
                if (loadedCount > totalCount) {
                    // Example: the adapter holds 30 rows but the server reports 25. The footer
                    // shows 25/25 and further footer clicks do nothing.
                    loadedCount = totalCount;
                }
                // For example, 10 rows loaded out of 25 gives the label "当前(10/25) 更多".
                footerText.setText("当前(" + loadedCount + "/" + totalCount + ") 更多");

            }
        };

        // LoginCheckCallback decides which resultHandler hook runs for this response.
        new LoginCheckCallback(this) {
            @Override
            protected void handleError(String url, JSONObject json, AjaxStatus status) {
                super.handleError(url, json, status);
            }
        }.handleResponse(url, json, status, resultHandler);

        // Runs whatever the outcome, so later queries are allowed again and the footer text
        // becomes visible.
        setLoading(false);
        // Passing false also dismisses loadingDialog.
        toggleFooterLoading(false);
        if (footerRequesting) {
            footerRequesting = false;
        }

        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    /**
     * The detail screen triggers a reload only when it returns 303. The reply and feedback screens
     * trigger a reload on any result code, including cancellation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("EmosZyListActivity", "requestCode="+requestCode);

        if (REQUEST_WORKORDER_DETAIL == requestCode) {
            Log.e("EmosZyListActivity", "resultCode="+resultCode);
            if (resultCode == 303) {

                //如果更新了列表需要刷新列表
                reloadList();
            }
        } else if (REQUEST_REPLY == requestCode) {

            Log.e("EmosZyListActivity", "resultCode="+resultCode);
            //答复
            reloadList();
        } else if (REQUEST_REPORT == requestCode) {

            Log.e("EmosZyListActivity", "resultCode="+resultCode);
            //反馈
            reloadList();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }


    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * true hides the footer text and shows the wait dialog, creating it if needed; false shows the
     * text and dismisses the dialog, which must already exist.
     */
    private void toggleFooterLoading(boolean isLoading) {
        if (isLoading) {
            hideFooterText();
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog();
            }
            loadingDialog.show();
        } else {
            showFooterText();
            loadingDialog.dismiss();
        }
    }

    private void hideFooterText() {
        footerText.setVisibility(View.GONE);
    }

    private void showFooterText() {
        footerText.setVisibility(View.VISIBLE);
    }

    /**
     * A negative main margin means the drawer is partly or fully open. It is then animated closed
     * by its full width before the list restarts at page 1. If a query is still running,
     * loadWorkOrders sends nothing, and that earlier response appends to the new adapter.
     */
    private void reloadList() {
        RelativeLayout.LayoutParams main_lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (main_lp.leftMargin != 0) {
            if (main_lp.leftMargin < 0) {
                if (arrowButton != null) {
                    arrowButton.setBackgroundResource(R.drawable.leftarrow);
                }
                new DrawerAnimTask().execute(new Integer[]{
                        rightLayout.getLayoutParams().width, 30});

            }
        }
        pageIndex = 1;
        initAdapter();
        loadWorkOrders(staffId);
    }

    /**
     * Cancelling the dialog, for example with back, only dismisses it; a request already sent
     * still runs to its callback.
     */
    private Dialog createLoadingDialog() {
        Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Built for id 3 in onCreateDialog; OK just dismisses it.
     */
    private Dialog createNetworkErrorDialog(Context context) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle("提示");
        builder.setMessage("网络中断！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.buildAlertDialog();
    }

    /**
     * Built for id 6 in onCreateDialog; OK just dismisses it.
     */
    private Dialog createTimeoutDialog(Context context) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setMessage("连接服务端超时！！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.buildAlertDialog();
    }

    //对抽屉的大小调整到合适的位置(开或关的状态)
    private void snapDrawer() {
        RelativeLayout.LayoutParams main_lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (main_lp.leftMargin < 0) {
            if (arrowButton != null) {
                arrowButton.setBackgroundResource(R.drawable.leftarrow);
            }
            // Past the halfway point it finishes opening; otherwise it closes. Example: with a 300
            // px drawer and margin -200, 200 > 150, so 100 px are animated at -30 (steps 30, 30,
            // 30, 10) and the drawer opens fully. With margin -100, 100 px at +30 bring it back to
            // 0.
            if (Math.abs(main_lp.leftMargin) > (rightLayout.getLayoutParams().width / 2)) {
                new DrawerAnimTask().execute(new Integer[]{
                        rightLayout.getLayoutParams().width - Math.abs(main_lp.leftMargin), -30});
            } else {
                new DrawerAnimTask().execute(new Integer[]{
                        Math.abs(main_lp.leftMargin), 30});
            }
        }
    }

    /**
     * ACTION_UP ends a drag by snapping the drawer open or closed. Every event, including that
     * one, is then passed to the detector, and its return value decides whether the touch is
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent me) {
        switch (me.getAction()) {
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snapDrawer();
                }
            default:
                break;
        }

        return gestureDetector.onTouchEvent(me);
    }

    /**
     * Resets the drag state for a new gesture. dragDirection is 1 when the content is shifted
     * right, -1 when the drawer is at least partly open, and 0 when closed. Returning true lets
     * the detector keep receiving the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        dragging = false;
        dragOffset = 0;
        dragDirection = 0;
        RelativeLayout.LayoutParams main_lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (main_lp.leftMargin > 0) {
            dragDirection = 1;
        } else if (main_lp.leftMargin < 0) {
            dragDirection = -1;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * GestureDetector reports distanceX as the previous position minus the current one, so a
     * leftward drag is positive and opens the drawer.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        dragDrawer(distanceX);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * A tap on either layout toggles the drawer: when open it closes by its full width at +30 px
     * per step, otherwise it opens by its full width at -30.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (lp.leftMargin < 0) {
            if (arrowButton != null) {
                arrowButton.setBackgroundResource(R.drawable.leftarrow);
            }
            new DrawerAnimTask().execute(new Integer[]{
                    rightLayout.getLayoutParams().width, 30});
        } else {
            if (arrowButton != null) {
                arrowButton.setBackgroundResource(R.drawable.rightarrow);
            }
            new DrawerAnimTask().execute(new Integer[]{
                    rightLayout.getLayoutParams().width, -30});
        }
        return true;
    }

    /**
     * Back starts closing an open drawer, but the key event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            if (p.leftMargin != 0) {
                if (p.leftMargin < 0) {
                    if (arrowButton != null) {
                        arrowButton.setBackgroundResource(R.drawable.leftarrow);
                    }
                    new DrawerAnimTask().execute(new Integer[]{
                            rightLayout.getLayoutParams().width, 30});
                    arrowFlag = false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves both layouts by the same offset, changing left and right margins in opposite
     * directions so their widths stay fixed; a positive offset closes the drawer and a negative
     * one opens it. previousButton is set whenever switchCount exceeds 1, because the handler
     * fills it on the second switch.
     */
    private void moveDrawer(int offset) {
        if (!arrowFlag) {
            if (arrowButton != null) {
                arrowButton.setBackgroundResource(R.drawable.leftarrow);
            }
            arrowFlag = true;
        }
        if (switchCount > 1) {
            previousButton.setBackgroundResource(R.drawable.leftarrow);
        }
        RelativeLayout.LayoutParams lpMain = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        lpMain.leftMargin += offset;
        lpMain.rightMargin -= offset;
        mainLayout.setLayoutParams(lpMain);

        RelativeLayout.LayoutParams lpOptions = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        lpOptions.leftMargin += offset;
        lpOptions.rightMargin -= offset;
        rightLayout.setLayoutParams(lpOptions);
    }

    /**
     * Clamps each scroll step to the distance that remains. Example: with a 300 px drawer at
     * margin -250, a distanceX of 80 is cut to 50, and moveDrawer(-50) opens it fully. A rightward
     * drag at margin 0 is cut to 0, so the drawer cannot move past closed. An opening drag is
     * ignored when the gesture started with the content shifted right.
     */
    private void dragDrawer(float distanceX) {

        dragging = true;

        dragOffset = (int) distanceX;

        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        RelativeLayout.LayoutParams opParams = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        if (dragOffset > 0) {
            int openx = 0;
            if (mainParams.leftMargin <= 0) {
                if (dragDirection > 0) {
                    return;
                }
                openx = opParams.width - Math.abs(mainParams.leftMargin);
            } else if (mainParams.leftMargin > 0) {
                openx = mainParams.leftMargin;
            }
            if (dragOffset >= openx) {
                dragOffset = openx;
            }
        } else if (dragOffset < 0) {
            int closex = 0;
            if (mainParams.leftMargin < 0) {
                closex = Math.abs(mainParams.leftMargin);
            }
            if (dragOffset <= -closex) {
                dragOffset = -closex;
            }
        }

        if (dragOffset != 0) {
            moveDrawer(-dragOffset);
        }
    }

    /**
     * On success it sets result 303, the same code this screen checks from the detail screen, and
     * shows a confirmation whose button finishes the activity.
     */
    private void handleSubmitResult(String url, JSONObject json, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(EmosZyListActivity.this) {

            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                EmosZyListActivity.this.setResult(303);
                new CommonDialog.DialogBuilder(EmosZyListActivity.this).setMessage("操作成功")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                    }
                                }).buildAlertDialog().show();
            }

            @Override
            protected void onResultError(int errorCode, String message) {
                super.onResultError(errorCode, message);
            }
        };
        new LoginCheckCallback(this).handleResponse(url, json, status,
                resultHandler);
    }

    /**
     * params are {distance, step}, and the sign of step gives the direction. doInBackground only
     * counts the steps and publishes them; onProgressUpdate applies each one to the layouts on the
     * UI thread.
     */
    public class DrawerAnimTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            return computeSteps(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            moveDrawerStep(values);
        }

        protected Void computeSteps(Integer... params) {
            if (params.length != 2) {
                Log.e("EmosZyListActivity", "error, params must have 2!");
            }
            // Ceiling division: a distance of 100 with a step of 30 gives 3 steps plus a
            // remainder, so 4 steps.
            int steps = params[0] / Math.abs(params[1]);
            if ((params[0] % Math.abs(params[1])) != 0) {
                steps++;
            }
            for (int i = 0; i < steps; i++) {
                Integer[] values = {params[0], params[1], i + 1};
                publishProgress(values);
            }
            return null;
        }

        protected void moveDrawerStep(Integer... values) {
            if (values.length != 3) {
                Log.e("EmosZyListActivity", "error, values must have 3!");
            }
            // Step i has covered |step|·i pixels. While some distance remains the full step is
            // used; the last step is shortened. Example: distance 100, step 30, step 4: current
            // 120, remain -20, offset 30 - 20 = 10, for a total of exactly 100.
            int current = Math.abs(values[1]) * values[2];
            int remain = values[0] - current;
            int offset;
            if (values[1] < 0) {
                offset = remain > 0 ? values[1] : -(Math.abs(values[1]) - Math.abs(remain));
            } else {
                offset = remain > 0 ? values[1] : (Math.abs(values[1]) - Math.abs(remain));
            }
            moveDrawer(offset);
        }
    }
}
