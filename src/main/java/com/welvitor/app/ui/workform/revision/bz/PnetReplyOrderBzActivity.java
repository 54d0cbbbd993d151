/*
 * Collects a work-order reply form and posts it as JSON to a remote reply endpoint. onCreate reads
 * the order id and code from the intent, initViews binds the widgets and detaches the optional
 * rows, and initSpinners fills the fixed spinners from string arrays while building label-to-code
 * maps. Choosing a fault kind cascades into the equipment-level and fault-reason spinners, and
 * choosing a reason cascades into the sub-reason spinner. Some reasons also attach provider and
 * device-name rows to the form. The selected labels, their code maps, and two position counters
 * for the optional rows are shared by the listeners and by submitReply, which validates the form,
 * sends both the code and the label of each choice, and hands the response to a login-checking
 * handler.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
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
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.NetFaultReason;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.DateUtil;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on app, query, hideIM and setupActionBar, which it does not declare and so inherits from
 * BaseActivity.
 */
public class PnetReplyOrderBzActivity extends BaseActivity {
    private Spinner faultLevelSpinner;
    private Spinner netLevelSpinner;
    private Spinner faultKindSpinner;
    private Spinner netEquipLevelSpinner;
    private Spinner faultReasonSpinner;
    private Spinner faultSubReasonSpinner;
    private Spinner equipProviderSpinner;
    private Spinner responserSpinner;
    private ImageButton leftYesButton;
    private ImageButton leftNoButton;
    private ImageButton adjustYesButton;
    private ImageButton adjustNoButton;
    private EditText faultDescEt;
    private EditText maintenanceStaffEt;
    private EditText equipNameEt;
    private EditText affectAreaEt;
    private EditText leftProblemDescEt;
    private EditText adjustResDescEt;
    private EditText recoverTimeEt;
    private Button recoverTimeButton;
    private Button chooseStaffButton;
    private Button confirmButton;
    private Button cancelButton;
    private TextView workOrderCodeTv;
    /**
     * Container whose children are the form rows; the optional rows below are added to it and
     * removed from it by index while the user edits the form.
     */
    private LinearLayout sectionLayout;
    /**
     * Optional rows kept as fields while detached, so they can be inserted again later without
     * being inflated again.
     */
    private LinearLayout leftProblemLayout;
    private LinearLayout adjustResLayout;
    private LinearLayout equipNameLayout;
    private LinearLayout providerLayout;
    /**
     * Holds whichever wait dialog was shown last: first the loading dialog from initSpinners, then
     * the one created by each submit.
     */
    private Dialog loadingDialog;
    private AjaxCallback<JSONObject> submitCallback;

    private String workOrderId;
    private String workOrderCode;
    /**
     * Starts as the logged-in staff id and is replaced by the id returned from the staff picker.
     */
    private Long maintenanceStaffId;
    private String partyType;

    private Resources resources;
    private Session session;

    /**
     * Each flag is true only while its optional row is attached, so repeated clicks on the same
     * choice never add a view that already has a parent, which addView would reject.
     */
    boolean hasLeftIssue = false;
    boolean hasAdjustRes = false;
    boolean hasEquipDevice = false;

    /**
     * Child position at which the left-problem and resource-adjustment rows are inserted. It
     * starts at 1, so they go right after the first child, and it grows by one for each of these
     * rows that is attached.
     */
    int sectionIndex = 1;
    /**
     * Insert position for the provider row, kept in step with sectionIndex. Example: after both
     * "yes" buttons it is 3, so provider goes in at 3, the counter becomes 4, and the device-name
     * row lands at 4 just below it.
     */
    int childIndex = sectionIndex;

    /**
     * Each coded field pairs the label currently shown with a map from label to the code that is
     * submitted. The codes are derived from each label's position in its string array.
     */
    private String selectedFaultGrade = "";
    private Map<String, String> faultGradeCodes = new HashMap<String, String>();

    private String selectedNetGrade = "";
    private Map<String, String> netGradeCodes = new HashMap<String, String>();

    private String selectedFaultKind = "";
    private Map<String, String> faultKindCodes = new HashMap<String, String>();

    private String selectedNetEquipGrade = "";
    private Map<String, String> netEquipGradeCodes = new HashMap<String, String>();

