/*
 * Shows the details of one work-order track entry, taken from the extras of the launching Intent.
 * onCreate inflates the layout, sets the action bar and passes the extras to bindViews. bindViews
 * looks up nine TextViews and fills each one from its own extra key. A view whose value is empty
 * is hidden instead. setContentView has to run before bindViews, because findViewById needs the
 * inflated layout.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvitor.common.util.StringUtils2;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

public class WorkOrderTrackDetailActivity extends BaseActivity {
	private Context context;
	private Resources resources;
	private TextView twoStatusName,operInfo,bookTime,installPerson,contact,operStaffName,operOrgName,partyName,twoCompleteTime;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.track_activity_detail);  
		setupActionBar("轨迹详情", true, false);   
		context = this;  
		resources = context.getResources();
		// bindViews reads this bundle without a null check, so the caller must start this activity
		// with extras attached.
		Bundle bundle = this.getIntent().getExtras();
		bindViews(bundle);    
	}
	
	private void bindViews(Bundle bundle){
		twoStatusName = (TextView) findViewById(R.id.two_status_name);
		operInfo = (TextView) findViewById(R.id.oper_Info);
		bookTime = (TextView) findViewById(R.id.booktime);
		installPerson = (TextView) findViewById(R.id.installperson);
		contact = (TextView) findViewById(R.id.contact);
		operStaffName = (TextView) findViewById(R.id.operstaffname);
		operOrgName = (TextView) findViewById(R.id.operorgname);
		partyName = (TextView) findViewById(R.id.partyname);
		twoCompleteTime = (TextView) findViewById(R.id.two_complete_time);
		// Every field repeats this pattern. An empty value sets the view to GONE, so it takes no
		// space and leaves no blank row. Some keys differ from the view names: "childName" fills
		// twoStatusName and "twoStatusTime" fills twoCompleteTime. Keys are case-sensitive, so
		// "operstaffname" must be sent in lower case.
		if(StringUtils2.isEmpty(bundle.getString("childName"))){
			twoStatusName.setVisibility(View.GONE);
		}else twoStatusName.setText(bundle.getString("childName"));
		if(StringUtils2.isEmpty(bundle.getString("operInfo"))){
			operInfo.setVisibility(View.GONE);
		}else operInfo.setText(bundle.getString("operInfo"));
		if(StringUtils2.isEmpty(bundle.getString("bookTime"))){
			bookTime.setVisibility(View.GONE);
		}else bookTime.setText(bundle.getString("bookTime"));
		if(StringUtils2.isEmpty(bundle.getString("installPerson"))){
			installPerson.setVisibility(View.GONE);
		}else installPerson.setText(bundle.getString("installPerson"));
		if(StringUtils2.isEmpty(bundle.getString("contact"))){
			contact.setVisibility(View.GONE);
		}else contact.setText(bundle.getString("contact"));
		if(StringUtils2.isEmpty(bundle.getString("operstaffname"))){
			operStaffName.setVisibility(View.GONE);
		}else operStaffName.setText(bundle.getString("operstaffname"));
		if(StringUtils2.isEmpty(bundle.getString("operorgname"))){
			operOrgName.setVisibility(View.GONE);
		}else operOrgName.setText(bundle.getString("operorgname"));
		if(StringUtils2.isEmpty(bundle.getString("partyname"))){
			partyName.setVisibility(View.GONE);
		}else partyName.setText(bundle.getString("partyname"));
		if(StringUtils2.isEmpty(bundle.getString("twoStatusTime"))){
			twoCompleteTime.setVisibility(View.GONE);
		}else twoCompleteTime.setText(bundle.getString("twoStatusTime"));
	}
}
