/*
 * Collects the reply to a work order and submits it to a server. onCreate reads the order
 * identifiers and a province code from the launching intent, binds every widget in bindViews and
 * prepares FaultDictionary. The fault spinners are only filled when the user first marks the fault
 * as locally repaired. Chained spinner listeners and Yes/No buttons show or hide optional sections
 * and keep a set of Boolean flags in step with them. The confirm button asks for confirmation;
 * submitOrder then validates the input, maps spinner positions to codes from FaultDictionary's
 * parallel arrays and posts JSON, and submitCallRecord closes the screen on success.
 */
package com.welvitor.app.ui.workform.revision.pubcust;

import android.annotation.SuppressLint;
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
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog.DialogBuilder;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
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
 * The Boolean flags declared below record which optional sections are showing. validateInput and
 * submitOrder read only these flags and never the layouts' visibility, so any code that shows or
 * hides a section must also update the matching flag.
 */
@SuppressLint("NewApi")
public class PelReplyOrderBzActivity extends BaseActivity {	
	
	private EditText recoverTimeEdit;//恢复时间
	private EditText dealResultEdit;//处理结果
	private EditText faultReasonEdit;//故障原因
	private EditText serveTimeEdit;//上门服务时间
	private EditText serveContentEdit;//上门服务内容
	private EditText testMethodEdit;//测试方法
	private EditText testResultEdit;//测试结果
	private EditText equipSubKindEdit;//设备子类型：其它
	private EditText lineNameEdit;//光缆/干线/局向名称
	private EditText faultPartEdit;//故障段落
	
	private EditText deviceNameEdit;//设备名称及型号
	private EditText providerNameEdit;//厂家名称
	
	private ImageButton localYesButton;//是否本端修复：是
	private ImageButton localNoButton;//是否本端修复：否
	private LinearLayout localLayout;//是布局
	
	private ImageButton serveYesButton;//是否上门服务：是
	private ImageButton serveNoButton;//是否上门服务：否
	private LinearLayout serveLayout;//是布局
	
	private Button recoverTimeButton;//恢复时间按钮
	private Button serveTimeButton;//上门服务时间按钮
	
	private Spinner isOutSpinner;//是否外部故障
	private Spinner responsorSpinner;//责任主体
	private Spinner faultKindSpinner;//故障类别
	private Spinner faultSubKindSpinner;//故障子类别
	private Spinner faultCitySpinner;//目前所在地市
	private Spinner faultProvinceSpinner;//目前所在省份
	private Spinner providerSpinner;//设备厂家
	private Spinner equipKindSpinner;//设备类型
	private Spinner equipSubKindSpinner;//设备子类型
	
	private LinearLayout deviceLayout;//是否设备布局
	private LinearLayout deviceSpinnerLayout;//选择布局
	private LinearLayout deviceInputLayout;//输入布局
	private LinearLayout equipSubKindSpinnerLayout;//设备子类型选择布局
	private LinearLayout equipSubKindInputLayout;//设备子类型输入布局
	private LinearLayout lineLayout;//是否干线布局
	
	private Button confirmButton;
	private Button cancelButton;
	
	/**
	 * Cached in onCreate. The listeners use it to read message strings and the operator_name
	 * string, which is compared with the chosen responsible party.
	 */
	private Resources resources;
	/**
	 * workOrderId and orderId come from the launching intent and are sent back unchanged as
	 * WorkOrderID and OrderID in the request.
	 */
	private String workOrderId;
	private String orderId;
	/**
	 * A new dialog is created for each submission. The request callback dismisses it, and
	 * cancelling it aborts the running request through createProgressDialog's cancel listener.
	 */
	private Dialog progressDialog;
	
	private Session session;
	/**
	 * Replaced on every submission. Its callback dismisses progressDialog before handing the
	 * response to the activity's submitCallRecord.
	 */
	private AjaxCallback<JSONObject> submitCallback;
	
	//dictionary
	private String faultProvince;//目前所在省份
	/**
	 * Position last chosen in responsorSpinner. The fault-kind listener and submitOrder use it as
	 * the first index into FaultDictionary's cause arrays. Because the field is static, its value
	 * is shared by every instance of this activity.
	 */
	static int selectedKindIndex = 0;
	
