/*
 * Lets the user pick a material and a quantity and returns both to the calling screen. onCreate
 * builds the views, then loadMaterials requests the material list behind a loading dialog. The
 * response goes through LoginCheckCallback to a ResultHandler, which fills materialList and
 * materialNames and binds the spinner. MaterialSelectListener then keeps materialId, unitId and
 * the unit label in step with the selection. Confirm asks for confirmation, and submitMaterial
 * checks the input, packs the choice into an Intent and finishes with RESULT_OK.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.eoms.deal.MetaEditText;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMaterialBzActivity extends BaseActivity {
    private Resources resources;
    private Dialog loadingDialog;
    private EditText numberEt;
    private Button cancelButton, confirmButton;
    private Spinner materialSpinner;
    private ArrayAdapter<String> materialAdapter;
    private TextView unitTv;
    private String unitId;
    private String materialId;
    /**
     * Each map holds MaterialId, MaterialName, materialUnitName and materialUnitId. Entry i
     * matches materialNames[i] and spinner position i, and the select listener depends on that
     * match.
     */
    private List<Map<String, String>> materialList = new ArrayList<Map<String, String>>();
    protected String[] materialNames;
    private AjaxCallback<JSONObject> ajaxCallback;
    private MetaEditText metaEditText = null;
    private Map<Button, LinearLayout> buttonLayouts = new HashMap<Button, LinearLayout>();
    private JsonAjaxCallback<JSONObject> responseCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_consumption_table);
        resources =  getResources();
        SessionManager.getInstance().getSession();
        setupActionBar("添加材料", true, false);
        // initViews must come first: the load response writes to unitTv and materialSpinner, which
        // are only set there.
        initViews();
        loadMaterials();
    }
    
    private void loadMaterials(){
        // The query is sent with an empty JSON object as its body.
        JSONObject params = new JSONObject();
        try {
        	loadingDialog = createLoadingDialog(R.string.loading_and_wait);
            loadingDialog.show();
            Map<String, Object> reqParams = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/query", params);	
            
            // createLoadingDialog's cancel listener calls abort on this callback, which stops the
            // load when the user cancels the wait dialog.
            responseCallback = new  JsonAjaxCallback() {
                @Override
                public void callback(String url, Object json, AjaxStatus status) {
                    handleResult(url, (JSONObject) json, status);
                }
                public void  handleResult(String url, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/query", reqParams, JSONObject.class, responseCallback);
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }
    
    protected void submitCallRecord(String url, JSONObject json, AjaxStatus status){
    	ResultHandler resultHandler=new ResultHandler(this){
			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				// RETURN_LIST is the array of materials the server returns; each element must
				// carry the four keys read below.
				JSONArray array =json.optJSONArray("RETURN_LIST");
                //下拉框材料名称赋值
                if(array.length()>0){
                	Log.e("AddMaterialKtActivity", json.toString());
                	materialList.clear();
                	materialNames=new String[array.length()];
                	for(int i = 0 ;i< array.length(); i++){
                		JSONObject obj=array.getJSONObject(i);
                		Map<String,String> m=new HashMap<String,String>();
                		m.put("MaterialId", obj.getString("MaterialId"));
                		m.put("MaterialName", obj.getString("MaterialName"));
                		m.put("materialUnitName", obj.getString("materialUnitName"));
                		m.put("materialUnitId", obj.getString("materialUnitId"));
                		materialList.add(m);
                		materialNames[i] = obj.getString("MaterialName");
                	}
                    // The spinner starts on position 0, so the first material's id and unit label
                    // are set here to match it.
                    materialId = materialList.get(0).get("MaterialId");
                    unitTv.setText(" " + materialList.get(0).get("materialUnitName"));
                }else{
                	// With no materials, one placeholder name is shown while materialList stays
                	// empty; the listener's size check relies on this.
                	materialNames=new String[1];
                	materialNames[0]="暂无材料可选";
                }
                materialAdapter = new ArrayAdapter<String>(AddMaterialBzActivity.this, android.R.layout.simple_spinner_item, materialNames);
                materialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                materialSpinner.setAdapter(materialAdapter);
                // The listener is attached only after the adapter is set, so positions always
                // refer to the current materialNames.
                materialSpinner.setOnItemSelectedListener(new MaterialSelectListener());
                materialSpinner.setVisibility(View.VISIBLE);
			}
		};
	    new LoginCheckCallback(this).handleResponse(url, json, status, resultHandler);
    }

    class MaterialSelectListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
            // 无材料时只有占位项
            if (position >= materialList.size()) {
                return;
            }
            Map<String, String> m = materialList.get(position);
            materialId =  m.get("MaterialId");
            unitId = m.get("materialUnitId");
            unitTv.setText(" " + m.get("materialUnitName"));
        }
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    private void initViews() {
        numberEt = (EditText)findViewById(R.id.number_et);
        unitTv = (TextView)findViewById(R.id.number_tv);
        materialSpinner = (Spinner)findViewById(R.id.material_name);
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(AddMaterialBzActivity.this);
                dialogBuilder.setMessage("确定增加材料吗?");
                dialogBuilder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitMaterial();
                    }
                });
                dialogBuilder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.buildAlertDialog().show();
            }
        });
        cancelButton = (Button)findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void submitMaterial() {
        // Only checks that the quantity is not empty; it is not parsed as a number, and its text
        // goes into the result as typed, after trimming.
        if(StringUtils2.isEmpty(numberEt.getText())){
            new DialogFactory().createConfirmDialog(this, "提示", "请输入材料数量!", "确定").show();
            return;
        }
        // getSelectedItem is null when the spinner has no items, for example before the material
        // list has loaded.
        if(materialSpinner.getSelectedItem() == null){
            new DialogFactory().createConfirmDialog(this, "提示", "请选择材料!", "确定").show();
            return;
        }
        // This Intent is only a carrier for result extras passed to setResult, so its target class
        // plays no part.
        Intent intent = new Intent(this, AddMaterialBzActivity.class);
        intent.putExtra("MaterialId", materialId);
        intent.putExtra("MaterialName", materialSpinner.getSelectedItem().toString());
        intent.putExtra("UnitId", unitId);
        // Combines the trimmed quantity with the unit label, which already starts with a space.
        // For example, " 3 " with label " box" gives "3  box".
        intent.putExtra("Unit", numberEt.getText().toString().trim()+" "+unitTv.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    private Dialog createLoadingDialog(int resId) {
        Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Stops the pending material query when the user cancels the loading dialog, so
                // its handler does not run after the user backs out.
                responseCallback.abort();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
