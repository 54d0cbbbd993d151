/*
 * Loads one work order's details, lets the user photograph each of its maintenance objects, and
 * then submits a completion reply. onCreate reads workOrderId and staffId from extras, builds the
 * views, and creates detailCallback before requesting the details as SVC0059, because that request
 * is sent with the callback. On success, the first workorderDetail entry fills the header views
 * and the saved state, source and operation fields, and each maintenance object gets an inflated
 * row whose photo button starts SingleCaptureActivity. onActivityResult writes the returned upload
 * status into that row's label. submitReply (SVC0061) reads the header, the saved fields and every
 * row back out, and refuses to send while any row's label is not the uploaded value.
 */
package com.welvitor.app.ui.workform.revision.workplan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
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

public class EomsZyReplyActivity extends BaseActivity {
    private Session session;
    
    private String workOrderId;
    private String staffId;
    /**
     * These three values are set only by a successful detail response; before that they are null,
     * and org.json's put drops a key whose value is null.
     */
    private String workOrderState;
    private String woSourceId;
    private String operTypeId;
    
    private Dialog loadingDialog;
    private Button confirmButton;
    private Button cancelButton;
    private AjaxCallback<JSONObject> submitCallback;
    /**
     * Created once in onCreate and reused by the detail request.
     */
    private AjaxCallback<JSONObject> detailCallback;
    
    private TextView orderTitleTv;
    private TextView curTypeTv;
    private TextView woSourceTypeTv;
    
    /**
     * These fields are reassigned for each added row, so they end up pointing at the last row;
     * submitReply reads each row through its own child view instead.
     */
    private TextView maintainObjectIdTv;
    private TextView maintainObjectGrpIdTv;
    private TextView workorderOperIdTv;
    private TextView execMainobjectIdTv;
    