	//判断是否是本端修复
	private Boolean isLocal = false;
	//判断下拉框是否已加载
	private Boolean spinnersLoaded = false;
	//判断是否上门服务
	private Boolean isServe = false;
	//是否选择设备
	private Boolean isDevice = false;
	//判断设备下拉框是否已加载
	private Boolean deviceSpinnersLoaded = false;
	//设备厂家是否输入
	private Boolean isProviderInput = false;
	//设备类型大类是否输入
	private Boolean isEquipKindInput = false;
	//是否干线
	private Boolean isLine = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FaultDictionary is initialized at the end of onCreate. initSpinners reads its arrays,
		// and it can only run later, from a tap on the local-repair Yes button, so the
		// dictionaries are ready by then.
		super.onCreate(savedInstanceState);
		
		//set layout & title
		this.setContentView(R.layout.xj_pel_workorder_reply);
		this.setupActionBar("回单", true, false);
		resources = this.getResources();
		session = SessionManager.getInstance().getSession();
		// The extras must carry WorkOrderID, OrderID and FaultProvince. FaultProvince is later
		// matched against FaultDictionary.provinceCodes to preselect the province spinner.
		Bundle bundle = this.getIntent().getExtras();
		workOrderId = bundle.getString("WorkOrderID");
		orderId = bundle.getString("OrderID");
		faultProvince = bundle.getString("FaultProvince");
		
		//find widget
		bindViews();
		
