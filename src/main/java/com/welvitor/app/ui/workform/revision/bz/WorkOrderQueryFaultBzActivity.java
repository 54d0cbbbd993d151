/*
 * Lists the signed-in user's fault work orders ten at a time from a server, with a search header
 * (search type plus text) and a sort popup above the rows and a footer that loads the next page.
 * Selecting a row's button posts a message to ActivityHandler, which records selectedPosition,
 * calls updateActionButtons and so sets the actions shown in a right-hand drawer. That drawer
 * slides in by shifting the margins of mainLayout and rightLayout together, driven by touch
 * gestures and ScrollAnimationTask. Drawer actions either open another screen for a result or,
 * after a confirmation dialog, post a remote operation whose reply is shown in a dialog. All list
 * loads go through fetchWorkOrders, which shares pageIndex, the sort and search fields and the
 * requesting flag with the reply handler submitCallRecord, so every fresh load must reset
 * pageIndex to 1 first.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.ActionDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.list.query.WorkOrderQueryAdapter;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.kt.AppointOrderKtActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ChangeAppointApplyActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.FaultDiagnoseActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ReportOrderActivity;
import com.welvitor.app.ui.workform.revision.publiccontrol.ToSendActivity;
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
 * The activity is its own gesture, touch and search-text listener, so drags on either layout and
 * typing in the search box all update the same fields.
 */
@SuppressLint("NewApi")
public class WorkOrderQueryFaultBzActivity extends BaseActivity implements OnGestureListener, OnTouchListener, SearchView.OnQueryTextListener {
    /**
     * Fixed codes sent as the "ServiceType" value of the remote operations; each submit method
     * below puts exactly one of them into its request body.
     */
    protected static final String SERVICE_TYPE_BIND = "SVC0025";
    protected static final String SERVICE_TYPE_RESET = "SVC0027";
    protected static final String SERVICE_TYPE_ITV_UNBIND = "SVC0024";
    protected static final String SERVICE_TYPE_RESET_CHECK = "SVC0028";
    protected static final String SERVICE_TYPE_BIND_ALT = "SVC0026";
    protected static final  String SERVICE_TYPE_BANDWIDTH = "SVC0023";
    private static final String SERVICE_TYPE_MAC_RESET = "SVC0031";
    private static final String SERVICE_TYPE_ACCOUNT_RESET = "SVC0072";
    private static final String SERVICE_TYPE_ACCOUNT_DELETE = "SVC0074";
    private static final String SERVICE_TYPE_MAC_RESET_ALT_PASSWORD = "SVC0073";
    private static final String SERVICE_TYPE_CHANGE_MAC = "SVC0077";
    private static final String SERVICE_TYPE_ADSL_RESET = "SVC0030";
    private static final String SERVICE_TYPE_ADSL_WIDTH_RESET = "SVC0079";
    private static final String SERVICE_TYPE_PON_SIGNUP = "SVC0075";
    private static final String SERVICE_TYPE_RESET_ITV_PASSWORD = "SVC0078";
    private static final String SERVICE_TYPE_ITV_RECOVERY = "SVC0074";
    private static final String SERVICE_TYPE_RESET_BOX_PAS = "SVC0084";
	private static final String SERVICE_TYPE_RESET_CONF = "SVC0081";
    private static final String SERVICE_TYPE_PON_SIGNOUT = "SVC0076";

	/**
	 * One-based page number sent with each list request; callers set it to 1 before a fresh load,
	 * and submitCallRecord increments it only when a page comes back with rows, so the footer then
	 * asks for the following page.
	 */
	private int pageIndex = 1;

	/**
	 * Single wait dialog shared by all requests; the submit methods replace it before each call
	 * and whichever callback answers dismisses it.
	 */
	private Dialog progressDialog;
	private Resources resources;

	private ListView listView;
	private LinearLayout footerView;
	private TextView footerTextView;
	private LinearLayout footerLoadingLayout;

	/**
	 * List pages, ordinary operations and password resets each have their own callback, because
	 * the three kinds of reply are handled differently.
	 */
	private AjaxCallback<JSONObject> listCallback;
	private AjaxCallback<JSONObject> resetCallback;
	private AjaxCallback<JSONObject> operationCallback;
	private WorkOrderQueryAdapter listAdapter;
    private SearchView searchView;
    private ImageView orderByButton;
    private PopupWindow orderByPopup;
    private ImageView searchByButton;
    private PopupWindow searchByPopup;

    private ImageView searchButton;
	/**
	 * Set by dragDrawer during any drag and cleared in onDown, so finger-up in onTouch and a row
	 * selection in the handler snap the drawer only after a real drag.
	 */
	private boolean scrolled = false;
	/**
	 * Index of the chosen row in listView.getAdapter(), which includes the search header; the
	 * handler stores the adapter's row number plus one to account for that header.
	 */
	private int selectedPosition;
	/**
	 * Row button most recently reported to the handler; it is null until a row has been selected,
	 * which is why several paths check it before changing its icon.
	 */
	private Button arrowButton;
	private LinearLayout rightLayout;
	private RelativeLayout mainLayout;
	private GestureDetector mGesture;
	/**
	 * Last clamped horizontal step from dragDrawer, in pixels; positive means the finger moved
	 * left.
	 */
	private int scrollDistance = 0;
	/**
	 * Set in onDown from mainLayout's left margin: -1 when the drawer is at least partly open, 1
	 * when the margin is positive, 0 when closed.
	 */
	private int scrollDirection = 0;
	/**
	 * Cleared when an action click or the back key closes the drawer; the next moveDrawer then
	 * resets the arrow icon and sets this back to true.
	 */
	private boolean arrowResetPending = true;

	/**
	 * Filled from the selected row by updateActionButtons and read only when a confirmation or
	 * input dialog is accepted, so they always reflect the row selected at that moment.
	 */
	private String selectedWorkOrderId;
	private String selectedAccNbr;
	private String lastAccNbr;
	private String extraParam = "";

	private LinearLayout funcButtonLayout;
	private LinearLayout responseButtonLayout;
	private LinearLayout acceptOrderLayout = null;
	private LinearLayout replyOrderLayout = null;
	private LinearLayout cancelOrderLayout;
	private LinearLayout callPhoneLayout = null;
	private LinearLayout feedBackLayout = null;
	private LinearLayout reserveOrderLayout;
    private LinearLayout changeAppointLayout;
    private LinearLayout transferLayout;

    private String searchType = "accNbr";
    private String searchValue = "";

    private boolean loadingMore;
    private boolean requesting = false;
    private boolean resetList = false;

    private Map selectedItem;
    View.OnClickListener searchTypeListener = null;
	View.OnClickListener sortListener = null;
    /**
     * Holds "viewId,ASC" or "viewId,DESC" for the highlighted sort button, for example "42,DESC",
     * so the next click can find that button and restore its unselected icon.
     */
    private String sortOrderKey = "";
    /**
     * View id of the highlighted search-type button; -1 means no button is highlighted yet.
     */
    private int searchTypeButtonId = -1;
    String phoneCallFlag = "0";

    /**
     * Counts shown in the footer as "(loaded/total)"; the footer loads another page only while
     * loadedCount is below a non-zero totalCount, e.g. 10 of 23 loads more while 23 of 23 does
     * nothing.
     */
    private long loadedCount = 0L;
    private long totalCount = 0L;

    /**
     * Track the row buttons across selections: currentButton is the latest, previousButton the one
     * before it, and selectCount how many distinct rows have been chosen; moveDrawer resets both
     * icons once selectCount exceeds 1.
     */
    private Button previousButton = null;
    private Button currentButton = null;
    private int selectCount = 0;
    private int lastPosition = -1;

    private ActionDialog.Builder currentDialog;
    /**
     * Current sort key and direction; fetchWorkOrders overwrites them with whatever it is given,
     * so refreshList and a search submit reuse the last sort chosen.
     */
    private String sortField = "CreateDate";
    private String sortDirection = "ASC";

    /**
     * Receives row-button messages from the adapter rows; handleMessage acts only on messages
     * whose what is 1.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * One click listener for every drawer action; it reads the row at selectedPosition, packs its
     * ids and position, starts the closing animation, then picks the target screen and request
     * code from the clicked view's id.
     */
    private View.OnClickListener itemActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle extrasBundle = new Bundle();
            Map selectedItem = (Map) listView.getAdapter().getItem(selectedPosition);
            extrasBundle.putSerializable("WorkOrderID", (Serializable) selectedItem.get("WorkOrderID"));
            extrasBundle.putSerializable("OrderID", (Serializable) selectedItem.get("OrderID"));
            extrasBundle.putSerializable("WorkOrderCode", (Serializable) selectedItem.get("WorkOrderCode"));
            extrasBundle.putInt("position", selectedPosition);

