/*
 * Lets the user pick a search type and a matching input type from two linked spinners, type a
 * value, post it as a signed JSON request, and see the first result's text. onCreate prepares
 * FieldConfig before initViews binds the spinners to FieldConfig's parallel arrays. The confirm
 * button runs submitSearch, which shows a cancellable wait dialog and starts the ajax call. The
 * anonymous callback dismisses that dialog and passes the reply to submitCallRecord.
 * submitCallRecord hands the reply to LoginCheckCallback with a ResultHandler whose onSuccess
 * fills resultView. loadingDialog and callback are replaced on every submit and shared between the
 * request and its reply.
 */
package com.welvitor.app.ui.workform.revision.assist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.common.util.StringUtils;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantActivity extends BaseActivity {

	/**
	 * Holds the latest request's callback; each submitSearch overwrites it, so only the most
	 * recent one is referenced from the activity.
	 */
	private AjaxCallback<JSONObject> callback;
	private Resources resources;
	private TextView resultView;
	private Button confirmButton;
	private EditText valueEdit;
	private Spinner inputTypeSpinner;
	private Spinner searchTypeSpinner;
	/**
	 * Created anew by each submitSearch and dismissed by the callback or by cancelling; a second
	 * submit before the first reply replaces this reference.
	 */
	private Dialog loadingDialog;
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_layout);
		setupActionBar("用户查询", true, false);
		
		resources = this.getResources();
		session = app.getSession();
		
		// Called before initViews because the adapters built there read FieldConfig.displayNames,
		// menuLabels, fieldKeys and menuKeys.
		FieldConfig.initAccountFields();
		initViews();
	}

	private void initViews() {
		resultView = (TextView) findViewById(R.id.result_tv);
		searchTypeSpinner = (Spinner) findViewById(R.id.search_type);
		inputTypeSpinner = (Spinner) findViewById(R.id.input_type);
		valueEdit = (EditText) findViewById(R.id.value_et);
		confirmButton = (Button) findViewById(R.id.confirm);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, FieldConfig.displayNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchTypeSpinner.setAdapter(adapter);
		// Rebuilds the input-type list whenever the search type changes; Android also calls
		// onItemSelected for the initial selection once the spinner is laid out, which is what
		// first fills inputTypeSpinner.
		AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Input types depend on the selected search type
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						AssistantActivity.this,
						android.R.layout.simple_spinner_item,
						FieldConfig.menuLabels[position]);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				inputTypeSpinner.setAdapter(adapter);
				// Clears the value so text typed for one search type is not submitted under
				// another.
				valueEdit.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};
		searchTypeSpinner.setOnItemSelectedListener(itemSelectedListener);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty value stops here with a toast, so no request or wait dialog is created.
				if (StringUtils.isEmpty(valueEdit.getText())) {
					ToastHelper.showToast(AssistantActivity.this,
							R.string.search_value_null);
					return;
				}
				submitSearch();
			}

		});

	}

	private void submitSearch() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Both lookups use spinner positions as indexes, so fieldKeys must line up with
			// displayNames and menuKeys[i] with menuLabels[i]; for example, search position 2 with
			// input position 1 sends fieldKeys[2] and menuKeys[2][1].
			jsonObject.put("SearchType", FieldConfig.fieldKeys[searchTypeSpinner.getSelectedItemPosition()]);
			jsonObject.put("InputType", FieldConfig.menuKeys[searchTypeSpinner.getSelectedItemPosition()][inputTypeSpinner.getSelectedItemPosition()]);
			jsonObject.put("InputValue", valueEdit.getText());
			jsonObject.put("OperName", "search");

			// The signed parameter map is built from the same endpoint and JSON that query.ajax
			// receives below.
			Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/sx/assist/operations", jsonObject);
			loadingDialog = createLoadingDialog(R.string.submitting_and_wait);
			loadingDialog.show();

			// Reply path: dismiss the wait dialog first, then let the activity handle the
			// response.
			callback = new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object jsonObject,
						AjaxStatus status) {
					submitCallRecord(url, (JSONObject) jsonObject, status);
				}

				public void submitCallRecord(String url,
						JSONObject jsonObject, AjaxStatus status) {
					loadingDialog.dismiss();
					// The explicit AssistantActivity.this is required: an unqualified call would
					// resolve to this inner submitCallRecord, which has the same signature, and
					// recurse forever.
					AssistantActivity.this.submitCallRecord(url, jsonObject, status);
				}
			};

			Log.e("AssistantActivity", "请求参数json:"+ jsonObject.toString());
			query.ajax("http://203.0.113.10:8080/MOBILE/api/client/sx/assist/operations", params,
					JSONObject.class, callback);
			
		} catch (final JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (final Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}

	}

	/**
	 * The returned dialog's cancel, for example by the back key, aborts the pending query through
	 * ajaxCancel before dismissing itself.
	 */
	private Dialog createLoadingDialog(final int stringId) {
		Dialog dialog = new DialogFactory().createWaitDialog(this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private void submitCallRecord (String url, JSONObject json, AjaxStatus status) {
    	
		// Only onSuccess is customized; every other outcome is left to ResultHandler and
		// LoginCheckCallback.
		ResultHandler result = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				JSONArray resultInfoJson = json.optJSONArray("Result");
				int length = resultInfoJson == null ? 0 : resultInfoJson.length();
				Log.e("AssistantActivity", "" + resultInfoJson);
				// A missing or empty Result array clears the old text instead of leaving a
				// previous answer on screen.
				if (resultInfoJson == null || length == 0 ) {
					resultView.setText("");
				} else {
					// Only the first element is shown; if it is not a JSONObject the cast throws
					// out of onSuccess, which is declared to throw.
					JSONObject resultObj = (JSONObject) resultInfoJson.get(0);
					// Turns escaped line breaks into real ones: the two characters backslash and
					// n, as in ResultInfo a\nb, become a newline, so a and b show on separate
					// lines; a missing ResultInfo shows an empty string.
					resultView.setText(resultObj.optString("ResultInfo", "").replace("\\n", "\n"));
				}
			}
		};
		LoginCheckCallback callback = new LoginCheckCallback(this);
		
		callback.handleResponse(url, json, status, result);
	}
}
