/*
 * Lets the user pick one port, switcher or direction from a paged server list and returns the
 * choice to the launching screen as result extras. The "searchType" extra ("1" port, "2" switcher
 * with keyword and query-type spinner, "3" direction with keyword and area code) decides the
 * layout, the widgets wired in initViews, which load method runs, and which fields
 * finishWithResult copies out. Each load method shows a wait dialog, builds a JSON request and
 * sends it with one of the three callbacks from initAjaxCallback. The matching handle method then
 * turns the response's "PortList" array into dataList rows and a fresh list adapter. Row taps set
 * selectedIndex, and confirm, return or back finish the activity with it.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.adapter.list.ListAdapterFactory;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortChangeSearchActivity extends BaseActivity
{
  private final int typePort = 1;
  private final int typeSwitcher = 2;
  private final int typeDirection = 3;
  /**
   * Read once in onCreate and compared against "1", "2" or "3" throughout, so the caller must
   * always supply the "searchType" extra.
   */
  private String searchType;
  private final int spinnerSearchType = 2;
  /**
   * Parallel to queryTypeCodes: spinner position i sends queryTypeCodes[i], so choosing the third
   * label sends QueryType "3".
   */
  private final String[] spinnerItems = { "设备编码", "设备名称", "MAC地址", "IP地址" };
  private final String[] queryTypeCodes = { "1", "2", "3", "4" };
  /**
   * Rows of the latest successful page, replaced as a whole on each non-empty response;
   * selectedIndex indexes into it and adapter positions match it one to one.
   */
  private List<HashMap<String, String>> dataList;
  /**
   * Map keys shown in each list row, paired by position with the matching item id array.
   */
  private List<String> titles;
  private ListAdapter adapter;
  private ListView listView;
  private Button previousPageBtn;
  private Button nextPageBtn;
  private Button confirmBtn;
  private Button returnBtn;
  private Spinner spinner;
  private Button searchBtn;
  private Button scanBtn;
  private EditText keyWordText;
  private String queryType;
  /**
   * Lets the first switcher load go out with an empty keyword; every later switcher load needs a
   * non-empty one.
   */
  private boolean firstSearch = true;
  private String actionType;
  private AjaxCallback<JSONObject> portCallback;
  private AjaxCallback<JSONObject> switcherCallback;
  /**
   * The row currently highlighted, kept so the next tap can clear its background.
   */
  private View selectedView;
  /**
   * -1 means no row chosen; every load resets it, so a position from an earlier page cannot be
   * confirmed.
   */
  private int selectedIndex = -1;
  /**
   * Page of the last load, starting at 1; the page buttons step from it, and each load sets it
   * before the response arrives.
   */
  private int currentPage = 0;
  private Resources resources;
  /**
   * Wait dialog of the most recent request; each load replaces it and the callbacks dismiss it.
   */
  private Dialog dialog;
  /**
   * The launching intent, reused as a parameter store: port and switcher loads write the page
   * number and query fields into it as extras, then read them back into the request.
   */
  private Intent searchIntent;
  /**
   * Matched to titles by position, e.g. portItemIds[0] shows the "CustPortNo" text and
   * directionItemIds[1] the "DireName" text.
   */
  private int[] directionItemIds = { R.id.ItemTitle, R.id.ItemText };
  private int[] portItemIds = { R.id.ItemText, R.id.ItemText2, R.id.ItemText3, R.id.ItemText4 };
  private int[] switcherItemIds = { R.id.ItemText, R.id.ItemText2 };
  /**
   * Copied from the launching intent once in initViews and sent with every direction query.
   */
  private String areaCode;
  private String directionName;
  private AjaxCallback<JSONObject> directionCallback;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.searchIntent = getIntent();
    this.searchType = this.searchIntent.getStringExtra("searchType");
    this.resources = getResources();
    // Any value other than "2" or "3" gets the port layout.
    if (this.searchType.equals("2"))
    {
      setContentView(R.layout.port_change_search_view3);
    }
    else
    if (this.searchType.equals("3"))
    {
      setContentView(R.layout.port_change_search_view2);
    }
    else
    {
      setContentView(R.layout.port_change_search_view);
    }
    setupActionBar("选择页面", false, false);
    // Must run before initViews, because initViews starts the first request and that request needs
    // its callback field already set.
    initAjaxCallback();
    initViews();
  }

  /**
   * All three callbacks cast the response to JSONObject, pass it to their handle method, then
   * dismiss the current wait dialog if it is still showing. That dismiss runs after the handler on
   * every outcome, including responses where onSuccess returns early or is never reached.
   */
  private void initAjaxCallback() {
      this.portCallback = new JsonAjaxCallback() {

          @Override
          public void callback(String url, Object json, AjaxStatus status) {
              handleResult(url, (JSONObject) json, status);
          }

          public void handleResult(String url, JSONObject json, AjaxStatus status) {
              handlePortResult(url, json, status);
              if (dialog.isShowing()) {
                  dialog.dismiss();
              }
          }
      };

      this.switcherCallback = new JsonAjaxCallback() {

          @Override
          public void callback(String url, Object json, AjaxStatus status) {
              handleResult(url, (JSONObject) json, status);
          }

          public void handleResult(String url, JSONObject json, AjaxStatus status) {
              handleSwitcherResult(url, json, status);
              if (dialog.isShowing()) {
                  dialog.dismiss();
              }
          }
      };
      
      this.directionCallback = new JsonAjaxCallback() {

          @Override
          public void callback(String url, Object json, AjaxStatus status) {
              handleResult(url, (JSONObject) json, status);
          }

          public void handleResult(String url, JSONObject json, AjaxStatus status) {
              handleDirectionResult(url, json, status);
              if (dialog.isShowing()) {
                  dialog.dismiss();
              }
          }
      };
  }

  private void initViews()
  {
    // The list, page buttons, confirm and return exist in all three layouts; each button gets its
    // own ButtonClickListener, which dispatches on the view id.
    this.listView = ((ListView)findViewById(R.id.portChangeSearchList));
    this.listView.setOnItemClickListener(new ItemClickListener());
    this.previousPageBtn = ((Button)findViewById(R.id.previousPageBtn));
    this.previousPageBtn.setOnClickListener(new ButtonClickListener());
    this.nextPageBtn = ((Button)findViewById(R.id.nextPageBtn));
    this.nextPageBtn.setOnClickListener(new ButtonClickListener());

    this.confirmBtn = ((Button)findViewById(R.id.confirmBtn));
    this.confirmBtn.setOnClickListener(new ButtonClickListener());
    this.returnBtn = ((Button)findViewById(R.id.returnBtn));
    this.returnBtn.setOnClickListener(new ButtonClickListener());
    // Only read by finishWithResult for port results, where its presence alone picks the action
    // type.
    this.actionType = this.searchIntent.getStringExtra("actionType");

    if (this.searchType.equals("1"))
    {
      // Port mode has no keyword box, so page 1 loads at once using only filters already in the
      // intent extras.
      loadPortPage(1);
    }
    else
    {
      if (this.searchType.equals("2"))
      {
        this.spinner = ((Spinner)findViewById(R.id.serchSpinner));
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(adapter);
        this.spinner.setOnItemSelectedListener(new SpinnerSelectListener());

        this.searchBtn = ((Button)findViewById(R.id.searchBtn));
        this.searchBtn.setOnClickListener(new ButtonClickListener());
        this.scanBtn = ((Button)findViewById(R.id.scanBtn));
        this.scanBtn.setOnClickListener(new ButtonClickListener());

        this.keyWordText = ((EditText)findViewById(R.id.keyWordText));


        // Starts with the code for spinner position 0, matching the spinner's initial selection.
        this.queryType = this.queryTypeCodes[0];

        // firstSearch is still true here, so this first load goes out even though the keyword box
        // is empty.
        loadSwitcherPage(1);
      }
      else if (this.searchType.equals("3")) {
          this.searchBtn = ((Button)findViewById(R.id.searchBtn));
          this.searchBtn.setOnClickListener(new ButtonClickListener());
          this.areaCode = this.searchIntent.getStringExtra("AreaCode");
          // After this the area code lives only in areaCode, which loadDirectionPage sends with
          // every request.
          this.searchIntent.removeExtra("AreaCode");
          this.keyWordText = ((EditText)findViewById(R.id.keyWordText));
          this.directionName = this.searchIntent.getStringExtra("directionName");
          // Null becomes "" and surrounding spaces are trimmed, so only a non-blank passed-in name
          // pre-fills the keyword box, and it then filters the first load.
          this.directionName = (this.directionName == null) ? "" : this.directionName.trim();
          if (!this.directionName.equals(""))
          {
              this.keyWordText.setText(this.directionName);
          }
          loadDirectionPage(1);
      }
    }
  }

  /* 查询端口列表*/
  private void loadPortPage(int currentPageNo) {
        List<Intent> intentList = new ArrayList();
        // Reset before the request so confirming cannot return a row from the page being replaced.
        this.selectedIndex = -1;
        // Stored as a string extra and read back into the request below; pressing next on page 2
        // stores "3".
        this.searchIntent.putExtra("CustPageNuM", String.valueOf(currentPageNo));
        intentList.add(this.searchIntent);
        this.currentPage = currentPageNo;
        JSONObject request = new JSONObject();
        // If any put or createParams throws, the exception is printed and the ajax call below
        // still runs with this empty map.
        Map<String, Object> params = Collections.<String, Object>emptyMap();
        try {
              this.dialog = createLoadingDialog();
              this.dialog.show();
              request.put("CustDireId", searchIntent.getStringExtra("CustDireId"));
              request.put("CustEqpId", searchIntent.getStringExtra("CustEqpId"));
              request.put("CustPortNo", searchIntent.getStringExtra("CustPortNo"));
              request.put("CustisNoterm", searchIntent.getStringExtra("CustisNoterm"));
              request.put("CustPageNuM", searchIntent.getStringExtra("CustPageNuM"));
              // Ten rows per page, which the two-digit row labels in the result handlers match.
              request.put("CustPageSize", 10);
              params = RequestBuilder.createParams(request);
        } catch (Exception e) {
              e.printStackTrace();
        }
        Log.e("PortChangeSearchActivity", "请求参数json:" + request.toString());
        String portQueryUrl = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/page/query";
        // The response goes to portCallback, which runs handlePortResult and then dismisses the
        // dialog.
        query.ajax(portQueryUrl, params, JSONObject.class, portCallback);
  }

  /**
   * 查询交换机
   * @param currentPageNo
   */
  private void loadSwitcherPage(int currentPageNo)
  {
    List<Intent> intentList = new ArrayList();
    this.selectedIndex = -1;
    this.currentPage = currentPageNo;
    String searchStr = "";
    // The keyword is used only when StringUtils2 finds the field not blank; otherwise searchStr
    // stays "".
    if (!StringUtils2.isBlank(this.keyWordText.getText())) {
      searchStr = this.keyWordText.getText().toString();
    }
    // The first call always sends a request; later calls need a keyword. Opening the screen loads
    // page 1 with QueryNo "", but pressing search with an empty box sends nothing.
    if ((firstSearch) || (!searchStr.equals("")))
    {
      if (this.firstSearch) {
        this.firstSearch = false;
      }
      // Page, spinner query type and keyword go into searchIntent extras and are copied from there
      // into the request.
      this.searchIntent.putExtra("CustPageNuM", String.valueOf(currentPageNo));
      this.searchIntent.putExtra("QueryType", this.queryType);
      this.searchIntent.putExtra("QueryNo", searchStr);
      JSONObject request = new JSONObject();
      Map<String, Object> params = Collections.<String, Object>emptyMap();
      try {
          this.dialog = createLoadingDialog();
          this.dialog.show();
          request.put("CustDireId", searchIntent.getStringExtra("CustDireId"));
          request.put("CustPortID", searchIntent.getStringExtra("CustPortID"));
          request.put("QueryType", searchIntent.getStringExtra("QueryType"));
          request.put("QueryNo", searchIntent.getStringExtra("QueryNo"));
          request.put("CustPageNuM", searchIntent.getStringExtra("CustPageNuM"));
          request.put("CustPageSize", 10);
          params = RequestBuilder.createParams(request);
      } catch (Exception e) {
          e.printStackTrace();
      }
      Log.e("PortChangeSearchActivity", "请求参数json:" + request.toString());
      String switcherQueryUrl = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/switcher/page/query";
      query.ajax(switcherQueryUrl, params, JSONObject.class, switcherCallback);
    }
    else
    {
      // No request is sent here; selectedIndex and currentPage were already updated above.
      this.keyWordText.setText(R.string.input_keyword_warn);
    }
  }

  /* 查询局向列表 */
  private void loadDirectionPage(int currentPageNo) {
      List<Intent> srcList = new ArrayList();
      this.selectedIndex = -1;
      this.currentPage = currentPageNo;
      String searchStr = "";
      if (!StringUtils2.isBlank(this.keyWordText.getText())) {
          searchStr = this.keyWordText.getText().toString();
      }
      // A fresh local Intent holds the parameters, so unlike the other two loads nothing is
      // written back into searchIntent.
      Intent directionQuery = new Intent();
      directionQuery.putExtra("AreaCode", this.areaCode);
      // Sent on every call, empty or not; direction loads have no firstSearch gate.
      directionQuery.putExtra("DireName", searchStr);
      directionQuery.putExtra("PageNum", String.valueOf(currentPageNo));
      JSONObject request = new JSONObject();
      Map<String, Object> params = Collections.<String, Object>emptyMap();
      try {
          this.dialog = createLoadingDialog();
          this.dialog.show();
          request.put("AreaCode", directionQuery.getStringExtra("AreaCode"));
          request.put("DireName", directionQuery.getStringExtra("DireName"));
          // Stored locally as "PageNum" but sent under the same "CustPageNuM" key the other
          // queries use.
          request.put("CustPageNuM", directionQuery.getStringExtra("PageNum"));
          request.put("CustPageSize", 10);
          params = RequestBuilder.createParams(request);
      } catch (Exception e) {
          e.printStackTrace();
      }
      Log.e("PortChangeSearchActivity", "请求参数json:" + request.toString());
      String directionQueryUrl = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/direction/page/query";
      query.ajax(directionQueryUrl, params, JSONObject.class, directionCallback);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((requestCode == 2) && (resultCode == RESULT_OK) && (this.searchType.equals("2")))
    {
      // result is not processed
    }
  }

  /**
   * Builds a ResultHandler whose onSuccess renders the port page, and passes it with the raw
   * response to LoginCheckCallback.handleResponse, which hands JSON to onSuccess.
   */
  private void handlePortResult(String url, JSONObject json, AjaxStatus status) {
      ResultHandler result = new ResultHandler(this) {
          @Override
          protected void onSuccess(JSONObject json) throws Exception {
              Log.e("returnJson", json.toString());
              JSONArray portList = json.optJSONArray("PortList");
              // A missing array and an empty one both count as no result. The previous rows stay
              // on screen and in dataList, but the load already reset selectedIndex, so confirming
              // returns isSuccess "0" until a row is tapped again.
              final int length = (portList == null) ? 0 : portList.length();
              if (portList == null || length == 0) {
                  new DialogFactory().createConfirmDialog(PortChangeSearchActivity.this, "操作提示", "查不到端口信息", "确定").show();
                  return;
              }
              // Display keys in the same order as portItemIds.
              titles = new ArrayList();
              titles.add("CustPortNo");
              titles.add("CustPortName");
              titles.add("CustPortHorizNo");
              titles.add("CustMoalais");
              List<JSONObject> tList = new ArrayList<JSONObject>(length);
              dataList = new ArrayList(length);
              for (int i = 0; i < length; i++) {
                  JSONObject jsonObject = portList.getJSONObject(i);
                  HashMap map = new HashMap();
                  // Labels number rows from 1 with two digits: i=0 gives "01", i=8 gives "09", i=9
                  // gives "10". The colon after the number is where stripLabel later cuts to get
                  // the raw value back.
                  if (i < 9)
                  {
                    map.put("CustPortNo", "端口编号0" + (i + 1) + ":" + jsonObject.optString("CustPortNo", ""));
                    map.put("CustPortName", "端口名称0" + (i + 1) + ":" + jsonObject.optString("CustPortName", ""));
                    map.put("CustPortHorizNo", "横列编号0" + (i + 1) + ":" + jsonObject.optString("CustPortHorizNo", ""));
                    map.put("CustMoalais", "设备编号0" + (i + 1) + ":" + jsonObject.optString("CustMoalais", ""));
                  }
                  else
                  {
                    map.put("CustPortNo", "端口编号" + (i + 1) + ":" + jsonObject.optString("CustPortNo", ""));
                    map.put("CustPortName", "端口名称" + (i + 1) + ":" + jsonObject.optString("CustPortName", ""));
                    map.put("CustPortHorizNo", "横列编号" + (i + 1) + ":" + jsonObject.optString("CustPortHorizNo", ""));
                    map.put("CustMoalais", "设备编号" + (i + 1) + ":" + jsonObject.optString("CustMoalais", ""));
                  }
                  // Identifier fields stay unlabelled because finishWithResult returns them
                  // unchanged.
                  map.put("CustMdfID", jsonObject.optString("CustMdfID", ""));
                  map.put("CustMdfTypeID", jsonObject.optString("CustMdfTypeID", ""));
                  map.put("CustPortHorizID", jsonObject.optString("CustPortHorizID", ""));
                  map.put("CustPortHorizTypeID", jsonObject.optString("CustPortHorizTypeID", ""));
                  map.put("CustPortType", jsonObject.optString("CustPortType", ""));
                  map.put("CustPortID", jsonObject.optString("CustPortID", ""));
                  dataList.add(map);
              }
              // A new adapter per page; the factory maps titles to portItemIds position by
              // position.
              adapter = new ListAdapterFactory().createListAdapter(PortChangeSearchActivity.this, R.layout.port_change_list_item4, portItemIds, titles, dataList);
              listView.setAdapter(adapter);
              if (dialog.isShowing()) {
                  dialog.dismiss();
              }
          }
      };
      
      // The override only calls super, so error handling is LoginCheckCallback's own.
      LoginCheckCallback loginCheckCallback = new LoginCheckCallback(PortChangeSearchActivity.this) {
          @Override
          protected void handleError(String url, JSONObject json, AjaxStatus status) {
              super.handleError(url, json, status);
          }
      };
      loginCheckCallback.handleResponse(url, json, status, result);
  }
  
  /**
   * Same flow as handlePortResult, but it reads switcher rows, also under the "PortList" key, with
   * two display columns.
   */
  private void handleSwitcherResult(String url, JSONObject json, AjaxStatus status) {
      ResultHandler result = new ResultHandler(this) {
          @Override
          protected void onSuccess(JSONObject json) throws Exception {
              Log.e("returnJson", json.toString());
              JSONArray portList = json.optJSONArray("PortList");
              final int length = (portList == null) ? 0 : portList.length();
              if (portList == null || length == 0) {
                  new DialogFactory().createConfirmDialog(PortChangeSearchActivity.this, "操作提示", "查不到交换机信息", "确定").show();
                  return;
              }
              titles = new ArrayList();
              titles.add("CustEqpNo");
              titles.add("CustEqpName");
              List<JSONObject> tList = new ArrayList<JSONObject>(length);
              dataList = new ArrayList(length);
              for (int i = 0; i < length; i++) {
                  JSONObject jsonObject = portList.getJSONObject(i);
                  HashMap map = new HashMap();

                  // Same two-digit numbering as the port rows; both labelled fields are stripped
                  // again in finishWithResult.
                  if (i < 9)
                  {
                    map.put("CustEqpNo", "交换机编码0" + (i + 1) + ":" + jsonObject.optString("CustEqpNo", ""));
                    map.put("CustEqpName", "交换机名称0" + (i + 1) + ":" + jsonObject.optString("CustEqpName", ""));
                  }
                  else
                  {
                    map.put("CustEqpNo", "交换机编码" + (i + 1) + ":" + jsonObject.optString("CustEqpNo", ""));
                    map.put("CustEqpName", "交换机名称" + (i + 1) + ":" + jsonObject.optString("CustEqpName", ""));
                  }

                  // Ids and the resource type name stay raw for the result.
                  map.put("CustEqpId", jsonObject.optString("CustEqpId", ""));
                  map.put("CustEqpResTypeId", jsonObject.optString("CustEqpResTypeId", ""));
                  map.put("CustEqpResTypeName", jsonObject.optString("CustEqpResTypeName", ""));
                  dataList.add(map);
              }
              adapter = new ListAdapterFactory().createListAdapter(PortChangeSearchActivity.this, R.layout.port_change_list_item5, switcherItemIds, titles, dataList);
              listView.setAdapter(adapter);
              if (dialog.isShowing()) {
                  dialog.dismiss();
              }
          }
      };
      
      LoginCheckCallback loginCheckCallback = new LoginCheckCallback(PortChangeSearchActivity.this) {
          @Override
          protected void handleError(String url, JSONObject json, AjaxStatus status) {
              super.handleError(url, json, status);
          }
      };
      loginCheckCallback.handleResponse(url, json, status, result);
  }
    
    /**
     * Same flow again for direction rows, also read from "PortList"; an empty page shows the same
     * message as the switcher search.
     */
    private void handleDirectionResult(String url, JSONObject json, AjaxStatus status) {
        ResultHandler result = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                Log.e("returnJson3", json.toString());
                JSONArray portList = json.optJSONArray("PortList");
                final int length = (portList == null) ? 0 : portList.length();
                if (portList == null || length == 0) {
                    new DialogFactory().createConfirmDialog(PortChangeSearchActivity.this, "操作提示", "查不到交换机信息", "确定").show();
                    return;
                }
                titles = new ArrayList();
                titles.add("ItemTitle");
                titles.add("DireName");
                List<JSONObject> tList = new ArrayList<JSONObject>(length);
                dataList = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = portList.getJSONObject(i);
                    HashMap map = new HashMap();

                    // The label goes in its own "ItemTitle" column, so "DireName" stays raw and
                    // finishWithResult returns it without stripping.
                    if (i < 9)
                    {
                      map.put("ItemTitle", "局向0" + (i + 1) + ":");
                    }
                    else
                    {
                      map.put("ItemTitle", "局向" + (i + 1) + ":");
                    }

                    map.put("DireId", jsonObject.optString("DireId", ""));
                    map.put("DireName", jsonObject.optString("DireName", ""));
                    dataList.add(map);
                }
                adapter = new ListAdapterFactory().createListAdapter(PortChangeSearchActivity.this, R.layout.port_change_list_item, directionItemIds, titles, dataList);
                listView.setAdapter(adapter);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        
        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(PortChangeSearchActivity.this) {
            @Override
            protected void handleError(String url, JSONObject json, AjaxStatus status) {
                super.handleError(url, json, status);
            }
        };
        loginCheckCallback.handleResponse(url, json, status, result);
    }
    
  /**
   * 翻页、确认、返回和查询按钮的点击处理
   *
   */
  public class ButtonClickListener implements View.OnClickListener
  {
    public ButtonClickListener()
    {
    }

    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
      case R.id.previousPageBtn:
        // Page 1 is the floor: on page 1, 1 - 1 < 1 stops the load.
        if (PortChangeSearchActivity.this.currentPage - 1 < 1)
          break;
        if (PortChangeSearchActivity.this.searchType.equals("1"))
        {
          PortChangeSearchActivity.this.loadPortPage(currentPage - 1);
        }
        else
        {
          if (PortChangeSearchActivity.this.searchType.equals("2")) {
            PortChangeSearchActivity.this.loadSwitcherPage(currentPage - 1);
          } else if (PortChangeSearchActivity.this.searchType.equals("3")) {
              PortChangeSearchActivity.this.loadDirectionPage(currentPage - 1);
          }
        }
        break;
      // There is no upper limit here; a page past the end comes back empty and shows the no-result
      // dialog.
      case R.id.nextPageBtn:
        if (PortChangeSearchActivity.this.searchType.equals("1"))
        {
          PortChangeSearchActivity.this.loadPortPage(currentPage + 1);
        }
        else
        {
          if (PortChangeSearchActivity.this.searchType.equals("2")) {
            PortChangeSearchActivity.this.loadSwitcherPage(currentPage + 1);
          } else if (PortChangeSearchActivity.this.searchType.equals("3")) {
              PortChangeSearchActivity.this.loadDirectionPage(currentPage + 1);
          }
        }
        break;
      case R.id.confirmBtn:
        // -1 asks for a confirmed result; finishWithResult turns it into a cancel when no valid
        // row is selected.
        finishWithResult(-1);
        break;
      case R.id.returnBtn:
        finishWithResult(0);
        break;
      case R.id.scanBtn:
        break;
      // Searching always restarts at page 1 with the current keyword; the port layout wires no
      // search button.
      case R.id.searchBtn:
        if (PortChangeSearchActivity.this.searchType.equals("2")) {
          PortChangeSearchActivity.this.loadSwitcherPage(1);
        } else if (PortChangeSearchActivity.this.searchType.equals("3")) {
          PortChangeSearchActivity.this.loadDirectionPage(1);
        }
        break;
      }

    }
  }

  public class ItemClickListener
    implements AdapterView.OnItemClickListener
  {
    public ItemClickListener()
    {
    }

    /**
     * Keeps a single highlighted row: the previous view is reset to transparent before the tapped
     * one is coloured, and position becomes the index into dataList.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      if (PortChangeSearchActivity.this.selectedView == null)
        PortChangeSearchActivity.this.selectedView = view;
      else {
        PortChangeSearchActivity.this.selectedView.setBackgroundResource(android.R.color.transparent);
        PortChangeSearchActivity.this.selectedView = view;
      }
      PortChangeSearchActivity.this.selectedIndex = position;
      PortChangeSearchActivity.this.selectedView.setBackgroundResource(android.R.color.holo_blue_bright);
    }
  }

  public class SpinnerSelectListener
    implements AdapterView.OnItemSelectedListener
  {
    public SpinnerSelectListener()
    {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      // Position indexes spinnerItems, so the same index picks the matching code.
      PortChangeSearchActivity.this.queryType = PortChangeSearchActivity.this.queryTypeCodes[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
  }

  /**
   * -1 means confirm and 0 means cancel. The activity always ends with RESULT_OK, so the caller
   * must read the "isSuccess" extra, "1" or "0", to tell them apart.
   */
  private void finishWithResult(int isSuccess) {
    Intent data = new Intent();
    // Any invalid selection forces a cancel, so the dataList.get below stays in range; with 10
    // rows, selectedIndex 10 or -1 both give "0".
    if ((this.selectedIndex < 0) || (this.dataList == null) || (this.dataList.size() < 1) || (this.selectedIndex >= this.dataList.size()))
    {
      isSuccess = 0;
    }

    if (isSuccess == -1)
      data.putExtra("isSuccess", "1");
    else {
      data.putExtra("isSuccess", "0");
    }
    if (isSuccess == -1)
    {
      HashMap<String, String> map = this.dataList.get(this.selectedIndex);
      // Labelled display fields go through stripLabel to recover the server values: "端口编号03:A12"
      // yields "A12". Only the first colon is cut, so colons inside the value survive.
      if (this.searchType.equals("1"))
      {
        data.putExtra("CustHtermNo", stripLabel(map.get("CustPortHorizNo")));
        data.putExtra("CustMoalais", stripLabel(map.get("CustMoalais")));
        data.putExtra("portID", map.get("CustPortID"));
        data.putExtra("portNo", stripLabel(map.get("CustPortNo")));
        data.putExtra("portTypeID", map.get("CustPortType"));
        // A non-null actionType gives actType "4" with relaId from "CustDeseq"; otherwise actType
        // "2" with relaId from the launching intent's "CustPortID".
        if (this.actionType != null)
        {
          data.putExtra("actType", "4");
          data.putExtra("relaId", this.searchIntent.getStringExtra("CustDeseq"));
        }
        else {
          data.putExtra("relaId", this.searchIntent.getStringExtra("CustPortID"));
          data.putExtra("actType", "2");
        }
      }
      else if (this.searchType.equals("2"))
      {
        data.putExtra("CustEqpId", map.get("CustEqpId"));
        data.putExtra("CustEqpResTypeId", map.get("CustEqpResTypeId"));
        data.putExtra("CustEqpName", stripLabel(map.get("CustEqpName")));
        data.putExtra("CustEqpResTypeName", map.get("CustEqpResTypeName"));
        data.putExtra("CustEqpNo", stripLabel(map.get("CustEqpNo")));
      } else {
          data.putExtra("directionId", map.get("DireId"));
          data.putExtra("directionName", map.get("DireName"));
      }
    }
    setResult(RESULT_OK, data);
    finish();
  }

  /**
   * Returns the text after the first colon. Text with no colon comes back whole, since indexOf
   * gives -1 and substring(0) copies everything, and null comes back as null.
   */
  private String stripLabel(String value) {
    if (value == null) {
      return null;
    }
    return value.substring(value.indexOf(':') + 1);
  }

  /**
   * Builds a new wait dialog on each call. Cancelling it only dismisses it; the pending request
   * still completes and its callback still runs.
   */
  private Dialog createLoadingDialog() {
    DialogFactory dialogFactory = new DialogFactory();
    Dialog waitDialog = dialogFactory.createWaitDialog(this, this.resources.getString(R.string.loading_and_wait));
    waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
       @Override
       public void onCancel(DialogInterface dialog) {
           dialog.dismiss();
       }
    });
    return waitDialog;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Only the first back event of a press finishes the screen, as a cancel with "isSuccess" "0".
    // Returning true marks every key as handled by this method.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      finishWithResult(0);
    }

    return true;
  }

  @Override
  protected void onDestroy() {
    // Dismisses the latest wait dialog as the activity is destroyed; any exception from dismiss is
    // printed and ignored.
    if (this.dialog != null)
      try {
        this.dialog.dismiss();
      } catch (Exception e) {
        System.out.println("mPgDialog关闭失败！");
      }
    super.onDestroy();
  }
}
