/*
 * Lets a user fill in resource details for a work order and post them to a server. On creation the
 * screen binds its views and fetches four option lists in one request. Each list fills a spinner
 * whose current choice is tracked as a MaterialId in a field, and the first entry is preselected.
 * Two pairs of image buttons act as yes/no toggles that store "1" or "0". The confirm button
 * checks three required text fields, then sends a signed request built from all tracked values and
 * inputs behind a cancellable wait dialog. On success it shows a confirmation whose button sets
 * the activity result and closes the screen.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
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

/**
 * State flows one way: the query reply fills the lists, option arrays and default IDs, user
 * actions update the IDs and toggles, and submitWorkOrder reads them all at once; nothing resets
 * them between submits.
 */
public class ResourceWriteBackActivity extends BaseActivity {

    private Resources resources;

    private Spinner mainLineSpinner;//主用数据通道
    private Spinner secondLineSpinner;//备用数据通道
    private Spinner lightPortSpinner;//接入ODF侧光口编号
    private Spinner fiberPortSpinner;//接入ODF侧法兰盘编号

    private Button confirmButton;
    private Button cancelButton;

    private ImageButton combineYesButton1;//单选按钮
    private ImageButton combineNoButton1;
    private ImageButton combineYesButton2;
    private ImageButton combineNoButton2;


    private EditText accessToDeviceCodeInput;
    private EditText accessToPortNumInput;
    private EditText vlanMessageInput;
    private EditText noteInput;

    /**
     * Each list holds one map per server item with MaterialId and MaterialName keys, in server
     * order, and is index-aligned with the matching option array so a spinner position maps
     * straight to an entry. A list stays empty when the server sends an empty array.
     */
    private List<Map<String, String>> mainLineList = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> secondLineList = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> lightPortList = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> fiberPortList = new ArrayList<Map<String, String>>();

    private ArrayAdapter<String> mainLineAdapter;
    private ArrayAdapter<String> secondLineAdapter;
    private ArrayAdapter<String> lightPortAdapter;
    private ArrayAdapter<String> fiberPortAdapter;


    private Session session;

    private Dialog submitDialog;
    /**
     * Kept in a field so the wait dialog's cancel listener can abort the pending submit.
     */
    private AjaxCallback<JSONObject> submitCallback;
    private JsonAjaxCallback<JSONObject> queryCallback;

    //选择的回填项
    private String isCombine1;
    /**
     * isCombine1 and isCombine2 are null until a toggle is tapped, then "1" for yes or "0" for no.
     * The four IDs start null, take the first item's MaterialId when the reply arrives, and then
     * follow the spinners.
     */
    private String isCombine2;
    private String mainLineSerialNum;//主用数据通道
    private String secondLineSerialNum;//备用数据通道
    private String lightPortNum;//接入ODF侧光口
    private String fiberPortNum;//接入ODF侧法兰盘


    // 下拉框选项
    protected String[] mainLineOptions;
    /**
     * Display names shown by the spinners; when a server list is empty the array holds a single
     * placeholder entry instead, so it can be longer than its backing list.
     */
    protected String[] secondLineOptions;
    protected String[] lightPortOptions;
    protected String[] fiberPortOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, since every findViewById there looks up views
        // inside it.
        setContentView(R.layout.fill_back_resource);
        resources = getResources();
        session = app.getSession();

        // 设置标题
        setupActionBar("资源信息回填", true, false);

        // 取出传递进来的参数
        getIntent().getExtras();

        // 绑定组件
        bindViews();