    private EditText workCommentsEt;
    private LinearLayout maintainObjectLayout;
    private Resources resources;
    public Toast toast = null;
    /**
     * Tags the photo-capture request; onActivityResult compares against this field through
     * this.requestCode because its parameter has the same name.
     */
    public int requestCode = 5001;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.maintainobject_reply_order);
      resources = this.getResources();
      session = app.getSession();
      setupActionBar("作业计划回单", true, false);
      
      Bundle bundle = getIntent().getExtras();
      if(bundle != null){
    	  workOrderId = bundle.getString("workOrderId");
    	  staffId = bundle.getString("staffId");
      } else {
    	  // staffId stays null here, so the detail request goes out without a StaffId key.
    	  workOrderId = "-1";
      }
      Log.d("EomsZyReplyActivity", "workOrderId==>" + workOrderId);
      
      initViews();
      // The callback must exist before loadWorkOrderDetail passes it to query.ajax.
      createDetailCallback();
      loadWorkOrderDetail();
    }
    
    private void initViews(){
        maintainObjectLayout = (LinearLayout)findViewById(R.id.maintain_object_layout);
    	orderTitleTv = (TextView)findViewById(R.id.replyorder_workorderTitle_tv);
    	workCommentsEt = (EditText)findViewById(R.id.replyorder_workcomments_tv);
    	
    	curTypeTv = (TextView)findViewById(R.id.workplan_curtype_tv);
    	woSourceTypeTv = (TextView)findViewById(R.id.workplan_wosourcetype_tv);
        
        confirmButton = (Button) findViewById(R.id.replyorder_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
		    submitReply();
	      }
        });
        cancelButton = (Button) findViewById(R.id.replyorder_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
	        finish();
          }
        });
    }
    
    /**
     * No wait dialog is shown for this request; the catch dismisses loadingDialog only if one is
     * left over from a submission.
     */
    private void loadWorkOrderDetail() {
        JSONObject jsonObj = new JSONObject();
        try {
          jsonObj.put("ServiceType", "SVC0059");
          jsonObj.put("UserName", SessionManager.getInstance().getUsername());
          jsonObj.put("StaffId", staffId);
          jsonObj.put("JobId",SessionManager.getInstance().getCurrentJob().getJobId());
          jsonObj.put("WorkOrderID",workOrderId);
          Map<String, Object> param = RequestBuilder.createParams(jsonObj);
          Log.e(EomsZyReplyActivity.class.getSimpleName(), "请求参数json:" + jsonObj.toString());
          query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/workplan/workorder/detail/query" ,param, JSONObject.class, detailCallback);
        } catch (Exception ex) {
          AlertDialogHelper.showDialog(this, R.string.opt_prompt,R.string.unknown_error);
          ex.printStackTrace();
          if (loadingDialog != null) {
            loadingDialog.dismiss();
          }
        }
    }
    
    private void createDetailCallback() {
        detailCallback = new JsonAjaxCallback() {
	      @Override
          public void callback(String url, Object json, AjaxStatus status) {
	        onResult(url, (JSONObject) json, status);
	      }
	      public void onResult(String url, JSONObject json, AjaxStatus status) {
	    	// The response is handled first, and then any wait dialog still showing is closed.
	    	submitCallRecord(url, json, status);  
	        if(loadingDialog != null && loadingDialog.isShowing()){
	          loadingDialog.dismiss();
	        }
	      }
        };
    }
    
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
    	// Only the first workorderDetail entry is used; a missing or empty array leaves the header
    	// blank and adds no rows.
    	ResultHandler resultHandler = new ResultHandler(this) {
          @Override 
          protected void onSuccess(JSONObject body) throws Exception {
    	    Log.e(EomsZyReplyActivity.class.getSimpleName() , body.toString());
            JSONArray woList = body.optJSONArray("workorderDetail");
  		    int woListLength = woList != null ? woList.length() : 0;
  		    if (woList!=null&&woListLength!=0){
  		      JSONObject wo= woList.getJSONObject(0);
  		      orderTitleTv.setText(wo.optString("OrderTitle",""));
  		      curTypeTv.setText(wo.optString("CurTypeName",""));
  		      workOrderState = wo.optString("WorkOrderState",""); 
  		      
  		      woSourceTypeTv.setText(wo.optString("WoSourceType",""));
  		      woSourceId = wo.optString("WoSourceId","");
  		      operTypeId = wo.optString("OperTypeId","");
  		     
  			  JSONArray moList = wo.optJSONArray("MaintainObjectList");
  			  List<Map<String,String>> itemList = new ArrayList<Map<String,String>>();
  			  for(int i = 0; i < moList.length(); i ++){
  				JSONObject mo= moList.getJSONObject(i);
  				Map<String,String> item = new HashMap<String,String>();
  				// Each row map also carries this screen's workOrderId, with the server's fields
  				// defaulting to empty strings.
  				item.put("workOrderId", workOrderId);
  				item.put("ExecMainobjectId", mo.optString("ExecMainobjectId",""));
  				item.put("WorkOrderOperId", mo.optString("WorkOrderOperId",""));
  				item.put("MaintainObjectId", mo.optString("MaintainObjectId",""));
      		    item.put("MaintainObjectGrpId", mo.optString("MaintainObjectGrpId",""));
      		    item.put("MaintainObjectName", mo.optString("MaintainObjectName",""));
      		    itemList.add(item);
  		        // Rows are added in the server's list order, and submitReply walks them in that
  		        // same order.
  		        addMaintainObjectItem(item);
  			  }
  		    }
          }
         };
         new LoginCheckCallback(EomsZyReplyActivity.this).
  	     handleResponse(url, json, status, resultHandler);
  	} 
    
    private void addMaintainObjectItem(Map<String,String> item) {
	   // The row is inflated without a parent and then appended, so each maintenance object gets
	   // its own copy of the hidden id views.
	   LinearLayout itemView =  (LinearLayout) LayoutInflater.from(this).inflate(R.layout.maintainobject_reply_item, null);
	   maintainObjectLayout.addView(itemView);
	   TextView maintainObjectNameView = (TextView) itemView.findViewById(R.id.matain_object_name_tv);
	   Button  maintainPhotoButton = (Button) itemView.findViewById(R.id.matain_photo_btn);
	   final TextView is_upload = (TextView) itemView.findViewById(R.id.is_upload);
	   execMainobjectIdTv = (TextView) itemView.findViewById(R.id.ExecMainobjectId);
	   workorderOperIdTv = (TextView) itemView.findViewById(R.id.WorkorderOperId);
	   maintainObjectIdTv = (TextView) itemView.findViewById(R.id.MaintainObjectId);
	   maintainObjectGrpIdTv = (TextView) itemView.findViewById(R.id.MaintainObjectGrpId);
	   maintainObjectNameView.setText(item.get("MaintainObjectName"));
	   execMainobjectIdTv.setText(item.get("ExecMainobjectId"));
	   workorderOperIdTv.setText(item.get("WorkOrderOperId"));
	   maintainObjectIdTv.setText(item.get("MaintainObjectId"));
	   maintainObjectGrpIdTv.setText(item.get("MaintainObjectGrpId"));
	   // Every row starts with the not-photographed label, which submitReply treats as not
	   // uploaded until a capture result replaces it.
	   is_upload.setText("未拍照");
	   // The final local lets each row's button send its own MaintainObjectId; the same id becomes
	   // the tag that onActivityResult searches for.
	   final String maintainObjectId = item.get("MaintainObjectId");
	   // the upload state view is found again by this tag in onActivityResult
	   is_upload.setTag(maintainObjectId);
	   maintainPhotoButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Bundle bundle = new Bundle();
        		Intent intent = new Intent(EomsZyReplyActivity.this,SingleCaptureActivity.class);
        		bundle.putString("Type", "DEVICE");
        		bundle.putString("Title", "设备照片上传");
        		bundle.putString("WorkOrderID", workOrderId);
        		bundle.putString("OrderID", "111111111");
        		bundle.putString("MaintainObjectId", maintainObjectId);
        		intent.putExtras(bundle);
        		// The result returns to onActivityResult with this requestCode.
        		EomsZyReplyActivity.this.startActivityForResult(intent,requestCode);
        	}
        });
	}
    
    
    /**
     * Header values come from the views and fields filled by the detail response, so submitting
     * before that response arrives sends blank or missing values.
     */
    private void submitReply() {
        JSONObject jsonObj = new JSONObject();
        try {
          jsonObj.put("ServiceType", "SVC0061");
          jsonObj.put("UserName", SessionManager.getInstance().getUsername());
          jsonObj.put("StaffId", SessionManager.getInstance().getStaffId());
          jsonObj.put("JobId",SessionManager.getInstance().getCurrentJob().getJobId());
          jsonObj.put("WorkOrderID",workOrderId);
          jsonObj.put("CurType",curTypeTv.getText().toString());
          jsonObj.put("WorkOrderTitle", orderTitleTv.getText().toString());
          jsonObj.put("WorkOrderState", workOrderState);
          
          jsonObj.put("WoSourceId", woSourceId);
          jsonObj.put("WoSourceType", woSourceTypeTv.getText().toString());
          jsonObj.put("OperTypeId", operTypeId);
          jsonObj.put("Workcomments", workCommentsEt.getText().toString());
          
          JSONArray itemArray = new JSONArray();
          Log.e(EomsZyReplyActivity.class.getSimpleName(),"count="+maintainObjectLayout.getChildCount());
          // Only LinearLayout children are treated as rows, which matches the rows added by
          // addMaintainObjectItem.
          for (int i = 0; i < maintainObjectLayout.getChildCount(); i++) {
            JSONObject itemJsonObj = new JSONObject();
            View childView = maintainObjectLayout.getChildAt(i);
            Log.e(EomsZyReplyActivity.class.getSimpleName(),"============第"+i+"========");
            if (childView instanceof LinearLayout) {
             
              TextView isUploadTv = (TextView) childView.findViewById(R.id.is_upload);
              // The condition is true only when the label equals the uploaded text. For example,
              // with three rows where the second is still unphotographed, the first row is
              // serialized, the second shows the prompt and returns, and no request or wait dialog
              // follows.
              if(!(isUploadTv.getText().toString()!=null && !isUploadTv.getText().toString().equals("已上传"))){
            	  TextView objectName = (TextView) childView.findViewById(R.id.matain_object_name_tv);
            	  // Per-object comments are read from each row's own content field.
            	  TextView contentsEt = (TextView) childView.findViewById(R.id.replyorder_content_et);
            	  TextView execId = (TextView) childView.findViewById(R.id.ExecMainobjectId);
            	  TextView workOperId = (TextView) childView.findViewById(R.id.WorkorderOperId);
            	  TextView maintainObjectId = (TextView) childView.findViewById(R.id.MaintainObjectId);
            	  TextView maintainObjectGrpId = (TextView) childView.findViewById(R.id.MaintainObjectGrpId);
              
		          itemJsonObj.put("MaintainObjectId", maintainObjectId.getText().toString());
		          itemJsonObj.put("MaintainObjectName", objectName.getText()!=null?objectName.getText().toString():"");
		          // Null checks fall back to empty strings so every key is present in each item.
		          itemJsonObj.put("MaintainObjectGrpId", maintainObjectGrpId.getText()!=null?maintainObjectGrpId.getText().toString():"");
		          itemJsonObj.put("ExecMainobjectId", execId.getText()!=null?execId.getText().toString():"");
		          itemJsonObj.put("ExecMainobjectId",  execId.getText()!=null? execId.getText().toString() : "");
		          itemJsonObj.put("WorkOrderOperId",  workOperId.getText() != null ? workOperId.getText().toString() : "");
		          itemJsonObj.put("Comments", contentsEt.getText()!=null?contentsEt.getText().toString():"");
		          itemArray.put(itemJsonObj);
              }else{
            	  DialogFactory dialogFactory = new DialogFactory();
                  Dialog dialog = dialogFactory.createConfirmDialog(
                          EomsZyReplyActivity.this, "提示", "有照片未上传!", "确定");
                  dialog.show(); 
                  return ;
              }
            }
          }
          // The array is attached only after every row passes the upload check; with no rows it is
          // sent empty.
          jsonObj.put("unitjobWoMainObjList", itemArray);
          Map<String, Object> param = RequestBuilder.createParams(jsonObj);
          // The wait dialog is shown before submitCallback is reassigned, and its cancel listener
          // aborts that field.
          loadingDialog = this.createLoadingDialog(R.string.submitting_and_wait);
          loadingDialog.show();
          
          submitCallback = new JsonAjaxCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status) {
        	    onResult(url, (JSONObject)json, status);
            }
          
            public void onResult(String url, JSONObject json, AjaxStatus status) {
        	  // The dialog is dismissed before the result is handled, whatever the outcome.
        	  loadingDialog.dismiss();
        	  EomsZyReplyActivity.this.handleSubmitResult(url, json, status);
            }
          };
          Log.e(EomsZyReplyActivity.class.getSimpleName(), "请求参数json:"+jsonObj.toString());
          query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/workplan/finish/submit" ,param, JSONObject.class, submitCallback);
        } catch (JSONException ex) {
          AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
          ex.printStackTrace();
        } catch (Exception ex) {
          AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
          ex.printStackTrace();
        }
    }
    
    /**
     * Cancelling the wait dialog aborts the pending reply submission and closes the dialog.
     */
    private Dialog createLoadingDialog(int titleResId) {
      Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          EomsZyReplyActivity.this.submitCallback.abort();
          dialog.dismiss();
        }
      });
      return dialog;
    }
    
    private void handleSubmitResult(String url, JSONObject json, AjaxStatus status) {
      ResultHandler resultHandler = new ResultHandler(this) {
	    @Override
		protected void onSuccess(JSONObject result) throws Exception {
          DialogBuilder dialogbuilder = new DialogBuilder(EomsZyReplyActivity.this);
          dialogbuilder.setMessage(resources.getString(R.string.opt_success));
          dialogbuilder.setPositiveButtonResId(R.string.confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
			  // The caller sees the ENABLED int value as the result code once the user confirms.
			  EomsZyReplyActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
			  dialog.dismiss();
			  EomsZyReplyActivity.this.finish();
            }
          });
          dialogbuilder.buildAlertDialog().show();
        }
      };
      new LoginCheckCallback(EomsZyReplyActivity.this).handleResponse(url, json, status, resultHandler);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	  try{
    	    super.onActivityResult(requestCode, resultCode, data);
    	    //拍照成功 返回,调用回调方法
			if(requestCode == this.requestCode && RESULT_OK == resultCode){
                Bundle extras = data.getExtras();
			    String maintainObjectId = extras.getString("MaintainObjectId");
			    String is_upload = extras.getString("IsUpload");
			    // The row label is found by the MaintainObjectId tag set in addMaintainObjectItem,
			    // and findViewWithTag returns the first match, so rows sharing an id update only
			    // the first one.
			    TextView isUpLoadText = (TextView) maintainObjectLayout.findViewWithTag(maintainObjectId);
			    // Whatever IsUpload holds becomes the label that submitReply compares; any
			    // exception, such as missing extras or no tagged view, is printed and leaves the
			    // label unchanged.
			    isUpLoadText.setText(is_upload);
			}
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
     }
}