		//初始数据字典
		FaultDictionary.initDictionaries();
	}
	
	/**
	* @Title: initSpinners
	* @return void    返回类型
	*/
	public void initSpinners(){
		// Set before anything else so that later taps on the local-repair Yes button skip this
		// method and keep the user's existing selections.
		spinnersLoaded = true;
		//填充是否外部故障下拉框
		String[] yesOrNo = FaultDictionary.yesNoLabels;
		// Every adapter here shows label arrays whose positions line up with the code arrays that
		// submitOrder reads. For example, yesNoLabels[i] is sent as yesNoValues[i], so the label
		// and code arrays must keep the same order and length.
		ArrayAdapter<String> yesNoAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yesOrNo);
		yesNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		isOutSpinner.setAdapter(yesNoAdapter);
		
		//填充责任主体下拉框
		String[] sourceNames = FaultDictionary.sourceNames;
		ArrayAdapter<String> sourceAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sourceNames);
		sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		responsorSpinner.setAdapter(sourceAdapter);
		//填充故障类别下拉框
		OnItemSelectedListener responsorSelectedListener = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The fault kinds offered depend on the responsible party. Row position of
				// causeCategories holds the labels for the party at that position, and replacing
				// the adapter discards any earlier kind selection.
				String[] causeCategories = FaultDictionary.causeCategories[position];
				ArrayAdapter<String> faultKindAdapter = 
						new ArrayAdapter<String>(PelReplyOrderBzActivity.this, 
								android.R.layout.simple_spinner_item, causeCategories);
				faultKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				faultKindSpinner.setAdapter(faultKindAdapter);
				
				// Stored so that the fault-kind listener and submitOrder can pick the matching row
				// of causeDetails, causeSubCategoryCodes and causeDetailCodes without reading
				// responsorSpinner again.
				selectedKindIndex = position;
				//若责任主体不为运营商，则隐藏设备选择布局
				if(!resources.getString(R.string.operator_name).equals(responsorSpinner.getSelectedItem().toString())){
					deviceLayout.setVisibility(View.GONE);
					isDevice = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		responsorSpinner.setOnItemSelectedListener(responsorSelectedListener);
		
		//给故障子类别下拉框填充数据
		OnItemSelectedListener faultKindSelectedListener = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//若故障类别为线路，则选择线路
				if("线路".equals(faultKindSpinner.getSelectedItem().toString())){
					// A line fault swaps the device section for the line section. isLine makes
					// validateInput require a line name and fault section and makes submitOrder
					// send them.
					deviceLayout.setVisibility(View.GONE);
					lineLayout.setVisibility(View.VISIBLE);
					
					isLine = true;
				}else{
					isLine = false;
					lineLayout.setVisibility(View.GONE);
				}
				// The sub-kind labels are indexed first by responsible party, then by fault kind.
				// For example, party position 1 with kind position 2 shows causeDetails[1][2].
				// submitOrder later sends causeDetailCodes[1][2][sub] for the chosen sub-kind.
				String[] causeDetails = FaultDictionary.causeDetails[selectedKindIndex][position];
				ArrayAdapter<String> faultSubKindAdapter = 
						new ArrayAdapter<String>(PelReplyOrderBzActivity.this, 
								android.R.layout.simple_spinner_item, causeDetails);
				faultSubKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				faultSubKindSpinner.setAdapter(faultSubKindAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		faultKindSpinner.setOnItemSelectedListener(faultKindSelectedListener);
		
		//若故障子类别为局内设备，则显示设备选择布局
		OnItemSelectedListener faultSubKindSelectedListener = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Both conditions must hold to show the device section: the sub-kind text is one
				// of the two device labels, and the responsible party equals the operator_name
				// string. A device sub-kind with any other party leaves the section and isDevice
				// unchanged.
				if("局内设备".equals(faultSubKindSpinner.getSelectedItem().toString()) || 
						"用户端接入设备".equals(faultSubKindSpinner.getSelectedItem().toString())){
					if(resources.getString(R.string.operator_name).equals(responsorSpinner.getSelectedItem().toString())){
						deviceLayout.setVisibility(View.VISIBLE);
						isDevice = true;
						
						//判断控件是否加载
						if(!deviceSpinnersLoaded){
							// Fills the vendor spinner and attaches the listener that picks
							// between choosing a vendor from a list and typing its name.
							initDeviceSpinner();
						}
					}
				}else{
					deviceLayout.setVisibility(View.GONE);
					isDevice = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		faultSubKindSpinner.setOnItemSelectedListener(faultSubKindSelectedListener);
		
		//填充目前所在省份下拉框
		String[] provinceNames = FaultDictionary.provinceNames;
		// The province spinner's positions follow provinceNames, and provinceCodes and cityCodes
		// use the same positions.
		ArrayAdapter<String> provinceAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinceNames);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		faultProvinceSpinner.setAdapter(provinceAdapter);
		OnItemSelectedListener provinceIdSelectedListener = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The city list is the row of cityNames for the chosen province, so each province
				// change replaces the cities and resets the city choice. submitOrder reads
				// cityCodes with the same two positions.
				String[] cityNames = FaultDictionary.cityNames[position];
				ArrayAdapter<String> cityAdapter = 
						new ArrayAdapter<String>(PelReplyOrderBzActivity.this, 
								android.R.layout.simple_spinner_item, cityNames);
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				faultCitySpinner.setAdapter(cityAdapter);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		faultProvinceSpinner.setOnItemSelectedListener(provinceIdSelectedListener);
		
		// Linear search for the intent's province code. If it matches provinceCodes[2], the loop
		// breaks with i = 2. With no match, the loop ends with i equal to the array length, which
		// the next check turns into 0.
		int i = 0;
		for(i=0; i<FaultDictionary.provinceCodes.length; i++){
			if(faultProvince.equals(FaultDictionary.provinceCodes[i])){
				break;
			}
		}
		//未找到对应省份时选第一项
		if(i >= FaultDictionary.provinceCodes.length){
			i = 0;
		}
		
		// Selecting the province triggers the province listener, which loads that province's
		// cities.
		faultProvinceSpinner.setSelection(i);
		faultProvinceSpinner.setActivated(false);
	}
	
	/**
	 * Vendor choice decides the rest of the device section. "其它" switches to free-text vendor
	 * input. Any other vendor shows the equipment type spinners, which are built by
	 * initEquipKindSpinner.
	 */
	private void initDeviceSpinner(){
		//填充设备厂家下拉框
		String[] vendorNames = FaultDictionary.vendorNames;
		ArrayAdapter<String> vendorAdapter = 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vendorNames);
		vendorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		providerSpinner.setAdapter(vendorAdapter);
		
		//设备布局，第一布局选其它时，弹出第二布局
		OnItemSelectedListener providerSelectedListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With "其它", submitOrder still sends the vendor code at this position, and it also
				// sends the typed ProviderName. The equipment type spinners are not read, because
				// they may never have been given an adapter.
				if("其它".equals(providerSpinner.getSelectedItem().toString())){
					//隐藏设备选择布局，显示输入布局
					deviceSpinnerLayout.setVisibility(View.GONE);
					deviceInputLayout.setVisibility(View.VISIBLE);
					isProviderInput = true;
				}else{
					//显示设备选择布局，隐藏输入布局
					deviceSpinnerLayout.setVisibility(View.VISIBLE);
					deviceInputLayout.setVisibility(View.GONE);
					// Each vendor choice other than "其它" calls initEquipKindSpinner again. This
					// replaces the type adapter and listener, so the type and sub-type choices
					// start over.
					isProviderInput = false;
					//设置设备类型下拉框数据
					initEquipKindSpinner();
				}
			}

			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		providerSpinner.setOnItemSelectedListener(providerSelectedListener);
	}

	/**
	* @Title: initEquipKindSpinner
	* @return void    返回类型
	*/
	private void initEquipKindSpinner() {
		// equipmentTypes labels share positions with equipmentTypeCodes and with the first index
		// of equipmentSubtypes and equipmentSubtypeCodes.
		String[] kindNames = FaultDictionary.equipmentTypes;
		ArrayAdapter<String> kindAdapter = 
				new ArrayAdapter<String>(PelReplyOrderBzActivity.this, 
						android.R.layout.simple_spinner_item, kindNames);
		kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		equipKindSpinner.setAdapter(kindAdapter);
		
		//选择设备类型为其它时，弹出第二布局，否则显示设备子类型下拉框
		OnItemSelectedListener equipKindSelectedListener = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// "其它设备" replaces the sub-type spinner with a text field. isEquipKindInput then
				// makes validateInput require that text and makes submitOrder send it instead of a
				// sub-type code.
				if("其它设备".equals(equipKindSpinner.getSelectedItem().toString())){
					isEquipKindInput = true;
					equipSubKindInputLayout.setVisibility(View.VISIBLE);
					equipSubKindSpinnerLayout.setVisibility(View.GONE);
				}else{
					isEquipKindInput = false;
					equipSubKindInputLayout.setVisibility(View.GONE);
					equipSubKindSpinnerLayout.setVisibility(View.VISIBLE);
					// Sub-type labels are the row of equipmentSubtypes for the chosen type. For
					// example, type position 3 shows equipmentSubtypes[3], and submitOrder sends
					// equipmentSubtypeCodes[3][sub].
					String[] equipSubKindNames = FaultDictionary.equipmentSubtypes[position];
					ArrayAdapter<String> subKindAdapter = 
							new ArrayAdapter<String>(PelReplyOrderBzActivity.this, 
									android.R.layout.simple_spinner_item, equipSubKindNames);
					subKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					equipSubKindSpinner.setAdapter(subKindAdapter);
				} 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		equipKindSpinner.setOnItemSelectedListener(equipKindSelectedListener);
	}

	/**
	 * Looks up every widget and wires the Yes/No toggles, the time pickers, and the confirm and
	 * back buttons. It must run after setContentView, because findViewById searches the layout set
	 * there.
	 */
	private void bindViews(){
		//是否本端修复
		localYesButton = (ImageButton)this.findViewById(R.id.is_left_yes);
		localNoButton = (ImageButton)this.findViewById(R.id.is_left_no);
		localLayout = (LinearLayout)this.findViewById(R.id.local_ly);
		OnClickListener localButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both buttons, and it tells them apart by view id. The two
				// backgrounds are swapped so that exactly one button appears selected.
				if(v.getId()==localYesButton.getId()){
					//显示信息
					localLayout.setVisibility(View.VISIBLE);
					//显示按钮状态
					localYesButton.setBackgroundResource(R.drawable.singleselected);
					localNoButton.setBackgroundResource(R.drawable.singleselect);
					isLocal = true;
					
					//初始下拉框
					if(!spinnersLoaded){
						// The fault spinners are filled on first use only, because their listeners
						// chain from responsible party to fault kind, fault sub-kind and device
						// sections.
						initSpinners();
					}
				}else if(v.getId()==localNoButton.getId()){
					//隐藏信息，同步按钮状态
					localLayout.setVisibility(View.GONE);
					localYesButton.setBackgroundResource(R.drawable.singleselect);
					localNoButton.setBackgroundResource(R.drawable.singleselected);
					isLocal = false;
				}
			}
		};
		localYesButton.setOnClickListener(localButtonListener);
		localNoButton.setOnClickListener(localButtonListener);
		
		//恢复时间
		recoverTimeEdit = (EditText)this.findViewById(R.id.recover_time_et);
		recoverTimeButton = (Button)this.findViewById(R.id.btnRecoverTime);
		//是否外部故障
		isOutSpinner = (Spinner)this.findViewById(R.id.is_out_sp);
		//责任主体
		responsorSpinner = (Spinner)this.findViewById(R.id.provider_res_sp);
		//故障类别
		faultKindSpinner = (Spinner)this.findViewById(R.id.fault_kind_sp);
		//故障子类别
		faultSubKindSpinner = (Spinner)this.findViewById(R.id.fault_sub_kind_sp);
		//目前所在地市
		faultCitySpinner = (Spinner)this.findViewById(R.id.fault_city_sp);
		//目前所在省份
		faultProvinceSpinner = (Spinner)this.findViewById(R.id.fault_province_sp);
		//处理结果
		dealResultEdit = (EditText)this.findViewById(R.id.deal_result_et);
		//故障原因描述
		faultReasonEdit = (EditText)this.findViewById(R.id.fault_desc_et);
		
		//是否上门服务
		serveYesButton = (ImageButton)this.findViewById(R.id.is_serve_yes);
		serveNoButton = (ImageButton)this.findViewById(R.id.is_serve_no);
		serveLayout = (LinearLayout)this.findViewById(R.id.serve_ly);
		//上门服务时间
		serveTimeEdit = (EditText)this.findViewById(R.id.serve_time_et);
		serveTimeButton = (Button)this.findViewById(R.id.btnServeTime);
		//上门服务内容
		serveContentEdit = (EditText)this.findViewById(R.id.serve_content_et);
		//测试方法
		testMethodEdit = (EditText)this.findViewById(R.id.test_method_et);
		//测试结果
		testResultEdit = (EditText)this.findViewById(R.id.test_result_et);
		
		//设备厂家
		providerSpinner = (Spinner)this.findViewById(R.id.provider_sp);
		//设备类型
		equipKindSpinner = (Spinner)this.findViewById(R.id.equip_kind_sp);
		//设备子类型
		equipSubKindSpinner = (Spinner)this.findViewById(R.id.equip_sub_kind_sp);
		//设备子类型：其它
		equipSubKindEdit = (EditText)this.findViewById(R.id.equip_sub_kind_et);
		
		//是否设备布局
		deviceLayout = (LinearLayout)this.findViewById(R.id.device_ly);
		//设备名称及型号
		deviceNameEdit = (EditText)this.findViewById(R.id.device_name_et);
		//厂家名称
		providerNameEdit = (EditText)this.findViewById(R.id.provider_name_et);
		//厂家输入布局
		deviceInputLayout = (LinearLayout)this.findViewById(R.id.device_input_ly);
		//厂家选择布局
		deviceSpinnerLayout = (LinearLayout)this.findViewById(R.id.device_spinner_ly);
		//设备子类型选择布局
		equipSubKindSpinnerLayout = (LinearLayout)this.findViewById(R.id.equip_sub_kind_sp_ly);
		//设备子类型输入布局
		equipSubKindInputLayout = (LinearLayout)this.findViewById(R.id.equip_sub_kind_input_ly);
		
		//是否干线布局
		lineLayout = (LinearLayout)this.findViewById(R.id.line_ly);
		//光缆/干线/局向名称
		lineNameEdit = (EditText)this.findViewById(R.id.line_name_et);
		//故障段落
		faultPartEdit = (EditText)this.findViewById(R.id.fault_part_et);		
		
	    //确定按钮
   		confirmButton = (Button)this.findViewById(R.id.confirm);
   		// Submission always goes through a confirmation dialog. Only its positive button calls
   		// submitOrder, which validates again before sending anything.
   		confirmButton.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				DialogBuilder builder = new DialogBuilder(PelReplyOrderBzActivity.this);
   				builder.setMessage(resources.getString(
   						R.string.confirm_to_reply_order));				
   				builder.setPositiveButtonResId(R.string.confirm, 
   						new DialogInterface.OnClickListener() {
   					@Override
   					public void onClick(DialogInterface dialog, int which) {
   						dialog.dismiss();
   						// The dialog is dismissed first, so any validation warning or progress
   						// dialog from submitOrder appears on its own.
   						submitOrder();
   					} 
   				});
   				builder.setNegativeButtonResId(R.string.cancel, 
   						new DialogInterface.OnClickListener() {
   					@Override
   					public void onClick(DialogInterface dialog, int which) {
   						dialog.dismiss();
   					}
   				});
   				builder.buildAlertDialog().show();
   			}
   			
   		});
   		
   		//返回按钮
   		cancelButton = (Button)this.findViewById(io.dcloud.R.id.cancel);
   		// Leaves without calling setResult, unlike the success path in submitCallRecord.
   		cancelButton.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				finish();
   			}
   		});
   		
   		//是否上门服务
   		OnClickListener serveButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the Yes id is tested, so a click from any other view attached to this
				// listener is treated as No.
				if(v.getId()==R.id.is_serve_yes){
					//显示上门服务信息
					serveLayout.setVisibility(View.VISIBLE);
					//显示按钮状态
					serveYesButton.setBackgroundResource(R.drawable.singleselected);
					serveNoButton.setBackgroundResource(R.drawable.singleselect);
					isServe = true;
				}else{
					//隐藏信息
					serveLayout.setVisibility(View.GONE);
					serveYesButton.setBackgroundResource(R.drawable.singleselect);
					serveNoButton.setBackgroundResource(R.drawable.singleselected);
					isServe = false;
				}
			}
		};
		serveYesButton.setOnClickListener(serveButtonListener);
		serveNoButton.setOnClickListener(serveButtonListener);
		//选恢复时间  
		recoverTimeButton.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// hideIM is called first so the keyboard does not cover the picker.
   				hideIM(v);
   				// 进行日期处理    				
    			SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 			 
    			// The picker starts at the current time, formatted as "yyyy-MM-dd HH:mm:ss".
    			// createDateTimePickerDialog receives recoverTimeEdit as the field to fill.
    			String defaultTime=dateFormat.format(new Date());
    			DialogFactory dialogFactory=new DialogFactory();
  				Dialog timePickerDialog=dialogFactory.createDateTimePickerDialog(PelReplyOrderBzActivity.this,recoverTimeEdit,defaultTime);
  				timePickerDialog.show();
   			}
		});
		//选上门服务时间
		serveTimeButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				hideIM(v);
				// 进行日期处理    				
    			SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 			 
    			String defaultTime=dateFormat.format(new Date());
    			DialogFactory dialogFactory=new DialogFactory();
  				// Same flow as the recovery time button, but the picker fills serveTimeEdit.
  				Dialog timePickerDialog=dialogFactory.createDateTimePickerDialog(PelReplyOrderBzActivity.this,serveTimeEdit,defaultTime);
  				timePickerDialog.show();
			}
			
		});
	}

	/**
	* @Title: validateInput
	* @return Boolean    返回类型
	*/
	private Boolean validateInput() {
		// Checks run in a fixed order and stop at the first empty field, which shows one warning
		// dialog and returns false. The local-repair checks apply only when isLocal is true, the
		// visit checks only when isServe is true, and the test method and result are always
		// required.
		Boolean result = true;
		
		if(isLocal){
			if("".equals(recoverTimeEdit.getText().toString())){
				DialogFactory dialogFactory=new DialogFactory();
	    		Dialog warnDialog=dialogFactory.createConfirmDialog(this, "提示","故障结束时间不能为空","确定");
	    		warnDialog.show();
				result = false;
				return result;
			}
			if("".equals(dealResultEdit.getText().toString())){
				DialogFactory dialogFactory=new DialogFactory();
	    		Dialog warnDialog=dialogFactory.createConfirmDialog(this, "提示","处理结果不能为空","确定");
	    		warnDialog.show();
				result = false;
				return result;
			}
			if("".equals(faultReasonEdit.getText().toString())){
				DialogFactory dialogFactory=new DialogFactory();
	    		Dialog warnDialog=dialogFactory.createConfirmDialog(this, "提示","故障原因不能为空","确定");
	    		warnDialog.show();
				result = false;
				return result;
			}
			//判断设备名称
			if(isDevice){
				// isDevice is read inside the isLocal block, so a device name is only required
				// when the fault is local and the device section is active.
				if(deviceNameEdit.getText().toString().equals("")){
					DialogFactory dialogFactory=new DialogFactory();
		    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示",
		    				"设备名称及型号不能为空","确定");
		    		warnDialog.show();
					result = false;
					return result;
				}
			}
			//判断厂家名称
			if(isDevice && isProviderInput){
				// A typed vendor name is required only when the vendor spinner shows "其它".
				if(providerNameEdit.getText().toString().equals("")){
					DialogFactory dialogFactory=new DialogFactory();
		    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示",
		    				"厂家名称不能为空","确定");
		    		warnDialog.show();
					result = false;
					return result;
				}
			}
			//判断设备子类型
			if(isDevice && !isProviderInput && isEquipKindInput){
				// The typed sub-type is checked only when a vendor was chosen from the list. With
				// a typed vendor, the type spinners are not part of the reply.
				if(equipSubKindEdit.getText().toString().equals("")){
					DialogFactory dialogFactory=new DialogFactory();
		    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示",
		    				"设备子类型不能为空","确定");
		    		warnDialog.show();
					result = false;
					return result;
				}
			}
			//判断光缆/干线/局向名称
			if(isLine){
				// Line name and fault section are both required when the chosen fault kind is
				// "线路".
				if(lineNameEdit.getText().toString().equals("")){
					DialogFactory dialogFactory=new DialogFactory();
		    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示",
		    				"干线名称不能为空","确定");
		    		warnDialog.show();
					result = false;
					return result;
				}
				
				if(faultPartEdit.getText().toString().equals("")){
					DialogFactory dialogFactory=new DialogFactory();
		    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示",
		    				"故障段落不能为空","确定");
		    		warnDialog.show();
					result = false;
					return result;
				}
			}
		}
		
		// Visit time and content are needed only after the visit Yes button was chosen, whether or
		// not the fault was repaired locally.
		if(isServe){		
			if(serveTimeEdit.getText().toString().equals("")){
				DialogFactory dialogFactory=new DialogFactory();
	    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示",
	    				"上门服务时间不能为空","确定");
	    		warnDialog.show();
				result = false;
				return result;
			}
			if(serveContentEdit.getText().toString().equals("")){
				DialogFactory dialogFactory=new DialogFactory();
	    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示",
	    				"上门服务内容不能为空","确定");
	    		warnDialog.show();
				result = false;
				return result;
			}
		}		
		
		// The test method and result are required in every reply, and they are checked last.
		if(testMethodEdit.getText().toString().equals("")){
			DialogFactory dialogFactory=new DialogFactory();
    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示","请填写测试方法!","确定");
    		warnDialog.show();
			result = false;
			return result;
		}
		
		if(testResultEdit.getText().toString().equals("")){
			DialogFactory dialogFactory=new DialogFactory();
    		Dialog warnDialog = dialogFactory.createConfirmDialog(this, "提示","请填写测试结果!","确定");
    		warnDialog.show();
			result = false;
			return result;
		}
		
		return result;
	}
	
	/**
	* @Title: submitOrder
	* @return void    返回类型
	*/
	private void submitOrder() {
		// Runs only if validation passes. When isLocal is false, only the test fields, the visit
		// fields if chosen, and the fixed identifiers are sent.
		if(validateInput()){
			JSONObject requestMap = new JSONObject();		
			try {
				if(isLocal){
					requestMap.put("IsLocal", "1");//是否本端修复
					requestMap.put("RecoverTime", recoverTimeEdit.getText());//恢复时间						
					requestMap.put("DealResult", dealResultEdit.getText());//处理结果							
					requestMap.put("FaultReason", faultReasonEdit.getText());//故障原因
					// Spinner positions are translated into codes through FaultDictionary's
					// parallel arrays, not sent as label text.
					requestMap.put("IsOutFault", FaultDictionary.yesNoValues[isOutSpinner.getSelectedItemPosition()]);//是否外部故障
					
					requestMap.put("Responsor", FaultDictionary.sourceCodes[responsorSpinner.getSelectedItemPosition()]);//责任主体
					// FaultKind uses the stored responsible-party index plus the kind position.
					// For example, party 1 and kind 0 send causeSubCategoryCodes[1][0].
					// FaultSubKind then adds the sub-kind position, giving
					// causeDetailCodes[1][0][sub].
					requestMap.put("FaultKind", FaultDictionary.causeSubCategoryCodes[selectedKindIndex][faultKindSpinner.getSelectedItemPosition()]);//故障类别
					requestMap.put("FaultSubKind", FaultDictionary.causeDetailCodes[selectedKindIndex][faultKindSpinner.getSelectedItemPosition()][faultSubKindSpinner.getSelectedItemPosition()]);							
					requestMap.put("FaultProvince", FaultDictionary.provinceCodes[faultProvinceSpinner.getSelectedItemPosition()]);//目前所在省份
					// City codes are indexed by the current province position and the city
					// position, matching how the province listener built the city list.
					requestMap.put("FaultCity", FaultDictionary.cityCodes[faultProvinceSpinner.getSelectedItemPosition()][faultCitySpinner.getSelectedItemPosition()]);//目前所在地市
					
					//是否选择设备
					if(isDevice){
						requestMap.put("IsDevice", "1");
						// The vendor code is sent even when the vendor was typed. In that case it
						// is the code at the "其它" position, and IsInput tells the two cases apart.
						requestMap.put("Provider", FaultDictionary.vendorCodes[providerSpinner.getSelectedItemPosition()]);//设备厂家
						requestMap.put("EquipType", deviceNameEdit.getText());//设备名称及型号
						
						if(isProviderInput){
							requestMap.put("IsInput", "1");
							requestMap.put("ProviderName", providerNameEdit.getText());//厂家名称(手动输入时用)
						}else{
							requestMap.put("IsInput", "0");
							// Only reached with a listed vendor, which is when
							// initEquipKindSpinner has given equipKindSpinner its adapter.
							requestMap.put("EquipKind", FaultDictionary.equipmentTypeCodes[equipKindSpinner.getSelectedItemPosition()]);//设备类型
							
							if(isEquipKindInput){
								requestMap.put("IsInputKind", "1");
								requestMap.put("EquipSubKind", equipSubKindEdit.getText());//设备子类型(手动输入时用)
							}else{
								requestMap.put("IsInputKind", "0");
								// The sub-type code is indexed by both type and sub-type
								// positions, matching the row the type listener loaded.
								requestMap.put("EquipSubKind", FaultDictionary.equipmentSubtypeCodes[equipKindSpinner.getSelectedItemPosition()][equipSubKindSpinner.getSelectedItemPosition()]);//设备子类型
							}
						}
					}else{
						requestMap.put("IsDevice", "0");
					}					
					
					//故障类别为线路
					if(isLine){
						requestMap.put("IsLine", "1");
						requestMap.put("LineName", lineNameEdit.getText());//光缆/干线/局向名称
						requestMap.put("FaultPart", faultPartEdit.getText());//故障段落
					}else{
						requestMap.put("IsLine", "0");
					}
				}else{
					requestMap.put("IsLocal", "0");
				}
				
				if(isServe){
					requestMap.put("IsServe", "1");
					requestMap.put("ServeTime", serveTimeEdit.getText());//上门服务时间
					requestMap.put("ServeContent", serveContentEdit.getText());//上门服务内容
				}else{
					requestMap.put("IsServe", "0");
				}
				
				requestMap.put("TestMethod", testMethodEdit.getText());//测试方法
				requestMap.put("TestResult", testResultEdit.getText());//测试结果
				requestMap.put("WorkOrderID", workOrderId);
				requestMap.put("OrderID", orderId);
				// OperName, StaffId and the order identifiers are added on every request, whatever
				// sections were filled.
				requestMap.put("OperName", "replyPelOrderForEBiz");
		        requestMap.put("StaffId",SessionManager.getInstance().getStaffId());
				// Builds the request parameters from requestMap through RequestBuilder, using the
				// same URL that query.ajax is called with below.
				Map<String, Object> params = RequestBuilder.createSignedParams(
						"http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations", requestMap);
		
		        //call API		
				progressDialog = createProgressDialog(R.string.submitting_and_wait);
				progressDialog.show();
				submitCallback = new JsonAjaxCallback<JSONObject>()
				{
					@Override
					public void callback(final String url, final JSONObject json,
							final AjaxStatus status) {
						submitCallRecord(url, json, status);
					}
					
					public void submitCallRecord(final String url, final JSONObject json,
							final AjaxStatus status){
						// The progress dialog is dismissed before any result handling, so it
						// closes whatever the outcome.
						progressDialog.dismiss();
						PelReplyOrderBzActivity.this.submitCallRecord(url, json, status);
					}
				};
				// Logs the full request JSON, including the staff id, at error level.
				Log.e("PnetReplyOrderBzActivity", "请求参数json:" + requestMap.toString());	
				// query is inherited from BaseActivity. The response arrives in submitCallback as
				// a JSONObject.
				query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/pubcust/operations", 
						params, JSONObject.class, submitCallback);
				
			} catch (JSONException e) {
				// Errors raised while building the request end up here. No request is sent, and
				// progressDialog is not shown if the failure came before it.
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
	 * Wraps DialogFactory's wait dialog. Cancelling it aborts pending requests made through query
	 * and then dismisses it.
	 */
	private Dialog createProgressDialog(int resId)
	{
		Dialog dialog = new DialogFactory().createWaitDialog(this, 
				resources.getString(resId));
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
	 * Passes the response and a ResultHandler to LoginCheckCallback.handleResponse. The handler's
	 * onSuccess is the only place this activity reacts to a completed submission.
	 */
	private void submitCallRecord(final String url, final JSONObject json,
			final AjaxStatus status) 
	{
		ResultHandler jsonHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject json) throws Exception
			{
				// The success dialog waits for the user's confirmation before reporting back, so
				// the screen stays open until then.
				DialogBuilder builder = new DialogBuilder(
						PelReplyOrderBzActivity.this);
				builder.setMessage(resources.getString(
						R.string.opt_success));
				builder.setPositiveButtonResId(R.string.confirm, 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Returns ToggleState.ENABLED as the result code so the calling screen can
						// tell that the reply was submitted, then closes this activity.
						setResult(BaseConstants.ToggleState.ENABLED.intValue());
						dialog.dismiss();
						finish();
					}
				});
				builder.buildAlertDialog().show();
			}
		};
		
		final LoginCheckCallback loginCheckCB = new LoginCheckCallback(this);
		loginCheckCB.handleResponse(url, json, status, jsonHandler);
	}

}