        // Started last so the spinners already exist when the asynchronous reply fills them.
        loadLineNumbers();
    }

    private void bindViews() {

        // 先找到Spinner对象
        mainLineSpinner = (Spinner) findViewById(R.id.spinner1);
        secondLineSpinner = (Spinner) findViewById(R.id.spinner2);
        lightPortSpinner = (Spinner) findViewById(R.id.spinner3);
        fiberPortSpinner = (Spinner) findViewById(R.id.spinner4);

        //单选按钮绑定
        combineYesButton1 = (ImageButton) findViewById(R.id.is_combine_yes);
        combineNoButton1 = (ImageButton) findViewById(R.id.is_combine_no);
        combineYesButton2 = (ImageButton) findViewById(R.id.is_combine_yes1);
        combineNoButton2 = (ImageButton) findViewById(R.id.is_combine_no1);

        //输入框绑定
        accessToDeviceCodeInput = (EditText) findViewById(R.id.edit_text1);
        accessToPortNumInput = (EditText) findViewById(R.id.edit_text2);
        vlanMessageInput = (EditText) findViewById(R.id.edit_text3);
        noteInput = (EditText) findViewById(R.id.edit_text4);


        // 单选按钮的点击，设置背景并记录选择
        View.OnClickListener combineListener1 = new View.OnClickListener() {

            // Both buttons of a pair share one listener, which tells them apart by view ID, swaps
            // the two backgrounds so only the tapped one shows as selected, and records the
            // choice; tapping the same button again leaves the state unchanged.
            @Override
            public void onClick(View v) {
                if (v.getId() == combineYesButton1.getId()) {
                    combineYesButton1.setBackgroundResource(R.drawable.singleselected);
                    combineNoButton1.setBackgroundResource(R.drawable.singleselect);
                    isCombine1 = "1";
                } else if (v.getId() == combineNoButton1.getId()) {
                    combineYesButton1.setBackgroundResource(R.drawable.singleselect);
                    combineNoButton1.setBackgroundResource(R.drawable.singleselected);
                    isCombine1 = "0";
                }
            }
        };

        combineYesButton1.setOnClickListener(combineListener1);
        combineNoButton1.setOnClickListener(combineListener1);

        // 单选按钮的点击，设置背景并记录选择
        View.OnClickListener combineListener2 = new View.OnClickListener() {

            // Same toggle logic for the second pair, recorded in isCombine2 independently of the
            // first pair.
            @Override
            public void onClick(View v) {
                if (v.getId() == combineYesButton2.getId()) {
                    combineYesButton2.setBackgroundResource(R.drawable.singleselected);
                    combineNoButton2.setBackgroundResource(R.drawable.singleselect);
                    isCombine2 = "1";
                } else if (v.getId() == combineNoButton2.getId()) {
                    combineYesButton2.setBackgroundResource(R.drawable.singleselect);
                    combineNoButton2.setBackgroundResource(R.drawable.singleselected);
                    isCombine2 = "0";
                }
            }
        };

        combineYesButton2.setOnClickListener(combineListener2);
        combineNoButton2.setOnClickListener(combineListener2);


        // 确认按钮：提交工单
        confirmButton = (Button) findViewById(R.id.confirm);
        // Only the device code, port number and VLAN inputs are required. The note, the toggles
        // and the spinner choices are not checked, so a submit can go out with blank toggles or
        // unset IDs. Text made only of spaces counts as filled, since it is compared to the empty
        // string without trimming.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //条件判断，提交工单；若条件不满足则放弃提交
                if (!accessToDeviceCodeInput.getText().toString().equals("") &&
                        !accessToPortNumInput.getText().toString().equals("") &&
                        !vlanMessageInput.getText().toString().equals("")) {

                    submitWorkOrder();//提交

                } else {
                    new DialogFactory().createConfirmDialog(ResourceWriteBackActivity.this,
                            "提示", "信息未填写完整", "确定").show();
                }
            }
        });


        // Cancel closes the screen without sending anything and without setting a result.
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Sends an empty parameter object, signed by RequestBuilder, to the query endpoint, and routes
     * the reply to submitCallRecord. Any exception while signing or starting the request shows an
     * unknown-error dialog, and the spinners then stay unfilled.
     */
    private void loadLineNumbers() {
        final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/linenumber/query";
        JSONObject params = new JSONObject();

        try {
            Map<String, Object> signedParams = RequestBuilder.createSignedParams(url, params);
            // handleResult only forwards to submitCallRecord; unlike the submit path, no wait
            // dialog is shown for this query.
            queryCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    handleResult(url, json, status);
                }

                public void handleResult(String url, JSONObject json, AjaxStatus status) {
                    submitCallRecord(url, json, status);
                }
            };

            query.ajax(url, signedParams, JSONObject.class, queryCallback);
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }

    }


    /**
     * The parsing lives in a ResultHandler whose onSuccess receives the result object. The raw
     * response goes to LoginCheckCallback.handleResponse together with that handler, so the
     * spinners are filled only through onSuccess.
     */
    protected void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject resultData) throws Exception {
                // ContentList1 feeds the main-line spinner; ContentList2, 3 and 4 feed the
                // second-line, light-port and fiber-port spinners in the same way below.
                JSONArray list1 = resultData.optJSONArray("ContentList1");
                // 解析JSON数组到列表
                if (list1.length() > 0) {
                    Log.e("ResourceWriteBackActivity", resultData.toString());
                    // Clearing first keeps the list aligned with the freshly sized options array
                    // if a reply is handled more than once.
                    mainLineList.clear();
                    mainLineOptions = new String[list1.length()];//下拉框的值
                    // Each item must carry MaterialId and MaterialName strings; getString throws
                    // JSONException if either is missing, which ends onSuccess there and leaves
                    // the later spinners unfilled. For a reply with items A, B and C, the options
                    // become [A, B, C] and the list holds the three maps in the same order.
                    for (int i = 0; i < list1.length(); i++) {
                        JSONObject item = list1.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        mainLineList.add(map);
                        mainLineOptions[i] = item.getString("MaterialName");
                    }
                    // Preselects the first item's ID to match the spinner's initial position 0, so
                    // a user who never opens the spinner still submits a value.
                    mainLineSerialNum = mainLineList.get(0).get("MaterialId");
                } else {
                    // With no items the spinner shows one placeholder and the list stays empty, so
                    // mainLineSerialNum keeps its prior value, which is null on first load.
                    mainLineOptions = new String[1];
                    mainLineOptions[0] = "暂无材料可选";
                }

                /*主用数据通道*/
                // 将选项转换为适配器
                mainLineAdapter = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, mainLineOptions);
                // 设置下拉列表的选项样式
                mainLineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将mainLineAdapter 添加到可单击的下拉选择框中
                mainLineSpinner.setAdapter(mainLineAdapter);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                mainLineSpinner
                        .setOnItemSelectedListener(new Spinner1SelectionListener());

                // 显示下拉框
                mainLineSpinner.setVisibility(View.VISIBLE);

                // The second-line list follows the same pattern, and its placeholder case leaves
                // secondLineSerialNum untouched.
                JSONArray list2 = resultData.optJSONArray("ContentList2");
                // 解析JSON数组到列表
                if (list2.length() > 0) {
                    secondLineList.clear();
                    secondLineOptions = new String[list2.length()];
                    for (int i = 0; i < list2.length(); i++) {
                        JSONObject item = list2.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        secondLineList.add(map);
                        secondLineOptions[i] = item.getString("MaterialName");
                    }
                    secondLineSerialNum = secondLineList.get(0).get("MaterialId");
                } else {
                    secondLineOptions = new String[1];
                    secondLineOptions[0] = "暂无材料可选";
                }

                /*备用数据通道*/
                // 将选项转换为适配器
                secondLineAdapter = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, secondLineOptions);
                // 设置下拉列表的选项样式
                secondLineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将secondLineAdapter 添加到可单击的下拉选择框中
                secondLineSpinner.setAdapter(secondLineAdapter);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                secondLineSpinner
                        .setOnItemSelectedListener(new Spinner2SelectionListener());

                // 显示下拉框
                secondLineSpinner.setVisibility(View.VISIBLE);


                // Light-port options come from ContentList3 and set lightPortNum the same way.
                JSONArray list3 = resultData.optJSONArray("ContentList3");
                // 解析JSON数组到列表
                if (list3.length() > 0) {
                    lightPortList.clear();
                    lightPortOptions = new String[list3.length()];
                    for (int i = 0; i < list3.length(); i++) {
                        JSONObject item = list3.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        lightPortList.add(map);
                        lightPortOptions[i] = item.getString("MaterialName");
                    }
                    lightPortNum = lightPortList.get(0).get("MaterialId");
                } else {
                    lightPortOptions = new String[1];
                    lightPortOptions[0] = "暂无材料可选";
                }

                /*接入ODF侧光口*/
                // 将选项转换为适配器
                lightPortAdapter = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, lightPortOptions);
                // 设置下拉列表的选项样式
                lightPortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将lightPortAdapter 添加到可单击的下拉选择框中
                lightPortSpinner.setAdapter(lightPortAdapter);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                lightPortSpinner
                        .setOnItemSelectedListener(new Spinner3SelectionListener());

                // 显示下拉框
                lightPortSpinner.setVisibility(View.VISIBLE);


                // Fiber-port options come from ContentList4 and set fiberPortNum. This spinner is
                // filled last, so a parse failure in any earlier list leaves it empty.
                JSONArray list4 = resultData.optJSONArray("ContentList4");
                // 解析JSON数组到列表
                if (list4.length() > 0) {
                    Log.e("ResourceWriteBackActivity", list4.toString());
                    fiberPortList.clear();
                    fiberPortOptions = new String[list4.length()];
                    for (int i = 0; i < list4.length(); i++) {
                        JSONObject item = list4.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        fiberPortList.add(map);
                        fiberPortOptions[i] = item.getString("MaterialName");
                    }

                    fiberPortNum = fiberPortList.get(0).get("MaterialId");
                } else {
                    fiberPortOptions = new String[1];
                    fiberPortOptions[0] = "暂无材料可选";
                }

                /*接入ODF侧法兰盘*/
                // 将选项转换为适配器
                fiberPortAdapter = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, fiberPortOptions);
                // 设置下拉列表的选项样式
                fiberPortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将fiberPortAdapter 添加到可单击的下拉选择框中
                fiberPortSpinner.setAdapter(fiberPortAdapter);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                fiberPortSpinner
                        .setOnItemSelectedListener(new Spinner4SelectionListener());

                // 显示下拉框
                fiberPortSpinner.setVisibility(View.VISIBLE);

            }
        };

        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
        loginCheckCallback.handleResponse(url, json, status, resultHandler);
    }

    /**
     * Maps a spinner position back to the list entry at the same index. Android also reports the
     * initial position 0 once the adapter is set, which stores the first ID again. The size check
     * skips the placeholder: with an empty list the only position is 0 and the size is 0, so the
     * ID is left as it was.
     */
    class Spinner1SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (position < mainLineList.size()) {
                Map<String, String> map = mainLineList.get(position);
                mainLineSerialNum = map.get("MaterialId");
            }

        }

        /**
         * Leaves the last chosen ID in place when the selection clears.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same position-to-entry mapping for the second-line spinner, writing secondLineSerialNum.
     */
    class Spinner2SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (position < secondLineList.size()) {
                Map<String, String> map = secondLineList.get(position);
                secondLineSerialNum = map.get("MaterialId");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same mapping for the light-port spinner, writing lightPortNum.
     */
    class Spinner3SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (position < lightPortList.size()) {
                Map<String, String> map = lightPortList.get(position);
                lightPortNum = map.get("MaterialId");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same mapping for the fiber-port spinner, writing fiberPortNum.
     */
    class Spinner4SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (position < fiberPortList.size()) {
                Map<String, String> map = fiberPortList.get(position);
                fiberPortNum = map.get("MaterialId");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * Builds the request from the current field and input values, signs it, shows the wait dialog
     * and sends it; the reply is handled by onSubmitResult.
     */
    private void submitWorkOrder() {

        final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion";

        JSONObject params = new JSONObject();

        try {
            params.put("WorkOrderID", "1234");
            params.put("ServiceType", "SVC0007");


            // Null toggles are sent as empty strings, so these two keys are always present.
            params.put("IsCombine1", isCombine1 == null ? "" : isCombine1);
            params.put("IsCombine2", isCombine2 == null ? "" : isCombine2);
            // The four IDs are put as they stand. org.json removes a key whose value is null, so
            // an ID never set by a reply or a selection is simply absent from the request. Key
            // names are sent exactly as spelled here.
            params.put("MainLineSreialNum", mainLineSerialNum);//主用数据通道
            params.put("SecondLineSreialNum", secondLineSerialNum);//备用数据通道
            params.put("LightPortNum", lightPortNum);//接入ODF侧光口编号
            params.put("FiberPortNum", fiberPortNum);//接入ODF侧法兰盘编号
            params.put("AccessToDeviceCode", accessToDeviceCodeInput.getText().toString());// 接入设备编码
            params.put("AccessToThePortNum", accessToPortNumInput.getText().toString());// 接入端口编码
            params.put("VlanMessage", vlanMessageInput.getText().toString());// VLAN信息
            params.put("Note", noteInput.getText().toString());// 备注信息


            // Signing happens only after every parameter is in place, since the signed map is
            // built from params.
            Map<String, Object> signedParams = RequestBuilder.createSignedParams(url, params);

            // The dialog is shown before the request starts so it covers the whole round trip;
            // cancelling it aborts submitCallback.
            submitDialog = createLoadingDialog(R.string.submitting_and_wait);
            submitDialog.show();

            submitCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    handleResult(url, json, status);
                }

                public void handleResult(String url, JSONObject json, AjaxStatus status) {
                    // Dismissed before the reply is handled, so the wait dialog is gone before any
                    // result dialog appears.
                    submitDialog.dismiss();
                    onSubmitResult(url, json, status);
                }
            };

            Log.e("ResourceWriteBackActivity", "请求参数json:" + params.toString());
            query.ajax(url, signedParams, JSONObject.class, submitCallback);

        } catch (JSONException je) {
            // JSONException must be caught before the general Exception, because Java rejects a
            // subclass catch placed after its superclass; it gets its own parse-failure message.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            je.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }


    /**
     * On success the handler shows a confirmation dialog; every other outcome is left to
     * LoginCheckCallback and ResultHandler.
     */
    private void onSubmitResult(String url, JSONObject json, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject resultData) throws Exception {
                DialogBuilder builder = new DialogBuilder(ResourceWriteBackActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is set before finish so the calling activity receives
                        // ENABLED's int value; the screen closes only after the user confirms.
                        ResourceWriteBackActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
                        dialog.dismiss();
                        ResourceWriteBackActivity.this.finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };

        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
        loginCheckCallback.handleResponse(url, json, status, resultHandler);
    }


    /**
     * 创建等待对话框，取消时中止提交请求
     */
    private Dialog createLoadingDialog(int textId) {
        String message = resources.getString(R.string.loading_and_wait);
        Dialog dialog = new DialogFactory().createWaitDialog(this, message);
        // The cancel listener reads submitCallback at the moment of cancelling, so it aborts
        // whichever submit callback was created last and then closes the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 中止当前请求
                submitCallback.abort();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
