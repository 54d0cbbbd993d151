/*
 * Shows a paged, sortable, searchable list of work orders loaded from a server, with a right-hand
 * action panel that slides in over the list for the row the user picked. The row adapter posts a
 * message to ActivityHandler, which records the selected position and calls refreshDetail to cache
 * that row's fields and choose which panel buttons show. The panel buttons then open other
 * activities or confirm dialogs, and createConfirmDialog maps each dialog's number to a submit
 * method. Every request goes through query.ajax with a callback built in initCallbacks, which
 * dismisses the shared progressDialog and passes the reply to a ResultHandler. Paging, sort and
 * search state are shared by refresh, the footer and loadRemoteData, and the panel's position is
 * held only in the layout margins of mainLayout and rightLayout.
 */
package com.welvitor.app.ui.workform.revision.kt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.adapter.workorder.query.WorkOrderQueryKtAdapter;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.CustomListDialog;
import com.welvitor.app.common.ListDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.assist.LoidWriteInActivity;
import com.welvitor.app.ui.workform.revision.assist.ModemSNSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.ModemSuperPwdSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.SetTopBoxMacSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.TerminalSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.TerminalVersionSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.WorkOrderTrackActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.publiccontrol.BusiQualityVerifyActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ChangeAppointApplyActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ReportOrderActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ToSendActivity;
import com.welvitor.app.ui.workform.revision.sa.PortChangeMainActivity;
import com.welvitor.app.ui.workform.revision.sa.SaFtthFlowActivity;
import com.welvitor.app.ui.workform.revision.sa.SaShowPicActivity;
import com.welvitor.app_hn.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the gesture and touch listeners itself, so touches on either layout move the panel.
 * It also implements the query listener, so the header search box fills searchValue and a submit
 * reloads the list.
 */
