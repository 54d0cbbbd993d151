/*
 * Collects a free-text feedback comment for one work order, sends it to the server as an SVC0060
 * request, and closes with a result code on success. onCreate reads the work order id and title
 * from the launching intent's extras, and initViews wires the confirm button to submitFeedback and
 * the cancel button to finish. submitFeedback builds the JSON body from SessionManager values and
 * the comment field, shows a cancelable wait dialog and sends the request. Its callback dismisses
 * the dialog and passes the response to submitCallRecord, which sends it through
 * LoginCheckCallback to a ResultHandler that reacts only to success.
 */
package com.welvitor.app.ui.workform.revision.workplan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EomsZyFeedbackActivity extends BaseActivity {
    private Session session;
    
    private Dialog loadingDialog;
    /**
     * Kept as a field so the wait dialog's cancel listener can abort the pending request; it is
     * assigned in submitFeedback just before the request is sent.
     */
    private AjaxCallback<JSONObject> submitCallback;
    private Button confirmButton;
    private Button cancelButton;

    private TextView workOrderTitleTv;
    private EditText feedbackCommentsEt;
    
    private String workOrderId;
    private String workOrderTitle;
    private Resources resources;
    
    public Toast toast = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.maintainobject_feedback);
      resources = this.getResources();
      session = app.getSession();
      setupActionBar("作业计划反馈", true, false);
      
      Bundle bundle = getIntent().getExtras();
      // With no extras the id falls back to "-1" and the title to empty, and that "-1" is still
      // sent as WorkOrderID on submit.
      if(bundle != null){
    	  workOrderId = bundle.getString("workOrderId");
    	  workOrderTitle = bundle.getString("workOrderTitle");
      } else {
    	  workOrderId = "-1";
    	  workOrderTitle = "";
      }
      Log.d("EomsZyFeedbackActivity", "workOrderId==>" + workOrderId);
      initViews();
    }
    
    private void initViews(){
    	workOrderTitleTv = (TextView)findViewById(R.id.replyorder_workorderTitle_tv);
    	workOrderTitleTv.setText(workOrderTitle);
    	// The title is shown for reference only; the user edits just the comment field.
    	workOrderTitleTv.setEnabled(false);
    	
    	feedbackCommentsEt = (EditText)findViewById(R.id.feedback_workcomments);
    	
        confirmButton = (Button) findViewById(R.id.replyorder_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
		    submitFeedback();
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
    
    private void submitFeedback() {
        JSONObject jsonObj = new JSONObject();
        try {
          jsonObj.put("ServiceType", "SVC0060");
          jsonObj.put("UserName", SessionManager.getInstance().getUsername());
          jsonObj.put("StaffId", SessionManager.getInstance().getStaffId());
          jsonObj.put("JobId",SessionManager.getInstance().getCurrentJob().getJobId());
          jsonObj.put("WorkOrderID",workOrderId);
          // The same session staff id fills both StaffId and FeebackStaffId; the keys go out
          // exactly as spelled here.
          jsonObj.put("FeebackStaffId", SessionManager.getInstance().getStaffId());
          jsonObj.put("FeebackStaffName", SessionManager.getInstance().getStaffName());
          // Unlike the other values, the editor text is put as returned by getText(), without
          // toString().
          jsonObj.put("FeebackContent", feedbackCommentsEt.getText());
          Map<String, Object> param = RequestBuilder.createParams(jsonObj);
          // The dialog is shown before submitCallback is created; cancelling it aborts whatever
          // submitCallback holds.
          loadingDialog = this.createLoadingDialog(R.string.submitting_and_wait);
          loadingDialog.show();
          
          submitCallback = new JsonAjaxCallback() {
              @Override
              public void callback(String url, Object json, AjaxStatus status) {
        	    onResult(url, (JSONObject)json, status);
              }
          
              public void onResult(String url, JSONObject json, AjaxStatus status) {
        	    // Dismissing first means the wait dialog closes whatever the outcome, before the
        	    // response is handled.
        	    loadingDialog.dismiss();
        	    EomsZyFeedbackActivity.this.submitCallRecord(url, json, status);
              }
            };
            Log.e(EomsZyFeedbackActivity.class.getSimpleName(), "请求参数json:" + jsonObj.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/xj/workplan/feedback/submit" ,param, JSONObject.class, submitCallback);
        } catch (JSONException ex) {
          AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
          ex.printStackTrace();
        } catch (Exception ex) {
          AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
          ex.printStackTrace();
        }
    }
    
    /**
     * Cancelling the wait dialog, for example with the back key, aborts the pending submission and
     * closes the dialog.
     */
    private Dialog createLoadingDialog(int titleResId) {
        Dialog dialog = new DialogFactory().createWaitDialog(this, resources.getString(R.string.loading_and_wait));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            EomsZyFeedbackActivity.this.submitCallback.abort();
            dialog.dismiss();
          }
        });
        return dialog;
    }
    
    private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
        // Only onSuccess is overridden, so failures and other outcomes are left to ResultHandler's
        // own handling, chosen by LoginCheckCallback from url, json and status.
        ResultHandler resultHandler = new ResultHandler(this) {
	        @Override
		    protected void onSuccess(JSONObject result) throws Exception {
              DialogBuilder dialogbuilder = new DialogBuilder(EomsZyFeedbackActivity.this);
            
              dialogbuilder.setMessage(resources.getString(R.string.opt_success));
              dialogbuilder.setPositiveButtonResId(R.string.confirm,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
			      // The caller receives the ENABLED int value as the result code only after the
			      // user confirms the success message.
			      EomsZyFeedbackActivity.this.setResult(BaseConstants.ToggleState.ENABLED.intValue());
			      dialog.dismiss();
			      EomsZyFeedbackActivity.this.finish();
                }
              });
              dialogbuilder.buildAlertDialog().show();
          }
        };
        new LoginCheckCallback(EomsZyFeedbackActivity.this).handleResponse(url, json, status, resultHandler);
    }
}
