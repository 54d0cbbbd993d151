/*
 * Collects a reply to a work order and posts it to a server, either as plain feedback text or as a
 * structured fault report. Two pairs of image buttons act as radio groups. The second pair reveals
 * a chain of spinners filled from FaultDictionary arrays, where each selection's position picks
 * the list for the next spinner. Listeners set Boolean flags (isFeedback, isLocal, isDevice,
 * isInputProvider, isInputKind, isLine) that validateInput and submit later read to choose which
 * fields are required and which JSON keys are sent. Confirm asks first, then submit validates,
 * signs the parameters, shows a cancellable wait dialog and sends the request, and
 * handleSubmitResult finishes the activity on success.
 */
package com.welvitor.app.ui.workform.revision.pubcust;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below: the view references are bound once in initViews, and the
 * flags are only changed by click and spinner listeners.
 */
public class PelFeedbackBzActivity extends BaseActivity {

    private EditText feedbackEdit;
    // 反馈类型
    private Boolean isFeedback = true;

    private EditText faultDescEdit;
    private Spinner providerSpinner;
    private Spinner equipKindSpinner;
    private Spinner equipSubKindSpinner;
    private EditText equipSubKindEdit;
    private EditText testMethodEdit;
    private EditText testResultEdit;
    private Spinner providerResSpinner;
    private Spinner faultKindSpinner;
    private Spinner faultSubKindSpinner;
    private Spinner faultProvinceSpinner;
    private Spinner faultCitySpinner;
    private EditText feedbackTimeEdit;
    private Button feedbackTimeButton;
    private EditText deviceNameEdit;
    private EditText providerNameEdit;
    private EditText lineNameEdit;
    private EditText faultPartEdit;

    /**
     * Set by the second yes/no pair; when false, submit sends IsLocal "0" and reads none of the
     * responsibility, location, device or line spinners.
     */
    private Boolean isLocal = false;
    /**
     * Guards initSpinners so that adapters and listeners are built only on the first "yes" click;
     * later clicks just show the layout again and keep the earlier selections.
     */
    private Boolean isProviderInitialized = false;
    /**
     * True only while the device section is meant to be filled in; it makes validateInput require
     * the device name and makes submit add the Provider, EquipType and EquipKind keys.
     */
    private Boolean isDevice = false;
    /**
     * While false, picking a device sub-kind calls initProviderSpinner, which builds a fresh
     * vendor adapter.
     */
    private Boolean isDeviceDataLoaded = false;
    /**
     * True when the vendor spinner shows "其它"; the free-text vendor name then replaces the
     * equipment kind spinners in both validation and submit.
     */
    private Boolean isInputProvider = false;
    /**
     * True when the equipment kind is "其它设备"; the subtype is then taken from equipSubKindEdit
     * instead of the subtype spinner.
     */
    private Boolean isInputKind = false;
    /**
     * True when the fault kind is "线路"; it makes line name and fault part required and sent.
     */
    private Boolean isLine = false;

    private LinearLayout feedbackLayout;
    private LinearLayout faultFeedbackLayout;
    private LinearLayout localLayout;
    private LinearLayout deviceLayout;
    private LinearLayout deviceInputLayout;
    private LinearLayout deviceSpinnerLayout;
    private LinearLayout equipSubKindSpinnerLayout;
    private LinearLayout equipSubKindInputLayout;
    private LinearLayout lineLayout;

    private Button cancelButton;
    private Button confirmButton;

    private ImageButton isFeedYesButton;
    private ImageButton isFeedNoButton;
    private ImageButton isLeftYesButton;
    private ImageButton isLeftNoButton;
    private LinearLayout isFeedRadioGroup;
    private LinearLayout isLeftRadioGroup;

    private String workOrderId;
    private String orderId;

    private Resources resources;
    private Session session;
    /**
     * Kept in a field so the same instance handed to query.ajax outlives submit; each submit
     * replaces it.
     */
    private AjaxCallback<JSONObject> callback;
    /**
     * Shared between submit, which shows it, and the request callback, which dismisses it before
     * handling the result.
     */
    private Dialog submitDialog;

