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

public class ResourceWriteBackActivity extends BaseActivity {

    private Resources resources;

    private Spinner materialSpinner1;//主用数据通道
    private Spinner materialSpinner2;//备用数据通道
    private Spinner materialSpinner3;//接入ODF侧光口编号
    private Spinner materialSpinner4;//接入ODF侧法兰盘编号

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

    private List<Map<String, String>> materialList1 = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> materialList2 = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> materialList3 = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> materialList4 = new ArrayList<Map<String, String>>();

    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    private ArrayAdapter<String> adapter3;
    private ArrayAdapter<String> adapter4;


    private Session session;

    private Dialog submitDialog;
    private AjaxCallback<JSONObject> submitCallback;
    private JsonAjaxCallback<JSONObject> queryCallback;

    //选择的回填项
    private String isCombine1;
    private String isCombine2;
    private String mainLineSerialNum;//主用数据通道
    private String secondLineSerialNum;//备用数据通道
    private String lightPortNum;//接入ODF侧光口
    private String fiberPortNum;//接入ODF侧法兰盘


    // 下拉框选项
    protected String[] options1;
    protected String[] options2;
    protected String[] options3;
    protected String[] options4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fill_back_resource);
        resources = getResources();
        session = app.getSession();

        // 设置标题
        setupActionBar("资源信息回填", true, false);

        // 取出传递进来的参数
        getIntent().getExtras();

        // 绑定组件
        bindViews();

        loadLineNumbers();
    }

    private void bindViews() {

        // 先找到Spinner对象
        materialSpinner1 = (Spinner) findViewById(R.id.spinner1);
        materialSpinner2 = (Spinner) findViewById(R.id.spinner2);
        materialSpinner3 = (Spinner) findViewById(R.id.spinner3);
        materialSpinner4 = (Spinner) findViewById(R.id.spinner4);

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


        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void loadLineNumbers() {
        final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/linenumber/query";
        JSONObject params = new JSONObject();

        try {
            Map<String, Object> signedParams = RequestBuilder.createSignedParams(url, params);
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


    protected void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject resultData) throws Exception {
                JSONArray list1 = resultData.optJSONArray("ContentList1");
                // 解析JSON数组到列表
                if (list1.length() > 0) {
                    Log.e("ResourceWriteBackActivity", resultData.toString());
                    materialList1.clear();
                    options1 = new String[list1.length()];//下拉框的值
                    for (int i = 0; i < list1.length(); i++) {
                        JSONObject item = list1.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        materialList1.add(map);
                        options1[i] = item.getString("MaterialName");
                    }
                    mainLineSerialNum = materialList1.get(0).get("MaterialId");
                } else {
                    options1 = new String[1];
                    options1[0] = "暂无材料可选";
                }

                /*主用数据通道*/
                // 将选项转换为适配器
                adapter1 = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, options1);
                // 设置下拉列表的选项样式
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将adapter1 添加到可单击的下拉选择框中
                materialSpinner1.setAdapter(adapter1);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                materialSpinner1
                        .setOnItemSelectedListener(new Spinner1SelectionListener());

                // 显示下拉框
                materialSpinner1.setVisibility(View.VISIBLE);

                JSONArray list2 = resultData.optJSONArray("ContentList2");
                // 解析JSON数组到列表
                if (list2.length() > 0) {
                    materialList2.clear();
                    options2 = new String[list2.length()];
                    for (int i = 0; i < list2.length(); i++) {
                        JSONObject item = list2.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        materialList2.add(map);
                        options2[i] = item.getString("MaterialName");
                    }
                    secondLineSerialNum = materialList2.get(0).get("MaterialId");
                } else {
                    options2 = new String[1];
                    options2[0] = "暂无材料可选";
                }

                /*备用数据通道*/
                // 将选项转换为适配器
                adapter2 = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, options2);
                // 设置下拉列表的选项样式
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将adapter2 添加到可单击的下拉选择框中
                materialSpinner2.setAdapter(adapter2);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                materialSpinner2
                        .setOnItemSelectedListener(new Spinner2SelectionListener());

                // 显示下拉框
                materialSpinner2.setVisibility(View.VISIBLE);


                JSONArray list3 = resultData.optJSONArray("ContentList3");
                // 解析JSON数组到列表
                if (list3.length() > 0) {
                    materialList3.clear();
                    options3 = new String[list3.length()];
                    for (int i = 0; i < list3.length(); i++) {
                        JSONObject item = list3.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        materialList3.add(map);
                        options3[i] = item.getString("MaterialName");
                    }
                    lightPortNum = materialList3.get(0).get("MaterialId");
                } else {
                    options3 = new String[1];
                    options3[0] = "暂无材料可选";
                }

                /*接入ODF侧光口*/
                // 将选项转换为适配器
                adapter3 = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, options3);
                // 设置下拉列表的选项样式
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将adapter3 添加到可单击的下拉选择框中
                materialSpinner3.setAdapter(adapter3);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                materialSpinner3
                        .setOnItemSelectedListener(new Spinner3SelectionListener());

                // 显示下拉框
                materialSpinner3.setVisibility(View.VISIBLE);


                JSONArray list4 = resultData.optJSONArray("ContentList4");
                // 解析JSON数组到列表
                if (list4.length() > 0) {
                    Log.e("ResourceWriteBackActivity", list4.toString());
                    materialList4.clear();
                    options4 = new String[list4.length()];
                    for (int i = 0; i < list4.length(); i++) {
                        JSONObject item = list4.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("MaterialId", item.getString("MaterialId"));
                        map.put("MaterialName", item.getString("MaterialName"));
                        materialList4.add(map);
                        options4[i] = item.getString("MaterialName");
                    }

                    fiberPortNum = materialList4.get(0).get("MaterialId");
                } else {
                    options4 = new String[1];
                    options4[0] = "暂无材料可选";
                }

                /*接入ODF侧法兰盘*/
                // 将选项转换为适配器
                adapter4 = new ArrayAdapter<String>(ResourceWriteBackActivity.this,
                        android.R.layout.simple_spinner_item, options4);
                // 设置下拉列表的选项样式
                adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将adapter4 添加到可单击的下拉选择框中
                materialSpinner4.setAdapter(adapter4);

                // 当选中某一个列表的选项时，可以做一些相应的数据处理
                materialSpinner4
                        .setOnItemSelectedListener(new Spinner4SelectionListener());

                // 显示下拉框
                materialSpinner4.setVisibility(View.VISIBLE);

            }
        };

        LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
        loginCheckCallback.handleResponse(url, json, status, resultHandler);
    }

    class Spinner1SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (arg2 < materialList1.size()) {
                Map<String, String> map = materialList1.get(arg2);
                mainLineSerialNum = map.get("MaterialId");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class Spinner2SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (arg2 < materialList2.size()) {
                Map<String, String> map = materialList2.get(arg2);
                secondLineSerialNum = map.get("MaterialId");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class Spinner3SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (arg2 < materialList3.size()) {
                Map<String, String> map = materialList3.get(arg2);
                lightPortNum = map.get("MaterialId");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class Spinner4SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // 取出选中选项的id值（列表为空时只有占位项）
            if (arg2 < materialList4.size()) {
                Map<String, String> map = materialList4.get(arg2);
                fiberPortNum = map.get("MaterialId");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }


    private void submitWorkOrder() {

        final String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/ltgz/faultworkorder/opertion";

        JSONObject params = new JSONObject();

        try {
            params.put("WorkOrderID", "1234");
            params.put("ServiceType", "SVC0007");


            params.put("IsCombine1", isCombine1 == null ? "" : isCombine1);
            params.put("IsCombine2", isCombine2 == null ? "" : isCombine2);
            params.put("MainLineSreialNum", mainLineSerialNum);//主用数据通道
            params.put("SecondLineSreialNum", secondLineSerialNum);//备用数据通道
            params.put("LightPortNum", lightPortNum);//接入ODF侧光口编号
            params.put("FiberPortNum", fiberPortNum);//接入ODF侧法兰盘编号
            params.put("AccessToDeviceCode", accessToDeviceCodeInput.getText().toString());// 接入设备编码
            params.put("AccessToThePortNum", accessToPortNumInput.getText().toString());// 接入端口编码
            params.put("VlanMessage", vlanMessageInput.getText().toString());// VLAN信息
            params.put("Note", noteInput.getText().toString());// 备注信息


            Map<String, Object> signedParams = RequestBuilder.createSignedParams(url, params);

            submitDialog = createLoadingDialog(R.string.submitting_and_wait);
            submitDialog.show();

            submitCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    handleResult(url, json, status);
                }

                public void handleResult(String url, JSONObject json, AjaxStatus status) {
                    submitDialog.dismiss();
                    onSubmitResult(url, json, status);
                }
            };

            Log.e("ResourceWriteBackActivity", "请求参数json:" + params.toString());
            query.ajax(url, signedParams, JSONObject.class, submitCallback);

        } catch (JSONException je) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            je.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }


    private void onSubmitResult(String url, JSONObject json, AjaxStatus status) {
        ResultHandler resultHandler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject resultData) throws Exception {
                DialogBuilder builder = new DialogBuilder(ResourceWriteBackActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