            // Moves the drawer right by its full width in 30-pixel steps, which closes it from
            // fully open; clearing arrowResetPending makes the next drawer move restore the arrow
            // icon.
            new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width, 30);
            arrowResetPending = false;

            switch (v.getId()) {
            case R.id.linearLayoutReplyOrder: {
                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, ReplyOrderFaultBzActivity.class);
                toIntent.putExtras(extrasBundle);
                HashMap<String, String> listParamsMap = new HashMap<String, String>();
                listParamsMap.put("AlertState", (String) selectedItem.get("AlertState"));
                listParamsMap.put("FaultKind", (String) selectedItem.get("FaultKind"));
                toIntent.putExtra("listParamsMap", listParamsMap);
                // Request 232 leads onActivityResult to refresh the list when the reply screen
                // returns the ENABLED result.
                startActivityForResult(toIntent, 232);
                break;
            }
            case R.id.zhuanpailayout: {
                // The transfer screen receives fixed order-class and service-type codes alongside
                // the row ids.
                extrasBundle.putSerializable("OrderClass", "1SA");
                extrasBundle.putSerializable("ServiceType", "SVC0042");
                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, ToSendActivity.class);
                toIntent.putExtras(extrasBundle);
                startActivityForResult(toIntent, 300);
                break;
            }
            case R.id.linearLayoutCallPhone: {
                // The CALL action dials the row's contact phone at once, without a dial screen;
                // request 236 has no case in onActivityResult and so goes to the superclass.
                Intent toIntent = new Intent("android.intent.action.CALL");
                toIntent.setData(Uri.parse("tel:" + (String) selectedItem.get("CustLinkPhone")));
                startActivityForResult(toIntent, 236);
                break;
            }
            case R.id.linearLayoutAcceptOrder: {
                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, AcceptOrderFaultBzActivity.class);
                toIntent.putExtras(extrasBundle);
                // Request 235 does not reload; onActivityResult updates only that row's state,
                // using the "position" extra the accept screen sends back.
                startActivityForResult(toIntent, 235);
                break;
            }
            case R.id.linearLayoutCancelOrder: {
                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, CancelOrderBzActivity.class);
                toIntent.putExtras(extrasBundle);
                startActivityForResult(toIntent, 237);
                break;
            }
            case R.id.linearLayoutWorkOrderReserve: {
                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, AppointOrderKtActivity.class);
                toIntent.putExtras(extrasBundle);
                toIntent.putExtra("ContactPhone", (String) selectedItem.get("CustLinkPhone"));
                toIntent.putExtra("AccNbr", (String) selectedItem.get("AccNbr"));
                toIntent.putExtra("OrderClass", "10S");
                // The appointment screen also receives the contact phone, the account number and
                // an order class; request 240 refreshes the list on success.
                startActivityForResult(toIntent, 240);
                break;
            }
            case R.id.linearLayoutWorkOrderChangeAppoint: {
                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, ChangeAppointApplyActivity.class);
                toIntent.putExtras(extrasBundle);
                toIntent.putExtra("BokTime", (String) selectedItem.get("BokTime"));
                toIntent.putExtra("OrderClass", "1SA");
                // Change-of-appointment gets the booked time of the row; request 242 has no case
                // of its own in onActivityResult.
                startActivityForResult(toIntent, 242);
                break;
            }
            case R.id.linearLayoutFeedBack: {
                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, ReportOrderActivity.class);
                toIntent.putExtras(extrasBundle);
                toIntent.putExtra("OrderClass", "1SA");
                startActivityForResult(toIntent, 243);
                break;
            }
            default:
                break;
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xj_pnet_workform_private_query_bz);
		
		this.resources = getResources();
		context = this;

		// Fixed screen title shown by setupActionBar, which also provides the custom view holding
		// the refresh button.
		String title = "修障待办";
		
		setupActionBar(title, true, true);

		// The right-hand button of the action bar's custom view forces a full reload from page 1.
		View customView = getActionBar().getCustomView();
		ImageButton rightButton = (ImageButton) customView.findViewById(R.id.right_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshList();
			}
		});

		// Callbacks are built before any request can be sent, and initViews must run before the
		// popups and before onResume's refreshList, because those use listView, mainLayout and
		// rightLayout.
		initCallbacks();
		initViews();
        initOrderByPopup() ;
        initSearchByPopup() ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and every time the screen comes back to the front, so the first page
		// is always reloaded with the current sort and search settings.
		refreshList();
	}

	/**
	 * A refresh always starts over: it closes the drawer, resets the page to 1 and reloads with
	 * the stored sort.
	 */
	private void refreshList() {
		closeDrawer() ;
		pageIndex = 1;
        reloadList(sortField, sortDirection);
	}

	/**
	 * @describe 刷新列表的时候关闭抽屉
	 */
	private void closeDrawer() {
		// A left margin of 0 means the drawer is closed and a negative one means it is open; only
		// then is the closing animation started and the arrow icon reset.
		LayoutParams mainlp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		// 需要判断一下抽屉的状态
		if( !(mainlp.leftMargin == 0) ) {
			// 抽屉未关闭，发动关闭
			if( mainlp.leftMargin < 0 ) {
				if (arrowButton != null) {
					arrowButton.setBackgroundResource(R.drawable.leftarrow);
				}
				new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width, 30) ;
			}
	
		}
	}

	/**
	 * Installing a fresh empty adapter clears the old rows at once, and the adapter is given the
	 * handler and gesture detector so its rows can report selections and drags.
	 */
	private void reloadList(String sortField, String sortDirection) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		listAdapter = new WorkOrderQueryAdapter(this, app, items, handler, mGesture);

		listView.setAdapter(listAdapter);

		// Reuses a wait dialog that is already on screen instead of stacking a second one.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = createProgressDialog();
		}

		progressDialog.show();
		fetchWorkOrders(sortField, sortDirection);
	}

	/**
	 * Only reply, appointment and accept results are handled here; every other request code goes
	 * to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 232:// 回复工单
			if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
				refreshList();
			}
			break;
        case 240:// 预约工单
            if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
                refreshList();
            }
            break;
        case 235:// 接单
            if (resultCode == BaseConstants.ToggleState.ENABLED.intValue()) {
                // Position is the row index the child screen returns; -1 means it was missing, in
                // which case nothing changes.
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    listAdapter.updateState(position, "2");
                }
            }
            break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initCallbacks() {

        // List replies are parsed in submitCallRecord; its setLoading(false) already dismisses the
        // dialog, so the isShowing check keeps a second dismiss from running.
        this.listCallback = new JsonAjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {

                handleCallback(url, json, status);
            }

            public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                submitCallRecord(url, json, status);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };

		// Operation replies close the wait dialog first, then show success or error through
		// handleOperationResponse.
		this.operationCallback = new JsonAjaxCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				handleOperationResponse(url, jo, status);
			}
		};

		// Reset replies go to handleResetResponse, whose success dialog also closes the drawer.
		this.resetCallback = new JsonAjaxCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				handleResetResponse(url, jo, status);
			}
		};

	}

	/**
	 * Parses one page of the list reply: LoginCheckCallback checks the response and calls the
	 * ResultHandler, which turns each row into a string map and appends it; the requesting and
	 * loading flags are cleared afterwards whatever the outcome.
	 */
	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {

		ResultHandler handler = new ResultHandler(this.app) {
			@Override
			protected void onException(Exception e) {
				super.onException(e);
			}

			@Override
			protected void onResultError(int etype, String emsg) {
				super.onResultError(etype, emsg);
				// A server error empties the list and resets the footer text without counts.
				listAdapter.clearItems();
                footerTextView.setText("更多");

			}

			@Override
			protected void onSuccess(JSONObject resultJo) throws Exception {

				List<Map<String, String>> items = null;
				Log.e("WorkOrderQueryFaultBzActivity",resultJo.toString());
				JSONArray workOrderArray = resultJo.optJSONArray("WorkOrderList");
                int count = workOrderArray == null ? 0 : workOrderArray.length();


				// A missing or empty WorkOrderList adds nothing and leaves pageIndex as it was,
				// but the counts and footer are still updated below.
				if (workOrderArray == null || count == 0) {

				} else {
                    // Advancing first and testing for 2 spots the first page of a fresh load:
                    // refresh sets 1, rows arrive, it becomes 2, and the accumulated
                    // workOrderItems list is cleared before the new rows are added.
                    WorkOrderQueryFaultBzActivity.this.pageIndex++;
                    if(pageIndex == 2) {
                        workOrderItems.clear();
                    }

                    items = new ArrayList<Map<String, String>>(count);
                    JSONObject row = null;
                    Map<String, String> item = null;
                    for (int i = 0; i < count; i++) {
                        row = workOrderArray.getJSONObject(i);
                        item = new HashMap<String, String>();
                        // Every field is read with a "" default, so rows missing a key still yield
                        // a complete map of strings.
                        item.put("WorkOrderID", row.optString("WorkOrderID", ""));
                        item.put("WorkOrderCode", row.optString("WorkOrderCode", ""));
                        item.put("ProfType", row.optString("ProfType", ""));
                        item.put("AccNbr", row.optString("AccNbr", ""));
                        item.put("CustLinkPerson", row.optString("CustLinkPerson", ""));
                        item.put("CustLinkPhone", row.optString("CustLinkPhone", ""));
                        item.put("Address", row.optString("Address", ""));
                        item.put("BokTime", row.optString("BokTime", ""));
                        item.put("FaultPhenomenaComment", row.optString("FaultPhenomenaComment", ""));
                        item.put("OrderTitle", row.optString("OrderTitle", ""));
                        item.put("WorkOrderState", row.optString("WorkOrderState", ""));
                        item.put("OrderState", row.optString("OrderState", ""));
                        item.put("FirstDealTime", row.optString("FirstDealTime", ""));
                        item.put("AlertState", row.optString("AlertState", ""));
                        item.put("BookState", row.optString("BookState", ""));
                        item.put("FaultKind", row.optString("FaultKind", ""));
                        item.put("OrderID", row.optString("OrderID", ""));
                        item.put("WorkOrderHang", row.optString("WorkOrderHang", ""));
                        item.put("MainNbr", row.optString("MainNbr", ""));

                        // The hotline booking fields are stored under the keys BespDate and
                        // BespType, not under their names in the reply.
                        item.put("BespDate", row.optString("HotlineBookTime", ""));
                        item.put("BespType", row.optString("HotlineBookType", ""));
						item.put("PayArea",row.optString("PayArea",""));
                        items.add(item);
                        workOrderItems.add(item);
                    }
                    updateList(items);
				}
				// Taken from the adapter after appending, so it counts every row loaded so far
				// across pages; totalCount is 0 when the reply omits it.
				loadedCount = listAdapter.getCount();

				totalCount = resultJo.optLong("totalCount", 0L);

                // With 10 rows loaded out of 23 the footer reads "当前(10/23) 更多".
                footerTextView.setText("当前"+"("+loadedCount+"/"+totalCount+")" +" 更多");
                resetList = false;
			}
		};

        // LoginCheckCallback decides whether the reply reaches the result handler; this subclass
        // adds nothing to its error handling.
        new LoginCheckCallback(this) {

            @Override
            protected void handleError(String url, JSONObject json, AjaxStatus status) {
                super.handleError(url,json,status);

            }
        }.handleResponse(url, json, status, handler);

        // These run after handleResponse returns, so the next list request is allowed and the
        // footer reappears even after an error.
        setRequesting(false);
        setLoading(false);
	}

	/**
	 * A successful operation shows a dialog whose OK button reloads the list from page 1, so the
	 * changed work order is fetched again.
	 */
	private void handleOperationResponse(String url, JSONObject json, AjaxStatus status) {

		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				new ActionDialog.Builder(WorkOrderQueryFaultBzActivity.this).setMessage("操作成功").setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                refreshList();

                            }
                        }).create().show();
			}

			@Override
			protected void onResultError(int errorType, String errorMsg) {
				super.onResultError(errorType, errorMsg);
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
	}

	/**
	 * A successful reset shows a dialog that tells the new password; its OK button closes the
	 * drawer if it is open but leaves the list as it is.
	 */
	private void handleResetResponse(String url, JSONObject json, AjaxStatus status) {

		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject result) throws Exception {

				new ActionDialog.Builder(WorkOrderQueryFaultBzActivity.this).setMessage("操作成功,密码已经重置为:88888888")
                        .setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                                if (!(lp.leftMargin == 0)) {
                                    if (lp.leftMargin < 0) {
                                        arrowButton.setBackgroundResource(R.drawable.leftarrow);
                                        new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width, 30);
                                    }
                                }

                                dialog.dismiss();

                            }
                        }).create().show();
			}

			@Override
			protected void onResultError(int errorType, String errorMsg) {
				super.onResultError(errorType, errorMsg);
			}
		};
		new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
	}

	/**
	 * Wires the list with its footer and search header, the row and scroll listeners, the drawer
	 * layouts with their touch handling, and the action menu opened from funcButtonLayout.
	 */
	private void initViews() {

        this.listView = (ListView) findViewById(R.id.listViewWorkOrder);
		// The footer is added here, before reloadList first calls setAdapter, which older Android
		// versions require for footer views.
		footerView = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.list_footer, null));
		footerTextView = (TextView) (footerView.findViewById(R.id.tv_msg));
		footerLoadingLayout = (LinearLayout) (footerView.findViewById(R.id.loading));
		listView.addFooterView(footerView);

        this.initSearchHeader();

		// Each footer click creates a new wait dialog but sends a request only when more rows
		// remain; fetchWorkOrders then asks for the current pageIndex, e.g. page 2 after one page
		// of 10 out of 23.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = createProgressDialog();
				if (loadedCount < totalCount && totalCount != 0) {
					progressDialog.show();
					loadingMore = true;
					Log.i("WorkOrderQueryFaultBzActivity", "list_footer clicked. loadRemoteData request.");

                    fetchWorkOrders(sortField, sortDirection);
					hideFooter();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				for (int i = 1; i < visibleItemCount; i++) {
					Log.d("WorkOrderQueryFaultBzActivity", ":" + (firstVisibleItem + i));
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = firstVisibleItem;
					msg.arg2 = visibleItemCount;
					handler.sendMessage(msg);
				}
			}
		});

		// Tapping a row closes an open drawer, puts back the arrow icons and re-enables the row
		// buttons the handler disabled on selection.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the adapter index to a child index of the visible rows, e.g.
				// selectedPosition 12 with first visible 5 gives child 7; it is null when that row
				// has scrolled off screen.
				View selectedRow = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
				Button btn = selectedRow == null ? null : (Button) selectedRow.findViewWithTag("1");
				Log.d("WorkOrderQueryFaultBzActivity", "uu:" + (selectedPosition + 1 - listView.getFirstVisiblePosition()));
				RelativeLayout.LayoutParams mainlp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();

				if (mainlp.leftMargin < 0) {
					if (arrowButton != null) {
						arrowButton.setBackgroundResource(R.drawable.leftarrow);
					}
					new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width, 30);

					if (btn != null) {
						btn.setBackgroundResource(R.drawable.leftarrow);
					}
					listAdapter.setButtonsEnabled(true);
				}
			}

		});

		rightLayout = (LinearLayout) findViewById(io.dcloud.R.id.rightLayout);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		acceptOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutAcceptOrder);
		cancelOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutCancelOrder);
		replyOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutReplyOrder);
		feedBackLayout = (LinearLayout) findViewById(R.id.linearLayoutFeedBack);
		callPhoneLayout = (LinearLayout) findViewById(R.id.linearLayoutCallPhone);
        transferLayout = (LinearLayout) findViewById(R.id.zhuanpailayout) ;	// 转派
		reserveOrderLayout = (LinearLayout) findViewById(R.id.linearLayoutWorkOrderReserve);
        changeAppointLayout = (LinearLayout) findViewById(R.id.linearLayoutWorkOrderChangeAppoint) ;
		funcButtonLayout = (LinearLayout) findViewById(R.id.btn_zhcs_fun);
		responseButtonLayout = (LinearLayout) findViewById(R.id.btn_response_singleId);

		// Both layouts forward their touches to onTouch, so a drag started on either one moves the
		// drawer.
		rightLayout.setOnTouchListener(this);
		mainLayout.setOnTouchListener(this);

		// Long press is turned off so that holding a finger still produces scroll events for
		// dragging the drawer.
		mGesture = new GestureDetector(this);
		mGesture.setIsLongpressEnabled(false);
        // Must run after mainLayout and rightLayout are found, because it sets their widths and
        // margins.
        initDrawerLayout();

		// Opens a list of remote operations for the selected row; most entries open
		// buildConfirmDialog with a number that chooses the submit method, the MAC entries first
		// ask for an address, and the two call entries prefill a number to dial.
		View.OnClickListener menuClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                new ActionDialog.Builder(WorkOrderQueryFaultBzActivity.this)
                        .setFaultLocationListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Bundle extrasBundle = new Bundle();
                                // Reads the row at selectedPosition afresh rather than using the
                                // cached selectedItem, then opens the diagnosis screen with
                                // request 243.
                                Map selectedItem = (Map) listView.getAdapter().getItem(selectedPosition);
                                extrasBundle.putSerializable("WorkOrderID", (Serializable) selectedItem.get
                                        ("WorkOrderID"));
                                extrasBundle.putSerializable("AccNbr", (Serializable) selectedItem.get("AccNbr"));
                                extrasBundle.putSerializable("OrderID", (Serializable) selectedItem.get
                                        ("OrderID"));
                                extrasBundle.putSerializable("WorkOrderCode", (Serializable) selectedItem
                                        .get("WorkOrderCode"));
                                extrasBundle.putInt("position", selectedPosition);

                                Intent toIntent = new Intent(WorkOrderQueryFaultBzActivity.this, FaultDiagnoseActivity.class);
                                toIntent.putExtras(extrasBundle);
                                toIntent.putExtra("OrderClass", "1SA");
                                startActivityForResult(toIntent, 243);
                            }
                        })
                        .setBindAccountListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Each number passed to buildConfirmDialog is matched there to one
                                // submit method, e.g. 11 to submitBindAccount and 12 to
                                // submitAccountReset.
                                currentDialog = buildConfirmDialog("是否进行用户帐号绑定", 11);

                                currentDialog.create().show();
                            }
                        })
                        .setResetPasswordListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行宽带密码重置", 12);

                                currentDialog.create().show();
                            }
                        })
                        .setUserPortRebootListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行端口重启/激活", 10);

                                currentDialog.create().show();
                            }
                        })
                        .setPonPortRegisterListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行PON注册", 20);

                                currentDialog.create().show();
                            }
                        })
                        .setCancelPonPortRegisterListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否取消PON注册", 21);

                                currentDialog.create().show();
                            }
                        })
                        .setAdslPortSynchListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行ADSL端口速率同步", 22);

                                currentDialog.create().show();
                            }
                        })
                        .setItmsConfigResetListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行modem恢复", 304);

                                currentDialog.create().show();
                            }
                        })
                        .setItmsConfigRebootListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否重启终端（光猫）", 24);

                                currentDialog.create().show();
                            }
                        })
                        .setResetItvPasswordListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否重置ITV帐号密码", 23);

                                currentDialog.create().show();
                            }
                        })
                        .setUnwrapAccountListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行用户帐号解绑", 9);

                                currentDialog.create().show();
                            }
                        })
                        .setItvUnBindListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行ITV解绑", 14);

                                currentDialog.create().show();
                            }
                        })
                        .setItvRecoveryListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行ITV复机", 19);
                                currentDialog.create().show();
                            }
                        })
                        .setAdslPortRebootListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行端口复位", 16);

                                currentDialog.create().show();
                            }
                        })
                        .setUnwrapBroadbandListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否进行宽带解绑", 17);

                                currentDialog.create().show();
                            }
                        })
                        .setDelOnlineAccountListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否删除在线用户", 15);

                                currentDialog.create().show();
                            }
                        })
                        .setOutCallTelListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Prefills contact phone, then "0", then account number, e.g.
                                // phone 5551234 and account 8800 give 555123408800; the number
                                // stays editable before dialing.
                                phoneCallFlag = "1" ;
                                if (selectedItem != null) {
                                    String suffix = "" + String.valueOf(selectedItem.get("AccNbr"));
                                    final EditText edit = new EditText(WorkOrderQueryFaultBzActivity.this);
                                    edit.setInputType(InputType.TYPE_CLASS_PHONE);
                                    edit.setText(String.valueOf(selectedItem.get("CustLinkPhone")) + "0" + suffix);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryFaultBzActivity.this);
                                    builder.setMessage(R.string.confirm_phone_number);
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
                                    builder.setView(edit);

                                    builder.setPositiveButton(R.string.call_phone_btn,
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // An empty number after trimming only shows a toast
                                                    // and places no call.
                                                    String phoneNumber = edit.getText().toString().trim();
                                                    if ("".equals(phoneNumber)) {
                                                        Toast.makeText(WorkOrderQueryFaultBzActivity.this,
                                                                R.string.input_phone_number,
                                                                Toast.LENGTH_LONG).show();
                                                    } else {
                                                        dialog.dismiss();

                                                        try {
                                                            Uri uri = Uri.parse("tel:" + phoneNumber);
                                                            Log.d("WorkOrderQueryFaultBzActivity", phoneNumber);
                                                            Intent callIntent = new Intent("android.intent.action.CALL", uri);
                                                            // The call is started with NEW_TASK and any
                                                            // exception, for example a missing call permission,
                                                            // is only logged.
                                                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(callIntent);
                                                        } catch (Exception ex) {
                                                            Log.e("WorkOrderQueryFaultBzActivity", "拨打电话 异常\n" + ex.toString());
                                                        }
                                                    }
                                                }
                                            });
                                    builder.setNegativeButton(R.string.cancel,
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                } else {
                                    new DialogFactory().createConfirmDialog(WorkOrderQueryFaultBzActivity.this, "提示", "联系电话为空",
                                            "确定").show();
                                }
                            }

                        })
                        .setSupportCallListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                phoneCallFlag = "1" ;
                                if (selectedItem != null) {
                                    String suffix = "" + String.valueOf(selectedItem.get("AccNbr"));
                                    final EditText edit = new EditText(WorkOrderQueryFaultBzActivity.this);
                                    edit.setInputType(InputType.TYPE_CLASS_PHONE);
                                    // Same as the entry above, except the contact phone and
                                    // account number are joined by "1".
                                    edit.setText(String.valueOf(selectedItem.get("CustLinkPhone")) + "1" + suffix);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryFaultBzActivity.this);
                                    builder.setMessage(R.string.confirm_phone_number);
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
                                    builder.setView(edit);

                                    builder.setPositiveButton(R.string.call_phone_btn,
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String phoneNumber = edit.getText().toString().trim();
                                                    if ("".equals(phoneNumber)) {
                                                        Toast.makeText(WorkOrderQueryFaultBzActivity.this,
                                                                R.string.input_phone_number,
                                                                Toast.LENGTH_LONG).show();
                                                    } else {
                                                        dialog.dismiss();

                                                        try {
                                                            Uri uri = Uri.parse("tel:" + phoneNumber);
                                                            Log.d("WorkOrderQueryFaultBzActivity", phoneNumber);
                                                            Intent callIntent = new Intent("android.intent.action.CALL", uri);
                                                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(callIntent);
                                                        } catch (Exception ex) {
                                                            Log.e("WorkOrderQueryFaultBzActivity", "拨打电话 异常\n" + ex.toString());
                                                        }
                                                    }
                                                }
                                            });
                                    builder.setNegativeButton(R.string.cancel,
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                } else {
                                    new DialogFactory().createConfirmDialog(WorkOrderQueryFaultBzActivity.this, "提示", "联系电话为空",
                                            "确定").show();
                                }
                            }
                        })
                        .setChangeTerminalListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final EditText edit = new EditText(WorkOrderQueryFaultBzActivity.this);
                                edit.setInputType(InputType.TYPE_CLASS_PHONE);
                                AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryFaultBzActivity.this);
                                builder.setTitle(R.string.mac_titile);
                                builder.setMessage(R.string.mac_tips);
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setView(edit);

                                builder.setPositiveButton(R.string.confirm_button,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String macAddress = edit.getText().toString().trim();
                                                if ("".equals(macAddress)) {
                                                    Toast.makeText(WorkOrderQueryFaultBzActivity.this,
                                                            R.string.input_mac_number,
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    dialog.dismiss();
                                                    submitChangeMac(macAddress, selectedWorkOrderId);
                                                }
                                            }
                                        });
                                builder.setNegativeButton(R.string.cancel,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();

                            }
                        })
                        .setAddMacListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same input flow as the change entry, but goes to
                                // submitChangeMacAlt, which uses the same endpoint with another
                                // service code.
                                final EditText edit = new EditText(WorkOrderQueryFaultBzActivity.this);
                                edit.setInputType(InputType.TYPE_CLASS_PHONE);
                                AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderQueryFaultBzActivity.this);
                                builder.setTitle(R.string.add_mac_titile);
                                builder.setMessage(R.string.mac_tips);
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setView(edit);

                                builder.setPositiveButton(R.string.confirm_button,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String macAddress = edit.getText().toString().trim();
                                                if ("".equals(macAddress)) {
                                                    Toast.makeText(WorkOrderQueryFaultBzActivity.this,
                                                            R.string.input_mac_number,
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    dialog.dismiss();
                                                    submitChangeMacAlt(macAddress, selectedWorkOrderId);
                                                }
                                            }
                                        });
                                builder.setNegativeButton(R.string.cancel,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();

                            }
                        })
                        .setResetMacPasswordListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Codes 18, 23 and 25 call methods that take only a number and a
                                // work order id, and receive lastAccNbr as that number.
                                currentDialog = buildConfirmDialog("是否进行机顶盒密码重置", 18);

                                currentDialog.create().show();
                            }
                        })
                        .setRebootMacListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                currentDialog = buildConfirmDialog("是否重启机顶盒", 25);

                                currentDialog.create().show();
                            }
                        })
                        .setExitListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .createListDialog()
                        .show();
			}
		};

		// Only this button opens the operation menu; the individual actions are wired in
		// updateActionButtons.
		funcButtonLayout.setOnClickListener(menuClickListener);

	}

    /**
     * The header is the list's first adapter position, which is why selected positions carry a
     * one-row offset.
     */
    private void initSearchHeader() {
        LinearLayout header = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.searchview, null));
        this.listView.addHeaderView(header);
        this.searchView = (SearchView) header.findViewById(R.id.srv1) ;
        this.orderByButton = (ImageView) header.findViewById(R.id.img_btn) ;
        this.searchByButton = (ImageView) header.findViewById(R.id.searchby_img_btn) ;
        this.searchButton = (ImageView) header.findViewById(R.id.search_btn);

        // The search button reloads page 1 using the text stored by onQueryTextChange and the
        // current search type.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                refreshList();
            }
        });

        //打开关闭文本过滤
        this.listView.setTextFilterEnabled(true);
        //书写搜索监听
        this.searchView.setOnQueryTextListener(this);
        //是否有搜索按钮
        this.searchView.setSubmitButtonEnabled(false);
        //是否缩小按钮
        this.searchView.setIconifiedByDefault(false);
        //搜索框预设的资料
        this.searchView.setQueryHint("请输入查询内容") ;

        // The default search type is the first entry of the array, the same entry chosen by the
        // business-number button.
        searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[0];
        Log.e("WorkOrderQueryFaultBzActivity", "默认的搜索：" + this.searchType);

        this.orderByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the popup: it shows as a drop-down under the button when
                // hidden and is dismissed when visible.
                if(orderByPopup == null || !orderByPopup.isShowing()) {
                    orderByPopup.showAsDropDown(view);
                } else if(orderByPopup.isShowing()) {
                    Log.i("WorkOrderQueryFaultBzActivity", "oPopWindow is about to dismiss.");
                    orderByPopup.dismiss() ;
                }
            }
        });
        this.searchByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchByPopup == null || !searchByPopup.isShowing()) {
                    searchByPopup.showAsDropDown(view);
                } else if(searchByPopup.isShowing()) {
                    Log.i("WorkOrderQueryFaultBzActivity", "sPopWindow is about to dismiss.");
                    searchByPopup.dismiss() ;
                }
            }
        });
    }

    /**
     * Keeps every row loaded since the last first page; submitCallRecord clears it when page 1
     * arrives and appends every later page.
     */
    private List<Map<String, String>> workOrderItems = new ArrayList<Map<String, String>>();
    /**
     * Runs after each row selection: caches the row's ids, then shows only accept for state "N",
     * and otherwise reply and transfer plus either change-appointment or reserve depending on
     * BookState.
     */
    protected void updateActionButtons() {
        if(listView == null || listView.getAdapter() == null)
            return;

        // Uses the header-including adapter, matching the offset the handler adds to the position.
        final Map selectedItem = (Map) listView.getAdapter().getItem(selectedPosition);
        Log.d("WorkOrderQueryFaultBzActivity", "" + selectedPosition);
        this.selectedItem = selectedItem ;
        feedBackLayout.setOnClickListener(itemActionListener);
        cancelOrderLayout.setOnClickListener(itemActionListener);
        callPhoneLayout.setOnClickListener(itemActionListener);
        // lastAccNbr and selectedAccNbr get the same account number; the submit methods differ
        // only in which parameter they read.
        selectedWorkOrderId = (String) selectedItem.get("WorkOrderID");
        selectedAccNbr = (String) selectedItem.get("AccNbr");
        lastAccNbr = (String) selectedItem.get("AccNbr");

        if (selectedItem != null) {
            String wsState = (String) selectedItem.get("WorkOrderState");
            // State "N" hides reserve, change-appointment, reply and transfer so that accepting is
            // the only order action offered.
            if (wsState != null && wsState.equals("N")) {
                acceptOrderLayout.setOnClickListener(itemActionListener);
                reserveOrderLayout.setVisibility(View.GONE);
                changeAppointLayout.setVisibility(View.GONE);
                replyOrderLayout.setVisibility(View.GONE);
                acceptOrderLayout.setVisibility(View.VISIBLE);
                transferLayout.setVisibility(View.GONE);
            } else {
                if(selectedItem != null) {
                    // BookState "1" offers change-appointment instead of reserve; any other value,
                    // including empty, offers reserve.
                    if(("1").equals((String) selectedItem.get("BookState"))) {
                        reserveOrderLayout.setVisibility(View.GONE);
                        changeAppointLayout.setVisibility(View.VISIBLE);
                        changeAppointLayout.setOnClickListener(itemActionListener);
                    } else {
                        reserveOrderLayout.setOnClickListener(itemActionListener);
                        changeAppointLayout.setVisibility(View.GONE);
                        reserveOrderLayout.setVisibility(View.VISIBLE);
                    }
                }
                replyOrderLayout.setOnClickListener(itemActionListener);
                replyOrderLayout.setVisibility(View.VISIBLE);
                acceptOrderLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.VISIBLE);
                transferLayout.setOnClickListener(itemActionListener);
            }
        }
    }

    /**
     * The popup is sized to its content measured without limits, and made focusable and
     * outside-touchable so a tap elsewhere dismisses it.
     */
    private void initOrderByPopup() {
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupWindowView = layoutInflater.inflate(R.layout.orderby_list_popupwindow_bz,null) ;
        initOrderByButtons(popupWindowView) ;
        orderByPopup = new PopupWindow(popupWindowView) ;
        orderByPopup.setFocusable(true);
        // 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics metrics = new DisplayMetrics();
        WorkOrderQueryFaultBzActivity.this.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        orderByPopup.setWidth(popupWindowView.getMeasuredWidth() );
        orderByPopup.setHeight(popupWindowView.getMeasuredHeight());
        orderByPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        orderByPopup.setOutsideTouchable(true) ;
    }

    private void initSearchByPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupWindowView = layoutInflater.inflate(R.layout.search_list_popupwindow, null);
        initSearchByButtons(popupWindowView) ;
        searchByPopup = new PopupWindow(popupWindowView);
        searchByPopup.setFocusable(true);
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics metrics = new DisplayMetrics();
        WorkOrderQueryFaultBzActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        searchByPopup.setWidth(popupWindowView.getMeasuredWidth());
        searchByPopup.setHeight(popupWindowView.getMeasuredHeight());
        searchByPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        searchByPopup.setOutsideTouchable(true) ;
    }

    /**
     * All four sort buttons share one listener; the initial key marks accept-time ascending,
     * matching the default CreateDate ASC sort.
     */
    private void initOrderByButtons(final View popupWindowView) {
        final ImageButton bookTimeAscButton = (ImageButton) popupWindowView.findViewById(R.id.booktime_acs);
        final ImageButton acceptTimeAscButton = (ImageButton) popupWindowView.findViewById(R.id.accept_time_acs);
        final ImageButton bookTimeDescButton = (ImageButton) popupWindowView.findViewById(R.id.booktime_desc);
        final ImageButton acceptTimeDescButton = (ImageButton) popupWindowView.findViewById(R.id.accept_time_desc);

        this.sortOrderKey = "" + acceptTimeAscButton.getId() + "," + "ASC";

        sortListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the search box and closes the drawer before changing the sort.
				searchView.setQuery("", false);
				closeDrawer() ;
				if(sortOrderKey != null && !"".equals(sortOrderKey)) {
					// Splits the stored key, e.g. "42,DESC" finds view 42 and restores its
					// desc_unselected icon.
					ImageButton lastSortButton = (ImageButton) popupWindowView.findViewById(Integer.parseInt((sortOrderKey.split(",")
							)[0]));
					if("ASC".equals(sortOrderKey.split(",")[1])) {
						lastSortButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.asc_unselected));
					} else {
						lastSortButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.desc_unselected));

					}
				}
				// Resets the page because reloadList does not; the chosen field and direction are
				// then stored by fetchWorkOrders.
				pageIndex = 1;
				if(v.getId() == bookTimeAscButton.getId()) {
					// Booked-time buttons sort by BokTime and accept-time buttons by CreateDate,
					// in the direction their icon shows.
					reloadList("BokTime", "ASC");
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.asc_selected));
					sortOrderKey = "" + v.getId() + "," + "ASC";
				} else if(v.getId() == acceptTimeAscButton.getId()) {
					reloadList("CreateDate", "ASC");
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.asc_selected));
					sortOrderKey = "" + v.getId() + "," + "ASC";
				} else if(v.getId() == bookTimeDescButton.getId()) {
					reloadList("BokTime", "DESC");
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.desc_selected));
					sortOrderKey = "" + v.getId() + "," + "DESC";
				} else if(v.getId() == acceptTimeDescButton.getId()) {
					reloadList("CreateDate", "DESC");
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.desc_selected));
					sortOrderKey = "" + v.getId() + "," + "DESC";
				}
				orderByPopup.dismiss();
			}
		} ;

        bookTimeAscButton.setOnClickListener(sortListener);
        acceptTimeAscButton.setOnClickListener(sortListener);
        bookTimeDescButton.setOnClickListener(sortListener);
        acceptTimeDescButton.setOnClickListener(sortListener);
    }

    /**
     * Each button picks a fixed index of the search-type array (0, 3, 6 or 7), so that array must
     * have at least eight entries.
     */
    private void initSearchByButtons(final View popupWindowView) {
        final ImageButton busiNbrButton = (ImageButton) popupWindowView.findViewById(R.id.busi_nbr);
        final ImageButton orderCodeButton = (ImageButton) popupWindowView.findViewById(R.id.work_order_code);
        final ImageButton usernameButton = (ImageButton) popupWindowView.findViewById(R.id.user_name_ib) ;
        final ImageButton addressButton = (ImageButton) popupWindowView.findViewById(R.id.address_ib) ;

        this.searchTypeButtonId = busiNbrButton.getId() ;
        searchTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				searchView.setQuery("", false);
				closeDrawer() ;
                // Restores the previously highlighted button before highlighting the clicked one.
                if(-1 < searchTypeButtonId) {
                    ImageButton lastSearchTypeButton = (ImageButton) popupWindowView.findViewById(searchTypeButtonId) ;
                    lastSearchTypeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.singleselect));
                }
                searchTypeButtonId = view.getId() ;
                if(view.getId() == busiNbrButton.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[0] ;
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.singleselected));
                } else if(view.getId() == orderCodeButton.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[3] ;
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.singleselected));
                    hideIM(popupWindowView) ;
                }  else if(view.getId() == usernameButton.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[6];
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.singleselected));
                    hideIM(popupWindowView) ;
                } else if(view.getId() == addressButton.getId()) {
                    searchType = getResources().getStringArray(R.array.searchTypeValue_Kt)[7];
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.singleselected));
                    hideIM(popupWindowView) ;
                }
                searchByPopup.dismiss() ;
            }
        } ;

        busiNbrButton.setOnClickListener(searchTypeListener);
        orderCodeButton.setOnClickListener(searchTypeListener) ;
        usernameButton.setOnClickListener(searchTypeListener);
        addressButton.setOnClickListener(searchTypeListener);
    }

    /**
     * 更新列表：若重置列表，则重新建立Adapter并设定控件，将数据填充到Adapter中
     */
    private void updateList(List<Map<String, String>> items) {
        // When resetList is set, a fresh adapter replaces the current one before the new rows are
        // appended.
        if (resetList) {
            recreateAdapter();
            attachAdapter();
        }
        listAdapter.addItems(items);
    }

    /**
     * 建立Adapter
     */
    private void recreateAdapter() {
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        listAdapter = new WorkOrderQueryAdapter(this,this.app,items, handler, mGesture);
    }

    private void attachAdapter() {
        listView.setAdapter(listAdapter);
    }

	/**
	 * Sends one list request for pageIndex with the given sort, the search type and text, and a
	 * page size of 10; the reply goes to listCallback.
	 */
	private void fetchWorkOrders(String sortField, String sortDirection) {
		Log.d("WorkOrderQueryFaultBzActivity", "调用loadRemoteData, 获取服务器的数据");

        // The sort is stored before the busy check, so a call made while a request is running
        // still changes the sort used by the next load.
        this.sortField = sortField ;
        this.sortDirection = sortDirection ;

        // Only one list request runs at a time; submitCallRecord clears the flag when the reply
        // arrives.
        if (requesting)
            return;
        setRequesting(true);
        setLoading(true);

        Map<String, Object> params = null;

        JSONObject json = new JSONObject();

        try {
            json.put("username", SessionManager.getInstance().getUsername());

            json.put("jobId", SessionManager.getInstance().getCurrentJob().getJobId());

            json.put("pageIndex", this.pageIndex);

            json.put("KeyWord", this.sortField);
            json.put("Direction", this.sortDirection);
            // Ten rows per page, so a totalCount of 23 takes pages 1, 2 and 3.
            json.put("pageSize", 10);
            json.put("SearchType", this.searchType);
            // 查询的内容
            json.put("SearchValue", this.searchValue);

            // 调用服务
            json.put("ServiceType", "SVC0038");

            // The list request uses createSignedParams, while the operation methods below use
            // createParams.
            params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/private/page", json);

        } catch (JSONException e) {
				e.printStackTrace();
                // Clears the busy flag and restores the footer when the request body cannot be
                // built.
                setRequesting(false);
                setLoading(false);
        }

        Log.e("WorkOrderQueryFaultBzActivity", "提交：" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/private/page", params, JSONObject.class, listCallback);
    }

	/**
	 * Builds a confirm/cancel dialog; the action number passed in picks the submit call made on
	 * confirm, using the selection fields as they are at click time.
	 */
	private ActionDialog.Builder buildConfirmDialog(String message, final int action) {
		ActionDialog.Builder builder = new ActionDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                // Codes map to operations: 304 config reset, 11 bind, 12 account reset, 14 ITV
                // unbind, 10 port redo, 9 alternate bind, 15 delete, 16 ADSL reset, 17 broadband
                // unwrap, 18 set-top-box password, 20 and 21 PON register and cancel, 22 ADSL
                // sync, 23 ITV password, 19 ITV recovery, 24 config reboot, 25 set-top-box reboot.
                if(action == 304) {
                    submitConfigReset(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } if(action == 11) {
					submitBindAccount(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
				} else if(action == 12) {
					submitAccountReset(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 14) {
                    submitItvUnbind(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
				} else if(action == 10) {
					submitPortRedo(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
				} else if(action == 9) {
                    submitBindAccountAlt(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 15) {
					submitAccountDelete(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
				} else if(action == 16) {
                    submitAdslReset(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 17) {
                    submitBroadbandUnwrap(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 18) {
                    submitResetMacPassword(lastAccNbr, selectedWorkOrderId);
                } else if(action == 20) {
                    submitPonRegister(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 21) {
                    submitPonCancel(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 22) {
                    submitAdslPortSync(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 23) {
                    submitResetItvPassword(lastAccNbr, selectedWorkOrderId);
                } else if(action == 19) {
                    submitItvRecovery(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 24) {
                    submitConfigReboot(lastAccNbr, extraParam, selectedAccNbr, selectedWorkOrderId);
                } else if(action == 25) {
                    submitRebootMac(lastAccNbr, selectedWorkOrderId);
                }
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}

	/**
	 * Every wait dialog built here closes itself when cancelled, for example by the back key,
	 * without cancelling the request.
	 */
	private Dialog createProgressDialog() {
		Dialog dialog = new DialogFactory()
				.createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Every submit method has this shape: show a new wait dialog, build a body with the staff user
	 * name, work order id, a number field and a service code, then post it; the methods differ in
	 * number field, code, endpoint and callback.
	 */
	public void submitBindAccount(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);
			// Bind sends a fixed product id and the selected account number as userNbr; the reply
			// goes to operationCallback.
			json.put("ProductId", "1000143");
			json.put("userNbr", selectedAccNbr);

			json.put("ServiceType", SERVICE_TYPE_BIND);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit", params, JSONObject.class, operationCallback);
	}

	/**
	 * Same body and endpoint as submitBindAccount, with only the service code changed; the unbind
	 * menu entry (code 9) calls it.
	 */
	public void submitBindAccountAlt(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);
			json.put("ProductId", "1000143");
			json.put("userNbr", selectedAccNbr);

			json.put("ServiceType", SERVICE_TYPE_BIND_ALT);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit", params, JSONObject.class, operationCallback);
	}

	/**
	 * @describe PON注册
	 */
	public void submitPonRegister(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// 接口必要的参数
			json.put("PonNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_PON_SIGNUP);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/ponPort/register", params, JSONObject.class, operationCallback);
	}

	/**
	 * @describe 取消PON注册
	 */
	public void submitPonCancel(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// 接口必要的参数
			json.put("PonNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_PON_SIGNOUT);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/ponPort/cancle", params, JSONObject.class, operationCallback);
	}

	/**
	 * @describe 重置ITV帐号密码
	 */
	public void submitResetItvPassword(String itvNbr, String workOrderId) {
		// The ITV number is the row's account number, and the reply goes to resetCallback so its
		// success dialog also closes the drawer.
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// 接口必要的参数
			json.put("ItvNbr", itvNbr);

			json.put("ServiceType", SERVICE_TYPE_RESET_ITV_PASSWORD);

			params = RequestBuilder.createParams(json);

		} catch(JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/resetItvPassword/submit", params, JSONObject.class, resetCallback);
	}

	/**
	 * @describe 端口重启/激活
	 */
	public void submitPortRedo(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// Port redo also sends the account number as PonNbr, with the reset-check code.
			json.put("PonNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_RESET_CHECK);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/redo/submit", params, JSONObject.class, operationCallback);
	}

	/**
	 * @describe 端口复位
	 */
	public void submitAdslReset(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// The ADSL number is the selected account number; the ADSL sync method below differs
			// only in service code and endpoint.
			json.put("AdslNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_ADSL_RESET);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/adslReset/submit", params, JSONObject.class, operationCallback);
	}

	/**
	 * @describe ADSL端口速率同步
	 */
	public void submitAdslPortSync(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			json.put("AdslNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_ADSL_WIDTH_RESET);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/adslPortSynch/submit", params, JSONObject.class, operationCallback);
	}

	/**
	 * @describe 恢复ITV
	 */
	public void submitItvRecovery(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// ITV recovery sends the account number as ItvNbr with SERVICE_TYPE_ITV_RECOVERY.
			json.put("ItvNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_ITV_RECOVERY);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itv/itvRecovery/submit", params, JSONObject.class, operationCallback);
	}


	public void submitAccountReset(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);
			// Same body as bind with the reset code, but the reply goes to resetCallback so
			// success closes the drawer.
			json.put("ProductId", "1000143");
			json.put("userNbr", selectedAccNbr);

			json.put("ServiceType", SERVICE_TYPE_RESET);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/reset/submit", params, JSONObject.class, resetCallback);
	}

    public void submitItvUnbind(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
        JSONObject json = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();

        try {
            this.progressDialog = createProgressDialog();
            progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
            json.put("WorkOrderID", workOrderId);
            // The ITV number is the row's account number; the reply is an ordinary operation
            // result.
            json.put("ItvNbr", lastAccNbr);

            json.put("ServiceType", SERVICE_TYPE_ITV_UNBIND);

            params = RequestBuilder.createParams(json);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/unbind/submit", params, JSONObject.class, operationCallback);
    }

	/**
	 * @describe 删除在线用户
	 */
	public void submitAccountDelete(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			// Unlike the others, this body has no user name or work order id, only a search on
			// AccNbr for the selected number.
			json.put("SearchType", "AccNbr");
			json.put("SearchValue", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_ACCOUNT_DELETE);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/delete/submit", params, JSONObject.class, operationCallback);
	}

    /**
     * @describe  终端重启
     */
    public void submitConfigReboot(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
        JSONObject json = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();

        try {
            this.progressDialog = createProgressDialog();
            progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
            json.put("WorkOrderID", workOrderId);
            // Reboot and reset both send the row's account number as AccNbr and differ in service
            // code and endpoint.
            json.put("AccNbr", lastAccNbr);

            json.put("ServiceType", SERVICE_TYPE_RESET_CONF);

            params = RequestBuilder.createParams(json);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/config/reboot/submit", params, JSONObject.class, operationCallback);
    }

	/**
	 * @describe modem恢复
	 */
	public void submitConfigReset(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);
			json.put("AccNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_ACCOUNT_RESET);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/config/reset/submit", params, JSONObject.class, operationCallback);
	}

    /**
     * @describe  修改机顶盒MAC地址
     */
    public void submitChangeMac(String macAddr, String workOrderId) {
        JSONObject json = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();

        try {
            this.progressDialog = createProgressDialog();
            progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
            json.put("WorkOrderID", workOrderId);

            // The MAC address is the text the user typed, already trimmed and non-empty.
            json.put("MacAddr", macAddr);
            json.put("ServiceType", SERVICE_TYPE_MAC_RESET);

            params = RequestBuilder.createParams(json);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/changeMac/submit", params, JSONObject.class, operationCallback);
    }

    /**
     * @describe  添加机顶盒MAC地址
     */
    public void submitChangeMacAlt(String macAddr, String workOrderId) {
        JSONObject json = new JSONObject();
        Map<String, Object> params = Collections.emptyMap();

        try {
            this.progressDialog = createProgressDialog();
            progressDialog.show();

            json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
            json.put("WorkOrderID", workOrderId);

            // Uses the same endpoint as submitChangeMac, with SERVICE_TYPE_CHANGE_MAC as the only
            // difference.
            json.put("MacAddr", macAddr);
            json.put("ServiceType", SERVICE_TYPE_CHANGE_MAC);

            params = RequestBuilder.createParams(json);

        } catch (JSONException e) {
            e.printStackTrace();

        }

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/changeMac/submit", params, JSONObject.class, operationCallback);
    }

	/**
	 * @describe 重置机顶盒密码
	 */
	public void submitResetMacPassword(String macAddr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// The MacAddr value is whatever the caller passes, which buildConfirmDialog sets to
			// lastAccNbr; the reply goes to resetCallback.
			json.put("MacAddr", macAddr);
			json.put("ServiceType", SERVICE_TYPE_MAC_RESET_ALT_PASSWORD);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/resetMacPassword/submit", params, JSONObject.class, resetCallback);
	}

	/**
	 * @describe 重启机顶盒
	 */
	public void submitRebootMac(String macAddr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
            json.put("WorkOrderID", workOrderId);

			// Like the password reset, MacAddr receives the caller's lastAccNbr, but the reply is
			// an ordinary operation result.
			json.put("MacAddr", macAddr);
            json.put("ServiceType", SERVICE_TYPE_RESET_BOX_PAS);

			params = RequestBuilder.createParams(json);

		} catch (JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/rebootMac/submit", params, JSONObject.class, operationCallback);
	}

	/**
	 * @describe 宽带解绑
	 */
	public void submitBroadbandUnwrap(String lastAccNbr, String extraParam, String selectedAccNbr, String workOrderId) {
		JSONObject json = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();

		try {
			this.progressDialog = createProgressDialog();
			progressDialog.show();

			json.put("UserName", SessionManager.getInstance().getStaffInfo().getUsername());
			json.put("WorkOrderID", workOrderId);

			// Broadband unwrap sends the account number as AdslNbr with SERVICE_TYPE_BANDWIDTH.
			json.put("AdslNbr", lastAccNbr);

			json.put("ServiceType", SERVICE_TYPE_BANDWIDTH);

			params = RequestBuilder.createParams(json);

		} catch(JSONException e) {
			e.printStackTrace();

		}

        Log.e("WorkOrderQueryFaultBzActivity", "请求参数json:" + json.toString());
        query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/broadbandUnwrap/submit", params, JSONObject.class, operationCallback);
	}

	/**
	 * Synchronized so the busy flag is written under this activity's lock; fetchWorkOrders reads
	 * it directly.
	 */
	private synchronized void setRequesting(boolean requesting) {
		this.requesting = requesting;
	}


	/**
	 * Only the footer text is hidden or shown; footerLoadingLayout is never changed here.
	 */
	private void hideFooter() {
		footerTextView.setVisibility(View.GONE);

	}

	private void showFooter() {
		footerTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Loading hides the footer text and shows the wait dialog, creating one if none exists yet;
	 * finishing shows the text again and dismisses the dialog, which therefore must already exist.
	 */
	private void setLoading(boolean isLoading) {
		if(isLoading) {
			hideFooter();
			if(progressDialog == null) {
				progressDialog = createProgressDialog();

			}
			progressDialog.show();
		} else  {
			showFooter();
			progressDialog.dismiss();
		}
	}

    // 手势实现

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lifting the finger after a drag snaps the drawer fully open or closed; every event is
        // then passed to the gesture detector.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (scrolled) {
                snapDrawer();
            }
        }
        return mGesture.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each gesture starts with no drag recorded; returning true lets the detector keep
        // receiving the gesture's later events.
        scrolled = false;
        scrollDistance = 0;
        scrollDirection = 0;

        LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (lp.leftMargin > 0) {
            scrollDirection = 1;
        } else if (lp.leftMargin < 0) {
            scrollDirection = -1;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored; releasing a drag is handled by snapDrawer from onTouch.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous minus the current x, so a drag to the left is positive and
        // opens the drawer.
        dragDrawer(distanceX);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap closes an open drawer by its full width in +30 steps and otherwise opens it in -30
        // steps.
        LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (lp.leftMargin < 0) {// 抽屉已打开则关闭，否则打开
            if (arrowButton != null) {
                arrowButton.setBackgroundResource(R.drawable.leftarrow);
            }
            new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width, 30);
        } else {
            new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width, -30);
        }
        return true;
    }

    /**
     * Shifts both layouts by the same amount so the drawer stays attached to the right edge of the
     * main layout; negative values open it, positive close it.
     */
    private void moveDrawer(int px) {
        if (!arrowResetPending) {
            arrowButton.setBackgroundResource(R.drawable.leftarrow);
            arrowResetPending = true;
        }

        // From the second distinct selection on, both the current and previous row buttons go back
        // to the left arrow.
        if (selectCount > 1) {    //判断已经有过选择
            arrowButton.setBackgroundResource(R.drawable.leftarrow); //设置当前的按钮 特殊背景
            previousButton.setBackgroundResource(R.drawable.leftarrow); //设置上次点击的按钮的背景
        }

        LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();

        // Changing left and right margins in opposite directions keeps each view's width fixed
        // while it moves; e.g. a 300-pixel drawer at -300 is fully open.
        lp.leftMargin += px;
        lp.rightMargin -= px;
        mainLayout.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();

        lp.leftMargin += px;
        lp.rightMargin -= px;

        rightLayout.setLayoutParams(lp);
    }

    /**
     * Limits each drag step so the drawer can neither open past its width nor close past zero,
     * then moves it.
     */
    private void dragDrawer(float dx) {					//dx右滑为负
        scrolled = true;
        scrollDistance = (int) dx;
        LayoutParams mlp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        LayoutParams rlp = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();

        // 限制拖动距离不超过抽屉可移动的范围
        if (scrollDistance > 0) {
            int distance;

            // A gesture that began with a positive margin is ignored while the margin is zero or
            // below; otherwise the step is capped at the width still closed, e.g. width 300,
            // margin -250, step 80 becomes 50.
            if (mlp.leftMargin <= 0) {
                if (scrollDirection > 0) {
                    return;
                }
                distance = rlp.width - Math.abs(mlp.leftMargin);
            } else if (mlp.leftMargin > 0) {
                distance = mlp.leftMargin;
            } else {
                distance = 0;
            }

            if (scrollDistance >= distance) {
                scrollDistance = distance;
            }
        } else if (scrollDistance < 0) {
            int distance = 0;

            // A rightward step is capped at the open amount, e.g. margin -40 with step -70 becomes
            // -40; when already closed the cap is 0 and nothing moves.
            if (mlp.leftMargin < 0) {
                distance = Math.abs(mlp.leftMargin);
            }
            if (scrollDistance <= -distance) {
                scrollDistance = -distance;
            }
        }

        if (scrollDistance != 0) {
            moveDrawer(-scrollDistance);//右滑为负
        }
    }

    /**
     * When released part-way, more than half open finishes opening and otherwise closes, e.g.
     * width 300 and margin -200 opens the last 100 pixels in steps of 30, 30, 30 and 10.
     */
    private void snapDrawer() {
        LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        if (lp.leftMargin < 0) {// 抽屉未完全关闭
            if (arrowButton != null) {
                arrowButton.setBackgroundResource(R.drawable.leftarrow);
            }
            // Auto completes opening the drawer.
            if (Math.abs(lp.leftMargin) > rightLayout.getLayoutParams().width / 2) {
                new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width - Math.abs(lp.leftMargin), -30);
            } else {
                // Auto complete close the drawer.
                new ScrollAnimationTask().execute(Math.abs(lp.leftMargin), 30);
            }
        }
    }

    /**
     * The background thread only posts progress; every margin change happens in onProgressUpdate
     * on the UI thread, and there is no pause between steps.
     */
    public class ScrollAnimationTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... values) {
            return doScrolling(values);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            step(values);
        }

        /**
         * Takes (distance, step) and posts one update per step, rounding the count up, e.g. 100
         * with step 30 gives 3 rounded up to 4 updates.
         */
        protected Void doScrolling(Integer... variables) {
            if (variables.length != 2) {
                Log.e("WorkOrderQueryFaultBzActivity", "error, params must have 2!");
            }
            // 算出合理的回合数
            int times = variables[0] / Math.abs(variables[1]);
            // 如果不能整除，则加 1
            if (variables[0] % Math.abs(variables[1]) != 0) {
                times += 1;
            }
            for (int i = 0; i < times; i++) {
                // round, px, times
                publishProgress(variables[0], variables[1], i + 1);
            }

            return null;
        }

        /**
         * Each full step moves by the step size, and the last one moves only what remains, e.g.
         * 100 by 30 at update 4: traveled 120, distance -20, so the move is 30 - 20 = 10; when the
         * distance divides evenly the last step stays 30.
         */
        protected void step(Integer... params) {
            if (params.length != 3) {
                Log.e("WorkOrderQueryFaultBzActivity", "error, values must have 3!");
            }
            // 已经走过的路
            int traveled = Math.abs(params[1]) * params[2];
            // 离终点距离
            int distance = params[0] - traveled;
            // 步子
            int step = 0;
            // 负为开启，正为关闭
            if (params[1] < 0) {
                step = (distance > 0) ? params[1] : -(Math.abs(params[1]) - Math.abs(distance));
            } else {
                step = (distance > 0) ? params[1] : (Math.abs(params[1]) - Math.abs(distance));
            }

            moveDrawer(step);
        }

    }

    /**
     * Fixes the main layout to screen width and parks the drawer just past the right edge, e.g.
     * screen 720 and drawer 300 give left margin 720 and right margin -300.
     */
    private void initDrawerLayout() {
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams mainlp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        mainlp.width = screenWidth;
        mainLayout.setLayoutParams(mainlp);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        rlp.leftMargin = screenWidth;
        rlp.rightMargin = -rlp.width ;
        rightLayout.setLayoutParams(rlp);
        Log.d("WorkOrderQueryFaultBzActivity", "right l.margin = " + rlp.leftMargin) ;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer, but the key is still passed to the superclass either way.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            if (!(lp.leftMargin == 0)) {// 抽屉打开时关闭抽屉
                if (lp.leftMargin < 0) {
                    arrowButton.setBackgroundResource(R.drawable.leftarrow);
                    new ScrollAnimationTask().execute(rightLayout.getLayoutParams().width, 30);
                    arrowResetPending = false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the activity weakly so queued messages do not keep it reachable, and drops messages
     * once it is gone.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<WorkOrderQueryFaultBzActivity> activityRef;

        public ActivityHandler(WorkOrderQueryFaultBzActivity activity) {
            this.activityRef = new WeakReference<WorkOrderQueryFaultBzActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkOrderQueryFaultBzActivity activity = activityRef.get();
            if (activity != null) {
                // arg1 is the row's position in the adapter, without the header, and obj is that
                // row's button; row buttons are disabled until a tap on a row closes the drawer.
                if (msg.what == 1) {
                    //将点击的按钮和点击的位置传过来
                    activity.selectedPosition = msg.arg1 + 1;//获取点击的位置
                    activity.listAdapter.setButtonsEnabled(false);
                    activity.arrowButton = (Button) msg.obj; //获取点击的文本框按钮。

                    // Only a different row counts as a new selection; from the second selection
                    // on, the earlier button is kept as previousButton for moveDrawer.
                    if (activity.lastPosition != activity.selectedPosition) {
                        activity.lastPosition = activity.selectedPosition;
                        if (activity.selectCount >= 1) {
                            activity.previousButton = activity.currentButton;
                        }
                        activity.currentButton = activity.arrowButton;
                        activity.selectCount += 1;
                    }
                    // The drawer actions follow the new selection, and a drag still in progress is
                    // snapped open or closed.
                    activity.updateActionButtons();
                    if (activity.scrolled == true) {//是否是滑动
                        activity.snapDrawer();
                    }
                }
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String searchText) {
        // Only stores the text; nothing is fetched until the search is submitted or the search
        // button is pressed.
        this.searchValue = searchText ;
        Log.d("WorkOrderQueryFaultBzActivity", this.searchValue) ;
        return true ;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
		// Submitting a search reloads from page 1 with the stored sort, then focuses the search
		// box again.
		closeDrawer() ;
        pageIndex = 1;
        Log.e("WorkOrderQueryFaultBzActivity", this.searchValue) ;
        reloadList(this.sortField, this.sortDirection);
        this.searchView.requestFocus() ;
        return true;
    }

}