    private String selectedFaultReason = "";
    /**
     * Maps a reason's display name to its key in NetFaultReason. The map is rebuilt whenever the
     * fault kind changes.
     */
    Map<String, String> faultReasonCodes = new HashMap<String, String>();

    /**
     * Maps a sub-reason's display name to its key in NetFaultReason. The map is rebuilt whenever
     * the fault reason changes.
     */
    private String selectedFaultSubReason = "";
    Map<String, String> faultSubReasonCodes = new HashMap<String, String>();

    private String selectedResponser = "";
    private Map<String, String> responserCodes = new HashMap<String, String>();

    private String selectedEquipProvider = "";
    private Map<String, String> equipProviderCodes = new HashMap<String, String>();


    /**
     * Opens a date-time picker that writes into recoverTimeEt, starting from the current time
     * formatted as yyyy-MM-dd HH:mm:ss.
     */
    private OnClickListener recoverTimeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnRecoverTime:
                    hideIM(v);
                    String initDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    DialogFactory factory = new DialogFactory();
                    factory.createDateTimePickerDialog(PnetReplyOrderBzActivity.this, recoverTimeEt, initDateTime).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters here: resources and session must be set before initViews, which reads the
     * session staff and the order code. The spinners must exist before initSpinners attaches
     * adapters to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xj_pnet_workorder_reply);
        setupActionBar("回单", true, false);
        resources = this.getResources();
        session = app.getSession();
        Bundle bundle = this.getIntent().getExtras();
        workOrderId = bundle.getString("WorkOrderID");
        workOrderCode = bundle.getString("WorkOrderCode");
        initViews();
        initSpinners();
        // Fills the reason and sub-reason tables. They are read only inside the spinner selection
        // listeners, which Android calls during layout, after onCreate has returned.
        NetFaultReason.init();
        NetFaultReason.initSubReason();
    }

    /**
     * Fills the five fixed spinners (fault grade, net grade, fault kind, responsible party,
     * provider) from string arrays. For each one it builds the label-to-code map and a listener
     * that stores the chosen label.
     */
    private void initSpinners() {
        loadingDialog = this.showLoadingDialog(R.string.loading_and_wait);
        loadingDialog.show();
        JSONObject data = new JSONObject();
    	OnItemSelectedListener selectListener = null;
    	try {
            String[] list = this.getResources().getStringArray(R.array.faultGrade);
            // Code is the position plus 100: the first label maps to "100", the third to "102".
            for (int i = 0; i < list.length; i++)
                faultGradeCodes.put(list[i], (i + 100) + "");
            ArrayAdapter<String> faultLevelAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, list);
            faultLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            faultLevelSpinner.setAdapter(faultLevelAdapter);
            faultLevelSpinner.setPrompt("选择故障级别");
            selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    // Reads the label by position from the same array the adapter uses, so the
                    // stored label always matches a key in faultGradeCodes.
                    selectedFaultGrade  = PnetReplyOrderBzActivity.this.getResources().getStringArray(R.array.faultGrade)[position];
                    Log.i("PnetReplyOrderBzActivity","选择的故障级别" + selectedFaultGrade + " arg3:" + id + " arg2:" + position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };
            faultLevelSpinner.setOnItemSelectedListener(selectListener);

            list = this.getResources().getStringArray(R.array.netGrade);
            for (int i = 0; i < list.length; i++)
                netGradeCodes.put(list[i], (i + 100)+"");
            ArrayAdapter<String> netLevelAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, list);
            netLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            netLevelSpinner.setAdapter(netLevelAdapter);
            netLevelSpinner.setPrompt("选择网络级别");
            selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    selectedNetGrade  = PnetReplyOrderBzActivity.this.getResources().getStringArray(R.array.netGrade)[position];
                    Log.i("PnetReplyOrderBzActivity","选择的netGrade" + selectedNetGrade);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };
            netLevelSpinner.setOnItemSelectedListener(selectListener);

            // Kind codes run from 600001 by position, except that position 10 gets 600099.
            // Example: i=0 gives 600001, i=9 gives 600010, i=10 gives 600099, and i=11 gives
            // 600012. These strings are the keys that loadNetEquipLevels branches on.
            list = this.getResources().getStringArray(R.array.faultKind);
            for (int i = 0; i < list.length; i++)
            {
                int index = 600001 + i;
                if(i == 10){
                    index = 600099;
                }
                faultKindCodes.put(list[i], index + "");
            }
            ArrayAdapter<String> faultKindAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, list);
            faultKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            faultKindSpinner.setAdapter(faultKindAdapter);
            faultKindSpinner.setPrompt("选择专业类型");
            selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    selectedFaultKind = PnetReplyOrderBzActivity.this.getResources().getStringArray(R.array.faultKind)[position];
                    Log.i("PnetReplyOrderBzActivity","选择的faultKind" + selectedFaultKind);
                    // Equipment levels are chosen by the kind's code, while reasons are looked up
                    // by the kind's label, because NetFaultReason.reasonKindRela is keyed by
                    // label.
                    loadNetEquipLevels(faultKindCodes.get(selectedFaultKind).toString());
                    loadFaultReasons(selectedFaultKind);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };
            faultKindSpinner.setOnItemSelectedListener(selectListener);

            list = this.getResources().getStringArray(R.array.responserValue);
            // Responsible-party codes are 1-based: the first label sends "1".
            for (int i = 0; i < list.length; i++)
                responserCodes.put(list[i], (i + 1)+"");
            ArrayAdapter<String> responserAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, list);
            responserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            responserSpinner.setAdapter(responserAdapter);
            responserSpinner.setPrompt("选择责任方");
            selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    selectedResponser  = PnetReplyOrderBzActivity.this.getResources().getStringArray(R.array.responserValue)[position];
                    Log.i("PnetReplyOrderBzActivity","选择的responserValue" + selectedResponser);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };
            responserSpinner.setOnItemSelectedListener(selectListener);

            list = this.getResources().getStringArray(R.array.faultProvider);
            // Provider codes are the position plus 100, except position 16, which would give 116
            // and is sent as 999 instead. Example: i=15 gives "115", i=16 gives "999", i=17 gives
            // "117".
            for (int i = 0; i < list.length; i++){
                int providerCode = (i + 100);
                if (providerCode == 116) providerCode = 999;
                equipProviderCodes.put(list[i], providerCode + "");
            }
            ArrayAdapter<String> providerAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, list);
            providerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            equipProviderSpinner.setAdapter(providerAdapter);
            equipProviderSpinner.setPrompt("选择厂家");
            selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    selectedEquipProvider  = PnetReplyOrderBzActivity.this.getResources().getStringArray(R.array.faultProvider)[position];
                    Log.i("PnetReplyOrderBzActivity","选择的faultProvider" + selectedEquipProvider);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };
            equipProviderSpinner.setOnItemSelectedListener(selectListener);
            // The provider row is detached here, while the device-name row is detached in
            // initViews. The reason listener always re-inserts both together.
            sectionLayout.removeView(providerLayout);
            // Reached only when every spinner was set up without an exception.
            loadingDialog.dismiss();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the equipment-level spinner for a fault-kind code. The map is replaced with a fresh
     * one first, so codes from the previous kind never carry over.
     */
    public void loadNetEquipLevels(String faultKindId) {
        netEquipGradeCodes = new HashMap<String, String>();
        String[] netEquipGradeList = null;
        if (faultKindId != null && "600001".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600001);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                // Each kind has its own code base, and the code is the base plus the label's
                // position. Example: for 600002 the second label maps to "20002"; for 600001 the
                // first maps to "30000".
                netEquipGradeCodes.put(netEquipGradeList[i], (30000 + i) + "");
            }
        } else if (faultKindId != null && "600002".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600002);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (20001 + i) + "");
            }
        } else if (faultKindId != null && "600003".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600003);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (10000 + i) + "");
            }
        } else if (faultKindId != null && "600004".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600004);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (40000 + i) + "");
            }
        } else if (faultKindId != null && "600005".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600005);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (60000 + i) + "");
            }
        } else if (faultKindId != null && "600006".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600006);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (70000 + i) + "");
            }
        } else if (faultKindId != null && "600007".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600007);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (50000 + i) + "");
            }
        } else if (faultKindId != null && "600008".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600008);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (80000 + i) + "");
            }
        } else if (faultKindId != null && "600009".equalsIgnoreCase(faultKindId)) {
            // Kinds 600009 and 600010 load labels but add no codes. The empty map then makes
            // submitReply leave out net_equip_grade for these kinds.
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600009);
        } else if (faultKindId != null && "600010".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600010);
        } else if (faultKindId != null && "600099".equalsIgnoreCase(faultKindId)) {
            netEquipGradeList = this.getResources().getStringArray(R.array.netEquipmentLevel600099);
            for (int i = 0; i < netEquipGradeList.length; i++) {
                netEquipGradeCodes.put(netEquipGradeList[i], (90000 + i) + "");
            }
        }
        // A kind matching no branch leaves the list null, so the spinner keeps its current
        // adapter. The empty map still keeps the grade out of the request.
        if (netEquipGradeList != null) {
            ArrayAdapter<String> netEquipAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, netEquipGradeList);
            netEquipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            netEquipLevelSpinner.setAdapter(netEquipAdapter);
            netEquipLevelSpinner.setPrompt("选择网络设备级别");
            netEquipAdapter.notifyDataSetChanged();
            OnItemSelectedListener selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    // Reads the label from the spinner rather than from a resource array, because
                    // the backing array differs per kind.
                    selectedNetEquipGrade  = (String) netEquipLevelSpinner.getItemAtPosition (position);
                    Log.i("PnetReplyOrderBzActivity","选择的netEquipmentLevel" + selectedNetEquipGrade);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };
            netEquipLevelSpinner.setOnItemSelectedListener(selectListener);
        }
        // Clears the stored grade whenever the current kind has no codes, so a label left over
        // from an earlier kind is not kept.
        if (netEquipGradeCodes.size() == 0 || netEquipGradeList == null) {
            selectedNetEquipGrade = "";
        }
    }

    /**
     * Rebuilds the reason spinner for a fault-kind label. Each reason key from reasonKindRela is
     * turned into its display name through reasonMap, and the names are shown in the order of the
     * keys.
     */
    public void loadFaultReasons(String faultKindName) {
        List<String> faultReasons = NetFaultReason.reasonKindRela.get(faultKindName);
        faultReasonCodes.clear();
        // Stays null until the new adapter's selection callback fires and stores the reason
        // actually shown.
        selectedFaultReason = null;
        String[] listChild = null;
        if (faultReasons != null) {
            List reasonNames = new LinkedList();
            for (int i = 0; i < faultReasons.size(); i++)
            {
                // Display name is the map key and the NetFaultReason key is the value. The
                // listener uses this map to turn the chosen name back into the key for sub-reason
                // lookup and submission.
                faultReasonCodes.put(NetFaultReason.reasonMap.get(faultReasons.get(i)), faultReasons.get(i));
                reasonNames.add(NetFaultReason.reasonMap.get(faultReasons.get(i)));
            }
            listChild = (String[]) reasonNames.toArray(new String[]{});
        } else {
            // A kind with no reasons of its own empties both lists, so no reason of the kind
            // picked before is shown or sent.
            listChild = new String[0];
            loadFaultSubReasons("");
        }
        if (listChild != null) {
            ArrayAdapter<String> faultReasonAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, listChild);
            faultReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            faultReasonSpinner.setAdapter(faultReasonAdapter);
            faultReasonSpinner.setPrompt("选择故障原因大类");
            faultReasonAdapter.notifyDataSetChanged();
            OnItemSelectedListener selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    selectedFaultReason  = (String) faultReasonSpinner.getItemAtPosition(position);
                    Log.i("PnetReplyOrderBzActivity","选择的faultReason" + selectedFaultReason);
                    // Only these two reason labels need equipment details. Switching to either
                    // attaches the provider and device-name rows; switching to any other reason
                    // detaches them.
                    if (selectedFaultReason.equals("设备硬件故障") || selectedFaultReason.equals("设备软件故障")) {
                        if (!hasEquipDevice) {
                            hasEquipDevice = true;
                            // Provider goes at childIndex, and the counter is then advanced so the
                            // device-name row is placed directly below it. The removal branch
                            // undoes the single extra step.
                            sectionLayout.addView(providerLayout, childIndex);
                            childIndex++;
                            sectionLayout.addView(equipNameLayout, childIndex);
                        }
                    } else {
                        if (hasEquipDevice) {
                            hasEquipDevice = false;
                            sectionLayout.removeView(providerLayout);
                            sectionLayout.removeView(equipNameLayout);
                            childIndex--;
                        }
                    }
                    // Cascades to the sub-reasons of the chosen reason, passing its key rather
                    // than its display name.
                    loadFaultSubReasons(faultReasonCodes.get(selectedFaultReason));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
            faultReasonSpinner.setOnItemSelectedListener(selectListener);
        }
    }

    /**
     * Rebuilds the sub-reason spinner for a reason key. An empty or unknown key finds no list in
     * subReasonRela and produces an empty spinner and an empty map. The empty map makes
     * submitReply leave out sub_reason.
     */
    public void loadFaultSubReasons(String selectedReasonValue) {
        faultSubReasonCodes.clear();
        selectedFaultSubReason = null;
        Log.w("updateFaultSubReasonSpiner-faultReason",selectedReasonValue);
        List<String> subReasonList = NetFaultReason.subReasonRela.get(selectedReasonValue);
        List subReasonNames = new LinkedList();
        String[] subReasonLevels = new String[0];
        Log.w("updateFaultSubReasonSpiner-subReasonList",String.valueOf(subReasonList));
        if (subReasonList != null) {
            for (int i = 0; i < subReasonList.size(); i++)
            {
                // Same shape as the reason map: display name to NetFaultReason key, built from
                // subReasonMap.
                faultSubReasonCodes.put(NetFaultReason.subReasonMap.get(subReasonList.get(i)), subReasonList.get(i));
                subReasonNames.add(NetFaultReason.subReasonMap.get(subReasonList.get(i)));
            }
            Log.w("updateFaultSubReasonSpiner-subReasonLabel",subReasonNames.toString());
            subReasonLevels = (String[]) subReasonNames.toArray(new String[]{});
        }
        if (subReasonLevels != null) {
            ArrayAdapter<String> faultReasonAdapter = new ArrayAdapter<String>(PnetReplyOrderBzActivity.this, android.R.layout.simple_spinner_item, subReasonLevels);
            faultReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            faultSubReasonSpinner.setAdapter(faultReasonAdapter);
            faultSubReasonSpinner.setPrompt("选择故障原因小类");
            faultReasonAdapter.notifyDataSetChanged();
            OnItemSelectedListener selectListener = new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);
                    selectedFaultSubReason  = (String) faultSubReasonSpinner.getItemAtPosition(position);
                    Log.i("PnetReplyOrderBzActivity","选择的faultReason2" + selectedFaultSubReason);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
            faultSubReasonSpinner.setOnItemSelectedListener(selectListener);
        }
    }

    /**
     * Binds every widget, pre-fills the maintainer with the logged-in staff and the repair time
     * with the current time, detaches the optional rows, and wires the buttons.
     */
    private void initViews() {
        workOrderCodeTv = (TextView) findViewById(R.id.workorder_code_tv);
        workOrderCodeTv.setText(workOrderCode);
        faultLevelSpinner = (Spinner) findViewById(R.id.fault_level_sp);
        netLevelSpinner = (Spinner) findViewById(R.id.net_level_sp);
        faultKindSpinner = (Spinner) findViewById(R.id.fault_kind_sp);
        netEquipLevelSpinner = (Spinner) findViewById(R.id.netEquip_level_sp);
        faultReasonSpinner = (Spinner) findViewById(R.id.fault_reason_sp);
        faultSubReasonSpinner = (Spinner) findViewById(R.id.fault_reason_leaf_sp);
        responserSpinner = (Spinner) findViewById(R.id.responsor_sp);
        equipProviderSpinner = (Spinner) findViewById(R.id.equip_provider_sp);
        leftYesButton = (ImageButton) findViewById(R.id.is_left_yes);
        leftNoButton = (ImageButton) findViewById(R.id.is_left_no);
        adjustYesButton = (ImageButton) findViewById(R.id.is_adjust_yes);
        adjustNoButton = (ImageButton) findViewById(R.id.is_adjust_no);
        affectAreaEt = (EditText) findViewById(R.id.affect_area_et);
        maintenanceStaffEt = (EditText) findViewById(R.id.maintenance_staff_et);
        // Default maintainer comes from the session; the staff picker can replace both the name
        // and the id.
        maintenanceStaffEt.setText(session.getStaffInfo().getStaffName());
        maintenanceStaffId = session.getStaffInfo().getStaffId();
        faultDescEt = (EditText) findViewById(R.id.fault_desc_et);
        equipNameEt = (EditText) findViewById(R.id.equip_name_et);
        leftProblemDescEt = (EditText) findViewById(R.id.left_problem_desc_et);
        adjustResDescEt = (EditText) findViewById(R.id.adjust_res_desc_et);
        recoverTimeEt = (EditText) findViewById(R.id.recover_time_et);
        recoverTimeEt.setText(DateUtil.getCurrentDateTime());
        sectionLayout = (LinearLayout) findViewById(R.id.section1);
        leftProblemLayout = (LinearLayout) findViewById(R.id.left_problem_desc_layout);
        adjustResLayout = (LinearLayout) findViewById(R.id.adjust_res_desc_layout);
        equipNameLayout = (LinearLayout) findViewById(R.id.equip_name_layout);
        providerLayout = (LinearLayout) findViewById(R.id.equip_provider_layout);
        // Rows are detached so the form opens without them, matching the three flags that start as
        // false.
        sectionLayout.removeView(leftProblemLayout);
        sectionLayout.removeView(adjustResLayout);
        sectionLayout.removeView(equipNameLayout);
        recoverTimeButton = (Button) findViewById(R.id.btnRecoverTime);
        recoverTimeButton.setOnClickListener(recoverTimeClickListener);

        chooseStaffButton = (Button) findViewById(R.id.choose_maintenance_staff_btn);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens the org/staff picker for the current job's org with party type "STA". The
                // request code 131 is what onActivityResult matches on.
                intent.putExtra("OrgId", session.getCurrentJob().getOrgId() + "");
                intent.putExtra("PartyType", "STA");
                intent.setClass(PnetReplyOrderBzActivity.this, OrgStaffTreeView.class);
                startActivityForResult(intent, 131);
            }
        };
        chooseStaffButton.setOnClickListener(listener);

        confirmButton = (Button) findViewById(R.id.confirm);
        listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; submitReply runs only from the positive button.
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PnetReplyOrderBzActivity.this);
                builder.setMessage(resources.getString(R.string.confirm_to_reply_order));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PnetReplyOrderBzActivity.this.submitReply();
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
        };
        confirmButton.setOnClickListener(listener);

        cancelButton = (Button) findViewById(io.dcloud.R.id.cancel);
        listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        cancelButton.setOnClickListener(listener);

        // Yes/No act as a radio pair by swapping their backgrounds. "Yes" inserts the left-problem
        // row at sectionIndex and moves both counters forward, so rows inserted later land below
        // it. "No" reverses this.
        OnClickListener onLeftClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == leftYesButton.getId()) {
                    leftYesButton.setBackgroundResource(R.drawable.singleselected);
                    leftNoButton.setBackgroundResource(R.drawable.singleselect);
                    if (!hasLeftIssue) {
                        sectionLayout.addView(leftProblemLayout, sectionIndex);
                        hasLeftIssue = true;
                        sectionIndex++;
                        childIndex++;
                    }
                } else if (v.getId() == leftNoButton.getId()) {
                    leftYesButton.setBackgroundResource(R.drawable.singleselect);
                    leftNoButton.setBackgroundResource(R.drawable.singleselected);
                    if (hasLeftIssue) {
                        sectionLayout.removeView(leftProblemLayout);
                        hasLeftIssue = false;
                        sectionIndex--;
                        childIndex--;
                    }
                }
            }
        };
        leftYesButton.setOnClickListener(onLeftClickListener);
        leftNoButton.setOnClickListener(onLeftClickListener);

        // Same pattern as the left-problem pair. Both rows are inserted at sectionIndex, so their
        // order on screen follows the order in which their "yes" buttons were clicked.
        OnClickListener onAdjustClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == adjustYesButton.getId()) {
                    adjustYesButton.setBackgroundResource(R.drawable.singleselected);
                    adjustNoButton.setBackgroundResource(R.drawable.singleselect);
                    if (!hasAdjustRes) {
                        sectionLayout.addView(adjustResLayout, sectionIndex);
                        hasAdjustRes = true;
                        sectionIndex++;
                        childIndex++;
                    }
                } else if (v.getId() == adjustNoButton.getId()) {
                    adjustYesButton.setBackgroundResource(R.drawable.singleselect);
                    adjustNoButton.setBackgroundResource(R.drawable.singleselected);
                    if (hasAdjustRes) {
                        sectionLayout.removeView(adjustResLayout);
                        hasAdjustRes = false;
                        sectionIndex--;
                        childIndex--;
                    }
                }
            }
        };
        adjustYesButton.setOnClickListener(onAdjustClickListener);
        adjustNoButton.setOnClickListener(onAdjustClickListener);
    }

    /**
     * Checks the repair time, then the maintainer, then builds the request. Each coded field is
     * sent both as a code (from its map) and as the shown label (the "Text" key).
     */
    private void submitReply() {
        if(recoverTimeEt.getText().toString().equals("")){
            DialogFactory dlg = new DialogFactory();
            dlg.createConfirmDialog(PnetReplyOrderBzActivity.this, "提示", "修复时间不能空", "确定").show();
        }
        else if(maintenanceStaffEt.getText().toString().equals("")){
            DialogFactory dlg = new DialogFactory();
            dlg.createConfirmDialog(PnetReplyOrderBzActivity.this, "提示", "维护人不能空", "确定").show();
        }else{
            JSONObject data = new JSONObject();
            try {
                // The repair time goes as entered in the field; the picker writes it as yyyy-MM-dd
                // HH:mm:ss.
                data.put("recover_date" , recoverTimeEt.getText()); //修复时间
                data.put("deal_staff_name" , maintenanceStaffEt.getText()); //维护人
                data.put("deal_staff" , maintenanceStaffId); //维护人
                data.put("fault_grade" , faultGradeCodes.get(selectedFaultGrade).toString()); //故障级别
                data.put("fault_gradeText" , selectedFaultGrade); //故障级别
                data.put("net_grade" , netGradeCodes.get(selectedNetGrade).toString()); //网络级别
                data.put("net_gradeText" , selectedNetGrade); //网络级别
                data.put("fault_kind" , faultKindCodes.get(selectedFaultKind).toString()); //专业类型
                data.put("fault_kindText" , selectedFaultKind); //专业类型
                data.put("responsible_party" , responserCodes.get(selectedResponser).toString()); //责任方
                data.put("responsible_partyText" , selectedResponser); //责任方
                data.put("reason" , faultReasonCodes.get(selectedFaultReason)); //故障原因大类
                data.put("reasonText" , selectedFaultReason); //故障原因大类
                // Sub-reason is sent only when the current reason has sub-reasons, which is when
                // loadFaultSubReasons put entries in the map.
                if (faultSubReasonCodes != null && faultSubReasonCodes.size() > 0) {
                    data.put("sub_reason", faultSubReasonCodes.get(selectedFaultSubReason).toString()); //故障原因小类
                    data.put("sub_reasonText", selectedFaultSubReason); //故障原因小类
                }
                // Equipment grade is sent only when the current kind produced codes, so kinds
                // 600009, 600010 and unmatched kinds send neither key.
                if (netEquipGradeCodes != null && netEquipGradeCodes.size() > 0) {
                    data.put("net_equip_grade", netEquipGradeCodes.get(selectedNetEquipGrade).toString()); //网络设备级别
                    data.put("net_equip_gradeText", selectedNetEquipGrade); //网络设备级别
                }
                data.put("effect_scope" , affectAreaEt.getText().toString()); //影响范围
                data.put("fault_desc" , faultDescEt.getText().toString());//故障描述

                //遗留问题
                if (hasLeftIssue) {
                    // Optional sections send a "1"/"0" flag with their text, or an empty string
                    // when the row is detached. An attached row with empty text stops the submit.
                    data.put("hasLeftIssue", "1");
                    if(leftProblemDescEt.getText().toString().equals("")){
                        DialogFactory dlg = new DialogFactory();
                        dlg.createConfirmDialog(this, "提示", "请填写遗留问题", "确定").show();
                        // Returns before any request is made and before the wait dialog is shown,
                        // so nothing has to be undone.
                        return;
                    }
                    data.put("leftIssue", leftProblemDescEt.getText().toString() == null ? "" : leftProblemDescEt.getText().toString());
                } else {
                    data.put("hasLeftIssue", "0");
                    data.put("leftIssue", "");
                }

                //资源调整
                if (hasAdjustRes) {
                    data.put("hasAdjRes", "1");
                    if(adjustResDescEt.getText().toString().equals("")){
                        DialogFactory dlg = new DialogFactory();
                        dlg.createConfirmDialog(this, "提示", "请填写资源调整内容", "确定").show();
                        return;
                    }
                    data.put("adjRes", adjustResDescEt.getText().toString() == null ? "" : adjustResDescEt.getText().toString());
                } else {
                    data.put("hasAdjRes", "0");
                    data.put("adjRes", "");
                }

                //设备信息
                if (hasEquipDevice) {
                    data.put("dev_factory", equipProviderCodes.get(selectedEquipProvider).toString());//厂家
                    data.put("dev_factoryText", selectedEquipProvider);//厂家
                    if(equipNameEt.getText().toString().equals("")){
                        DialogFactory dlg = new DialogFactory();
                        dlg.createConfirmDialog(this, "提示", "请填写设备名称", "确定").show();
                        return;
                    }
                    data.put("dev_name", equipNameEt.getText().toString() == null ? "" : equipNameEt.getText().toString());//设备
                } else {
                    data.put("dev_factory", "");
                    data.put("dev_name", "");
                }
                data.put("workOrderId", workOrderId);
                data.put("UseName", session.getStaffInfo().getUsername());
                String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/bz/pnet/reply"; // 回单
                // Builds the request parameters from the URL and the JSON body through
                // RequestBuilder.createSignedParams.
                Map<String, Object> params = RequestBuilder.createSignedParams(url, data);
                // A new wait dialog replaces the field's value. Cancelling it aborts the pending
                // request through showLoadingDialog's cancel handler.
                loadingDialog = this.showLoadingDialog(R.string.submitting_and_wait);
                loadingDialog.show();
                // The callback dismisses the wait dialog before the response is handled, so it
                // closes on both success and failure.
                submitCallback = new JsonAjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        handleSubmitResult(url, json, status);
                    }

                    public void handleSubmitResult(String url, JSONObject json, AjaxStatus status) {
                        loadingDialog.dismiss();
                        submitCallRecord(url, json, status);
                    }
                };
                Log.e("PnetReplyOrderBzActivity", "请求参数json:" + data.toString());
                // AQuery sends the request asynchronously; the result arrives in submitCallback.
                query.ajax(url, params, JSONObject.class, submitCallback);
            } catch (JSONException e) {
                // JSON building errors and all other failures are caught separately so each can
                // show its own message.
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
     * Builds the wait dialog but does not show it; callers call show(). Cancelling the dialog also
     * cancels the pending AQuery requests started through query.
     */
    private Dialog showLoadingDialog(int resId) {
        DialogFactory factory = new DialogFactory();
        Dialog dialog = factory.createWaitDialog(this, resources.getString(resId));
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Sends the response through LoginCheckCallback, which calls the ResultHandler. Only onSuccess
     * is overridden here: it shows a success dialog whose confirm button returns
     * ToggleState.ENABLED as the result code and closes the activity.
     */
    private void submitCallRecord(String url, JSONObject jsonObject,
                                  AjaxStatus status) {
        ResultHandler handler = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject data) throws Exception {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(PnetReplyOrderBzActivity.this);
                builder.setMessage(resources.getString(R.string.opt_success));
                builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(BaseConstants.ToggleState.ENABLED);
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.buildAlertDialog().show();
            }
        };
        new LoginCheckCallback(this).handleResponse(url, jsonObject, status, handler);
    }

    /**
     * Only a result from the staff picker (request 131) with RESULT_OK is used. It replaces the
     * maintainer's id and name and stores the returned party type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == 131 && RESULT_OK == resultCode) {
                Bundle bundle = intent.getExtras();
                long id = bundle.getLong("id");
                String name = bundle.getString("name");
                String partyType = bundle.getString("partyType");
                maintenanceStaffId = id;
                maintenanceStaffEt.setText(name);
                this.partyType = partyType;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
