/*
 * Lets the user pick a material and a quantity for a work order and hands the choice back to the
 * calling screen. onCreate binds the views, then loadMaterials asks the server for the order's
 * material list behind a wait dialog. submitCallRecord turns the response into the materials list
 * and a parallel array of names that fills the spinner. Picking a spinner entry updates
 * materialId, unitId and the unit label. After a confirmation dialog, submitMaterial validates the
 * count and selection and returns them in a RESULT_OK intent, with no further request.
 */
package com.welvitor.app.ui.workform.revision.kt;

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
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.eoms.deal.MetaEditText;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMaterialKtActivity extends BaseActivity
{
    private Resources resources;
    private Button confirmButton;
    private Button cancelButton;
    private TextView unitTv;
    private EditText numberEt;
    private Spinner materialSpinner;
    private ArrayAdapter<String> materialAdapter;
    /**
     * Material rows parsed from the server, in the same order as materialNames, so one spinner
     * position indexes both. It stays empty when the server returns no materials.
     */
    private List<Map<String, String>> materials = new ArrayList<Map<String, String>>();
    private Dialog loadingDialog;
    private JsonAjaxCallback<JSONObject> queryCallback;
    private AjaxCallback<JSONObject> callback;
    /**
     * Spinner labels; this holds a single placeholder label when the material list is empty.
     */
    protected String[] materialNames;
    private MetaEditText selectedMetaEt = null;
    private String workOrderId;
    private String orderClass;
    private Map<Button, LinearLayout> rowByButton = new HashMap<Button, LinearLayout>();
    /**
     * Id of the selected material. It stays null until a real row is loaded or selected, which is
     * what submitMaterial checks.
     */
    private String materialId;
    private String unitId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xj_workorder_add_material);

        resources = getResources();
        SessionManager.getInstance().getSession();
        setupActionBar("添加材料", true, false);
        workOrderId = getIntent().getStringExtra("WorkOrderID");
        orderClass = getIntent().getStringExtra("OrderClass");
        // Views must be bound before loadMaterials runs, because the response handler writes into
        // unitTv and materialSpinner.
        initViews();
        loadMaterials(workOrderId);

    }

    private void loadMaterials(String workOrderId)
    {

        JSONObject json = new JSONObject();
        try
        {
            json.put("WorkOrderID", workOrderId);
            json.put("QueryMaterial", "1");
            // The wait dialog is shown before queryCallback is assigned. Both happen inside this
            // one UI-thread call, so the dialog's cancel listener cannot run before queryCallback
            // exists.
            loadingDialog = createLoadingDialog(R.string.loading_and_wait);
            loadingDialog.show();
            Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/query",json);
            queryCallback = new JsonAjaxCallback() {
                @Override
                public void callback(String url, Object json, AjaxStatus status)
                {
                    handleCallback(url, (JSONObject) json, status);
                }

                public void handleCallback(String url, JSONObject json, AjaxStatus status)
                {
                    // The wait dialog is dismissed first, so it closes whatever the response turns
                    // out to be.
                    loadingDialog.dismiss();
                    submitCallRecord(url, json, status);
                }
            };
            Log.e("AddMaterialKtActivity", "请求参数json:" + json.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/zy/material/query", params, JSONObject.class, queryCallback);
        }
        catch (Exception e)
        {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    protected void submitCallRecord(String url, JSONObject json, AjaxStatus status)
    {
        ResultHandler optResultCallback = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception
            {
                Log.e("AddMaterialKtActivity", json.toString());
                // Each RETURN_LIST entry must carry MaterialId, MaterialName, MaterialUnitName and
                // MaterialUnitId. getString throws if one is absent, and that exception leaves
                // onSuccess, which declares it may throw.
                JSONArray array = json.optJSONArray("RETURN_LIST");
                if (array.length() > 0)
                {
                    // The list is cleared only in this branch. An empty response therefore leaves
                    // materials as it was, which on the first load is empty.
                    materials.clear();
                    materialNames = new String[array.length()];
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("MaterialId", obj.getString("MaterialId"));
                        map.put("MaterialName", obj.getString("MaterialName"));
                        map.put("MaterialUnitName", obj.getString("MaterialUnitName"));
                        map.put("MaterialUnitId", obj.getString("MaterialUnitId"));
                        materials.add(map);
                        materialNames[i] = obj.getString("MaterialName");
                    }
                    // The first entry is preselected here. For rows A and B, materialId becomes
                    // A's id and the unit label shows A's unit before any touch; unitId is left to
                    // the selection listener.
                    materialId = materials.get(0).get("MaterialId");
                    unitTv.setText(materials.get(0).get("MaterialUnitName") + "");
                }
                else
                {
                    // With no materials, the spinner gets one placeholder label while materials
                    // stays empty. materialId then remains null, so submitMaterial refuses to
                    // return a result.
                    materialNames = new String[1];
                    materialNames[0] = "暂无材料可选";
                }
                materialAdapter = new ArrayAdapter<String>(AddMaterialKtActivity.this,
                        android.R.layout.simple_spinner_item, materialNames);
                materialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                materialSpinner.setAdapter(materialAdapter);
                // The listener is attached after the adapter is set. Android's Spinner reports its
                // initial selection once it is laid out, which runs onItemSelected for position 0.
                materialSpinner.setOnItemSelectedListener(new MaterialSelectedListener());
                materialSpinner.setVisibility(View.VISIBLE);

            }
        };

        new LoginCheckCallback(this).handleResponse(url, json, status, optResultCallback);
    }
    class MaterialSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // the placeholder entry shown for an empty list has no material behind it
            if (position >= materials.size())
            {
                return;
            }
            // A spinner position maps straight into materials because both arrays were filled in
            // the same loop order.
            Map<String, String> m = materials.get(position);
            materialId = m.get("MaterialId");
            unitId = m.get("MaterialUnitId");
            unitTv.setText(m.get("MaterialUnitName") + "");

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    private void initViews()
    {

        numberEt = (EditText) findViewById(R.id.number_et);
        unitTv = (TextView) findViewById(R.id.number_tv);
        materialSpinner = (Spinner) findViewById(R.id.material_name);
        confirmButton = ((Button) findViewById(R.id.confirm));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Adding also takes two steps: this button only opens a confirm dialog, and
                // submitMaterial runs from its positive button.
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AddMaterialKtActivity.this);
                builder.setMessage("确定增加材料吗?");
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        submitMaterial();
                    }
                });
                builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.buildAlertDialog().show();

            }
        });
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no material data.
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                AddMaterialKtActivity.this.finish();
            }
        });

    }
    private void submitMaterial()
    {
        // The count is only checked for being empty; its trimmed text is returned as Mcount.
        if (StringUtils2.isEmpty(numberEt.getText()))
        {
            new DialogFactory().createConfirmDialog(this, "提示", "请输入耗材数量!", "确定").show();
            return;
        }
        if (materialId == null || materialId.length() == 0)
        {
            new DialogFactory().createConfirmDialog(this, "提示", "请选择耗材类型!", "确定").show();
            return;
        }
        // Everything goes back to the caller in the result intent; nothing is sent to the server
        // here. MaterialName is the spinner's current label, which matches the materials row at
        // the same position.
        Intent intent = new Intent();
        intent.putExtra("MaterialId", materialId);
        intent.putExtra("MaterialName", materialSpinner.getSelectedItem().toString());
        intent.putExtra("UnitId", unitId);
        // UnitName is passed as the label's CharSequence rather than a String.
        intent.putExtra("UnitName", unitTv.getText());
        intent.putExtra("Mcount", numberEt.getText().toString().trim());
        setResult(this.RESULT_OK, intent);
        finish();

     
    }
    private Dialog createLoadingDialog(int loadingMsg)
    {
        DialogFactory dialogFactory = new DialogFactory();
        // Cancelling this dialog aborts the material query through queryCallback before closing
        // it.
        Dialog dialog = dialogFactory.createWaitDialog(this, resources.getString(R.string.loading_and_wait));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                queryCallback.abort();
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
