/*
 * Lets the user filter a material list by class, compose flag and name, then sends the chosen
 * material back to the calling activity. onCreate reads the staff, type, title and area extras. It
 * wires two spinners to code fields and a query button, then runs a first query at once.
 * queryMaterials clears the list, builds a signed JSON request and hands it to one shared ajax
 * callback, which passes the reply through LoginCheckCallback to a ResultHandler. That handler
 * rebuilds the materials list, binds MaterialAdapter and sets a click listener that returns the
 * picked row through setResult and finish.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the filter codes, the last query result and the dialog texts as fields, so the spinner
 * listeners, the request, the result handler and the list adapter all read the same state.
 */
public class SaMaterialSelectActivity extends BaseActivity {
    /**
     * Built once by initAjaxCallback, and every request from queryMaterials passes this same
     * instance, so it must be set before queryMaterials first runs.
     */
    private AjaxCallback<JSONObject> ajaxCallback;
    private ProgressDialog requestDialog;
    
    private String staffId = "";
    private String pageTitle = "";
    private String type = "";
    private String failReason = "";
    /**
     * A string flag: "1" makes dismissing the submit progress dialog open the timeout dialog (id
     * 6), after which the flag goes back to "0".
     */
    private String timeoutFlag = "0";
    /**
     * Text for dialog 7. onPrepareDialog copies it into the dialog before each show, because the
     * managed dialog is built only once.
     */
    private String errorMessage = "";
    private String extraParam = "";
    private String areaId = "";
    
    private String remark = "";
    private String otherParam = "";
    /**
     * Message for the submit progress dialog (id 5), applied in onPrepareDialog each time that
     * dialog is shown.
     */
    private String submitMessage = "";

    /**
     * Rows from the last query, one map per material keyed by the server field names.
     * MaterialAdapter and the item click listener both index it by list position.
     */
    private List<Map<String, Object>> materials;
    
    /**
     * Set when dialog 5 is first created. onPrepareDialog writes to it directly, which depends on
     * onCreateDialog(5) having run first.
     */
    ProgressDialog submitDialog = null;
    
    /**
     * Maps each display name in materialClassNames to the code sent as MaterialClass. The spinner
     * listener looks codes up by the selected name, so both must hold the same names.
     */
    private static Map<String, String> materialClassCodes = new HashMap<String, String>() {
        {
            put("材料", "0");
            put("终端", "1");
            put("工具", "2");
            put("配件", "3");
            put("其他", "4");
        }
    };
    
    /**
     * The same lookup for the compose flag: the first name maps to "0" and the second to "1".
     */
    private static Map<String, String> composeFlagCodes = new HashMap<String, String>() {
        {
            put("否", "0");
            put("是", "1");
        }
    };
    
    /**
     * Spinner item order; the selected index pos picks the name that is used as the key into the
     * matching code map.
     */
    private String[] materialClassNames = { "材料", "终端", "工具", "配件", "其他"};
    private String[] composeFlagNames = { "否", "是"};
    
    /**
     * Current filter codes. Each stays "0" until a spinner reports a selection, and queryMaterials
     * sends a code only when it is non-empty.
     */
    private String materialClassCode = "0";
    private String composeFlagCode = "0";
    
    Spinner materialClassSpinner = null;
    Spinner composeFlagSpinner = null;
    EditText materialNameInput = null;
    Button queryButton = null;
    ListView materialListView = null;
    
    // dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id from 1 to 7 maps to one create method, and ids 2 and 4 build the same message.
        // Any other id returns null.
        Dialog dialog = null;
        
