/*
 * Edits a list of TransistRequestData items passed in the launching intent under "list".
 * EditItemAdapter shows each item as an editable row, and DataAdapter shows the same items as
 * read-only key and area-code pairs in a collapsible panel. Request types 0 and 1 show a text
 * field, and type 1 adds a button that opens the activity named by getOperator for a result with
 * request code 1000. Type 2 shows a spinner built from getRemark. Typed text is kept in textValues
 * and spinner choices in selectValues, both keyed by item identity, so rows that are rebuilt while
 * scrolling show the earlier input. Confirm collects the rows into resultData, returns them under
 * "list" with result code 1000 and finishes.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CommonEditActivity extends BaseActivity{
	
	private static final String TAG = CommonEditActivity.class.getSimpleName();
	
	private ListView detailListView;
	private ListView dataListView;
	private LinearLayout dataDetailLayout;
	private TextView dataTextView;
	private DataAdapter dataAdapter;
	
	private EditItemAdapter detailAdapter;
	/**
	 * Keyed by object identity, so two items that compare equal still keep separate text; the keys
	 * are the same objects that are in requestData.
	 */
	private Map<TransistRequestData, String> textValues = new IdentityHashMap<TransistRequestData, String>();
	/**
	 * For each type-2 item, the map holding its "selected" option and its "selectList".
	 */
	private Map<TransistRequestData, Map<String, Object>> selectValues = new IdentityHashMap<TransistRequestData, Map<String, Object>>();

	private ArrayList<TransistRequestData> requestData = new ArrayList<TransistRequestData>();
	private ArrayList<TransistResultData> resultData = new ArrayList<TransistResultData>();
	
	private LinearLayout footerLayout;
	
	/**
	 * Shared scratch state: it is rewritten each time getView binds a type-2 row.
	 */
	private String[] spinnerItems;
	private ArrayAdapter<String> spinnerAdapter;
	private int selectedIndex;
	
	/**
	 * True while the data panel is shown, so the next click hides it; it flips after every toggle.
	 */
	private Boolean expanded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_common_edit);
		setupActionBar("变更", true, false);
		
		Intent intent = getIntent();
		Bundle bundle=intent.getExtras();
		// The caller must supply extras containing "list"; without extras, bundle is null and this
		// line throws.
		requestData = bundle.getParcelableArrayList("list");

		initViews();
		initListeners();
		
	}
	
	private void initViews(){	
		detailListView = (ListView) this.findViewById(R.id.listViewDetail);
		dataListView = (ListView) this.findViewById(R.id.listViewDataDetail);
		footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.res_common_edit_footer, null);
		// The footer that holds the confirm and cancel buttons is added before setAdapter.
		detailListView.addFooterView(footerLayout);
		
		// Both adapters share the same list, so item fields changed in applyResult appear in both
		// after a redraw.
		detailAdapter = new EditItemAdapter(requestData);
		dataAdapter = new DataAdapter(requestData);
		detailListView.setAdapter(detailAdapter);
		dataListView.setAdapter(dataAdapter);
		dataListView.setDividerHeight(2);
	}

	private void initListeners(){
		Button confirm = (Button) footerLayout.findViewById(R.id.confirm);
		Button cancelButton = (Button) footerLayout.findViewById(io.dcloud.R.id.cancel);
		LinearLayout dataLayout = (LinearLayout) this.findViewById(R.id.data_layout);
		dataDetailLayout = (LinearLayout) findViewById(R.id.data_detail_layout);
		
		dataTextView = (TextView) findViewById(R.id.data_tv);
		
		confirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				collectResults();
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("list", resultData);
				intent.putExtras(bundle);
				// The result code 1000 and the key "list" are what the caller receives.
				CommonEditActivity.this.setResult(1000, intent);
				finish();
			}

		});
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		dataLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The toggle acts on the current value, and only then is the value flipped.
				toggleDataLayout(expanded, dataDetailLayout, dataTextView);
				if(expanded){
					expanded = false;
				}else {
					expanded = true;
				}
			}
		});
	}
	
	/**
	 * When expand is true, the panel is hidden and no_arrow is shown; otherwise the panel is shown
	 * with more_arrow.
	 */
	private void toggleDataLayout(Boolean expand, LinearLayout layout, TextView tv){
		if(expand){
			layout.setVisibility(View.GONE);
			Drawable arrow = getResources().getDrawable(R.drawable.no_arrow);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());  
			tv.setCompoundDrawables(null, null, arrow, null);
		}else {
			layout.setVisibility(View.VISIBLE);
			Drawable arrow = getResources().getDrawable(R.drawable.more_arrow);
			arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());  
			tv.setCompoundDrawables(null, null, arrow, null);
		}
	}
	
	/**
	 * Every adapter row is read from a view built by the adapter, so rows off screen are included.
	 * Each row adds at most one result, since getView hides
	 * either the text field or the spinner.
	 */
	private void collectResults(){
		for (int i = 0; i < detailAdapter.getCount(); i++) {
			TransistResultData result = new TransistResultData();
			// A null convertView makes getView build a new row, whose text comes from textValues
			// or getAreaCode and whose spinner tag comes from selectValues, not from the widgets
			// on screen.
			View row = detailAdapter.getView(i, null, detailListView);
			
			View txtView = row.findViewById(R.id.reqVal);
			if(txtView instanceof EditText && txtView.getVisibility() == View.VISIBLE){
				TransistRequestData request = (TransistRequestData) txtView.getTag();
				result.setCode(request.getStatus());
				String detail = ((EditText) txtView).getText().toString();
				result.setDetail(detail);
				// For type 0 the message is the typed text; for type 1 it is the order id set by
				// the search activity, while the detail keeps the visible text.
				if(request.getRequestType() == 0){
					result.setMessage(detail);
				}else if (request.getRequestType() == 1){
					result.setMessage(request.getOrderId());
				}
				
				resultData.add(result);	
			}
			
			View val = row.findViewById(R.id.select_sp);
			if(val instanceof Spinner && val.getVisibility() == View.VISIBLE){
				// The tag is the map built in getView; its "selected" entry holds valueId (the
				// item's status), value and valueName.
				Map<String, Object> selectMap = (Map<String, Object>) val.getTag();
				Map<String, Object> selected = (Map<String, Object>) selectMap.get("selected");
				result.setCode((Integer) selected.get("valueId"));
				result.setMessage((String)selected.get("value"));
				result.setDetail((String)selected.get("valueName"));
				
				resultData.add(result);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1000 && resultCode == 1000){
			// These extras are the ones the search activity is expected to send back; valueId
			// identifies the item by its status.
			int requestId = data.getIntExtra("valueId", 0);
			String orderId = data.getStringExtra("value");
			String areaCode = data.getStringExtra("valueName");
			
			applyResult(requestId, orderId, areaCode);
		}
	}
	
	private void applyResult(int requestId, String orderId, String areaCode){
		// Only rows currently attached to the list are visited. The setText below also fires the
		// row's TextWatcher, which stores areaCode in textValues so the value survives when the
		// row is rebuilt.
		for (int i = 0; i < detailListView.getChildCount(); i++) {
			View txtView = detailListView.getChildAt(i).findViewById(R.id.reqVal);
			if(txtView instanceof EditText && txtView.getVisibility() == View.VISIBLE){
				if(((TransistRequestData)txtView.getTag()).getStatus() == requestId){
					((TransistRequestData)txtView.getTag()).setOrderId(orderId);
					((TransistRequestData)txtView.getTag()).setAreaCode(areaCode);
					((EditText) txtView).setText(areaCode);
				}
			}
		}
	}
	
	class DataAdapter extends BaseAdapter{
		private List<TransistRequestData> items = new ArrayList<TransistRequestData>();
		
		public DataAdapter(List<TransistRequestData> data){
			items = data;
		}

		@Override
		public int getCount() {			
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are reused and only their two texts are reset.
		 */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null){
				convertView = LayoutInflater.from(CommonEditActivity.this).inflate(R.layout.res_common_edit_data_items, null);
			}
			
			TextView reqKey = (TextView) convertView.findViewById(R.id.reqKey_data);
			TextView reqVal = (TextView) convertView.findViewById(R.id.reqVal_data);
			
			reqKey.setText(items.get(position).getRequestNo());
			reqVal.setText(items.get(position).getAreaCode());
			
			return convertView;
		}
		
	}
	
	class EditItemAdapter extends BaseAdapter {
		
		private List<TransistRequestData> items = new ArrayList<TransistRequestData>();		
		
		public EditItemAdapter(List<TransistRequestData> data){
			items = data;
		}	

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The watcher is attached once per inflated row and reads the field's tag at change
			// time, so after recycling it writes to the item that is currently bound.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonEditActivity.this).inflate(R.layout.res_common_edit_items, null);
				final EditText newVal = (EditText) convertView.findViewById(R.id.reqVal);
				newVal.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (newVal.getTag() instanceof TransistRequestData) {
							textValues.put((TransistRequestData) newVal.getTag(), s.toString());
						}
					}
				});
			}
			
			TextView reqKey = (TextView) convertView.findViewById(R.id.reqKey);
			final EditText reqVal = (EditText) convertView.findViewById(R.id.reqVal);
			Button searchBtn = (Button) convertView.findViewById(R.id.search_btn);
			Spinner selectVal = (Spinner) convertView.findViewById(R.id.select_sp);
			
			reqKey.setText(items.get(position).getRequestNo());
			Log.i(TAG, "---->"+items.get(position).getRequestType());
			// Types 0 and 1, and any negative type, take the text-field path.
			if(items.get(position).getRequestType() < 2){
				selectVal.setVisibility(View.GONE);
				reqVal.setVisibility(View.VISIBLE);
				reqVal.setTag(items.get(position));
				// Earlier typing in textValues wins over the item's area code.
				reqVal.setText(textValues.containsKey(items.get(position)) ? textValues.get(items.get(position)) : items.get(position).getAreaCode());
				if(items.get(position).getRequestType() == 1){
					// A final copy is made so the click listener captures this row's item.
					final TransistRequestData requestItem = items.get(position);
				
					searchBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Class<?> subClass;
							Log.i(TAG, requestItem.getOperator());
							try {
								
								// getOperator must hold a fully qualified activity class name.
								subClass = Class.forName(requestItem.getOperator());
								intent.setClass(CommonEditActivity.this,subClass);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							
							// The extras use the same names that onActivityResult reads back, plus
							// the query URL and title from reason and requestNo.
							intent.putExtra("valueId", requestItem.getStatus());
							intent.putExtra("value", requestItem.getOrderId());
							intent.putExtra("valueName", requestItem.getAreaCode());
							intent.putExtra("queryUrl", requestItem.getReason());
							intent.putExtra("queryTitle", requestItem.getRequestNo());
							
							startActivityForResult(intent,1000);
						}
					});
					searchBtn.setVisibility(View.VISIBLE);
				}else {
					searchBtn.setVisibility(View.GONE);
				}

			}else if (items.get(position).getRequestType() == 2 ) {
				Map<String, Object> selectMap = new HashMap<String, Object>();
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				selectVal.setVisibility(View.VISIBLE);
				reqVal.setVisibility(View.GONE);
				searchBtn.setVisibility(View.GONE);
				
				//从列表中获取数据组装spinner中的数据
				String remark = items.get(position).getRemark();
				// Remark is a comma-separated list of value@name pairs; for example,
				// "A@Alpha,B@Beta" gives the labels Alpha and Beta with the values A and B. An
				// entry without '@' makes keyValues[1] throw.
				String[] listValues = remark.split(",");
				Map<String, Object> previous = selectValues.get(items.get(position));
				// The value to preselect is the earlier spinner choice if there is one, otherwise
				// the item's order id.
				String current = previous != null ? (String) ((Map<String, Object>) previous.get("selected")).get("value") : items.get(position).getOrderId();
				spinnerItems = new String[listValues.length];
				selectedIndex = 0;
				
				for (int j = 0; j < listValues.length; j++) {
					
					//当前选项分割成：值、名称
					String[] keyValues = listValues[j].split("@");
					Map<String, Object> item = new HashMap<String, Object>();
					// Every option carries the item's status as valueId, which collectResults
					// returns as the code.
					item.put("valueId",items.get(position).getStatus());
					item.put("value", keyValues[0]);
					item.put("valueName", keyValues[1]);
					
					spinnerItems[j] = keyValues[1];
					listItems.add(item);
					
					// If several options share a value, the last match wins.
					if(current != null && current.equals(keyValues[0])){
						selectedIndex = j;
						selectMap.put("selected", item);
					}
				}
				
				// Covers both no match and a match at index 0: with current "B" in the example
				// above, selectedIndex is 1; with "Z" it stays 0 and the first option is selected.
				if(selectedIndex == 0){
					selectMap.put("selected", listItems.get(selectedIndex));
				}
				
				selectMap.put("selectList", listItems);
				selectVal.setTag(selectMap);
				// Stored so that a later rebind or collectResults sees the same choice.
				selectValues.put(items.get(position), selectMap);

				// 为spinner添加ArrayAdapter适配器及选取项的监听器
				if (spinnerItems != null && spinnerItems.length > 0) {
					spinnerAdapter = new ArrayAdapter<String>(CommonEditActivity.this, android.R.layout.simple_spinner_item, spinnerItems);
					spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					selectVal.setAdapter(spinnerAdapter);
					selectVal.setSelection(selectedIndex, true);// 设置默认选择项
					// A new listener is set on every bind; it works from the spinner's tag, not
					// from this row's position.
					selectVal.setOnItemSelectedListener(new SpinnerSelectionListener());
				}
			}
			
			return convertView;
		}
		
	}
	
	class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {			
			// The tag is the same map object that is stored in selectValues, so updating
			// "selected" here also updates the remembered choice.
			Map<String, Object> selectMap = (Map<String, Object>) parent.getTag();
			List<Map<String, Object>> selectList = (List<Map<String, Object>>) selectMap.get("selectList");
			selectMap.put("selected", selectList.get(position));
			parent.setTag(selectMap);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
}
