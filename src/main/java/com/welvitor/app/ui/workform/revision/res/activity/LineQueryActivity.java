/*
 * Form for line-resource searches. Each of four buttons takes the text of its own field and opens
 * LineQueryDetailActivity with searchType and searchValue extras. The entity search is split by a
 * light/electric toggle made of two clickable layouts, which set deviceType and swap their
 * buttons' backgrounds. A long press on the number button opens ResLineBaiduMapActivity with the
 * number instead.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

@SuppressLint("NewApi")
public class LineQueryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 日志TAG
	 */
	private static final String TAG = LineQueryActivity.class.getSimpleName();
	
	private Resources resources;
	
	private ImageButton lightDeviceButton;
	private ImageButton elecDeviceButton;
	private LinearLayout lightDeviceLayout;
	private LinearLayout elecDeviceLayout;
	/**
	 * Defaults to 0, so an entity search goes out as lightDevice until the electric side is
	 * tapped.
	 */
	private int deviceType = 0;//光路设备类型（0光 1电）
	
	private Button numberButton, accountButton, lightCodeButton, entityButton;
	private EditText numberInput, accountInput, lightCodeInput, entityInput;
	/**
	 * Set by onClick from the pressed button and read by openDetail, so both are assigned before
	 * openDetail runs.
	 */
	private String searchType, searchValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_query);	
		super.setupActionBar("线路资源查询", true, false);
		resources = getResources();
		
		initViews();
	}
	
	public void initViews(){
			
		numberInput = (EditText) findViewById(R.id.number);
		accountInput = (EditText) findViewById(R.id.account);
		lightCodeInput = (EditText) findViewById(R.id.lightCode);
		entityInput = (EditText) findViewById(R.id.entity);
		
        numberButton = (Button) findViewById(R.id.numBtn);
        accountButton = (Button) findViewById(R.id.accBtn);
        lightCodeButton = (Button) findViewById(R.id.lightCodeBtn);
        entityButton = (Button) findViewById(R.id.entityBtn);
        
        numberButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        lightCodeButton.setOnClickListener(this);
        entityButton.setOnClickListener(this);
        //长按事件，通过百度地图查看光路
        numberButton.setOnLongClickListener(new View.OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String lineNum = numberInput.getText().toString();
				// An empty number opens nothing.
				if(lineNum != null && !"".equals(lineNum)){
					Intent intent = new Intent();
		        	intent.setClass(LineQueryActivity.this, ResLineBaiduMapActivity.class);
		        	intent.putExtra("searchValue", lineNum);
		        	startActivity(intent);
				}
				// Returning true consumes the long press, so the ordinary click that would start a
				// number search does not follow it.
				return true;
			}
		});

        //初始化按钮事件
        lightDeviceLayout = (LinearLayout)findViewById(R.id.lightDeviceLayout);
        elecDeviceLayout = (LinearLayout)findViewById(R.id.elecDeviceLayout);
        lightDeviceButton = (ImageButton)findViewById(R.id.lightDevice);
        elecDeviceButton = (ImageButton)findViewById(R.id.elecDevice);
        
        View.OnClickListener actionListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// One listener serves both layouts, so the clicked view's id decides the side; the
				// chosen side gets singleselected and the other singleselect.
				if(v.getId() == lightDeviceLayout.getId()){
					lightDeviceButton.setBackgroundResource(R.drawable.singleselected);
					elecDeviceButton.setBackgroundResource(R.drawable.singleselect);
					deviceType = 0;
				} else if(v.getId() == elecDeviceLayout.getId()){
					lightDeviceButton.setBackgroundResource(R.drawable.singleselect);
					elecDeviceButton.setBackgroundResource(R.drawable.singleselected);
					deviceType = 1;
				}
			}  
        };
        lightDeviceLayout.setOnClickListener(actionListener); 
        elecDeviceLayout.setOnClickListener(actionListener);
	}

	@Override
	public void onClick(View v) {
        // Each case pairs a search type with the text of its own field, taken untrimmed.
        switch (v.getId()) {  
	        case R.id.numBtn:  
	        		searchType = "number";
	        		searchValue = numberInput.getText().toString();
	             break;  
	        case R.id.accBtn:  
        			searchType = "account";
        			searchValue = accountInput.getText().toString();
        		break;
	        case R.id.lightCodeBtn:  
    				searchType = "lightCode";
    				searchValue = lightCodeInput.getText().toString();
    			break; 	
	        case R.id.entityBtn:  
	        		searchType = "entity";
	        		searchValue = entityInput.getText().toString();
	        	break;
        }
        
        openDetail();
	}
	
	public void openDetail(){
		// entity is rewritten to lightDevice or elecDevice from the current toggle, e.g.
		// deviceType 1 sends elecDevice, while the other three types pass through unchanged.
		// onClick reassigns searchType on every press, so the rewrite never carries over to the
		// next search.
		if(searchType.equals("entity")){
			if(deviceType == 0){
				searchType = "lightDevice";
			}else{
				searchType = "elecDevice";
			}
		}
		
		// An empty field opens nothing and shows no message.
		if(	searchValue != null && !"".equals(searchValue)){
        	Intent intent = new Intent();
        	intent.setClass(LineQueryActivity.this, LineQueryDetailActivity.class);
        	intent.putExtra("searchType", searchType);
        	intent.putExtra("searchValue", searchValue);
          	startActivity(intent);
		}
	}
}