@SuppressLint("NewApi")
public class WorkOrderQueryKtActivity extends BaseActivity implements OnGestureListener, OnTouchListener,
        SearchView.OnQueryTextListener {
    private static final String TAG = WorkOrderQueryKtActivity.class.getSimpleName();
    private ListView listView;
    private Resources resources;
    private Dialog progressDialog;
    /**
     * Row total reported by the server as totalCount. Together with loadedCount it decides whether
     * a footer tap asks for another page, and it forms the footer text.
     */
    private long totalCount;
    private int loadedCount;
    /**
     * Set when a footer tap starts a page request; cleared after every list reply in
     * submitCallRecord.
     */
    private boolean footerLoading;
    /**
     * When true, updateList swaps in a new adapter before adding rows; submitCallRecord clears it
     * after each reply.
     */
    private boolean loadingMore;
    /**
     * Guard read by loadRemoteData so only one list request runs at a time; set and cleared
     * through setLoadingFlag.
     */
    private boolean loadingRemote;
    private GestureDetector gestureDetector;
    private RelativeLayout mainLayout;
    private LinearLayout rightLayout;
    private LinearLayout replyOrderBtn;
    private LinearLayout reserveBtn;
    private LinearLayout cancelOrderBtn;
    private LinearLayout changeAppointBtn;
    private LinearLayout flowQueryBtn;
    private LinearLayout changePortBtn;
    private LinearLayout transferBtn;
    private LinearLayout changeIpPropertyBtn;
    private Button arrowBtn;
    private LinearLayout footerView;
    private LinearLayout loadingView;
    private WorkOrderQueryKtAdapter adapter;
    /**
     * Row map last cached by refreshDetail. The two call options read AccNbr and ContactPhone from
     * it, and they show an empty-phone notice while it is still null.
     */
    private Map selectedItem;
    /**
     * Index into listView.getAdapter(), which counts the search header, so ActivityHandler sets it
     * to the adapter position plus one.
     */
    private int selectedPosition;
    /**
     * Previous selectedPosition; it starts at -1 so the first selection always counts as a change
     * of row.
     */
    private int lastPosition = -1;
    private JsonAjaxCallback<JSONObject> remoteCallback;
    private String ebizPrefix = "";
    /**
     * Key handed to every WorkOrderQueryKtAdapter built here.
     */
    private String appKey = "ucloud_kt";
    private AjaxCallback<JSONObject> performanceCallback;
    private LinearLayout performanceBtn;
    private LinearLayout responseBtn;
    private String ebizUserId = "";
    private LinearLayout dialBtn;
    private LinearLayout takePicBtn;
    private LinearLayout zhcsFunBtn;
    private LinearLayout trackBtn;
    private String staffId;
    private String accNbr;
    private String workOrderId;
    private String accNumber;
    /**
     * IP property code of the selected row; it is parsed as an index into propertyNames to
     * preselect the choice list.
     */
    private String ipProperty = null;
    /**
     * Choice list for the IP property change. Its order matches networkTypeToCode, so the chosen
     * index equals the code that is sent, for example index 2 for code "2".
     */
    private String[] propertyNames = { "公网单栈", "私网单栈", "公网双栈", "私网双栈", "DS-lite", "纯V6" };
    private String workOrderCode;
    private AjaxCallback<JSONObject> ipPropertyCallback;
    private AjaxCallback<JSONObject> commonCallback;
    private AjaxCallback<JSONObject> resetCallback;
    private AjaxCallback<JSONObject> resCompareCallback;
    String callFlag = "0";
    /**
     * Holds the latest confirm dialog builder; each menu option replaces it before showing its
     * dialog.
     */
    private CommonDialog.DialogBuilder confirmDialog;
    private String orderCode;
    private String contactPhone;
    private String lanId;
    private String orderId;
    private TextView footerText;
    private LinearLayout terminalSearchBtn;
    private ImageView searchButton, searchByButton, orderByButton;
    private SearchView searchView;
    private PopupWindow orderByPopup, searchByPopup;
    /**
     * Collects the rows parsed across pages and is cleared when the first page of a new load
     * arrives. Each adapter built by loadList or createAdapter gets its own separate local list,
     * not this one.
     */
    private List<Map<String, String>> workOrderList = new ArrayList<Map<String, String>>();
    /**
     * Search field name sent as SearchType; initSearchView replaces this default with the first
     * entry of searchTypeValue_Kt.
     */
    private String searchType = "accNbr";
    /**
     * Last sort field and direction sent. loadRemoteData stores its arguments here, so refresh,
     * the footer and search reuse them.
     */
    private String sortField = "CreateDate";
    private String sortDirection = "ASC";
    /**
     * Receives row-selection messages from the adapter while holding this activity only weakly.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Title from the launching intent. The value 开通解挂 switches the list request to isHangUp 1, and
     * every parsed row carries the title as MenuName.
     */
    private String menuName = "";

    /**
     * Maps each propertyNames entry to the code equal to its index in that array, "0" through "5";
     * codeToNetworkType below is its exact inverse.
     */
    private static Map<String, String> networkTypeToCode = new HashMap<String, String>() {
        {
            put("公网单栈", "0");
            put("私网单栈", "1");
            put("公网双栈", "2");
            put("私网双栈", "3");
            put("DS-lite", "4");
            put("纯V6", "5");
        }
    };

    /**
     * Inverse of networkTypeToCode, from code to display name.
     */
    private static Map<String, String> codeToNetworkType = new HashMap<String, String>() {
        {
            put("0", "公网单栈");
            put("1", "私网单栈");
            put("2", "公网双栈");
            put("3", "私网双栈");
            put("4", "DS-lite");
            put("5", "纯V6");
        }
    };

    // 右侧操作面板中各按钮的点击处理
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Reads the row again from the list's adapter rather than from selectedItem.
            // selectedPosition already includes the header offset, so the header-wrapped adapter
            // returns the right row.
            Map item = (Map) listView.getAdapter().getItem(selectedPosition);
            Log.d(TAG, item.toString());
            // The same row fields go in both as separate bundle entries and, further down, inside
            // listParamsMap, so target screens can read either form.
            bundle.putSerializable("WorkOrderID", (Serializable) item.get("WorkOrderID"));
            bundle.putSerializable("WorkOrderCode", (Serializable) item.get("WorkOrderCode"));
            bundle.putSerializable("OrderID", (Serializable) item.get("OrderID"));
            bundle.putSerializable("OrderCode", (Serializable) item.get("OrderCode"));
            bundle.putSerializable("AlertState", (Serializable) item.get("AlertState"));
            // For a row with WorkOrderID 7 and OrderID 9 this gives "WorkOrderID:7,OrderID:9".
            bundle.putString("detailParam", "WorkOrderID:" + item.get("WorkOrderID") + ",OrderID:" + item.get("OrderID"));
            Map<String, Object> listParams = new HashMap<String, Object>();
            listParams.put("ContactMobile", item.get("ContactPhone"));
            listParams.put("accNbr", item.get("AccNbr"));
            listParams.put("AlertState", item.get("AlertState"));
            listParams.put("TerminalCheckType", item.get("TerminalCheckType"));
            listParams.put("address", item.get("Address"));
            bundle.putSerializable("listParamsMap", (Serializable) listParams);
            bundle.putInt("position", selectedPosition);
            // Slides the panel shut by its full width in steps of 30 as the next screen opens.
            // Setting arrowResetFlag to false makes the next movePanel restore the arrow drawable
            // once.
            new SlideAnimTask().execute(new Integer[]{Integer.valueOf(rightLayout.getLayoutParams().width), 30});
            arrowResetFlag = false;
            // Request codes differ per action, but onActivityResult only compares the request code
            // with 231. For these screens, only a result code equal to the ENABLED toggle value
            // has an effect: a reload.
            switch (v.getId()) {
                case R.id.linearLayoutReplyOrder: {
                    Intent intent = new Intent(WorkOrderQueryKtActivity.this, ReplyOrderKtActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 232);
                    break;
                }
                // Transfer and track both use request code 300; the transfer screen also gets
                // fixed OrderClass and ServiceType values.
                case R.id.zhuanpailayout: {
                    bundle.putSerializable("OrderClass", "10S");
                    bundle.putSerializable("ServiceType", "SVC0005");
                    Intent intent = new Intent(WorkOrderQueryKtActivity.this, ToSendActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 300);
                    break;
                }
                case R.id.linearLayoutWorkOrderKtTrack: {
                    Intent intent = new Intent(WorkOrderQueryKtActivity.this, WorkOrderTrackActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 300);
                    break;
                }
                case R.id.linearLayoutCancelOrder: {
                    Intent intent = new Intent(WorkOrderQueryKtActivity.this, CancelOrderKtActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 237);
                    break;
                }
                // Besides the bundle, the reserve screen gets ContactPhone, AccNbr and OrderClass
                // as separate extras.
                case R.id.linearLayoutWorkOrderReserve: {
                    Intent intent = new Intent(WorkOrderQueryKtActivity.this, AppointOrderKtActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("ContactPhone", (String) item.get("ContactPhone"));
                    intent.putExtra("AccNbr", (String) item.get("AccNbr"));
                    intent.putExtra("OrderClass", "10S");
                    startActivityForResult(intent, 240);
                    break;
                }
                // Changing an appointment also passes the row's BokTime as an extra.
                case R.id.linearLayoutWorkOrderChangeAppoint: {
                    Intent intent = new Intent(WorkOrderQueryKtActivity.this, ChangeAppointApplyActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("BokTime", (String) item.get("BokTime"));
                    intent.putExtra("OrderClass", "10S");
                    startActivityForResult(intent, 241);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds the screen and wires everything. initCallbacks must run before the first refresh in
     * onResume, because loadRemoteData hands remoteCallback to query.ajax. The action bar's right
     * button reloads page one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_pnet_workform_private_query_kt);
        resources = getResources();
        context = this;
        menuName = getIntent().getStringExtra("MenuName");
        setupActionBar(menuName, true, true);
        ImageButton rightButton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(); //刷新
            }
        });
        // staffId is the session staff id as a string, and ebizUserId prefixes it with EBIZ-, so
        // id 42 gives EBIZ-42.
        staffId = "" + app.getSession().getStaffInfo().getStaffId();
        ebizUserId = "EBIZ-" + staffId;
        ebizPrefix = "EBIZ";
        initCallbacks();
        initViews();
        initOrderByPopup();
        initSearchPopup();
    }

    /**
     * Reloads page one on every resume, including right after onCreate, so returning from any
     * child screen shows fresh data.
     */
    @Override
    protected void onResume() {
        context = this;
        super.onResume();
        refresh();
    }

    /**
     * Called from ActivityHandler after a row's arrow is tapped. It caches the row fields that the
     * submit methods and listeners read, rebinds the action buttons and decides which buttons of
     * each pair show. It does nothing before the list has an adapter.
     */
    private void refreshDetail() {
        if (listView != null && listView.getAdapter() != null) {
            Map item = (Map) listView.getAdapter().getItem(selectedPosition);
            Log.d(TAG, selectedPosition + "");
            selectedItem = item;
            replyOrderBtn.setOnClickListener(itemClickListener);
            cancelOrderBtn.setOnClickListener(itemClickListener);
            reserveBtn.setOnClickListener(itemClickListener);
            trackBtn.setOnClickListener(itemClickListener);
            // accNbr and accNumber both take AccNbr. createConfirmDialog passes the first as the
            // account, port or LOID number and the second as userNbr.
            workOrderId = (String) item.get("WorkOrderID");
            workOrderCode = (String) item.get("WorkOrderCode");
            orderCode = (String) item.get("OrderCode");
            contactPhone = (String) item.get("ContactPhone");
            lanId = (String) item.get("LanId");
            accNumber = (String) item.get("AccNbr");
            orderId = (String) item.get("OrderID");
            accNbr = (String) item.get("AccNbr");
            ipProperty = (String) item.get("IpProperty");
            String prodCode = (String) item.get("ProdCode");
            String isFtth = (String) item.get("IsFtth");
            String performanceTime = (String) item.get("PerformanceTime");
            Log.e(TAG, "prodCode=" + prodCode);
            Log.e(TAG, "orderCode=" + orderCode);

            // 判断是否需要显示“改IP属性”按钮
            if (("1000143".equals(prodCode)) || ("1000150".equals(prodCode))) {
                changeIpPropertyBtn.setVisibility(View.VISIBLE);
            } else {
                changeIpPropertyBtn.setVisibility(View.GONE);
            }

            // 判断履约按钮是否需要显示
            if (performanceTime == null || performanceTime.equals("")) {
                performanceBtn.setVisibility(View.VISIBLE);
            } else {
                performanceBtn.setVisibility(View.GONE);
            }
            // BookState "1" swaps the reserve button for change appointment; any other value,
            // including "", shows reserve.
            if (item != null) {
                String bookState = (String) item.get("BookState");
                if ("1".equals(bookState)) {
                    reserveBtn.setVisibility(View.GONE);
                    changeAppointBtn.setVisibility(View.VISIBLE);
                    changeAppointBtn.setOnClickListener(itemClickListener);
                } else {
                    changeAppointBtn.setVisibility(View.GONE);
                    reserveBtn.setVisibility(View.VISIBLE);
                }
            }
            // IsFtth "1" shows the flow query button and hides port change; any other value does
            // the reverse.
            if ("1".equals(isFtth)) {
                changePortBtn.setVisibility(View.GONE);
                flowQueryBtn.setVisibility(View.VISIBLE);
            } else {
                changePortBtn.setVisibility(View.VISIBLE);
                flowQueryBtn.setVisibility(View.GONE);
            }
            transferBtn.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Starts a fresh load. It binds a new adapter over an empty list, which clears the rows on
     * screen, then shows a new loading dialog and requests the page held in pageIndex. Callers set
     * pageIndex to 1 first.
     */
    private void loadList(String field, String direction) {
        List<Map<String, String>> workOrderList = new ArrayList<Map<String, String>>();
        // Unlike createAdapter, this constructor also receives handler and gestureDetector.
        adapter = new WorkOrderQueryKtAdapter(this, app, workOrderList, handler, gestureDetector, appKey);
        listView.setAdapter(adapter);
        listView.setDividerHeight(20);
        // Dismisses any old dialog before the reference is replaced; once replaced, nothing would
        // remain to dismiss it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = createLoadingDialog(); //创建加载窗口
        progressDialog.show(); //显示 对话框
        loadRemoteData(field, direction);
    }

    /**
     * Next page to request, counted from 1. submitCallRecord advances it only after a non-empty
     * page, so pageIndex 3 means pages 1 and 2 are loaded.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    OnClickListener fulfillClickListener = null;
    OnClickListener unusedClickListener = null;
    OnClickListener unusedClickListener2 = null;
    OnClickListener changeIpClickListener = null;
    OnClickListener searchByClickListener = null;
    OnClickListener orderByClickListener = null;
    /**
     * Current sort button encoded as "viewId,ASC" or "viewId,DESC"; initOrderByItems seeds it and
     * reads it back to reset the previous button.
     */
    private String orderBySelection = "";
    /**
     * View id of the selected search-by button; it stays -1 until initSearchByItems sets it.
     */
    private int searchTypeViewId = -1;

    /**
     * Finds the views, adds the footer and the search header, and wires every panel button. No
     * adapter is set yet; loadList sets one later. Older platform versions require header and
     * footer views to be added before setAdapter. With a header present, listView.getAdapter()
     * returns a header-wrapped adapter, which is why positions elsewhere are shifted by one.
     */
    private void initViews() {
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.list_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_msg);
        loadingView = (LinearLayout) footerView.findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listViewWorkOrder);
        listView.addFooterView(footerView);
        initSearchView();
        // Requests the next page only while rows remain: with 10 of 23 loaded it asks for
        // pageIndex 2, and with totalCount 0 nothing happens. A new loading dialog is built on
        // every tap but shown only when a page is requested.
        footerView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                progressDialog = createLoadingDialog();
                if (loadedCount < totalCount && totalCount != 0) {
                    progressDialog.show();
                    footerLoading = true;
                    Log.i(TAG, "list_footer clicked. loadRemoteData request.");
                    loadRemoteData(sortField, sortDirection);
                    // Hides the footer text while the page loads; setLoading(false) after the
                    // reply shows it again.
                    hideFooter();
                }
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the on-screen view of the selected row. getChildAt counts only visible
                // children, so the first visible position is subtracted, and a row scrolled out of
                // view gives null.
                View child = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
                // The row's arrow button carries tag "1"; its drawable goes back to the left arrow
                // when the panel closes.
                Button button = child == null ? null : (Button) child.findViewWithTag("1");
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                // A negative leftMargin on mainLayout means the panel is at least partly out.
                // Tapping any row then slides it shut and refreshes the adapter.
                if (rl.leftMargin < 0) {
                    if (button != null) {
                        button.setBackgroundResource(R.drawable.leftarrow);
                    }
                    new SlideAnimTask().execute(new Integer[] { Integer.valueOf(rightLayout.getLayoutParams().width), 30 });
                    adapter.refresh(true);
                }

            }
        });
        rightLayout = (LinearLayout) findViewById(io.dcloud.R.id.rightLayout);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        replyOrderBtn = (LinearLayout) findViewById(R.id.linearLayoutReplyOrder);
        cancelOrderBtn = (LinearLayout) findViewById(R.id.linearLayoutCancelOrder);
        reserveBtn = (LinearLayout) findViewById(R.id.linearLayoutWorkOrderReserve);
        changeAppointBtn = (LinearLayout) findViewById(R.id.linearLayoutWorkOrderChangeAppoint);
        transferBtn = (LinearLayout) findViewById(R.id.zhuanpailayout);
        terminalSearchBtn = (LinearLayout) findViewById(R.id.linearLayoutWorkOrderKtTerminalSearch);
        trackBtn = (LinearLayout) findViewById(R.id.linearLayoutWorkOrderKtTrack);
        changePortBtn = (LinearLayout) findViewById(R.id.install_change_port_btn);
        changeIpPropertyBtn = (LinearLayout) findViewById(R.id.btn_change_ip_property_sa);
        performanceBtn = (LinearLayout) findViewById(R.id.btn_result_performanceId);// 履约
        responseBtn = (LinearLayout) findViewById(R.id.btn_response_singleId);
        flowQueryBtn = (LinearLayout) findViewById(R.id.install_qry_flow_btn);
        dialBtn = (LinearLayout) findViewById(R.id.install_dial_btn);
        takePicBtn = (LinearLayout) findViewById(R.id.install_take_pic_btn);
        zhcsFunBtn = (LinearLayout) findViewById(R.id.btn_zhcs_fun);
        rightLayout.setVisibility(View.VISIBLE); //显示

        // Both layouts send their touches to onTouch, which feeds gestureDetector, so a drag on
        // either one moves the panel.
        rightLayout.setOnTouchListener(this); //触摸监听
        mainLayout.setOnTouchListener(this);
        // Long press is turned off so that a finger held still before dragging still produces
        // onScroll events.
        gestureDetector = new GestureDetector(this);
        gestureDetector.setIsLongpressEnabled(false); // 禁用长按
        // Must run after mainLayout and rightLayout are found; it parks rightLayout just past the
        // right screen edge.
        initPanelLayout();
        OnClickListener terminalSearchListener = new OnClickListener() { // 终端查询
            @Override
            public void onClick(View v) {
                // Each option closes the list dialog and opens its search screen with its own
                // request code, 244 to 248. onActivityResult only reacts to these screens when
                // they return the ENABLED result code.
                new ListDialog.ListDialogBuilder(WorkOrderQueryKtActivity.this)
                        .setInfoListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(WorkOrderQueryKtActivity.this,
                                        TerminalSearchActivity.class);
                                startActivityForResult(intent, 244);
                            }
                        }).setVersionListener(new DialogInterface.OnClickListener() { //版本检测
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(WorkOrderQueryKtActivity.this,
                                TerminalVersionSearchActivity.class);
                        startActivityForResult(intent, 245);
                    }
                }).setStbMacListener(new DialogInterface.OnClickListener() { //机顶盒MAC地址查询
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(WorkOrderQueryKtActivity.this,
                                SetTopBoxMacSearchActivity.class);
                        startActivityForResult(intent, 246);
                    }
                }).setModemPwdListener(new DialogInterface.OnClickListener() { //超级密码查询
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(WorkOrderQueryKtActivity.this,
                                        ModemSuperPwdSearchActivity.class);
                                startActivityForResult(intent, 247);

                            }
                        })
                        .setModemSnListener(new DialogInterface.OnClickListener() { //SN查询
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(WorkOrderQueryKtActivity.this, ModemSNSearchActivity.class);
                                startActivityForResult(intent, 248);
                            }
                        })
                        .setExitListener(new DialogInterface.OnClickListener() { //退出选择监听器
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }; //监听器定义完成
        terminalSearchBtn.setOnClickListener(terminalSearchListener);// 终端查询监听器

        OnClickListener zhcsFunListener = new OnClickListener() { // zhcs共用功能监听
            @Override public void onClick(View v) {
                // Most options open a confirm dialog whose number createConfirmDialog maps to a
                // submit method; for example, PON registration is 20 and reaches
                // submitPonRegister. The two MAC options, the two call options and LOID write-in
                // take their own paths instead.
                new CommonDialog.DialogBuilder(WorkOrderQueryKtActivity.this)
                        .setBindAccountListener(new DialogInterface.OnClickListener() {  //用户帐号绑定监听
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDialog = createConfirmDialog("是否进行用户帐号绑定", 11);
                                confirmDialog.buildAlertDialog().show();
                            }
                        })
                        .setResetPasswordListener(new DialogInterface.OnClickListener() { //重置密码监听
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDialog = createConfirmDialog("是否进行宽带密码重置", 12);
                                confirmDialog.buildAlertDialog().show();
                            }
                        })
                        .setUserPortRebootListener(new DialogInterface.OnClickListener() { //端口重启监听
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDialog = createConfirmDialog("是否进行PON端口重启/激活", 10);
                                confirmDialog.buildAlertDialog().show();
                            }
                        })
                        .setPonPortRegisterListener(new DialogInterface.OnClickListener() { //PON注册监听
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDialog = createConfirmDialog("是否进行PON注册", 20);
                                confirmDialog.buildAlertDialog().show();
                            }
                        })
                        .setCancelPonPortRegisterListener(new DialogInterface.OnClickListener() { //取消PON注册
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDialog = createConfirmDialog("是否取消PON注册", 21);
                                confirmDialog.buildAlertDialog().show();
                            }
                        })
                        .setAdslPortRebootListener(new DialogInterface.OnClickListener() { //端口复位监听
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmDialog = createConfirmDialog("是否进行端口复位", 16);
                                        confirmDialog.buildAlertDialog().show();
                                    }
                                }) .setAdslPortSynchListener(new DialogInterface.OnClickListener() { //ADSL端口速率同步监听
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmDialog = createConfirmDialog("是否进行ADSL端口速率同步", 22);
                                        confirmDialog.buildAlertDialog().show();
                                    }
                                })
                        .setResetItvPasswordListener(new DialogInterface.OnClickListener() { //重置ITV帐号密码监听
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmDialog = createConfirmDialog("是否重置ITV帐号密码", 23);
                                        confirmDialog.buildAlertDialog().show();
                                    }
                                })
                        .setChangeTerminalListener(new DialogInterface.OnClickListener() { //更换机顶盒
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Prompts for the new set-top box MAC. Blank input only shows a
                                // toast and sends nothing; any other text goes to submitChangeMac
                                // with the cached workOrderId.
                                final EditText input = new EditText(WorkOrderQueryKtActivity.this);
                                input.setInputType(InputType.TYPE_CLASS_PHONE);
                                AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryKtActivity.this);
                                builder.setTitle(R.string.mac_titile);
                                builder.setMessage(R.string.mac_tips);
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setView(input);
                                builder.setPositiveButton(R.string.confirm_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                String macNumber = input.getText().toString().trim();
                                                if ("".equals(macNumber)) {
                                                    Toast.makeText(WorkOrderQueryKtActivity.this,
                                                            R.string.input_mac_number, Toast.LENGTH_LONG).show();
                                                } else {
                                                    dialog.dismiss();
                                                    submitChangeMac(macNumber, workOrderId);
                                                }
                                            }
                                        });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        })
                        .setAddMacListener(new DialogInterface.OnClickListener() { //增加机顶盒监听
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Same prompt as change MAC, but the text goes to
                                        // submitAddMac, which differs from it only in ServiceType.
                                        final EditText input = new EditText(WorkOrderQueryKtActivity.this);
                                        input.setInputType(InputType.TYPE_CLASS_PHONE);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryKtActivity.this);
                                        builder.setTitle(R.string.add_mac_titile);
                                        builder.setMessage(R.string.mac_tips);
                                        builder.setIcon(android.R.drawable.ic_dialog_info);
                                        builder.setView(input);
                                        builder.setPositiveButton(R.string.confirm_button,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        String macNumber = input.getText().toString().trim();
                                                        if ("".equals(macNumber)) {
                                                            Toast.makeText(WorkOrderQueryKtActivity.this,
                                                                    R.string.input_mac_number, Toast.LENGTH_LONG).show();
                                                        } else {
                                                            dialog.dismiss();
                                                            submitAddMac(macNumber, workOrderId);
                                                        }
                                                    }
                                                });
                                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }) .setUnwrapAccountListener(new DialogInterface.OnClickListener() { //解绑帐号
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmDialog = createConfirmDialog("是否进行用户帐号解绑", 9);
                                        confirmDialog.buildAlertDialog().show();
                                    }
                                }) .setResetMacPasswordListener(new DialogInterface.OnClickListener() { //机顶盒密码重置
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmDialog = createConfirmDialog("是否进行机顶盒密码重置", 18);
                                        confirmDialog.buildAlertDialog().show();
                                    }
                                })
                                .setItvUnBindListener(new DialogInterface.OnClickListener() { //ITV解绑
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmDialog = createConfirmDialog("是否进行ITV解绑", 14);
                                        confirmDialog.buildAlertDialog().show();
                                    }
                                })
                        .setItvRecoveryListener(new DialogInterface.OnClickListener() { //ITV复机
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDialog = createConfirmDialog("是否进行ITV复机", 19);
                                confirmDialog.buildAlertDialog().show();
                            }
                        })
                        .setUnwrapBroadbandListener(new DialogInterface.OnClickListener() { //宽带解绑
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmDialog = createConfirmDialog("是否进行宽带解绑", 17);
                                        confirmDialog.buildAlertDialog().show();
                                    }
                                })
                        .setOutCallTelListener(new DialogInterface.OnClickListener() { //打出中继
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        callFlag = "1";
                                        // Prefills the number as ContactPhone, then "0", then
                                        // AccNbr: contact 555 and account 123 give 5550123.
                                        // selectedItem stays null until a row is selected, and in
                                        // that case the empty-phone notice shows instead.
                                        if (selectedItem != null) {
                                            final String accNumber = "" + String.valueOf(selectedItem.get("AccNbr"));
                                            final EditText input = new EditText(WorkOrderQueryKtActivity.this);
                                            input.setInputType(InputType.TYPE_CLASS_PHONE);
                                            input.setText(String.valueOf(selectedItem.get("ContactPhone")) + "0" + accNumber);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryKtActivity.this);
                                            builder.setMessage(R.string.confirm_phone_number);
                                            builder.setIcon(android.R.drawable.ic_dialog_info);
                                            builder.setView(input);
                                            builder.setPositiveButton(R.string.call_phone_btn,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            String phone = input.getText().toString().trim();
                                                            if ("".equals(phone)) {
                                                                Toast.makeText(WorkOrderQueryKtActivity.this,
                                                                        R.string.input_phone_number, Toast.LENGTH_LONG)
                                                                        .show();
                                                            } else {
                                                                dialog.dismiss();
                                                                // ACTION_CALL dials at once without showing the
                                                                // dialer and needs the call permission. Any failure,
                                                                // such as a denied permission, is only logged.
                                                                try {
                                                                    Uri uri = Uri.parse("tel:" + phone); //tel:电话地址
                                                                    Log.d(TAG, phone);
                                                                    Intent intent = new Intent(Intent.ACTION_CALL,
                                                                            uri);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    startActivity(intent);
                                                                } catch (Exception e) { Log.e(TAG, "拨打电话 异常\n" + e.toString());
                                                                }
                                                            }
                                                        }
                                                    });
                                            builder.setNegativeButton(R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                        } else {
                                            DialogFactory factory = new DialogFactory();
                                            factory.createConfirmDialog(WorkOrderQueryKtActivity.this, "提示",
                                                    "联系电话为空", "确定").show();
                                        }
                                    }
                                }) .setSupportCallListener(new DialogInterface.OnClickListener() { //打入中转
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        callFlag = "1";
                                        if (selectedItem != null) {
                                            final String accNumber = "" + String.valueOf(selectedItem.get("AccNbr"));
                                            final EditText input = new EditText(WorkOrderQueryKtActivity.this);
                                            input.setInputType(InputType.TYPE_CLASS_PHONE);
                                            // Same flow as the outgoing call option, but the
                                            // separator digit is "1": contact 555 and account 123
                                            // give 5551123.
                                            input.setText(String.valueOf(selectedItem.get("ContactPhone")) + "1" + accNumber);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryKtActivity.this);
                                            builder.setMessage(R.string.confirm_phone_number);
                                            builder.setIcon(android.R.drawable.ic_dialog_info);
                                            builder.setView(input);
                                            builder.setPositiveButton(R.string.call_phone_btn,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            String phone = input.getText().toString().trim();
                                                            if ("".equals(phone)) {
                                                                Toast.makeText(WorkOrderQueryKtActivity.this,
                                                                        R.string.input_phone_number, Toast.LENGTH_LONG)
                                                                        .show();
                                                            } else {
                                                                dialog.dismiss();
                                                                try {
                                                                    Uri uri = Uri.parse("tel:" + phone); //tel:电话地址
                                                                    Log.d(TAG, phone);
                                                                    Intent intent = new Intent(Intent.ACTION_CALL,
                                                                            uri);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    startActivity(intent);
                                                                } catch (Exception e) { Log.e(TAG, "拨打电话 异常\n" + e.toString());
                                                                }
                                                            }
                                                        }
                                                    });
                                            builder.setNegativeButton(R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                        } else {
                                            DialogFactory factory = new DialogFactory();
                                            factory.createConfirmDialog(WorkOrderQueryKtActivity.this, "提示",
                                                    "联系电话为空", "确定").show();
                                        }
                                    }
                                })
                        .setLoidWriteInListener(new DialogInterface.OnClickListener() { //更换终端
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens LOID write-in directly, without a confirm dialog. It
                                // passes the selected row's ids and OrderClass 1SA.
                                Bundle bundle = new Bundle();
                                Map item = (Map) listView.getAdapter()
                                        .getItem(selectedPosition);
                                bundle.putSerializable("WorkOrderID", (Serializable) item.get("WorkOrderID"));
                                bundle.putSerializable("OrderID", (Serializable) item.get("OrderID"));
                                bundle.putSerializable("WorkOrderCode", (Serializable) item.get("WorkOrderCode"));
                                bundle.putInt("position", selectedPosition);
                                Intent it = new Intent(WorkOrderQueryKtActivity.this, LoidWriteInActivity.class);
                                it.putExtras(bundle);
                                it.putExtra("OrderClass", "1SA");
                                startActivityForResult(it, 246);
                            }
                        })
                        .setLoidCopyListener(new DialogInterface.OnClickListener() { //LOID复制
                            @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // LOID copy goes through confirm code 24, which sends the cached
                            // accNbr as the LOID.
                            confirmDialog = createConfirmDialog("是否进行LOID复制", 24);
                            confirmDialog.buildAlertDialog().show();
                        }
                        })
                        .setBusinessQualityVerifyListener(new DialogInterface.OnClickListener() { //业务质量验证
                                                              @Override public void onClick(DialogInterface dialog, int which) {
                                                                  dialog.dismiss();
                                                                  confirmDialog = createConfirmDialog("是否进行业务质量验证", 25);
                                                                  confirmDialog.buildAlertDialog().show();
                                                              }
                                                          })
                        .setResCompareListener(new DialogInterface.OnClickListener() { //资源对比
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                confirmDialog = createConfirmDialog("是否进行资源对比（资源和3A对比）", 26);
                                confirmDialog.buildAlertDialog().show();
                            }
                        })
                        .setExitListener(new DialogInterface.OnClickListener() { //取消
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).buildListDialog().show();
            }
        }; //监听器定义完成
        zhcsFunBtn.setOnClickListener(zhcsFunListener);// zhcs共用功能


        fulfillClickListener = new OnClickListener() { // 履约
            @Override
            public void onClick(View v) {
                // Checks for an available active network before asking for confirmation. With no
                // network it shows a warning dialog and sends nothing.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); //获得网络接入状态信息
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    confirmDialog = createConfirmDialog("是否要履约", 305);
                    confirmDialog.buildAlertDialog().show();
                } else {
                    CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(
                            WorkOrderQueryKtActivity.this);
                    dialogBuilder.setTitle("警告");
                    dialogBuilder.setMessage("网络中断！");
                    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.buildAlertDialog().show();
                }

            }
        }; //履约单击监听
        performanceBtn.setOnClickListener(fulfillClickListener);

        flowQueryBtn.setOnClickListener(new OnClickListener() { //流程查询监听
            @Override public void onClick(View v) {
                // Opens the flow screen for the cached orderCode with startActivity, so no result
                // comes back.
                Intent intent = new Intent(WorkOrderQueryKtActivity.this, SaFtthFlowActivity.class);
                intent.putExtra("orderCode", orderCode);
                startActivity(intent);
            }
        });

        changePortBtn.setOnClickListener(new OnClickListener() { //装移机改端口监听
            @Override public void onClick(View v) {
                // Port change gets the cached accNbr as teleno, the staff id and request code 303.
                Intent intent = new Intent(WorkOrderQueryKtActivity.this, PortChangeMainActivity.class);
                intent.putExtra("teleno", accNbr);
                intent.putExtra("staffId", staffId);
                intent.putExtra("type", "ACT_CHG_PORT");
                startActivityForResult(intent, 303);
            }
        });
        takePicBtn.setOnClickListener(new OnClickListener() { //装机图片监听
            @Override public void onClick(View v) {
                Intent intent = new Intent(WorkOrderQueryKtActivity.this, SaShowPicActivity.class);
                intent.putExtra("orderCode", orderCode);
                intent.putExtra("workOrderId", workOrderId);
                intent.putExtra("staffId", staffId);
                startActivity(intent);
            }
        });
        responseBtn.setOnClickListener(new OnClickListener() { //报单监听
            @Override public void onClick(View v) {
                // The success handlers make this report button visible after an operation. It
                // opens the report screen with the ids cached by refreshDetail.
                Bundle bundle = new Bundle();
                bundle.putSerializable("WorkOrderID", workOrderId);
                bundle.putSerializable("ContactPhone", contactPhone);
                bundle.putSerializable("WorkOrderCode", workOrderCode);
                bundle.putSerializable("OrderID", orderId);
                Intent it = new Intent(WorkOrderQueryKtActivity.this, ReportOrderActivity.class);
                it.putExtras(bundle);
                startActivityForResult(it, 302);
            }
        });
        OnClickListener dialListener = new OnClickListener() { //拨号监听
            @Override
            public void onClick(View v) {
                showCallDialog(selectedItem); //显示拨号窗口
            }
        };
        dialBtn.setOnClickListener(dialListener); // 拨号

        changeIpClickListener = new OnClickListener() { // 改IP属性
            @Override
            public void onClick(View v) {
                // Confirm code 13 leads only to the property choice list; the request itself is
                // sent from onActivityResult once a choice returns.
                confirmDialog = createConfirmDialog("是否更改IP属性", 13);
                confirmDialog.buildAlertDialog().show();
            }
        };
        changeIpPropertyBtn.setOnClickListener(changeIpClickListener); // 改IP属性监听
    }

    /**
     * Adds the search box as the list header and wires its buttons. The search button reloads page
     * one with whatever text onQueryTextChange last stored.
     */
    private void initSearchView() {
        LinearLayout searchViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.searchview, null);
        listView.addHeaderView(searchViewLayout); //添加头
        searchView = (SearchView) searchViewLayout.findViewById(R.id.srv1);
        orderByButton = (ImageView) searchViewLayout.findViewById(R.id.img_btn);
        searchButton = (ImageView) searchViewLayout.findViewById(R.id.search_btn);
        searchByButton = (ImageView) searchViewLayout.findViewById(R.id.searchby_img_btn);
        listView.setTextFilterEnabled(false); //设置文本过滤
        searchView.setOnQueryTextListener(this); //监听搜索
        searchButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                refresh();
            }
        });
        // The box has no submit button and stays expanded. Searching runs through the keyboard
        // action, handled in onQueryTextSubmit, or through the separate search button.
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("请输入查询内容");

        // The default search field is index 0 of searchTypeValue_Kt, the same entry the busiNbr
        // option selects.
        searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[0];
        Log.e(TAG, "默认的搜索：" + searchType);
        orderByButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // onCreate builds the popups after this method returns. They are only touched on a
                // click, by which time they exist.
                if (orderByPopup != null && orderByPopup.isShowing()) {
                    Log.i(TAG, "oPopWindow is about to dismiss.");
                    orderByPopup.dismiss();
                } else {
                    orderByPopup.showAsDropDown(v);
                }
            }
        });
        searchByButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (searchByPopup != null && searchByPopup.isShowing()) {
                    Log.i(TAG, "sPopWindow is about to dismiss.");
                    searchByPopup.dismiss();
                } else {
                    searchByPopup.showAsDropDown(v);
                }
            }
        });
    }

    /**
     * Builds the sort popup at its content size. Measuring with UNSPECIFIED specs gives the
     * layout's natural width and height. A background drawable is set because older platform
     * versions dismiss a popup on an outside touch only when it has one.
     */
    private void initOrderByPopup() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.orderby_list_popupwindow_bz, null);
        initOrderByItems(popupView);
        orderByPopup = new PopupWindow(popupView);
        orderByPopup.setFocusable(true);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        orderByPopup.setWidth(popupView.getMeasuredWidth());
        orderByPopup.setHeight(popupView.getMeasuredHeight());
        orderByPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        orderByPopup.setOutsideTouchable(true);

    }

    /**
     * Built the same way as the sort popup, for the search-by choices.
     */
    private void initSearchPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View sPopupView = layoutInflater.inflate(R.layout.search_list_popupwindow_kt, null);
        initSearchByItems(sPopupView);
        searchByPopup = new PopupWindow(sPopupView);
        searchByPopup.setFocusable(true);
        sPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        searchByPopup.setWidth(sPopupView.getMeasuredWidth());
        searchByPopup.setHeight(sPopupView.getMeasuredHeight());
        searchByPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        searchByPopup.setOutsideTouchable(true);
    }

    /**
     * Wires the four sort buttons to one listener. Accept time ascending is the starting
     * selection, matching the initial sortField CreateDate and direction ASC.
     */
    private void initOrderByItems(final View popupView) {
        final ImageButton bookTimeAsc = (ImageButton) popupView.findViewById(R.id.booktime_acs);
        final ImageButton acceptTimeAsc = (ImageButton) popupView.findViewById(R.id.accept_time_acs);
        final ImageButton bookTimeDesc = (ImageButton) popupView.findViewById(R.id.booktime_desc);
        final ImageButton acceptTimeDesc = (ImageButton) popupView.findViewById(R.id.accept_time_desc);
        orderBySelection = acceptTimeAsc.getId() + ",ASC";
        orderByClickListener = new OnClickListener() { // 排序
            @Override
            public void onClick(View v) {
                // Empties the search box without submitting it before the sorted reload.
                searchView.setQuery("", false);
                hidePanel();
                // Parses the stored selection to reset the old button: "123,DESC" gives view id
                // 123 and the unselected descending drawable.
                if (orderBySelection != null && !("").equals(orderBySelection)) {
                    ImageButton previousButton = (ImageButton) popupView
                            .findViewById(Integer.parseInt(orderBySelection.split(",")[0]));
                    if ("ASC".equals(orderBySelection.split(",")[1])) {
                        previousButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.asc_unselected));
                    } else {
                        previousButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.desc_unselected));
                    }
                }
                // Every choice restarts at page one. loadList passes the field and direction on to
                // loadRemoteData, which stores them as sortField and sortDirection.
                pageIndex = 1;
                if (v.getId() == bookTimeAsc.getId()) {
                    loadList("BokTime", "ASC");
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.asc_selected));
                    orderBySelection = v.getId() + ",ASC";
                } else if (v.getId() == acceptTimeAsc.getId()) {
                    loadList("CreateDate", "ASC");
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.asc_selected));
                    orderBySelection = v.getId() + ",ASC";
                } else if (v.getId() == bookTimeDesc.getId()) {
                    loadList("BokTime", "DESC");
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.desc_selected));
                    orderBySelection = v.getId() + ",DESC";
                } else if (v.getId() == acceptTimeDesc.getId()) {
                    loadList("CreateDate", "DESC");
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.desc_selected));
                    orderBySelection = v.getId() + ",DESC";
                }
                orderByPopup.dismiss();
            }
        };
        bookTimeAsc.setOnClickListener(orderByClickListener);
        acceptTimeAsc.setOnClickListener(orderByClickListener);
        bookTimeDesc.setOnClickListener(orderByClickListener);
        acceptTimeDesc.setOnClickListener(orderByClickListener);
    }

    /**
     * Wires the four search-by buttons. Each sets searchType to one entry of searchTypeValue_Kt
     * (index 0, 3, 6 or 7) and marks itself selected after the previous button is reset. Choosing
     * a field does not reload; the next search does.
     */
    private void initSearchByItems(final View sPopupView) {
        final ImageButton busiNbrBtn = (ImageButton) sPopupView.findViewById(R.id.busi_nbr);
        final ImageButton workOrderCodeBtn = (ImageButton) sPopupView.findViewById(R.id.work_order_code);
        final ImageButton userNameBtn = (ImageButton) sPopupView.findViewById(R.id.user_name_ib);
        final ImageButton addressBtn = (ImageButton) sPopupView.findViewById(R.id.address_ib);
        searchTypeViewId = busiNbrBtn.getId();
        searchByClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                hidePanel();
                if (-1 < searchTypeViewId) {
                    ImageButton previousButton = (ImageButton) sPopupView.findViewById(searchTypeViewId);
                    previousButton.setBackgroundResource(R.drawable.singleselect);
                }
                searchTypeViewId = v.getId();
                if (v.getId() == busiNbrBtn.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[0];
                    busiNbrBtn.setBackgroundResource(R.drawable.singleselected);
                } else if (v.getId() == workOrderCodeBtn.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[3];
                    workOrderCodeBtn.setBackgroundResource(R.drawable.singleselected);
                    hideIM(sPopupView);
                } else if (v.getId() == userNameBtn.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[6];
                    v.setBackgroundResource(R.drawable.singleselected);
                    hideIM(sPopupView);
                } else if (v.getId() == addressBtn.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[7];
                    v.setBackgroundResource(R.drawable.singleselected);
                    hideIM(sPopupView);
                }
                searchByPopup.dismiss();
            }
        };
        busiNbrBtn.setOnClickListener(searchByClickListener);
        workOrderCodeBtn.setOnClickListener(searchByClickListener);
        userNameBtn.setOnClickListener(searchByClickListener);
        addressBtn.setOnClickListener(searchByClickListener);
    }

    /**
     * Stores the sort arguments first, so they persist even when a request is already running and
     * this call sends nothing. Otherwise it sets the busy flag, shows loading and posts the page
     * request with paging, sort and search fields; remoteCallback receives the reply.
     */
    private void loadRemoteData(String field, String direction) {
        this.sortField = field;
        this.sortDirection = direction;
        Log.d(TAG, "调用loadRemoteData, 获取服务器的数据");
        if (!loadingRemote) {
            setLoadingFlag(true);
            setLoading(true);
            JSONObject obj = new JSONObject();
            Map<String, Object> params = null;
            try {
                obj.put("username", SessionManager.getInstance().getUsername());
                obj.put("jobId", SessionManager.getInstance().getCurrentJob().getJobId());
                obj.put("KeyWord", sortField);
                obj.put("Direction", sortDirection);
                obj.put("pageIndex", pageIndex);
                obj.put("pageSize", pageSize);
                obj.put("SearchType", searchType);
                obj.put("SearchValue", searchValue);
                obj.put("ServiceType", "SVC0001");
                // Only the menu title 开通解挂 asks for hung-up orders; every other title sends "0".
                if ("开通解挂".equals(menuName)) {
                    obj.put("isHangUp", "1");
                } else {
                    obj.put("isHangUp", "0");
                }
                // The same URL is given to createSignedParams and to query.ajax below.
                params = RequestBuilder.createSignedParams(
                        "http://203.0.113.10:8080/MOBILE/api/client/xj/kt/private/page", obj);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error clears the busy flag and hides loading again.
                setLoadingFlag(false);
                setLoading(false);
            }
            Log.e(TAG,"请求参数json:"+obj.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/kt/private/page", params, JSONObject.class,
                    remoteCallback);
        }
    }

    /**
     * Returns a builder for a yes/no dialog. On confirm it dismisses and dispatches on dialogType
     * to the matching submit method, passing the fields refreshDetail cached for the selected row.
     * The numbers are local codes shared with the menu listeners, not request codes; only 13 and
     * 25 open screens instead of sending requests.
     */
    private CommonDialog.DialogBuilder createConfirmDialog(String message, final int dialogType) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setMessage(message).setTitle("提示");
        builder.setPositiveButtonResId(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Starts at 0, so a missing or non-numeric ipProperty preselects the first
                        // choice; "3" preselects propertyNames[3].
                        int ipPropertyPos = 0;
                        dialog.dismiss();
                        if (dialogType == 304) { // 配置重置
                            submitConfigReset(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 305) { // 履约
                            submitPerformance(staffId, workOrderId);
                        } else if (dialogType == 13) { // 改IP属性
                            try {
                                if (ipProperty != null && !"".equals(ipProperty)) {
                                    ipPropertyPos = Integer.parseInt(ipProperty);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putCharSequenceArray("PropertyStrArr", propertyNames);
                            Intent intent = new Intent(); //弹出IP属性的选择框
                            intent.putExtra("position", ipPropertyPos);
                            intent.putExtra("mTitleName", "选择用户IP属性");
                            intent.putExtras(bundle);
                            intent.setClass(WorkOrderQueryKtActivity.this, CustomListDialog.class);
                            // 231 is the one request code onActivityResult watches; the chosen
                            // index comes back there.
                            startActivityForResult(intent, 231);
                        } else if (dialogType == 9) { //用户帐号解绑
                            submitUnbindAccount(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 10) { //端口激活
                        	submitPortRedo(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 11) { //用户帐号绑定
                        	submitBindAccount(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 12) { //宽带密码重置
                        	submitAccountReset(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 14) { //itv解绑
                            submitItvUnbind(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 19) { //itv复机
                            submitItvRecovery(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 15) { //帐号删除
                        	submitAccountDelete(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 16) { //端口复位
                        	submitAdslReset(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 17) { //宽带解绑
                        	submitBroadbandUnwrap(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 18) { //机顶盒密码重置
                        	submitResetMacPassword(accNbr, workOrderId);
                        } else if (dialogType == 20) { //Pon注册
                        	submitPonRegister(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 21) { //Pon注册取消
                        	submitPonCancel(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 22) { //ADSL端口速率同步
                        	submitAdslPortSync(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 23) { //ITV密码重置
                        	submitResetItvPassword(accNbr, workOrderId);
                        } else if (dialogType == 24) { //LOID复制
                        	submitLoidCopy(accNbr, ebizUserId, accNumber, workOrderId);
                        } else if (dialogType == 25) { //业务质量验证
                            // Quality verification opens a screen instead of sending a request,
                            // reading the row again at selectedPosition.
                            Bundle bundle = new Bundle();
                            Map item = (Map) listView.getAdapter()
                                    .getItem(selectedPosition);
                            bundle.putSerializable("WorkOrderID", (Serializable) item.get("WorkOrderID"));
                            bundle.putSerializable("AccNbr", (Serializable) item.get("AccNbr"));
                            bundle.putSerializable("OrderID", (Serializable) item.get("OrderID"));
                            bundle.putSerializable("WorkOrderCode", (Serializable) item.get("WorkOrderCode"));
                            bundle.putInt("position", selectedPosition);
                            Intent it = new Intent(WorkOrderQueryKtActivity.this, BusiQualityVerifyActivity.class);
                            it.putExtras(bundle);
                            startActivityForResult(it, 25);
                        } else if (dialogType == 26) { //资源对比
                        	submitResCompare(accNbr, ebizUserId, accNumber, workOrderId);
                        }
                    }
                });
        builder.setNegativeButtonResId(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }

    /**
     * 初始化网络请求的回调接口
     */
    private void initCallbacks() {
        // Each callback dismisses the shared progressDialog and then hands the reply to one
        // response method. Every path that sends a request creates progressDialog first.
        remoteCallback = new JsonAjaxCallback<JSONObject>() { //加载数据的回调监听
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResponse(url, json, status);
            }

            public void handleResponse(String url, JSONObject json, AjaxStatus status) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                submitCallRecord(url, json, status);
            }
        };

        // performanceCallback leads to onOperationResponse; ipPropertyCallback and commonCallback
        // both lead to onSimpleResponse.
        performanceCallback = new JsonAjaxCallback<JSONObject>() { //履约
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResponse(url, json, status);
            }

            public void handleResponse(String url, JSONObject json, AjaxStatus status) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onOperationResponse(url, json, status);
            }
        };

        ipPropertyCallback = new JsonAjaxCallback<JSONObject>() { //改IP属性
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResponse(url, json, status);
            }

            public void handleResponse(String url, JSONObject json, AjaxStatus status) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onSimpleResponse(url, json, status);
            }
        };

        commonCallback = new JsonAjaxCallback<JSONObject>() { //通用操作
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResponse(url, json, status);
            }

            public void handleResponse(String url, JSONObject json, AjaxStatus status) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onSimpleResponse(url, json, status);
            }
        };
        
        // resCompareCallback shows the server's check text, while resetCallback shows a fixed
        // password message and does not reload.
        resCompareCallback = new JsonAjaxCallback<JSONObject>() { //资源对比
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResponse(url, json, status);
            }

            public void handleResponse(String url, JSONObject json, AjaxStatus status) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onCheckResponse(url, json, status);
            }
        };

        resetCallback = new JsonAjaxCallback<JSONObject>() { //密码重置
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResponse(url, json, status);
            }

            public void handleResponse(String url, JSONObject json, AjaxStatus status) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                onPasswordResetResponse(url, json, status);
            }
        };
    }

    /**
     * Processes a list reply. LoginCheckCallback receives the ResultHandler, whose overrides
     * append the parsed rows or clear the list on a server error. After handleResponse returns,
     * the busy flag is cleared, loading hides, and footerLoading and loadingMore are reset.
     */
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler handler = new ResultHandler(app) {
            @Override
            protected void onException(Exception ex) {
                super.onException(ex);
            }

            @Override
            protected void onResultError(int code, String message) {
                super.onResultError(code, message);
                // A server error empties the adapter and leaves the footer reading only 更多.
                adapter.clearItems();
                footerText.setText("更多");
            }

            @Override
            protected void onSuccess(JSONObject response) throws Exception {
                Log.e("返回数据",response.toString());
                JSONArray list = response.optJSONArray("WorkOrderList");
                int count = 0;
                // A missing or empty WorkOrderList leaves pageIndex and the rows unchanged, but
                // the counts and footer text below still update.
                if (list != null && (count = list.length()) != 0) {
                    pageIndex++; //页数加1
                    // pageIndex reaches 2 only right after the first page of a load, so
                    // workOrderList is cleared then and appended to on later pages. For example,
                    // page 1 moves it from 1 to 2 and clears; page 2 moves it from 2 to 3 and
                    // appends.
                    if (pageIndex == 2) {
                        workOrderList.clear();
                    }
                    List<Map<String, String>> items = new ArrayList<Map<String, String>>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = list.getJSONObject(i);
                        Map<String, String> item = new HashMap<String, String>();
                        // Every field defaults to "", so later tests for "1" or for "" never see
                        // null from these rows.
                        item.put("WorkOrderID", obj.optString("WorkOrderID", ""));
                        item.put("OrderCode", obj.optString("OrderCode", ""));
                        item.put("ServiceName", obj.optString("ServiceName", ""));
                        item.put("AccNbr", obj.optString("AccNbr", ""));
                        item.put("CustName", obj.optString("CustName", ""));
                        item.put("OrderID", obj.optString("OrderID", ""));
                        item.put("ContactPhone", obj.optString("ContactPhone", ""));
                        item.put("LanId", obj.optString("LanId", ""));
                        item.put("Address", obj.optString("Address", ""));
                        item.put("WorkOrderType", obj.optString("WorkOrderType", ""));
                        item.put("BokTime", obj.optString("BokTime", ""));
                        item.put("ExtState", obj.optString("ExtState", ""));
                        item.put("CreateDate", obj.optString("CreateDate", ""));
                        item.put("AlertState", obj.optString("AlertState", ""));
                        item.put("BookState", obj.optString("BookState", ""));
                        item.put("ProdCode", obj.optString("ProdCode", ""));
                        item.put("IsFtth", obj.optString("IsFtth", ""));
                        item.put("PerformanceTime", obj.optString("PerformanceTime", ""));
                        item.put("IsFlowZlht", obj.optString("IsFlowZlht", ""));
                        item.put("IsNeedMaterial", obj.optString("IsNeedMaterial", ""));
                        item.put("WorkOrderCode", obj.optString("WorkOrderCode", ""));
                        item.put("TerminalCheckType", obj.optString("TerminalCheckType", ""));
                        item.put("WorkOrderHang", obj.optString("WorkOrderHang", ""));
                        // BespDate and BespType are read from the server keys CrmBespDate and
                        // CrmBespType.
                        item.put("BespDate", obj.optString("CrmBespDate", ""));
                        item.put("BespType", obj.optString("CrmBespType", ""));
                        item.put("PayArea", obj.optString("PayArea", ""));
                        item.put("IsSnatchOrder", obj.optString("IsSnatchOrder", ""));
                        item.put("MenuName", menuName);

                        items.add(item);
                        workOrderList.add(item);
                    }
                    updateList(items);
                }
                // loadedCount is the adapter's row count. With loadedCount 20 and totalCount 23
                // the footer reads 当前(20/23) 更多, and one more footer tap is allowed.
                loadedCount = adapter.getCount();
                totalCount = response.optLong("totalCount", 0);
                footerText.setText("当前(" + loadedCount + "/" + totalCount + ") 更多");
                loadingMore = false;
            }
        };

        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this) { //处理会话过期等情况

            @Override
            protected void handleError(String url, JSONObject response, AjaxStatus status) {
                super.handleError(url, response, status);
            }
        };

        loginCheckCallback.handleResponse(url, json, status, handler);

        setLoadingFlag(false);

        setLoading(false);
        if (footerLoading) {
            footerLoading = false;
        }
        if (loadingMore)
            loadingMore = false;
    }

    /**
     * Handles the fulfilment reply. On success it makes the report button visible and shows a
     * success dialog whose OK reloads page one; errors go to the base ResultHandler.
     */
    private void onOperationResponse(String url, JSONObject json, AjaxStatus status) {// 履约
        ResultHandler handler = new ResultHandler(this) {

            @Override
            protected void onSuccess(JSONObject response) throws Exception {
                responseBtn.setVisibility(View.VISIBLE);
                DialogFactory dialogFactory = new DialogFactory();
                dialogFactory.createConfirmDialog(WorkOrderQueryKtActivity.this, "操作提示", "操作成功", "确定");

                CommonDialog.DialogBuilder resultDialog = new CommonDialog.DialogBuilder(
                        WorkOrderQueryKtActivity.this);
                resultDialog.setMessage("操作成功")
                        .setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                refresh();
                            }
                        }).buildAlertDialog().show();
            }

            @Override
            protected void onResultError(int code, String message) {
                super.onResultError(code, message);
            }
        };
        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
        loginCheckCallback.handleResponse(url, json, status, handler);

    }

    /**
     * Same success path as the fulfilment reply, used for the IP property change and the generic
     * operations sent with commonCallback.
     */
    private void onSimpleResponse(String url, JSONObject json, AjaxStatus status) {// 操作结果
        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject response) throws Exception {
                responseBtn.setVisibility(View.VISIBLE);
                CommonDialog.DialogBuilder resultDialog = new CommonDialog.DialogBuilder(WorkOrderQueryKtActivity.this);
                resultDialog.setMessage("操作成功")
                        .setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                	@Override public void onClick(DialogInterface dialog, int which) {
                		dialog.dismiss();
                		refresh();
                	}
                        }).buildAlertDialog().show();
            }
            @Override protected void onResultError(int code, String message) { super.onResultError(code, message);}
        };
        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
        loginCheckCallback.handleResponse(url, json, status, handler);
    }
    
    /**
     * Shows the CheckResult of the first element of Result; a missing or empty array leaves the
     * message null. OK reloads page one.
     */
    private void onCheckResponse(String url, JSONObject json, AjaxStatus status) {// 资源对比结果
        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject response) throws Exception {
                responseBtn.setVisibility(View.VISIBLE);
                JSONArray list = response.optJSONArray("Result");
                int count = 0;
                String checkResult = null;
                if (list == null || (count = list.length()) == 0) {
                	checkResult = null;
                } else {
                	JSONObject result = (JSONObject) list.get(0);
                	checkResult = result.optString("CheckResult", "");
                }
                Log.e(TAG, "" + list);
                CommonDialog.DialogBuilder resultDialog = new CommonDialog.DialogBuilder(WorkOrderQueryKtActivity.this);
                resultDialog.setMessage(checkResult)
                        .setTitle("温馨提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                	@Override public void onClick(DialogInterface dialog, int which) {
                		dialog.dismiss();
                		refresh();
                	}
                        }).buildAlertDialog().show();
            }
            @Override protected void onResultError(int code, String message) { super.onResultError(code, message);}
        };
        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
        loginCheckCallback.handleResponse(url, json, status, handler);
    }

    /**
     * On success shows a fixed reset message. OK slides the panel shut if it is out instead of
     * reloading, so the list keeps its rows and scroll position.
     */
    private void onPasswordResetResponse(String url, JSONObject json, AjaxStatus status) {// 密码重置
        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject response) throws Exception {
                CommonDialog.DialogBuilder resultDialog = new CommonDialog.DialogBuilder(WorkOrderQueryKtActivity.this);
                resultDialog.setMessage("操作成功,密码已经重置为:888888")
                        .setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                	@Override public void onClick(DialogInterface dialog, int which) {
                		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout
                				.getLayoutParams();
                		// The two tests together mean just leftMargin < 0, that is, the panel is
                		// out.
                		if (rl.leftMargin != 0 && rl.leftMargin < 0) {
                			arrowBtn.setBackgroundResource(R.drawable.leftarrow);
                			new SlideAnimTask()
                			.execute(new Integer[] {
                					Integer.valueOf(rightLayout.getLayoutParams().width),
                					30 });
                		}
                		dialog.dismiss();
                	}
                        }).buildAlertDialog().show();
            }
            @Override protected void onResultError(int code, String message) { super.onResultError(code, message);}
        };
        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
        loginCheckCallback.handleResponse(url, json, status, handler);
    }

    /**
     * true hides the footer text and shows progressDialog, creating one only when none exists.
     * false shows the footer again and dismisses the current dialog.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            hideFooter();
            if (progressDialog == null) {
                progressDialog = createLoadingDialog();
            }
            progressDialog.show();
        } else {
            showFooter();
            progressDialog.dismiss();
        }
    }

    /**
     * Appends the parsed rows to the current adapter. When loadingMore is set, it first binds a
     * new adapter built by createAdapter, so only the new rows remain.
     */
    private void updateList(List<Map<String, String>> items) {
        if (loadingMore) {
            createAdapter();
            bindAdapter();
        }
        adapter.addItems(items);
    }

    private void bindAdapter() {
        listView.setAdapter(adapter);
    }

    /**
     * Builds the adapter with the shorter constructor, which receives neither handler nor
     * gestureDetector.
     */
    private void createAdapter() {
        List<Map<String, String>> workOrderList = new ArrayList<Map<String, String>>();
        adapter = new WorkOrderQueryKtAdapter(this, app, workOrderList, appKey);
    }

    /**
     * Each call builds a new wait dialog. Cancelling it only dismisses it; the request in flight
     * carries on.
     */
    private Dialog createLoadingDialog() {
        DialogFactory factory = new DialogFactory();
        Dialog dialog = factory.createWaitDialog(this, resources.getString(R.string.loading_and_wait)); //显示等待框
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Static and holding the activity in a WeakReference, so a pending message does not keep a
     * finished activity alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<WorkOrderQueryKtActivity> activityRef;

        public ActivityHandler(WorkOrderQueryKtActivity activity) {
            this.activityRef = new WeakReference<WorkOrderQueryKtActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkOrderQueryKtActivity activity = activityRef.get();
            // Only what == 1 is handled, with arg1 as the row's adapter position and obj as its
            // arrow Button. One is added because the search header occupies index 0 of
            // listView.getAdapter(), so row 0 becomes 1.
            if (activity != null && msg.what == 1) {
                activity.selectedPosition = msg.arg1 + 1;
                activity.adapter.refresh(false);
                activity.arrowBtn = (Button) msg.obj;
                // A change of row moves the old arrow into prevSelectedBtn and counts the
                // selection. From the second selection on, movePanel resets the previous row's
                // arrow.
                if (activity.lastPosition != activity.selectedPosition) {
                    activity.lastPosition = activity.selectedPosition;

                    activity.prevSelectedBtn = activity.currentSelectedBtn;
                    activity.currentSelectedBtn = activity.arrowBtn;
                    activity.selectCount++;
                }
                activity.refreshDetail();
                // If the tap ended a drag, the panel is settled now that arrowBtn points at this
                // row.
                if (activity.touchMoved) {
                    activity.settlePanel();
                }
            }
        }
    }

    /**
     * All writes to loadingRemote go through this synchronized setter.
     */
    private synchronized void setLoadingFlag(boolean flag) {
        this.loadingRemote = flag;
    }

    private void hideFooter() {
        footerText.setVisibility(View.GONE);
    }

    private void showFooter() {

        footerText.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the panel, restarts at page one and reloads with the last sort field and direction.
     * It is used by the action bar button, the search button, onResume, onActivityResult and the
     * success dialogs.
     */
    private void refresh() {
        hidePanel();
        pageIndex = 1;
        loadList(sortField, sortDirection);
    }

    /**
     * 隐藏滑动面板
     */
    private void hidePanel() {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // A negative leftMargin means the panel is out; it is slid back by the full panel width in
        // steps of 30.
        if (rl.leftMargin != 0 && rl.leftMargin < 0) {
            arrowBtn.setBackgroundResource(R.drawable.leftarrow);
            new SlideAnimTask()
                    .execute(new Integer[]{Integer.valueOf(rightLayout.getLayoutParams().width), 30});
        }
    }

    /**
     * 履约
     */
    public void submitPerformance(String gonghao, String workOrderId) {
        // Every submit method follows one pattern: replace progressDialog with a new shown wait
        // dialog, build a JSON body, wrap it with createParams and post it. The callback given to
        // query.ajax decides how the reply is shown. Here StaffId is read from the session, so the
        // gonghao argument is not sent.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
            obj.put("WorkOrderID", workOrderId);
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/performance/submit", params, JSONObject.class,
                performanceCallback);
    }

    /**
     * 改IP属性
     */
    public void submitIpPropertyChange(String gonghao, String workOrderId, String position) {
        // position is the decimal index chosen in the property list, which is also its code in
        // networkTypeToCode; for example "4" for DS-lite.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("StaffId", SessionManager.getInstance().getStaffInfo().getStaffId());
            obj.put("WorkOrderID", workOrderId);
            obj.put("Comments", "在途改IP属性");
            obj.put("IpProperty", position);
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/change/ipproperty/submit", params,
                JSONObject.class, ipPropertyCallback);
    }

    /**
     * 配置重置
     */
    public void submitConfigReset(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Sends accNbr as AccNbr; the ebizUserId and userNbr arguments are not placed in the body.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("AccNbr", accNbr);
            obj.put("ServiceType", "SVC0072");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/config/reset/submit", params,
                JSONObject.class, commonCallback);
    }
    
    /**
     * 账号解绑
     */
    public void submitUnbindAccount(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Unbind and bind post to the same endpoint with the fixed ProductId 1000143. Only
        // ServiceType tells them apart: SVC0026 here, SVC0025 in submitBindAccount.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("ProductId", "1000143");
            obj.put("userNbr", userNbr);
            obj.put("ServiceType", "SVC0026");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit", params,
                JSONObject.class, commonCallback);
    }

    /**
     * 端口激活
     */
    public void submitPortRedo(String ponNbr, String ebizUserId, String userNbr, String workOrderId) {
        // createConfirmDialog passes the cached accNbr as ponNbr, and it goes out as PonNbr.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("PonNbr", ponNbr);
            obj.put("ServiceType", "SVC0028");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/redo/submit", params,
                JSONObject.class, commonCallback);
    }
    
    /**
     * PON注册
     */
    public void submitPonRegister(String ponNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Same body as submitPortRedo under its own ServiceType and endpoint; submitPonCancel
        // mirrors it for cancelling.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("PonNbr", ponNbr);
            obj.put("ServiceType", "SVC0075");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/ponPort/register", params,
                JSONObject.class, commonCallback);
    }

    /**
     * PON注册取消
     */
    public void submitPonCancel(String ponNbr, String ebizUserId, String userNbr, String workOrderId) {
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("PonNbr", ponNbr);
            obj.put("ServiceType", "SVC0076");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/ponPort/cancle", params,
                JSONObject.class, commonCallback);
    }

    /**
     * LOID复制
     */
    public void submitLoidCopy(String loid, String ebizUserId, String userNbr, String workOrderId) {
        // The loid argument receives the cached accNbr from createConfirmDialog and goes out as
        // LOID.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("LOID", loid);
            obj.put("ServiceType", "SVC0080");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/loidCopy/submit", params,
                JSONObject.class, commonCallback);
    }

    /**
     * 资源对比
     */
    public void submitResCompare(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Uses resCompareCallback, so the reply's CheckResult text is shown instead of a fixed
        // success message.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("AccNbr", accNbr);
            obj.put("ServiceType", "SVC0083");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/resCompare/submit", params,
                JSONObject.class, resCompareCallback);
    }

    /**
     * 账号绑定
     */
    public void submitBindAccount(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Same endpoint and ProductId as submitUnbindAccount; ServiceType SVC0025 selects binding.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("ProductId", "1000143");
            obj.put("userNbr", userNbr);
            obj.put("ServiceType", "SVC0025");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit", params,
                JSONObject.class, commonCallback);
    }

    /**
     * 宽带密码重置
     */
    public void submitAccountReset(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // The reply goes to resetCallback, so success shows the fixed password message and keeps
        // the list instead of reloading.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("ProductId", "1000143");
            obj.put("userNbr", userNbr);
            obj.put("ServiceType", "SVC0027");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/reset/submit", params,
                JSONObject.class, resetCallback);
    }

    /**
     * 更换机顶盒
     */
    public void submitChangeMac(String macAddr, String workOrderId) {
        // Shares its endpoint with submitAddMac; ServiceType SVC0031 here and SVC0077 there select
        // the operation.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("MacAddr", macAddr);
            obj.put("ServiceType", "SVC0031");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/changeMac/submit", params,
                JSONObject.class, commonCallback);
    }
    
    /**
     * 增加机顶盒
     */
    public void submitAddMac(String macAddr, String workOrderId) {
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("MacAddr", macAddr);
            obj.put("ServiceType", "SVC0077");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/changeMac/submit", params,
                JSONObject.class, commonCallback);
    }
    
    /**
     * 机顶盒密码重置
     */
    public void submitResetMacPassword(String macAddr, String workOrderId) {
        // createConfirmDialog passes the cached accNbr as macAddr, sent as MacAddr; the reply uses
        // resetCallback.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("MacAddr", macAddr);
            obj.put("ServiceType", "SVC0073");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/resetMacPassword/submit", params,
                JSONObject.class, resetCallback);
    }

    /**
     * ADSL端口复位
     */
    public void submitAdslReset(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Sends the account number as AdslNbr, as submitAdslPortSync and submitBroadbandUnwrap
        // also do, each with its own ServiceType and endpoint.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("AdslNbr", accNbr);
            obj.put("ServiceType", "SVC0030");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/adslReset/submit", params,
                JSONObject.class, commonCallback);
    }
    
    /**
     * ADSL端口速率同步
     */
    public void submitAdslPortSync(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("AdslNbr", accNbr);
            obj.put("ServiceType", "SVC0079");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/adslPortSynch/submit", params,
                JSONObject.class, commonCallback);
    }
    
    /**
     * 宽带解绑
     */
    public void submitBroadbandUnwrap(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("AdslNbr", accNbr);
            obj.put("ServiceType", "SVC0023");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/broadbandUnwrap/submit", params,
                JSONObject.class, commonCallback);
    }

    /**
     * ITV 解绑
     */
    public void submitItvUnbind(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Sends the account number as ItvNbr; submitItvRecovery and submitResetItvPassword use the
        // same key.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("ItvNbr", accNbr);
            obj.put("ServiceType", "SVC0024");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/unbind/submit", params,
                JSONObject.class, commonCallback);
    }

    /**
     * ITV复机
     */
    public void submitItvRecovery(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("ItvNbr", accNbr);
            obj.put("ServiceType", "SVC0074");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itv/itvRecovery/submit", params,
                JSONObject.class, commonCallback);
    }

    /**
     * ITV帐号密码重置
     */
    public void submitResetItvPassword(String accNbr, String workOrderId) {
        // The only ITV operation whose reply goes to resetCallback.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
            obj.put("WorkOrderID", workOrderId);
            obj.put("ItvNbr", accNbr);
            obj.put("ServiceType", "SVC0078");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/resetItvPassword/submit", params,
                JSONObject.class, resetCallback);
    }

    /**
     * 帐号删除
     */
    public void submitAccountDelete(String accNbr, String ebizUserId, String userNbr, String workOrderId) {
        // Unlike the other submit methods, the body carries no WorkOrderID or UserName, only a
        // search by AccNbr and a ServiceType.
        JSONObject obj = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();
        try {
            progressDialog = createLoadingDialog();
            progressDialog.show();
            obj.put("SearchType", "AccNbr");
            obj.put("SearchValue", accNbr);
            obj.put("ServiceType", "SVC0074");
            params = RequestBuilder.createParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"请求参数json:"+obj.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/delete/submit", params,
                JSONObject.class, commonCallback);
    }
    
    /**
     * Request 231 with RESULT_OK reads the chosen index from the extra "position" (0 when absent)
     * and calls submitIpPropertyChange. Any other return whose result code equals the ENABLED
     * toggle value reloads page one. The 231 branch is tested first, so that return never also
     * reloads here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 231 && resultCode == RESULT_OK) {
            String position = "" + data.getIntExtra("position", 0);
            submitIpPropertyChange(staffId, workOrderId, position);// 改IP
        } else if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) { // 操作完成后刷新
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Settles the panel when a drag ends, then always feeds the event to gestureDetector. Its
     * return value tells the view whether the touch was consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction() && touchMoved) { // 抬起时让面板归位
            settlePanel();
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Drag state reset by onDown. touchMoved marks that onScroll moved the panel, scrollDelta is
     * the last clamped step, and scrollDirection records whether mainLayout was shifted right (1),
     * left (-1) or not at all (0) at touch-down.
     */
    private boolean touchMoved = false;
    private int scrollDelta = 0;
    private int scrollDirection = 0;

    /**
     * 按下时记录面板当前状态
     */
    @Override
    public boolean onDown(MotionEvent e) {
        touchMoved = false;
        scrollDelta = 0;
        scrollDirection = 0;
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();//布局参数
        if (rl.leftMargin > 0) {
            scrollDirection = 1;
        } else if (rl.leftMargin < 0) {
            scrollDirection = -1;
        }
        // Returning true is what makes the view keep receiving this touch, so GestureDetector can
        // report the scroll and tap events that follow.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * 滚动面板
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous x minus the current x, so a leftward drag gives a positive
        // value, which opens the panel.
        scrollPanel(distanceX);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap toggles the panel. When it is out, it closes by the full width in +30 steps;
        // otherwise it opens by the full width in -30 steps. Without a drag, touchMoved stays
        // false, so onTouch does not settle as well.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (rl.leftMargin < 0) {
            arrowBtn.setBackgroundResource(R.drawable.leftarrow);
            new SlideAnimTask()
                    .execute(new Integer[]{Integer.valueOf(rightLayout.getLayoutParams().width), 30});
        } else {
            new SlideAnimTask()
                    .execute(new Integer[]{Integer.valueOf(rightLayout.getLayoutParams().width), -30});
        }
        return true;
    }

    /**
     * 按屏幕宽度设定主面板和右侧面板的布局
     */
    private void initPanelLayout() {
        // mainLayout gets the screen width. rightLayout gets a left margin of that width and a
        // negative right margin of its own width, which places it just past the right edge: a
        // 720-pixel screen and a 300-pixel panel give margins 720 and -300.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        params.width = dm.widthPixels; //屏幕的绝对宽度
        mainLayout.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        params.leftMargin = dm.widthPixels;
        params.rightMargin = -params.width;

        rightLayout.setLayoutParams(params);
        Log.d(TAG, "right l.margin = " + params.leftMargin);
    }

    /**
     * 面板归位
     */
    private void settlePanel() {
        // Snaps a partly open panel into place. Past half its width it finishes opening; otherwise
        // it closes. With a 300-pixel panel at leftMargin -200, 200 > 150, so it slides 100
        // further in -30 steps; at -100 it slides 100 back in +30 steps.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (rl.leftMargin < 0) {
            arrowBtn.setBackgroundResource(R.drawable.leftarrow);
            if (Math.abs(rl.leftMargin) > rightLayout.getLayoutParams().width / 2) {
                new SlideAnimTask()
                        .execute(new Integer[]{rightLayout.getLayoutParams().width - Math.abs(rl.leftMargin), -30});
            } else {
                new SlideAnimTask()
                        .execute(new Integer[]{Math.abs(rl.leftMargin), 30});
            }
        }
    }

    /**
     * 滚动面板
     */
    private void scrollPanel(float distanceX) {
        // Clamps each drag step so mainLayout's leftMargin stays between minus the panel width and
        // 0, then moves both layouts by the opposite of the step. With a 300-pixel panel,
        // leftMargin -250 and distanceX 80, the step is cut to 50 and leftMargin ends at -300.
        touchMoved = true;
        scrollDelta = (int) distanceX;
        RelativeLayout.LayoutParams rlMain = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        RelativeLayout.LayoutParams rlRight = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        if (scrollDelta > 0) {
            int maxDistance = 0;
            if (rlMain.leftMargin <= 0) {
                // A touch that began with mainLayout shifted right does not allow opening moves.
                if (scrollDirection > 0) {
                    return;
                } else {
                    maxDistance = rlRight.width - Math.abs(rlMain.leftMargin);
                }
            } else {
                if (rlMain.leftMargin > 0) {
                    maxDistance = rlMain.leftMargin;
                }
            }
            if (scrollDelta >= maxDistance) {
                scrollDelta = maxDistance;
            }
        } else if (scrollDelta < 0) {
            // A rightward drag may undo at most the current negative margin; at leftMargin 0 the
            // step becomes 0 and nothing moves.
            int maxDistance = 0;
            if (rlMain.leftMargin < 0) {
                maxDistance = Math.abs(rlMain.leftMargin);
            }
            if (scrollDelta <= -maxDistance) {
                scrollDelta = -maxDistance;
            }
        }
        if (scrollDelta != 0) {
            movePanel(-scrollDelta);
        }
    }

    /**
     * Arrow buttons of the previous and the current selected rows, and the number of row changes;
     * ActivityHandler writes all three.
     */
    private Button prevSelectedBtn = null;
    private Button currentSelectedBtn = null;
    private int selectCount = 0;

    /**
     * 面板的移动
     */
    private void movePanel(int offset) {
        // After an action button or back press closed the panel, the first move restores the
        // selected row's arrow once.
        if (!arrowResetFlag) {
            arrowBtn.setBackgroundResource(R.drawable.leftarrow);
            arrowResetFlag = true;
        }
        // Once a second row has been selected, every move resets the previous row's arrow
        // drawable.
        if (selectCount > 1) { //切换条数
            prevSelectedBtn.setBackgroundResource(R.drawable.leftarrow); //之前选中项的箭头恢复
        }
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // Both layouts shift by the same offset, which keeps rightLayout flush against
        // mainLayout's right edge; negative offsets open the panel.
        rl.leftMargin += offset;
        rl.rightMargin -= offset;
        mainLayout.setLayoutParams(rl);
        rl = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        rl.leftMargin += offset;
        rl.rightMargin -= offset;
        rightLayout.setLayoutParams(rl);
    }

    /**
     * False after an action button or back press slides the panel shut; movePanel sets it back to
     * true.
     */
    private boolean arrowResetFlag = true;

    /**
     * Moves the panel by range pixels in steps of |distance|. doInBackground publishes every step,
     * and onProgressUpdate runs applyStep and movePanel on the UI thread. The sign of distance
     * gives the direction: positive closes, negative opens.
     */
    public class SlideAnimTask extends AsyncTask<Integer, Integer, Void> {
        @Override protected Void doInBackground(Integer... params) {
            return computeSteps(params);
        }

        @Override protected void onProgressUpdate(Integer... values) {
            applyStep(values);
        }

        protected Void computeSteps(Integer... params) {
            int steps = 0;
            if (params.length != 2) {
                Log.e(TAG, "error, params must have 2!");
            }
            int range = params[0];
            int distance = params[1];
            // steps is range divided by |distance|, rounded up: range 250 and distance 30 give 8,
            // plus 1 for the remainder, so 9 steps.
            steps = range / Math.abs(distance);
            if (range % Math.abs(distance) != 0) {
                steps++;
            }
            // All steps are published at once, with no pause between them.
            for (int i = 0; i < steps; i++) {
                publishProgress(new Integer[]{Integer.valueOf(range), Integer.valueOf(distance), Integer.valueOf(i + 1)});//改变UI状态
            }
            return null;
        }

        protected void applyStep(Integer... values) {
            if (values.length != 3) {
                Log.e(TAG, "error, values must have 3!");
            }
            int range = values[0];
            int distance = values[1];
            int stepNumber = values[2];
            // Every step moves |distance| except the last, which moves only what is left, so the
            // total equals range exactly. Range 250, distance 30, step 9: moved 270, leftRange
            // -20, step 30 - 20 = 10, total 8 × 30 + 10 = 250; with distance -30 the last step is
            // -10.
            int moved = Math.abs(distance) * stepNumber;
            int leftRange = range - moved;
            int step = 0;
            if (distance < 0) {
                step = (leftRange > 0) ? distance : -(Math.abs(distance) - Math.abs(leftRange));
            } else {
                step = (leftRange > 0) ? distance : Math.abs(distance) - Math.abs(leftRange);
            }
            movePanel(step);
        }
    }

    /**
     * Text currently in the search box, updated on every change and sent as SearchValue with each
     * list request.
     */
    private String searchValue = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open panel, ignoring key repeats; the event still goes to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            if (rl.leftMargin != 0 && rl.leftMargin < 0) {
                arrowBtn.setBackgroundResource(R.drawable.leftarrow);
                new SlideAnimTask()
                        .execute(new Integer[]{Integer.valueOf(rightLayout.getLayoutParams().width), 30});
                arrowResetFlag = false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Only stores the text; nothing reloads until a submit or the search button.
        searchValue = query;
        Log.d(TAG, searchValue);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Reloads from page one with the stored searchValue, the current searchType and the
        // current sort, then gives focus back to the box.
        hidePanel();
        pageIndex = 1;
        Log.e(TAG, searchValue);

        loadList(sortField, sortDirection); //开始加载列表

        searchView.requestFocus();
        return true;
    }

}