    /**
     * Static, so every instance of this activity shares it. The responsible-party listener writes
     * it, and the fault-kind listener and submit use it as the first index. For example,
     * responsible party 2, kind 1 and sub-kind 0 submit causeDetailCodes[2][1][0].
     */
    static int selectedKindIndex = 0; // 选中的责任方位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_pel_workorder_feedback);
        setupActionBar("反馈", true, false);

        resources = this.getResources();
        session = SessionManager.getInstance().getSession();
        // The extras must carry WorkOrderID and OrderID; both are stored as they are and sent with
        // every submit regardless of mode.
        Bundle bundle = getIntent().getExtras();
        workOrderId = bundle.getString("WorkOrderID");
        orderId = bundle.getString("OrderID");

        // Views and listeners are bound before the dictionaries are initialised. This works
        // because no dictionary array is read until the user clicks the local "yes" button, which
        // is after onCreate returns.
        initViews();
        FaultDictionary.initDictionaries();
    }

    /**
     * Builds the responsible party → fault kind → fault sub-kind cascade and the separate province
     * → city cascade. Each listener replaces the next spinner's adapter with the dictionary row
     * selected by its own position.
     */
    public void initSpinners() {
        // Set before any adapter is built, so a repeated call from the click listener is blocked
        // even if something below throws.
        isProviderInitialized = true;
        ArrayAdapter<String> resAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                FaultDictionary.sourceNames);
        resAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providerResSpinner.setAdapter(resAdapter);

        OnItemSelectedListener resListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int position, long id) {
                // Each responsible party has its own kind list, taken from causeCategories at the
                // selected position; replacing the adapter resets the kind spinner to its first
                // entry.
                ArrayAdapter<String> kindAdapter = new ArrayAdapter<String>(
                        PelFeedbackBzActivity.this,
                        android.R.layout.simple_spinner_item,
                        FaultDictionary.causeCategories[position]);
                kindAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                faultKindSpinner.setAdapter(kindAdapter);
                // Stored after the new kind adapter is set; the kind listener and submit read this
                // index, so it must always match the party whose kind list is on screen.
                selectedKindIndex = position;
                // A party other than the operator name resource can never have device details, so
                // the section is hidden and isDevice is cleared. For the operator, visibility is
                // left to the sub-kind listener.
                if (!resources.getString(R.string.operator_name)
                        .equals(providerResSpinner.getSelectedItem().toString())) {
                    deviceLayout.setVisibility(View.GONE);
                    isDevice = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        providerResSpinner.setOnItemSelectedListener(resListener);

        OnItemSelectedListener faultKindListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The "线路" kind swaps the device section for the line section. Any other kind only
                // hides the line section and clears isLine, which drops the line fields from
                // validation and submit.
                if ("线路".equals(faultKindSpinner.getSelectedItem().toString())) {
                    deviceLayout.setVisibility(View.GONE);
                    lineLayout.setVisibility(View.VISIBLE);
                    isLine = true;
                } else {
                    isLine = false;
                    lineLayout.setVisibility(View.GONE);
                }
                // The sub-kind list is two-dimensional: party index first, kind position second.
                // With party 1 selected and kind 3 chosen, the spinner shows causeDetails[1][3].
                ArrayAdapter<String> faultSubKindAdapter = new ArrayAdapter<String>(
                        PelFeedbackBzActivity.this,
                        android.R.layout.simple_spinner_item,
                        FaultDictionary.causeDetails[selectedKindIndex][position]);
                faultSubKindAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                faultSubKindSpinner.setAdapter(faultSubKindAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        };
        faultKindSpinner.setOnItemSelectedListener(faultKindListener);

        OnItemSelectedListener faultSubKindListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Only these two sub-kind labels can open the device section, and only when the
                // responsible party equals the operator name resource; all other sub-kinds hide it
                // and clear isDevice.
                if ("局内设备".equals(faultSubKindSpinner.getSelectedItem().toString())
                        || "用户端接入设备".equals(faultSubKindSpinner
                        .getSelectedItem().toString())) {
                    if (resources.getString(R.string.operator_name).equals(
                            providerResSpinner.getSelectedItem().toString())) {
                        deviceLayout.setVisibility(View.VISIBLE);
                        isDevice = true;
                        // The vendor spinner is built lazily, the first time the device section
                        // actually appears.
                        if (!isDeviceDataLoaded)
                            initProviderSpinner();
                    }
                } else {
                    deviceLayout.setVisibility(View.GONE);
                    isDevice = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        };
        faultSubKindSpinner.setOnItemSelectedListener(faultSubKindListener);

        // City names come from cityNames[provincePosition], and submit reads cityCodes with the
        // same two positions, so each names array and its codes array must line up index for
        // index.
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                FaultDictionary.provinceNames);
        provinceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        faultProvinceSpinner.setAdapter(provinceAdapter);
        OnItemSelectedListener provinceListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
                        PelFeedbackBzActivity.this,
                        android.R.layout.simple_spinner_item,
                        FaultDictionary.cityNames[position]);
                cityAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                faultCitySpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        faultProvinceSpinner.setOnItemSelectedListener(provinceListener);
    }

    /**
     * Fills the vendor spinner. Its listener chooses between the free-text vendor name (for "其它")
     * and the equipment kind spinner for every other vendor.
     */
    private void initProviderSpinner() {
        ArrayAdapter<String> providerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                FaultDictionary.vendorNames);
        providerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providerSpinner.setAdapter(providerAdapter);
        OnItemSelectedListener providerListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if ("其它".equals(providerSpinner.getSelectedItem().toString())) {
                    deviceSpinnerLayout.setVisibility(View.GONE);
                    deviceInputLayout.setVisibility(View.VISIBLE);
                    isInputProvider = true;
                } else {
                    deviceSpinnerLayout.setVisibility(View.VISIBLE);
                    deviceInputLayout.setVisibility(View.GONE);
                    isInputProvider = false;
                    // Runs on every non-"其它" vendor selection, so each vendor change rebuilds the
                    // equipment kind adapter and resets the kind to its first entry, which
                    // triggers a new subtype list.
                    initEquipKindSpinner();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        providerSpinner.setOnItemSelectedListener(providerListener);
    }

    /**
     * Fills the equipment kind spinner. Its listener shows the free-text subtype field for "其它设备"
     * and otherwise loads equipmentSubtypes at the kind's position into the subtype spinner.
     */
    private void initEquipKindSpinner() {
        ArrayAdapter<String> equipKindAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                FaultDictionary.equipmentTypes);
        equipKindAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equipKindSpinner.setAdapter(equipKindAdapter);
        OnItemSelectedListener equipKindListener = new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if ("其它设备".equals(equipKindSpinner.getSelectedItem()
                        .toString())) {
                    isInputKind = true;
                    equipSubKindInputLayout.setVisibility(View.VISIBLE);
                    equipSubKindSpinnerLayout.setVisibility(View.GONE);
                } else {
                    isInputKind = false;
                    equipSubKindInputLayout.setVisibility(View.GONE);
                    equipSubKindSpinnerLayout.setVisibility(View.VISIBLE);
                    // The subtype list is indexed by kind position; submit reads
                    // equipmentSubtypeCodes with the same kind and subtype positions, so the names
                    // and codes tables must have matching shapes.
                    ArrayAdapter<String> equipSubKindAdapter = new ArrayAdapter<String>(
                            PelFeedbackBzActivity.this,
                            android.R.layout.simple_spinner_item,
                            FaultDictionary.equipmentSubtypes[position]);
                    equipSubKindAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    equipSubKindSpinner.setAdapter(equipSubKindAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        };
        equipKindSpinner.setOnItemSelectedListener(equipKindListener);
    }

    /**
     * Binds every view and wires the two image-button pairs; each pair shares one listener and
     * shows the chosen button by giving it the selected background and the other the unselected
     * one.
     */
    private void initViews() {
        isFeedRadioGroup = (LinearLayout) findViewById(R.id.is_feed_rg);
        isFeedYesButton = (ImageButton) findViewById(R.id.is_feed_yes);
        isFeedNoButton = (ImageButton) findViewById(R.id.is_feed_no);
        faultFeedbackLayout = (LinearLayout) findViewById(R.id.fault_feedback_ly);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback_ly);
        feedbackEdit = (EditText) findViewById(R.id.feedback_et);
        OnClickListener feedbackListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons, so the clicked button is identified by
                // comparing view ids.
                if (view.getId() == isFeedYesButton.getId()) {
                    feedbackLayout.setVisibility(View.VISIBLE);
                    faultFeedbackLayout.setVisibility(View.GONE);
                    isFeedback = true;
                    isFeedYesButton
                            .setBackgroundResource(R.drawable.singleselected);
                    isFeedNoButton
                            .setBackgroundResource(R.drawable.singleselect);
                } else if (view.getId() == isFeedNoButton.getId()) {
                    // "No" switches to the fault form. From here on validateInput checks the test
                    // method and result fields, and submit sends IsFeedback "0".
                    faultFeedbackLayout.setVisibility(View.VISIBLE);
                    feedbackLayout.setVisibility(View.GONE);
                    isFeedYesButton
                            .setBackgroundResource(R.drawable.singleselect);
                    isFeedNoButton
                            .setBackgroundResource(R.drawable.singleselected);
                    isFeedback = false;
                }
            }

        };
        isFeedYesButton.setOnClickListener(feedbackListener);
        isFeedNoButton.setOnClickListener(feedbackListener);

        isLeftYesButton = (ImageButton) findViewById(R.id.is_left_yes);
        isLeftNoButton = (ImageButton) findViewById(R.id.is_left_no);
        localLayout = (LinearLayout) findViewById(R.id.local_ly);
        isLeftRadioGroup = (LinearLayout) findViewById(R.id.is_left_rg);
        OnClickListener localLeftlistener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == isLeftYesButton.getId()) {
                    localLayout.setVisibility(View.VISIBLE);
                    isLocal = true;
                    isLeftYesButton
                            .setBackgroundResource(R.drawable.singleselected);
                    isLeftNoButton
                            .setBackgroundResource(R.drawable.singleselect);
                    // Only the first "yes" builds the spinners; the flag keeps later toggles from
                    // replacing adapters and losing the user's selections.
                    if (!isProviderInitialized)
                        initSpinners();
                } else if (view.getId() == isLeftNoButton.getId()) {
                    // Hiding the section leaves isDevice, isLine and the spinner selections
                    // untouched; submit ignores them because every read of them sits under the
                    // isLocal branch.
                    localLayout.setVisibility(View.GONE);
                    isLocal = false;
                    isLeftYesButton
                            .setBackgroundResource(R.drawable.singleselect);
                    isLeftNoButton
                            .setBackgroundResource(R.drawable.singleselected);
                }
            }

        };
        isLeftYesButton.setOnClickListener(localLeftlistener);
        isLeftNoButton.setOnClickListener(localLeftlistener);

        providerResSpinner = (Spinner) findViewById(R.id.provider_res_sp);
        faultKindSpinner = (Spinner) findViewById(R.id.fault_kind_sp);
        faultSubKindSpinner = (Spinner) findViewById(R.id.fault_sub_kind_sp);
        faultProvinceSpinner = (Spinner) findViewById(R.id.fault_province_sp);
        faultCitySpinner = (Spinner) findViewById(R.id.fault_city_sp);
        faultDescEdit = (EditText) findViewById(R.id.fault_desc_et);
        feedbackTimeEdit = (EditText) findViewById(R.id.feedbakc_time_et);
        feedbackTimeButton = (Button) findViewById(R.id.btnFeedbackTime);
        // Hides the soft keyboard, then opens a date-time picker seeded with the current time in
        // "yyyy-MM-dd HH:mm:ss" format; the picker writes its result into feedbackTimeEdit.
        feedbackTimeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideIM(v);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new java.util.Date());

                Dialog dialog = new DialogFactory().createDateTimePickerDialog(
                        PelFeedbackBzActivity.this, feedbackTimeEdit, date);
                dialog.show();
            }
        });
        testMethodEdit = (EditText) findViewById(R.id.test_method_et);
        testResultEdit = (EditText) findViewById(R.id.test_result_et);
        providerSpinner = (Spinner) findViewById(R.id.provider_sp);
        equipKindSpinner = (Spinner) findViewById(R.id.equip_kind_sp);
        equipSubKindSpinner = (Spinner) findViewById(R.id.equip_sub_kind_sp);
        equipSubKindEdit = (EditText) findViewById(R.id.equip_sub_kind_et);
        deviceLayout = (LinearLayout) findViewById(R.id.device_ly);
        deviceNameEdit = (EditText) findViewById(R.id.device_name_et);
        providerNameEdit = (EditText) findViewById(R.id.provider_name_et);
        deviceInputLayout = (LinearLayout) findViewById(R.id.device_input_ly);
        deviceSpinnerLayout = (LinearLayout) findViewById(R.id.device_spinner_ly);
        equipSubKindSpinnerLayout = (LinearLayout) findViewById(R.id.equip_sub_kind_sp_ly);
        equipSubKindInputLayout = (LinearLayout) findViewById(R.id.equip_sub_kind_input_ly);
        lineLayout = (LinearLayout) findViewById(R.id.line_ly);
        lineNameEdit = (EditText) findViewById(R.id.line_name_et);
        faultPartEdit = (EditText) findViewById(R.id.fault_part_et);

        confirmButton = (Button) findViewById(R.id.confirm);
        // The submit call runs only from the dialog's positive button, and the dialog is dismissed
        // first so that validation messages and the wait dialog appear on their own.
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                        PelFeedbackBzActivity.this);
                builder.setMessage(resources.getString(R.string.confirm_to_reply_order));
                builder.setPositiveButtonResId(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                submit();
                            }
                        });
                builder.setNegativeButtonResId(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.buildAlertDialog().show();
            }

        });

        // Leaves without setting a result code, unlike the success path in handleSubmitResult.
        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns false at the first missing field after showing a dialog for it, so the order of the
     * checks decides which message the user sees. Empty means exactly "", so text made only of
     * spaces passes. Plain-feedback mode checks only the feedback text. Fault mode checks the
     * local fields only when isLocal is true, then always checks test method and result.
     */
    private Boolean validateInput() {
        DialogFactory dialogCreator;
        if (isFeedback) {
            // 反馈信息
            if ("".equals(feedbackEdit.getText().toString())) {
                dialogCreator = new DialogFactory();
                dialogCreator.createConfirmDialog(this,
                        "提示",
                        "反馈信息不能为空",
                        "确定").show();
                return false;
            }

        } else {
            // 地市定责
            if (isLocal) {
                if ("".equals(faultDescEdit.getText().toString())) {
                    dialogCreator = new DialogFactory();
                    dialogCreator.createConfirmDialog(this,
                            "提示",
                            "故障原因不能为空",
                            "确定").show();
                    return false;
                }
                // The device name is required whenever the device section is active, whichever
                // vendor or kind is chosen.
                if (isDevice) {
                    if (deviceNameEdit.getText().toString().equals("")) {
                        dialogCreator = new DialogFactory();
                        dialogCreator.createConfirmDialog(this,
                                "提示",
                                "设备名称及型号不能为空",
                                "确定").show();
                        return false;
                    }
                }
                // The free-text vendor name is needed only when the vendor spinner shows "其它".
                if (isDevice && isInputProvider) {
                    if (providerNameEdit.getText().toString().equals("")) {
                        dialogCreator = new DialogFactory();
                        dialogCreator.createConfirmDialog(this,
                                "提示",
                                "厂家名称不能为空",
                                "确定").show();
                        return false;
                    }
                }
                // The free-text subtype is checked only when a listed vendor is chosen, because
                // the "其它" vendor hides the equipment kind spinners altogether.
                if (isDevice && !isInputProvider && isInputKind) {
                    if (equipSubKindEdit.getText().toString().equals("")) {
                        dialogCreator = new DialogFactory();
                        dialogCreator.createConfirmDialog(this,
                                "提示",
                                "设备子类型不能为空",
                                "确定").show();
                        return false;
                    }
                }
                if (isLine) {
                    if (lineNameEdit.getText().toString().equals("")) {
                        dialogCreator = new DialogFactory();
                        dialogCreator.createConfirmDialog(this,
                                "提示",
                                "干线名称不能为空",
                                "确定").show();
                        return false;
                    }
                    if (faultPartEdit.getText().toString().equals("")) {
                        dialogCreator = new DialogFactory();
                        dialogCreator.createConfirmDialog(this,
                                "提示",
                                "故障段落不能为空",
                                "确定").show();
                        return false;
                    }
                }
            }
            // Test method and result are required for every fault report, whether or not the city
            // assigns responsibility.
            if (testMethodEdit.getText().toString().equals("")) {
                dialogCreator = new DialogFactory();
                dialogCreator.createConfirmDialog(this,
                        "提示",
                        "请填写测试方法!",
                        "确定").show();
                return false;
            }
            if (testResultEdit.getText().toString().equals("")) {
                dialogCreator = new DialogFactory();
                dialogCreator.createConfirmDialog(this,
                        "提示",
                        "请填写测试结果!",
                        "确定").show();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the request JSON only when validation passes, so an invalid form sends nothing. Flags
     * are sent as the strings "1" and "0", and keys for inactive branches are left out or sent
     * empty.
     */
    private void submit() {
        if (validateInput()) {
            JSONObject paramsValues = new JSONObject();
            try {
                if (isFeedback) {
                    paramsValues.put("IsFeedback", "1");
                    paramsValues.put("FeedbackContent", feedbackEdit.getText());
                } else {
                    paramsValues.put("IsFeedback", "0");
                    if (isLocal) {
                        paramsValues.put("IsLocal", "1");
                        paramsValues.put("FaultReason", faultDescEdit.getText());
                        // Each code is read from a parallel codes table at the selected spinner
                        // position. For example, responsible party position 1 sends
                        // sourceCodes[1], and kind position 2 under that party sends
                        // causeSubCategoryCodes[1][2].
                        paramsValues.put("Responsor", FaultDictionary.sourceCodes[providerResSpinner.getSelectedItemPosition()]);
                        paramsValues
                                .put("FaultKind",
                                        FaultDictionary.causeSubCategoryCodes[selectedKindIndex][faultKindSpinner
                                                .getSelectedItemPosition()]);
                        // The sub-kind code needs three indexes: the stored party index, the kind
                        // position and the sub-kind position, matching how the sub-kind list was
                        // built.
                        paramsValues
                                .put("FaultSubKind",
                                        FaultDictionary.causeDetailCodes[selectedKindIndex][faultKindSpinner.getSelectedItemPosition()][faultSubKindSpinner.getSelectedItemPosition()]);
                        paramsValues.put("FaultProvince", FaultDictionary.provinceCodes[faultProvinceSpinner.getSelectedItemPosition()]);
                        paramsValues.put(
                                "FaultCity",
                                FaultDictionary.cityCodes[faultProvinceSpinner.getSelectedItemPosition()][faultCitySpinner.getSelectedItemPosition()]);
                        if (isDevice) {
                            paramsValues.put("IsDevice", "1");
                            // The Provider code is read even when the vendor is "其它", in which
                            // case it is the code at that entry's position.
                            paramsValues.put("Provider", FaultDictionary.vendorCodes[providerSpinner.getSelectedItemPosition()]);
                            paramsValues.put("EquipType", deviceNameEdit.getText());
                            // With a free-text vendor, EquipKind is sent empty and no IsInputKind
                            // or EquipSubKind key is added.
                            if (isInputProvider) {
                                paramsValues.put("IsInput", "1");
                                paramsValues.put("ProviderName", providerNameEdit.getText());
                                paramsValues.put("EquipKind", "");
                            } else {
                                paramsValues.put("IsInput", "0");
                                paramsValues.put("ProviderName", "");
                                paramsValues.put("EquipKind", FaultDictionary.equipmentTypeCodes[equipKindSpinner.getSelectedItemPosition()]);
                                // The subtype is sent as free text or as a code, but IsInputKind
                                // is set in both cases.
                                if (isInputKind) {
                                    paramsValues.put("IsInputKind", "1");
                                    paramsValues.put("EquipSubKind", equipSubKindEdit.getText());
                                } else {
                                    paramsValues.put("IsInputKind", "0");
                                    paramsValues.put("EquipSubKind",
                                            FaultDictionary.equipmentSubtypeCodes[equipKindSpinner.getSelectedItemPosition()][equipSubKindSpinner
                                                    .getSelectedItemPosition()]);
                                }
                            }
                        } else {
                            paramsValues.put("IsDevice", "0");
                        }
                        if (isLine) {
                            paramsValues.put("IsLine", "1");
                            paramsValues.put("LineName", lineNameEdit.getText());
                            paramsValues.put("FaultPart", faultPartEdit.getText());
                        } else {
                            paramsValues.put("IsLine", "0");
                        }
                    } else {
                        paramsValues.put("IsLocal", "0");
                    }
                    paramsValues.put("TestMethod", testMethodEdit.getText());
                    paramsValues.put("TestResult", testResultEdit.getText());
                }
                // These identifiers and the operation name are added in both modes, after the
                // mode-specific keys.
                paramsValues.put("WorkOrderID", workOrderId);
                paramsValues.put("OrderID", orderId);
                paramsValues.put("StaffId", SessionManager.getInstance()
                        .getStaffId());
                paramsValues.put("OperName", "feedbackPelOrderForEBiz");

                // The same endpoint string is passed here for signing and below to query.ajax, so
                // a change must be made in both places.
                Map<String, Object> params = RequestBuilder.createSignedParams(
                        "http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations", paramsValues);

                // Shown before the request starts and stored in the field so that the callback can
                // dismiss it. Cancelling it aborts the request through the listener set up in
                // createFeedbackDialog.
                submitDialog = createFeedbackDialog(R.string.submitting_and_wait);
                submitDialog.show();
                // The response is cast to JSONObject and handed on only after the wait dialog is
                // dismissed, so result dialogs never appear beneath it.
                callback = new JsonAjaxCallback() {
                    @Override
                    public void callback(String url, Object object,
                                         AjaxStatus status) {
                        handleResult(url, (JSONObject) object, status);
                    }

                    public void handleResult(String url, JSONObject json,
                                             AjaxStatus status) {
                        submitDialog.dismiss();
                        handleSubmitResult(url, json, status);
                    }
                };
                Log.e("PelFeedbackBzActivity", "请求参数json:" + paramsValues.toString());
                query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations",
                        params, JSONObject.class, callback);

            } catch (JSONException e) {
                AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                        R.string.json_parser_failed);
                e.printStackTrace();
            } catch (Exception e) {
                AlertDialogHelper.showDialog(this, R.string.opt_prompt,
                        R.string.unknown_error);
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates the wait dialog. Its cancel listener calls query.ajaxCancel, so backing out of the
     * dialog also stops the pending request.
     */
    private Dialog createFeedbackDialog(int msgId) {
        Dialog dialog;
        dialog = new DialogFactory().createWaitDialog(this, "确定要反馈吗?");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Wraps the success action in a ResultHandler and passes it to LoginCheckCallback with the raw
     * response. onSuccess is the only outcome this activity overrides; every other outcome is left
     * to those two classes.
     */
    private void handleSubmitResult(String url, JSONObject json,
                                    AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {

            @Override
            protected void onSuccess(final JSONObject result) throws Exception {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                        PelFeedbackBzActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result code from ToggleState.ENABLED is set before finish, so the
                        // calling screen can tell a successful submission from a plain cancel.
                        PelFeedbackBzActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
                        dialog.dismiss();
                        PelFeedbackBzActivity.this.finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };
        LoginCheckCallback callback = new LoginCheckCallback(this);
        callback.handleResponse(url, json, status, handler);
    }

}