        switch (id) {
            case 1: {
                dialog = this.createNoOrderDialog(this);
                break;
            }
            case 2: {
                dialog = this.createVerifyFailedDialog(this);
                break;
            }
            case 3: {
                dialog = this.createNetworkDialog(this);
                break;
            }
            case 4: {
                dialog = this.createVerifyFailedRetryDialog(this);
                break;
            }
            case 5: {
                dialog = this.createSubmitProgressDialog(this);
                break;
            }
            case 6: {
                dialog = this.createTimeoutDialog(this);
                break;
            }
            case 7: {
                dialog = this.createErrorMessageDialog(this);
                break;
            }
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        
        // Runs before every show of a managed dialog, so text that changes between shows is set
        // here. Ids other than 5 and 7 keep their creation-time text.
        switch (id) {
            case 5: {
                submitDialog.setMessage(this.submitMessage);
                break;
            }
            case 7: {
                ((AlertDialog) dialog).setMessage(errorMessage);
                break;
            }
        }
    }
    
    private Dialog createNoOrderDialog(Context context) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle("提示");
        builder.setMessage("未返回可用工单！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
            }
        });
        return builder.buildAlertDialog();
    }
    
    private Dialog createVerifyFailedDialog(Context ctx) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ctx);
        builder.setTitle("提示");
        // failReason is read only when this dialog is first built, so a later change to it does
        // not reach the cached dialog.
        builder.setMessage("返回工单存在未成功验证信息\n原因为'" + failReason + "'\n请重新手工验证!!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
            }
        });
        return builder.buildAlertDialog();
    }
    
    private Dialog createNetworkDialog(Context ctx) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ctx);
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
    
    private Dialog createVerifyFailedRetryDialog(Context ctx) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(ctx);
        builder.setTitle("提示");
        builder.setMessage("返回工单存在未成功验证信息\n原因为'" + failReason + "'\n请重新手工验证!!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
            }
        });
        return builder.buildAlertDialog();
    }
    
    private Dialog createSubmitProgressDialog(Context context) {
        submitDialog = new ProgressDialog(context);
        submitDialog.setTitle("请稍候……");
        submitDialog.setMessage("正在提交中,请稍候");
        // On dismiss, a pending timeout ("1") chains straight into the timeout dialog and clears
        // the flag, so the next dismiss does not show it again.
        DialogInterface.OnDismissListener submitListener = new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timeoutFlag.equals("1")) {
                    showDialog(6);
                    timeoutFlag = "0";
                }
            }
        };
        submitDialog.setOnDismissListener(submitListener);
        return submitDialog;
    }
    
    private Dialog createTimeoutDialog(Context context) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle("提示");
        builder.setMessage("连接服务端超时！！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.buildAlertDialog();
    }
    
    private Dialog createErrorMessageDialog(Context context) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                context);
        builder.setTitle("提示");
        // Only the first build sees errorMessage here; later shows rely on onPrepareDialog to
        // refresh it.
        builder.setMessage(errorMessage);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.buildAlertDialog();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samaterial_select);
        
        // Extras are optional. Without a bundle the identity fields stay empty strings, while a
        // bundle that lacks a key sets that field to null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            staffId = bundle.getString("staffId");
            type = bundle.getString("type");
            pageTitle = bundle.getString("pageTitle");
            areaId = bundle.getString("areaId");
        }
        materialClassSpinner = (Spinner) findViewById(R.id.material_class);
        composeFlagSpinner = (Spinner) findViewById(R.id.compose_flag);
        materialNameInput = (EditText) findViewById(R.id.material_name);
        
        queryButton = (Button) findViewById(R.id.query_material_button);
        materialListView = (ListView) findViewById(R.id.material_ListView);
        
        // The spinner shows materialClassNames in array order, so the listener's pos indexes that
        // array directly.
        ArrayAdapter<String> materialClassAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Arrays.asList(materialClassNames));
        materialClassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        materialClassSpinner.setAdapter(materialClassAdapter);
        materialClassSpinner.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener(){
     
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Turns the chosen name into its server code; for example, pos 1 picks the second
                // name and sets the code to "1".
                materialClassCode = materialClassCodes.get(materialClassNames[pos]);
                
            }
     
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }  
        });
        
        ArrayAdapter<String> composeFlagAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Arrays.asList(composeFlagNames));
        composeFlagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        composeFlagSpinner.setAdapter(composeFlagAdapter);
        composeFlagSpinner.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener(){
     
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {
                composeFlagCode = composeFlagCodes.get(composeFlagNames[pos]);
            }
     
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        queryButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                queryMaterials();
            }
        });
        
        // The callback must exist before the first queryMaterials call below, which passes it to
        // the ajax request.
        initAjaxCallback();
        
        // Loads a first list using the default codes "0" and an empty name, before the user
        // touches any filter.
        queryMaterials();
        
    }
    
    private void initAjaxCallback() {
        // One instance serves every query. Each reply closes the request dialog if it is open,
        // then goes to submitCallRecord for parsing.
        ajaxCallback = new JsonAjaxCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status) {
                this.handleResult(url, (JSONObject) json, status);
            }
            
            public void handleResult(String url, JSONObject json, AjaxStatus status) {
                if (requestDialog != null && requestDialog.isShowing())
                    requestDialog.dismiss();
                
                submitCallRecord(url, json, status);
            }
        };
    }
    
    private void notifyMaterialsChanged() {
        // Refreshes only after a result has set an adapter; before that the ListView has nothing
        // to redraw.
        if (materialListView.getAdapter() != null) {
            ((BaseAdapter) materialListView.getAdapter()).notifyDataSetChanged();
        }
    }
    
    public void queryMaterials() {
        String materialName = materialNameInput.getText().toString();
        
        // A new empty list is assigned before the request, so an existing adapter reports zero
        // rows until the reply fills it.
        materials = new ArrayList<Map<String, Object>>();
        notifyMaterialsChanged();
        JSONObject parameters = new JSONObject();
        
        try {
            // OperType 4 and the name go into every request, and the two codes are added only when
            // non-empty. The defaults give {OperType:4, MaterialClass:"0", ComposeFlag:"0",
            // MaterialName:""}.
            parameters.put("OperType", 4);
            
            if (this.materialClassCode != null && !"".equals(this.materialClassCode))  {
                parameters.put("MaterialClass", materialClassCode);
            }
            
            if (this.composeFlagCode != null && !"".equals(this.composeFlagCode))  {
                parameters.put("ComposeFlag", composeFlagCode);
            }
            
            parameters.put("MaterialName", materialName);
            
            String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/query";
            
            // The URL and JSON body are signed together, and the returned map is what gets sent
            // with the request.
            Map<String, Object> params = RequestBuilder.createSignedParams(url, parameters);
            Log.e("SaMaterialSelectActivity", "请求参数json:" + parameters.toString());
            
            query.ajax(url, params, JSONObject.class, ajaxCallback);
        } catch (Exception e) {
            // Any exception while building or sending the request shows a generic error alert
            // instead of ending the activity.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                    R.string.unknown_error);
            e.printStackTrace();
        }
    }
    
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        // Passes the raw reply, its status and this handler to LoginCheckCallback.handleResponse.
        // The handler's onSuccess is where the material list gets parsed.
        ResultHandler callBack = new ResultHandler(this) {
            
            @Override
            protected void onSuccess(JSONObject dataset) throws Exception {
                JSONArray materialArray = dataset.optJSONArray("RETURN_LIST");
                
                // The list is rebuilt from scratch, so a reply with an empty array leaves zero
                // rows.
                materials = new ArrayList<Map<String, Object>>();
                
                if (materialArray.length() > 0) {
                        for (int i = 0; i < materialArray.length(); i++) {
                            // Each entry must carry all seven fields, because getString throws on
                            // a missing key and onSuccess lets that exception propagate.
                            JSONObject item = materialArray.getJSONObject(i);
                            
                            Map<String, Object> row = new HashMap<String, Object>();
                            row.put("MaterialId", item.getString("MaterialId"));
                            row.put("MaterialName", item.getString("MaterialName"));
                            row.put("MaterialClass", item.getString("MaterialClass"));
                            row.put("Spec", item.getString("Spec"));
                            row.put("Unit", item.getString("Unit"));
                            row.put("Price", item.getString("Price"));
                            row.put("ComposeFlag", item.getString("ComposeFlag"));
                            
                            materials.add(row);
                        }
                        
                        // A new adapter and click listener are installed on every non-empty
                        // result. The adapter reads the materials field directly, so it shows the
                        // list just built.
                        MaterialAdapter adapter = new MaterialAdapter(SaMaterialSelectActivity.this);
                        materialListView.setAdapter(adapter);
                        
                        materialListView
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // position indexes materials directly because the adapter creates
                                // rows in list order, one per entry.
                                Map<String, Object> row = materials.get(position);
                                Intent intent = new Intent(SaMaterialSelectActivity.this, SaInstallSingleActivity.class);
                                intent.putExtra("staffId", staffId);
                                intent.putExtra("type", type);
                                intent.putExtra("areaId", areaId);
                                // A missing value becomes an empty string rather than null in the
                                // result intent.
                                intent.putExtra("materialId", row.get("MaterialId") ==  null ? "" : row.get("MaterialId").toString());
                                intent.putExtra("materialName", row.get("MaterialName") ==  null ? "" : row.get("MaterialName").toString());
                                
                                // The caller receives staffId, type, areaId, materialId and materialName.
                                setResult(RESULT_OK, intent);
                                
                                // Closing the screen returns the result to the activity that
                                // started it for a result.
                                finish();
                            }
                        });
                        
                        // Called after the adapter is set, so the height is worked out from the
                        // new rows.
                        BaseActivity.fitListViewHeight(materialListView);

                } else {
                    // With no rows, any existing adapter is told to redraw against the now-empty
                    // list.
                    notifyMaterialsChanged();
                }
                
            }
        };
        
        LoginCheckCallback loginCheckCallBack = new LoginCheckCallback(this);
        loginCheckCallBack.handleResponse(url, json, status, callBack);
    }
    
    /**
     * Renders one row per entry in the outer materials field and reads that field on every call.
     * Replacing the field and notifying the adapter is therefore enough to change what is shown.
     */
    public class MaterialAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        
        public MaterialAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // Inflates the row and caches its seven TextViews only for a new view. A recycled view
            // takes its holder from the tag, and both paths then fill the text below.
            if (convertView == null) {
                holder = new ViewHolder();
                // 获取list_item布局文件的视图
                convertView = inflater.inflate(R.layout.sa_material_list_item, null);

                holder.codeView = (TextView) convertView
                        .findViewById(R.id.materialCode);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.materialName);
                holder.classView = (TextView) convertView
                        .findViewById(R.id.materialClass);
                holder.specView = (TextView) convertView
                        .findViewById(R.id.spec);
                holder.unitView = (TextView) convertView
                        .findViewById(R.id.unit);
                holder.priceView = (TextView) convertView
                        .findViewById(R.id.price);
                holder.composeFlagView = (TextView) convertView
                        .findViewById(R.id.composeFlag);
                
                Map<String, Object> row = materials.get(pos);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call, so a recycled row never keeps text from an
            // earlier position.
            holder.codeView.setText((String)materials.get(pos).get("MaterialId"));
            holder.nameView.setText((String)materials.get(pos).get("MaterialName"));
            holder.classView.setText((String)materials.get(pos).get("MaterialClass"));
            holder.specView.setText((String)materials.get(pos).get("Spec"));
            holder.unitView.setText((String)materials.get(pos).get("Unit"));
            holder.priceView.setText((String)materials.get(pos).get("Price"));
            holder.composeFlagView.setText((String)materials.get(pos).get("ComposeFlag"));

            return convertView;
        } 
    }
    
    /**
     * Holds the seven TextViews of one list row and is stored as that row view's tag.
     */
    public final class ViewHolder {
        public TextView codeView;
        public TextView nameView;
        public TextView classView;
        public TextView specView;
        public TextView unitView;
        public TextView priceView;
        public TextView composeFlagView;
    }

}
