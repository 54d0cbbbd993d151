/*
 * Builds a form screen whose fields, buttons and initial values come from server JSON, then posts
 * what the user entered. onCreate reads the intent extras. When a url extra is present,
 * loadFormWithArgs first fetches existing data, handleDataResponse keeps it in formJson and only
 * then calls loadDynamicForm; otherwise loadDynamicForm runs at once. The form response goes
 * through handleFormResponse to buildForm, which merges the earlier values by field code and
 * passes each element to createField; that method adds a view to dynamicFormLayout or puts the
 * bean in hiddenList. The submit button uploads photos one at a time (uploadPhoto and
 * handlePhotoResponse share counter and idsBuffer) before submitForm posts the data. Picker
 * screens report back through onActivityResult, keyed by request code, and each result is matched
 * to its field by bean code.
 */
package com.welvitor.app.ui.workform.revision.dynamicform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.LocationClient;
import com.welvitor.app.AppContext;
import com.welvitor.app.BaseConstants;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.adapter.base.PhotoAdapter;
import com.welvitor.app.bean.base.AppUploadPhoto;
import com.welvitor.app.bean.base.MyAdapterMatertialItem;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.bean.workform.revision.DynamicBean;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app.util.BitmapUtil;
import com.welvitor.app.util.DateUtils;
import com.welvitor.app.util.ViewHeightUtils;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.treelist.DynamicTreeViewActivity;
import com.welvitor.app.treelist.TreeViewReasonActivity;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.OrgStaffTreeView;
import com.welvitor.app.ui.workform.revision.dynamicform.submit.DynamicFormSubmitter;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态生成表单
 */

public class DynamicCommonActivity extends BaseActivity {

    private static final String TAG = DynamicCommonActivity.class.getSimpleName();

    private Resources resources;                //资源句柄
    private Session session;
    private Dialog loadingDialog;               //进度对话框

    private AjaxCallback<JSONObject> formCallback;          //表单回调
    /**
     * Handles the prefill-data response from loadFormWithArgs; on success it leads to the form
     * request, so the two requests always run one after the other.
     */
    private AjaxCallback<JSONObject> dataCallback;
    private AjaxCallback<JSONObject> submitCallback;        //提交回调
    private LinearLayout dynamicFormLayout;                 //表单容器
    private DynamicFormSubmitter submitter;                 //提交捕获器

    /**
     * Stays null unless the prefill request succeeded; buildForm then copies value, valueList and
     * valueListArray from its EleList into matching new elements by code.
     */
    private JSONObject formJson;                            //用于存储表单原始数据

    /**
     * Static, so it belongs to the class rather than one instance and keeps its value until the
     * next photo is taken; set just before the camera intent and read when result 1003 arrives.
     */
    private static String capturedFileName;          //拍照后文件名称
    /**
     * Set from the gallery result (request 3021) and used only to query the media store for a file
     * path.
     */
    private Uri imageUri;
    /**
     * File system path of the picked gallery image; it must end in .png, .PNG, .jpeg, .jpg or
     * .JPG, or the pick is rejected.
     */
    private String imagePath;

    /**
     * The select_tree_single edit box that will receive a tree result (request 1004); reassigned
     * when such a field is built and again when its button is pressed, so the result lands on the
     * last field clicked.
     */
    private EditText treeValueEdit;
    /**
     * Bean of the barcode field whose scan button was pressed; onActivityResult compares its code
     * with each barcode view's tag to decide where the scanned text goes.
     */
    private DynamicBean barcodeBean;
    /**
     * Sent as buttonCode in both the prefill and form requests and checked in
     * handleSubmitResponse, where "testSpeed" gets a toast instead of a finish dialog.
     */
    private String buttonCode;
    /**
     * Comma-separated key:value pairs, e.g. "orderId:7,type:A", which loadFormWithArgs splits and
     * adds to its request arguments.
     */
    private String submitParam;

    /**
     * Same key:value format as submitParam; onCreate scans it for Aceonym, loadFormWithArgs adds
     * its pairs to the request, and submitForm passes it unparsed to the submitter.
     */
    private String detailParam;

    /**
     * Path appended to the fixed client base address in loadFormWithArgs; an absent, empty or
     * "null" value skips the prefill request.
     */
    private String url;
    /**
     * Button definitions from the form response; kept as a field because submitForm passes them to
     * buildSubmitJson after buildForm has run.
     */
    private JSONArray buttonList;
    /**
     * Values from the caller keyed by field code; a text field with a matching, non-empty entry
     * shows it and removes it, and whatever remains is copied into the submit JSON.
     */
    private Map<String, String> listParams;

    /**
     * Forwarded as OrderClass to the staff/org tree picker when not null; starts empty and may
     * become null if the extras lack it.
     */
    private String orderClass = "";

    // 存放附件uuid的字符串
    private StringBuffer idsBuffer = new StringBuffer("");
    /**
     * Handed to DynamicFormSubmitter.buildSubmitJson together with the form views; this class only
     * creates the list.
     */
    List<MyAdapterMatertialItem> materialItems = new ArrayList<MyAdapterMatertialItem>();
    /**
     * Beans whose visible flag is not "W"; they get no view and are given to the submitter next to
     * the visible fields.
     */
    private List<DynamicBean> hiddenList = new ArrayList<DynamicBean>();// 隐藏字段列表

    // 照片适配器
    private PhotoAdapter photoAdapter = null;
    // 已上传照片数量
    private int counter = 0;
    /**
     * Set by each camara field from its allowBlank flag, so the last camara field built decides;
     * when true and no photo is attached, the submit button shows a prompt instead of submitting.
     */
    private boolean photoNeeded = false;
    private AjaxCallback<JSONObject> uploadCallback;
    /**
     * Value of the Aceonym pair in detailParam; select_single fields without a value of their own
     * preselect the matching option and lock the spinner.
     */
    private String presetValue = "";

    /**
     * Reads the title, session, extras and parameters, then starts either the prefill-then-form
     * sequence or the form request alone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sx_dynamic_form_reply);
        // The action bar title comes from the buttonName extra; a missing or empty extra falls
        // back to the generic "操作" title.
        if (getIntent() != null && getIntent().getStringExtra("buttonName") != null && !"".equals(getIntent().getStringExtra("buttonName"))) {
            setupActionBar(getIntent().getStringExtra("buttonName"), true, false);
        } else {
            setupActionBar("操作", true, false);
        }

        resources = this.getResources();
        session = app.getSession();
        context = this;
        // Created here as well as in each loader, so the field always holds a dialog before any
        // callback can dismiss it.
        loadingDialog = this.createLoadingDialog();

        // Must run before any response arrives, because createField and buildForm add views to the
        // container this looks up.
        this.initFormLayout();      // 初始化表单布局
        submitter = new DynamicFormSubmitter();     //创建表单数据捕获器
        // A null formJson tells buildForm there are no earlier values to merge.
        formJson = null;

        // With no extras at all, buttonCode and the parameters stay null and the form is requested
        // straight away.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.buttonCode = bundle.getString("buttonCode");
            this.submitParam = bundle.getString("submitParam");
            this.detailParam = bundle.getString("detailParam");
            this.orderClass = bundle.getString("OrderClass");
            // Unchecked cast of the serialized map; if the extra is missing, listParams stays null
            // and createField and submitForm both check for that.
            this.listParams = (Map<String, String>) bundle.getSerializable("listParamsMap");

            // Splits at the first colon, so "Aceonym:A:B" gives the key "Aceonym" and the value
            // "A:B"; entries without a colon are skipped. For "orderId:5,Aceonym:X", presetValue
            // becomes "X".
            if (detailParam != null && !detailParam.equals("null") && !detailParam.equals("")) {
                String[] details = detailParam.split(",");
                for (int i = 0; i < details.length; i++) {
                    if (details[i].indexOf(":") > -1) {
                        String paramKey = details[i].substring(0, details[i].indexOf(":"));
                        String paramValue = details[i].substring(details[i].indexOf(":") + 1, details[i].length());
                        if ("Aceonym".equals(paramKey)) {
                            presetValue = paramValue;
                            // Only the first Aceonym pair counts; later duplicates are ignored.
                            break;
                        }
                    }
                }
            }

            // A usable url means existing data must be loaded first; its success handler then
            // calls loadDynamicForm, so the merge in buildForm can see formJson.
            this.url = bundle.getString("url");
            if (url != null && !url.equals("null") && !url.equals("")) {
                this.loadFormWithArgs();			//需要URL请求参数
            } else {
                this.loadDynamicForm();				//不需要URL请求参数
            }
        } else {
            this.loadDynamicForm();						//不需要URL请求参数
        }
    }

    //加载动态表单
    private void loadDynamicForm() {
        // Asks the form service for the element and button definitions of buttonCode on behalf of
        // the signed-in staff member and their default organisation.
        JSONObject args = new JSONObject();
        try {
            // Replaces whatever dialog the field held; callbacks dismiss the field's current
            // dialog, not a captured one.
            this.loadingDialog = this.createLoadingDialog();
            this.loadingDialog.show();

            // Missing staff or job data in the session throws here; the catch below then shows the
            // unknown_error dialog.
            args.put("staffId", session.getStaffInfo().getStaffId());
            args.put("userName", session.getStaffInfo().getUsername());
            args.put("orgId", session.getDefaultJob().getOrgId());
            args.put("orgName", session.getDefaultJob().getOrgName());
            // OperName selects the query operation on the service; loadFormWithArgs sends no
            // OperName.
            args.put("OperName", "queryFormEleForEBiz"); // 表单查询方法
            args.put("buttonCode", buttonCode);

            // The same URL string is given to the signer and to the request below, so change both
            // together.
            Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client/sx/mobile/dynamic/form", args);

            // The callback only delegates to handleCallback, which closes the spinner and routes
            // the response through the login check.
            formCallback = new JsonAjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    handleCallback(url, json, status);
                }

                public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();
                    handleFormResponse(url, json, status);
                }
            };
            Log.d(TAG, args.toString());
            // The request is asynchronous; query comes from BaseActivity, and the result reaches
            // formCallback on the main thread.
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client/sx/mobile/dynamic/form", params, JSONObject.class, formCallback);

        } catch (Exception e) {
            // Any exception while building the request, including JSON or session errors, ends
            // here with a general error dialog.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * Requests the data needed to prefill the form: identity fields and buttonCode, then every
     * key:value pair from submitParam and after that from detailParam.
     */
    private void loadFormWithArgs() {
        JSONObject args = new JSONObject();
        try {
            this.loadingDialog = this.createLoadingDialog();
            this.loadingDialog.show();

            args.put("staffId", session.getStaffInfo().getStaffId());
            args.put("userName", session.getStaffInfo().getUsername());
            args.put("orgId", session.getDefaultJob().getOrgId());
            args.put("orgName", session.getDefaultJob().getOrgName());
            // Keys from the parsed parameters are put after these, so a pair named staffId or
            // orgId replaces the session value.
            args.put("buttonCode", buttonCode);

            // Pairs are split at the first colon. JSONObject.put replaces existing keys, so
            // detailParam wins over submitParam: "orderId:7" then "orderId:9" sends orderId "9".
            if (submitParam != null && !submitParam.equals("null") && !submitParam.equals("")) {
                String[] params = submitParam.split(",");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].indexOf(":") > -1) {
                        String paramKey = params[i].substring(0, params[i].indexOf(":"));
                        String paramValue = params[i].substring(params[i].indexOf(":") + 1, params[i].length());
                        args.put(paramKey, paramValue);
                    }
                }
            }

            if (detailParam != null && !detailParam.equals("null") && !detailParam.equals("")) {
                String[] details = detailParam.split(",");
                for (int i = 0; i < details.length; i++) {
                    if (details[i].indexOf(":") > -1) {
                        String paramKey = details[i].substring(0, details[i].indexOf(":"));
                        String paramValue = details[i].substring(details[i].indexOf(":") + 1, details[i].length());
                        args.put(paramKey, paramValue);
                    }
                }
            }

            // The endpoint is the fixed client base plus url; a url of "/order/detail" is appended
            // directly, so url must begin with its own slash.
            Map<String, Object> params = RequestBuilder.createSignedParams("http://203.0.113.10:8080/MOBILE/api/client" + url, args);

            dataCallback = new JsonAjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    handleCallback(url, json, status);
                }

                public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                    loadingDialog.dismiss();
                    // On success formJson is filled and the form request starts; on failure the
                    // form is never requested.
                    handleDataResponse(url, json, status);
                }
            };
            Log.d(TAG, args.toString());
            query.ajax("http://203.0.113.10:8080/MOBILE/api/client" + url, params, JSONObject.class, dataCallback);
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    //初始化表单布局
    private void initFormLayout() {
        // The container every field and button layout is added to, in creation order.
        this.dynamicFormLayout = (LinearLayout) findViewById(R.id.dynamicForm);
    }

    /**
     * LoginCheckCallback.handleResponse receives the raw response and the handler; buildForm runs
     * from onSuccess with the response and formJson as it stands at that moment.
     */
    private void handleFormResponse(String url, JSONObject json, AjaxStatus status) {
        ResultHandler rh = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                // Passes the field formJson explicitly; it is null unless the prefill step stored
                // a response first.
                buildForm(json, formJson);
            }
        };

        new LoginCheckCallback(this).handleResponse(url, json, status, rh);
    }

    /**
     * Second half of the prefill flow: the stored response is merged later by buildForm once the
     * form definition arrives.
     */
    private void handleDataResponse(String url, JSONObject json, AjaxStatus status) {
        ResultHandler rh = new ResultHandler(this) {
            @Override
            protected void onSuccess(JSONObject json) throws Exception {
                // Must be assigned before loadDynamicForm, since that request's callback reads
                // formJson.
                formJson = json;
                Log.e("NONG", json + "");
                // Starts the form request, which shows a second loading dialog after the first one
                // was dismissed.
                loadDynamicForm();
            }
        };

        new LoginCheckCallback(this).handleResponse(url, json, status, rh);
    }

    //处理表单提交响应
    private void handleSubmitResponse(String url, JSONObject json, AjaxStatus status) {
        // Reacts to a completed submission: "testSpeed" keeps the screen open and shows
        // ReturnData; every other button shows a success dialog whose confirm closes the screen.
        ResultHandler rh = new ResultHandler(this) {

            @Override
            protected void onSuccess(final JSONObject json) throws Exception {
                System.out.println("json==========>" + json.toString());
                // For "testSpeed", ReturnData is read with getString, which throws JSONException
                // if it is missing; the exception leaves onSuccess, which is declared to throw.
                if ("testSpeed".equals(buttonCode)) {
                    String message = json.getString("ReturnData");
                    ToastHelper.showMessage(DynamicCommonActivity.this, message);
                } else {
                    //提示并返回
                    CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(DynamicCommonActivity.this);
                    // The dialog is built through CommonDialog with the localized success text and
                    // a single confirm button.
                    builder.setMessage(resources.getString(R.string.opt_success));
                    builder.setPositiveButtonResId(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The caller receives BaseConstants.ToggleState.ENABLED as the result
                            // code before finish; the cancel button in buildForm finishes without
                            // setting one.
                            setResult(BaseConstants.ToggleState.ENABLED);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.buildAlertDialog().show();
                }
            }
        };

        new LoginCheckCallback(this).handleResponse(url, json, status, rh);
    }

    // 处理照片响应
    private void handlePhotoResponse(String url, JSONObject json, AjaxStatus status) {
        // Counts each uploaded photo, collects its record id and either starts the next upload or,
        // after the last one, submits the form, so only one upload request is in flight at a time.
        ResultHandler rh = new ResultHandler(this) {

            @Override
            protected void onSuccess(final JSONObject json) throws Exception {
                // 计数加一，如果小于总上传数量
                counter++;
                // Ids are joined with commas: after ids "a" and "b" the buffer holds "a,b", which
                // submitForm sends as fileIds.
                String uuid = json.getString("photoRecordId");
                // The empty check keeps a leading comma out of the list; the button handler clears
                // the buffer before each upload run.
                if (idsBuffer.length() > 0) {
                    idsBuffer = idsBuffer.append("," + uuid);
                } else {
                    idsBuffer.append(uuid);
                }

                // The count is read again after each upload, so with three photos uploads run for
                // counter 0, 1 and 2 and the form is submitted when counter reaches 3.
                if (counter < photoAdapter.getCount()) {
                    // 继续上传
                    uploadPhoto();
                } else {
                    // 如果上传数量和总数量相等，则进行动态表单提交
                    String info = "json:" + json;
                    Log.e(TAG, info);
                    Toast.makeText(DynamicCommonActivity.this, "照片上传完成", Toast.LENGTH_SHORT).show();

                    // Submission starts only after every photo id is in idsBuffer.
                    submitForm();//动态表单提交
                }
            }
        };

        new LoginCheckCallback(this).handleResponse(url, json, status, rh);
    }

    //表单提交(异步请求)
    private void submitForm() {
        // Collects the form values through the submitter, moves the target URL out of the payload,
        // adds photo ids and leftover caller parameters, signs the result and posts it.
        try {
            JSONObject submitJson = new JSONObject();
            // The submitter reads the views in dynamicFormLayout plus hiddenList, buttonList,
            // session and detailParam; a null result leaves this method without sending anything.
            submitJson = submitter.buildSubmitJson(dynamicFormLayout, DynamicCommonActivity.this, materialItems, hiddenList, buttonList, session, detailParam);
            if (submitJson != null) {
                // The submit target comes from the payload's APK_URL entry; getString throws
                // JSONException when it is absent, which the first catch reports.
                String submitUrl = submitJson.getString("APK_URL");
                submitJson.remove("APK_URL");
                // fileIds is always present and is empty when no photo was uploaded.
                submitJson.put("fileIds", idsBuffer.toString());
                // Entries still in listParams (text fields removed the ones they displayed) are
                // copied in and overwrite keys of the same name from the submitter.
                if (listParams != null && !listParams.equals("null") && !listParams.equals("")) {
                    for (Map.Entry<String, String> entry : listParams.entrySet()) {
                        submitJson.put(entry.getKey(), entry.getValue());
                    }
                }

                // APK_URL was removed before signing, so it is not part of the signed parameters.
                Map<String, Object> params = RequestBuilder.createSignedParams(submitUrl, submitJson);

                // Like the other callbacks it closes the spinner before handing the response to
                // its handler.
                submitCallback = new JsonAjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        handleCallback(url, json, status);
                    }

                    public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                        loadingDialog.dismiss();
                        // Swaps in a fresh, not yet shown loading dialog, so later dismiss calls
                        // act on a new instance instead of the closed dealing dialog.
                        loadingDialog = createLoadingDialog();
                        handleSubmitResponse(url, json, status);
                    }
                };
                // The dealing dialog appears only once the payload is complete; an exception
                // before this point shows an error dialog and no spinner.
                this.loadingDialog = this.createDealingDialog();
                this.loadingDialog.show();

                Log.d(TAG, "请求参数json:" + submitJson.toString());
                // Posts to the URL the submitter placed in the payload, not to a fixed endpoint.
                query.ajax(submitUrl, params, JSONObject.class, submitCallback);
            }
        } catch (JSONException e) {
            // JSON problems, such as a missing APK_URL, get the json_parser_failed message;
            // everything else gets unknown_error.
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
            e.printStackTrace();
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    /**
     * 启动图片上传方法
     */
    private void uploadPhoto() {
        // Uploads the photo at index counter; callers must set counter to 0 and clear idsBuffer
        // before the first call, and handlePhotoResponse advances through the rest.
        try {
            // 如果loadingDialog存在，则先revoke对话框
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // The current dialog is closed before a progress dialog with the current position
                // replaces it.
                loadingDialog.dismiss();
            }

            // The message includes a position such as "(2/3)", computed from counter and the
            // adapter count.
            loadingDialog = createProgressDialog(R.string.photo_uploading_and_wait);
            loadingDialog.show();

            // 创建上传图片的callback
            uploadCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    handleCallback(url, json, status);
                }

                public void handleCallback(String url, JSONObject json, AjaxStatus status) {
                    // 如果加载对话框存在并且正在显示则关闭

                    if (loadingDialog != null && loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }

                    // 处理上传响应
                    handlePhotoResponse(url, json, status);
                }
            };

            // The staff id and name come from the SessionManager singleton, not from the session
            // field used elsewhere in this class.
            Long staffId = SessionManager.getInstance().getStaffId();

            // A plain map without signing, unlike the form and submit requests.
            Map<String, Object> params = new HashMap<String, Object>();

            // Sends the thumbnail copy, decoded into a Bitmap and JPEG-encoded by bitmapToBytes,
            // not the full-size photo file.
            params.put("photoFile", bitmapToBytes(BitmapUtil.decodeFile(photoAdapter.getPhoto(counter).getThumbnailPath())));
            params.put("StaffId", staffId);
            params.put("StaffName", SessionManager.getInstance().getStaffName());

            // A byte[] value in the parameters makes the request a multipart upload; the URL
            // passes through AppConfig.resolveUrl first.
            query.ajax(AppConfig.resolveUrl("http://203.0.113.10:8080/MOBILE/api/client/upload/dynamic/photo"), params, JSONObject.class, uploadCallback);
        } catch (Exception e) {
            AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
            e.printStackTrace();
        }
    }

    //构建动态表单布局
    private void buildForm(JSONObject json, JSONObject formJson) {

        // Reads the element and button arrays; buttonList is kept in the field for submitForm.
        JSONArray eleList = json.optJSONArray("EleList");// 表单
        buttonList = json.optJSONArray("ButtonList");// 按钮
        try {
            // With earlier data present, each new element takes the value and option arrays of the
            // first old element with the same code, e.g. old code "remark" with value "abc" fills
            // the new "remark".
            if (formJson != null) {

                JSONArray oldList = formJson.optJSONArray("EleList");
                for (int i = 0; i < eleList.length(); i++) {
                    JSONObject newJson = eleList.getJSONObject(i);
                    for (int j = 0; j < oldList.length(); j++) {
                        JSONObject oldJson = oldList.getJSONObject(j);
                        // Matching uses only the code; the first match ends the search for that
                        // element.
                        if (newJson.optString("code").equals(oldJson.optString("code"))) {
                            // An old value that is empty or the text "null" does not replace the
                            // new element's value.
                            if (oldJson.optString("value") != null && oldJson.optString("value") != "" && !"null".equals(oldJson.optString("value"))) {
                                newJson.put("value", oldJson.optString("value"));
                            }
                            // Option arrays from the old data replace those of the form definition
                            // whenever they exist.
                            if (oldJson.optJSONArray("valueList") != null) {
                                newJson.put("valueList", oldJson.optJSONArray("valueList"));
                            }
                            if (oldJson.optJSONArray("valueListArray") != null) {
                                newJson.put("valueListArray", oldJson.optJSONArray("valueListArray"));
                            }
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "json=" + eleList.toString());
            // The number of elements decides how many fields createField is asked to build, in
            // array order.
            int length = eleList.length();// 需要加载的字段多少
            // Every element becomes a DynamicBean whose text attributes are normalized for the
            // field builder.
            if (json != null && length > 0) {

                for (int i = 0; i < length; i++) {
                    JSONObject obj = eleList.getJSONObject(i);

                    DynamicBean bean = new DynamicBean();
                    // optString returns an empty string for missing keys, so absent attributes
                    // become "".
                    bean.setCode(obj.optString("code") == null ? "" : obj.optString("code"));//字段编码
                    bean.setAllowBlank(obj.optString("allowBlank") == null ? "" : obj.optString("allowBlank"));//字段是否必填
                    // value, length and title_Color arriving as the text "null" become empty, so
                    // they count as unset later.
                    bean.setValue(obj.optString("value") != null && !"null".equals(obj.optString("value")) ? obj.optString("value") : "");//字段值
                    bean.setLength(obj.optString("length") != null && !"null".equals(obj.optString("length")) ? obj.optString("length") : "");
                    bean.setTitle(obj.optString("title") == null ? "" : obj.optString("title"));//字段名称
                    bean.setTitle_Color(obj.optString("title_Color") != null && !"null".equals(obj.optString("title_Color")) ? obj.optString("title_Color") : "");//字段名称字体颜色
                    bean.setType(obj.optString("type") == null ? "" : obj.optString("type"));
                    bean.setVisible(obj.optString("visible") == null ? "" : obj.optString("visible"));

                    // Each option becomes a map with value and name; file fields also keep href
                    // and fileSize, and select_tree_single options keep type, parent_Id, has_Child
                    // and level.
                    JSONArray jsonArray = obj.optJSONArray("valueList");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        List<Map<String, String>> listm = new ArrayList<Map<String, String>>(jsonArray.length());
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jobj = jsonArray.getJSONObject(j);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("value", jobj.optString("value"));
                            map.put("name", jobj.optString("name"));
                            // The extra keys depend on the bean type set just above, so type must
                            // be assigned before this loop.
                            if ("file".equals(bean.getType())) {
                                map.put("href", jobj.optString("href"));
                                map.put("fileSize", jobj.optString("fileSize"));
                            } else if ("select_tree_single".equals(bean.getType())) {
                                map.put("type", jobj.optString("type"));
                                map.put("parent_Id", jobj.optString("parent_Id"));
                                map.put("has_Child", jobj.optString("has_Child"));
                                map.put("level", jobj.optString("level"));
                            }
                            listm.add(map);
                        }
                        bean.setValueList(listm);
                    }

                    //位置下拉框
                    JSONArray jsonArray2 = obj.optJSONArray("valueListArray");
                    // Linked-list data for union_select_single: only the last object in
                    // valueListArray is read.
                    if (jsonArray2 != null && jsonArray2.length() > 0) {
                        List<Map<String, Object>> listm = new ArrayList<Map<String, Object>>(jsonArray2.length());
                        // After this loop lastValueListEntry holds the final array element;
                        // earlier elements are overwritten and ignored.
                        JSONObject lastValueListEntry = null;
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            lastValueListEntry = jsonArray2.getJSONObject(j);
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Needs one key per valueList option: with two options the keys "0" and
                        // "1" are read, each an array of {value, name} for the second list.
                        // valueList must be present and every key must exist.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Keys are the option indexes as strings, matching how createField
                            // later looks them up with "" + i.
                            JSONArray array = lastValueListEntry.optJSONArray("" + j);
                            List<Map<String, String>> listm2 = new ArrayList<Map<String, String>>(jsonArray.length());
                            for (int k = 0; k < array.length(); k++) {
                                JSONObject arrayobj = array.getJSONObject(k);
                                Map<String, String> map2 = new HashMap<String, String>();
                                map2.put("value", arrayobj.optString("value"));
                                map2.put("name", arrayobj.optString("name"));
                                listm2.add(map2);
                            }
                            map.put("" + j, listm2);
                        }
                        // The result is a one-element list holding a map from index string to the
                        // second-level options; createField reads only its last map.
                        listm.add(map);

                        bean.setValueListArray(listm);
                    }

                    // Builds the view for this bean or puts it on hiddenList; fields are added in
                    // EleList order.
                    this.createField(bean);
                }
            }

            Log.d(TAG, "buttonJson=" + buttonList);
            // Buttons are processed after all elements, so the button row always sits below the
            // fields.
            int buttonLength = buttonList == null ? 0 : buttonList.length();// 需要加载的字段多少
            if (buttonList != null && buttonLength > 0) {

                for (int i = 0; i < buttonLength; i++) {
                    JSONObject obj = buttonList.getJSONObject(i);

                    DynamicBean bean = new DynamicBean();
                    bean.setCode(obj.optString("code"));//字段编码
                    bean.setTitle(obj.optString("title"));//字段名称
                    bean.setValue(obj.optString("value"));//字段值
                    bean.setVisible(obj.optString("visible"));//字段是否可见
                    bean.setType(obj.optString("type"));

                    // Only type "button" creates anything; each gets a layout with a confirm and a
                    // cancel button tagged with the bean.
                    if ("button".equals(bean.getType())) {
                        LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_submit, null);
                        Button button = (Button) buttonLayout.findViewById(R.id.confirm);
                        button.setTag(bean);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 添加上传操作
                                if (photoAdapter != null && photoAdapter.getCount() > 0) {
                                    // Restarts the upload sequence from the first photo with an
                                    // empty id list, so a second tap does not reuse earlier ids.
                                    counter = 0;
                                    idsBuffer.setLength(0);
                                    uploadPhoto();
                                } else if (photoNeeded) {
                                    // With no photo attached and a required camara field, the tap
                                    // only shows a prompt and nothing is sent.
                                    new DialogFactory().createConfirmDialog(DynamicCommonActivity.this, "提示", "请先拍照或者选择照片上传", "确定").show();
                                } else {
                                    // 无照片时直接提交表单
                                    submitForm();
                                }
                            }
                        });

                        // Cancel finishes the activity without setting a result.
                        Button cancelButton = (Button) buttonLayout.findViewById(R.id.cancel);
                        cancelButton.setTag(bean);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynamicCommonActivity.this.finish();
                            }
                        });

                        // Each button definition adds its own row, so two button entries give two
                        // confirm/cancel rows.
                        dynamicFormLayout.addView(buttonLayout);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one bean into a field view chosen by its type when visible is "W"; any other visible
     * value sends the bean to hiddenList. Each view carries the bean as a tag so the submitter and
     * onActivityResult can find it.
     */
    private void createField(final DynamicBean bean) {

        Log.d("createDynamicForm", bean.getCode() + "," + bean.getType());
        LinearLayout fieldLayout = null;
        // A caller-supplied value for this code; only text fields use it.
        String value = listParams == null ? null : listParams.get(bean.getCode());

        // 判断处于打开还是隐藏状态
        if ("W".equals(bean.getVisible())) {

            // Single-line text: title with a required marker, the initial value, an optional
            // caller override and an optional length limit.
            if ("text".equals(bean.getType())) {

                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_edittext, null);

                TextView text_name = (TextView) fieldLayout.findViewById(R.id.text_name);
                final EditText text_value = (EditText) fieldLayout.findViewById(R.id.text_value);
                // The busiNo field gets TYPE_NULL, so no soft keyboard opens for it.
                if ("busiNo".equals(bean.getCode())) {               //业务号码不允许输入
                    text_value.setInputType(InputType.TYPE_NULL);
                }

                //是否必填标题显示*号
                if ("N".equals(bean.getAllowBlank())) {
                    // Required fields show "title*：". For the title "名称" the text "名称*：" has
                    // length 4, and the span from 2 to 3 colours only the asterisk red.
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    text_name.setText(style);
                } else {
                    text_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    text_value.setText(bean.getValue());
                }

                //是否需要参数传递
                if (value != null && !value.equals("")) {
                    // A caller value overrides the server value for this field.
                    text_value.setText(value);
                    // Removing the entry keeps submitForm from adding the same key again from
                    // listParams.
                    listParams.remove(bean.getCode());
                }

                // The submitter and onActivityResult read the bean back from this tag.
                text_value.setTag(bean);
                applyTitleColor(text_name, bean.getTitle_Color());
                // A positive length limits input; a non-numeric length throws
                // NumberFormatException from parseInt.
                if (bean.getLength() != null && !"".equals(bean.getLength()) && Integer.parseInt(bean.getLength()) > 0) {

                    // The watcher keeps the limit: onTextChanged stores the new text and
                    // afterTextChanged trims it when it is too long.
                    final int maxLength = Integer.parseInt(bean.getLength());
                    text_value.addTextChangedListener(new TextWatcher() {
                        int selStart, selEnd;
                        private CharSequence temp;

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            temp = s;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int number = maxLength - s.length();
                            selStart = text_value.getSelectionStart();
                            selEnd = text_value.getSelectionEnd();
                            // With maxLength 5 and a sixth character typed at the end, selStart is
                            // 6, the character in range 5–6 is deleted and the cursor is put back
                            // at 5.
                            if (temp.length() > maxLength) {
                                s.delete(selStart - 1, selEnd);
                                int tempSelection = selStart - 1;

                                // Setting the text again fires the watcher once more; the text is
                                // then within the limit, so nothing further is removed.
                                text_value.setText(s);
                                text_value.setSelection(tempSelection);
                            }
                        }

                    });
                }
            } else if ("textarea".equals(bean.getType())) {

                // Multi-line version of the text field with the same marker, value and length
                // handling, but no busiNo rule and no caller override.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_edittextarea, null);

                TextView text_name = (TextView) fieldLayout.findViewById(R.id.textarea_name);
                final EditText text_value = (EditText) fieldLayout.findViewById(R.id.textarea_value);

                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    text_name.setText(style);
                } else {
                    text_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    text_value.setText(bean.getValue());
                }

                text_value.setTag(bean);
                applyTitleColor(text_name, bean.getTitle_Color());
                if (bean.getLength() != null && !"".equals(bean.getLength()) && Integer.parseInt(bean.getLength()) > 0) {
                    final int maxLength = Integer.parseInt(bean.getLength());
                    text_value.addTextChangedListener(new TextWatcher() {
                        int selStart, selEnd;
                        private CharSequence temp;

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            temp = s;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int number = maxLength - s.length();
                            selStart = text_value.getSelectionStart();
                            selEnd = text_value.getSelectionEnd();
                            if (temp.length() > maxLength) {
                                s.delete(selStart - 1, selEnd);
                                int tempSelection = selStart - 1;

                                text_value.setText(s);
                                text_value.setSelection(tempSelection);
                            }
                        }

                    });
                }


            } else if ("phoneCall".equals(bean.getType())) {

                // Phone field: an editable number plus a call button.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_phone_call, null);

                TextView phone_name = (TextView) fieldLayout.findViewById(R.id.phone_name);
                EditText number_et = (EditText) fieldLayout.findViewById(R.id.number_et);

                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    phone_name.setText(style);
                } else {
                    phone_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    number_et.setText(bean.getValue());
                }

                number_et.setTag(bean);
                // The number is captured once, when the view is built, so the button dials the
                // initial value even if the user edits the text later.
                final String phoneNumber = number_et.getText().toString();
                applyTitleColor(phone_name, bean.getTitle_Color());
                Button call_btn = (Button) fieldLayout.findViewById(R.id.call_btn);
                // Dialing uses the platform call action, which needs the call-phone permission.
                call_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拨打电话
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    }
                });
            } else if ("barcode".equals(bean.getType())) {

                // Barcode field: the text can be typed or filled from the scanner screen.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_bar_code, null);

                TextView bar_name = (TextView) fieldLayout.findViewById(R.id.bar_name);
                EditText et = (EditText) fieldLayout.findViewById(R.id.sn_et);
                // A field with the code "code" gets TYPE_NULL, so no soft keyboard opens for it.
                if ("code".equals(bean.getCode())) {               //不允许手动输入
                    et.setInputType(InputType.TYPE_NULL);
                }

                //是否必填标题显示*号
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    bar_name.setText(style);
                } else {
                    bar_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    et.setText(bean.getValue());
                }

                et.setTag(bean);
                applyTitleColor(bar_name, bean.getTitle_Color());
                Button scan_btn = (Button) fieldLayout.findViewById(R.id.scan_btn);
                scan_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Remembers which barcode field asked, because the scanner result comes
                        // back to onActivityResult without the bean.
                        barcodeBean = bean;

                        // Launches the scanner through a custom intent action; its "result" extra
                        // comes back under request code 1005.
                        Intent intent = new Intent("com.welvitor.app.intent.action.MyCapture");
                        startActivityForResult(intent, 1005);
                    }
                });


            } else if ("gps".equals(bean.getType())) {

                // Location field: the value is shown as "longitude|latitude" in a plain TextView.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_gps, null);

                final TextView gps_name = (TextView) fieldLayout.findViewById(R.id.gps_name_tv);
                final TextView gps_value = (TextView) fieldLayout.findViewById(R.id.gps_value_tv);
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    gps_name.setText(style);
                } else {
                    gps_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    gps_value.setText(bean.getValue());
                }

                gps_value.setTag(bean);
                applyTitleColor(gps_name, bean.getTitle_Color());
                Button gps_btn = (Button) fieldLayout.findViewById(R.id.gps_btn);
                gps_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //启动百度定位，获取位置经纬度
                        LocationClient locationClient = ((AppContext) app.getApplicationContext()).getLocationClient();
                        // A new fix is requested only if the application's location client exists
                        // and is already started.
                        if (locationClient != null && locationClient.isStarted()) {
                            Log.d(TAG, "发起百度定位请求");
                            locationClient.requestLocation();
                        }

                        // The shown value is whatever the preferences file "uploadlocation" holds
                        // at the moment of the click, not the result of the request just made.
                        SharedPreferences sharedPreferences = app.getSharedPreferences("uploadlocation", Context.MODE_PRIVATE);
                        // Missing coordinates default to "0", which would display "0.0|0.0".
                        double longitude = Double.parseDouble(sharedPreferences.getString("Location_longitude", "0"));
                        double latitude = Double.parseDouble(sharedPreferences.getString("Location_latitude", "0"));
                        String address = sharedPreferences.getString("Location_address", "");
                        Log.e(TAG, "反馈签到：经度=" + longitude + " 纬度=" + latitude + " " + address);

                        // Longitude comes first, e.g. 113.25 and 23.13 become "113.25|23.13".
                        gps_value.setText(Double.toString(longitude) + "|" + Double.toString(latitude));

                    }
                });
            } else if ("treeControls".equals(bean.getType())) {

                // Reason-tree field: the selected name goes into the edit box and its id into the
                // layout's hidden reason_id_tv.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_tree_reason, null);

                TextView reason_name = (TextView) fieldLayout.findViewById(R.id.reason_name_tv);
                EditText reason_value = (EditText) fieldLayout.findViewById(R.id.reason_name);
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    reason_name.setText(style);
                } else {
                    reason_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    reason_value.setText(bean.getValue());
                }

                reason_value.setTag(bean);
                applyTitleColor(reason_name, bean.getTitle_Color());
                // The field code is passed to the tree screen as TreeType.
                final String treeType = bean.getCode();
                Button reason_btn = (Button) fieldLayout.findViewById(R.id.reason_btn);
                reason_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        // The bean travels to the tree screen and must come back under
                        // "reasonbean" so onActivityResult can find the field by code.
                        bundle.putSerializable("reasonbean", bean);

                        Intent intent = new Intent();
                        intent.putExtra("TreeType", treeType);
                        intent.putExtras(bundle);
                        intent.setClass(DynamicCommonActivity.this, TreeViewReasonActivity.class);
                        intent.putExtras(bundle);

                        // Request code 1010 is handled in onActivityResult by the treeControls
                        // branch.
                        startActivityForResult(intent, 1010);
                    }
                });

            } else if ("selStaff".equals(bean.getType())) {

                // Staff picker: opens the organisation/staff tree for the current job's
                // organisation with PartyType STA.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_sel_staff, null);

                TextView staff_name_tv = (TextView) fieldLayout.findViewById(R.id.staff_name_tv);
                EditText staff_name = (EditText) fieldLayout.findViewById(R.id.staff_name);
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    staff_name_tv.setText(style);
                } else {
                    staff_name_tv.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    staff_name.setText(bean.getValue());
                }

                staff_name.setTag(bean);
                applyTitleColor(staff_name_tv, bean.getTitle_Color());
                Button staff_btn = (Button) fieldLayout.findViewById(R.id.staff_btn);
                staff_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("staffbean", bean);

                        Intent intent = new Intent();
                        // OrgId is the current job's organisation as text, not the default job
                        // used for the form requests.
                        intent.putExtra("OrgId", app.getSession().getCurrentJob().getOrgId() + "");
                        intent.putExtra("PartyType", "STA");
                        // OrderClass is sent only when not null.
                        if (orderClass != null) {
                            intent.putExtra("OrderClass", orderClass);
                        }
                        intent.putExtras(bundle);
                        intent.setClass(DynamicCommonActivity.this, OrgStaffTreeView.class);
                        intent.putExtras(bundle);
                        // Both staff and org pickers use request 131, so onActivityResult tells
                        // them apart only by the code of the returned bean.
                        startActivityForResult(intent, 131);

                    }
                });

            } else if ("selOrgAndStaff".equals(bean.getType())) {

                // Same layout and flow as selStaff, with PartyType ORG.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_sel_staff, null);

                TextView staff_name_tv = (TextView) fieldLayout.findViewById(R.id.staff_name_tv);
                EditText staff_name = (EditText) fieldLayout.findViewById(R.id.staff_name);
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    staff_name_tv.setText(style);
                } else {
                    staff_name_tv.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    staff_name.setText(bean.getValue());
                }

                staff_name.setTag(bean);
                applyTitleColor(staff_name_tv, bean.getTitle_Color());
                Button staff_btn = (Button) fieldLayout.findViewById(R.id.staff_btn);
                staff_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("staffbean", bean);

                        Intent intent = new Intent();
                        intent.putExtra("OrgId", app.getSession().getCurrentJob().getOrgId() + "");
                        // ORG is the only difference from the selStaff branch.
                        intent.putExtra("PartyType", "ORG");
                        if (orderClass != null) {
                            intent.putExtra("OrderClass", orderClass);
                        }
                        intent.putExtras(bundle);
                        intent.setClass(DynamicCommonActivity.this, OrgStaffTreeView.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 131);

                    }
                });
            } else if ("radio".equals(bean.getType())) {

                // Radio field: one RadioButton per option, each tagged with its option value.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_radio, null);

                RadioGroup radio_group = (RadioGroup) fieldLayout.findViewById(R.id.radio_group);
                List<Map<String, String>> valueList = bean.getValueList();
                radio_group.setTag(bean);
                TextView radioName = ((TextView) fieldLayout.findViewById(R.id.radio_name));
                applyTitleColor(radioName, bean.getTitle_Color());
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    radioName.setText(style);
                } else {
                    radioName.setText(bean.getTitle() + "：");
                }

                if (valueList != null && valueList.size() > 0) {
                    for (int i = 0, len = valueList.size(); i < len; i++) {
                        Map<String, String> map = valueList.get(i);

                        RadioButton radioButton = new RadioButton(this);
                        // Button ids are the option indexes 0..n-1, so a group's checked id is
                        // also the option index; other radio groups reuse the same ids.
                        radioButton.setId(i);
                        radioButton.setTag(map.get("value"));

                        // The option whose value equals the bean value is checked; without a value
                        // no option is checked.
                        if (bean.getValue() != null && !"".equals(bean.getValue())) {
                            String s = bean.getValue();
                            if (map.get("value") != null && s.equals(map.get("value"))) {
                                radioButton.setChecked(true);
                            } else {
                                radioButton.setChecked(false);
                            }
                        } else {
                            if (i == 0) {
                                radioButton.setChecked(false);
                            } else {
                                radioButton.setChecked(false);
                            }
                        }
                        radioButton.setText(map.get("name"));

                        radio_group.addView(radioButton);
                    }
                }
            } else if ("checkbox".equals(bean.getType())) {


                // Checkbox field: one CheckBox per option, tagged with its option value; the bean
                // tag is on the container.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_checkbox, null);

                TextView item_name = ((TextView) fieldLayout.findViewById(R.id.checkbox_name));
                applyTitleColor(item_name, bean.getTitle_Color());
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    item_name.setText(style);
                } else {
                    item_name.setText(bean.getTitle() + "：");
                }

                LinearLayout checkbox_layout = (LinearLayout) fieldLayout.findViewById(R.id.checkbox_item);
                List<Map<String, String>> valueList = bean.getValueList();
                checkbox_layout.setTag(bean);
                if (valueList != null && valueList.size() > 0) {
                    // The value is a comma list: "a,c" checks the options with values a and c.
                    String s = bean.getValue();
                    for (int i = 0, len = valueList.size(); i < len; i++) {
                        Map<String, String> map = valueList.get(i);

                        CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.dynamic_checkbox_item, null);
                        checkBox.setTag(map.get("value"));

                        if (bean.getValue() != null && !"".equals(bean.getValue())) {
                            // Exact string match per item; any space around a comma prevents a
                            // match.
                            String[] checkedValues = s.split(",");
                            for (int j = 0; j < checkedValues.length; j++) {
                                String checkedValue = checkedValues[j];
                                if (map.get("value") != null && checkedValue.equals(map.get("value"))) {
                                    checkBox.setChecked(true);
                                    break;
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }
                        } else {
                            checkBox.setChecked(false);
                        }

                        checkBox.setText("   " + map.get("name"));
                        checkbox_layout.addView(checkBox);
                    }
                }
            } else if ("select_single".equals(bean.getType())) {

                // Single-choice spinner filled with option names; its bean tag lets the submitter
                // map the position back to an option.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_selectsingle, null);

                TextView selectsingle_name = (TextView) fieldLayout.findViewById(R.id.selectsingle_name);
                final Spinner selectsingle_sp = (Spinner) fieldLayout.findViewById(R.id.selectsingle_sp);
                applyTitleColor(selectsingle_name, bean.getTitle_Color());
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    selectsingle_name.setText(style);
                } else {
                    selectsingle_name.setText(bean.getTitle() + "：");
                }
                selectsingle_sp.setTag(bean);

                ArrayAdapter<String> adapter;

                List<Map<String, String>> listItem = bean.getValueList();
                if (listItem != null && listItem.size() > 0) {
                    String s = bean.getValue();
                    String[] item_names = new String[listItem.size()];

                    // The selection defaults to index 0; with several matching options the last
                    // match wins.
                    int selIndex = 0;
                    for (int i = 0, len = listItem.size(); i < len; i++) {
                        Map<String, String> map = listItem.get(i);
                        item_names[i] = map.get("name");
                        if (bean.getValue() != null && !"".equals(bean.getValue())) {
                            if (map.get("value") != null && s.equals(map.get("value"))) {
                                selIndex = i;
                            }
                        } else {
                            // presetValue is used only when the bean has no value of its own.
                            if (presetValue != null && !"".equals(presetValue)) {
                                if (map.get("value") != null && presetValue.equals(map.get("value"))) {
                                    // A field chosen by presetValue is locked so the preset option
                                    // cannot be changed.
                                    selectsingle_sp.setEnabled(false);
                                    selIndex = i;
                                }
                            }
                        }
                    }
                    //将item_names绑定到ArrayAdapter
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, item_names);
                    //为adapter添加下拉样式
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //将adapter添加到selectsingle_sp
                    selectsingle_sp.setAdapter(adapter);
                    //设置selectsingle_sp的默认选中项
                    selectsingle_sp.setSelection(selIndex);
                }
            } else if ("union_select_single".equals(bean.getType())) {

                // Two linked spinners: the first shows valueList, and each of its choices loads a
                // different list into the second.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_union_selectsingle, null);

                TextView selectsingle_name1 = (TextView) fieldLayout.findViewById(R.id.selectsingle_name1);
                final Spinner selectsingle_sp1 = (Spinner) fieldLayout.findViewById(R.id.selectsingle_sp1);
                TextView selectsingle_name2 = (TextView) fieldLayout.findViewById(R.id.selectsingle_name2);
                final Spinner selectsingle_sp2 = (Spinner) fieldLayout.findViewById(R.id.selectsingle_sp2);

                applyTitleColor(selectsingle_name1, bean.getTitle_Color());
                applyTitleColor(selectsingle_name2, bean.getTitle_Color());

                String title = bean.getTitle();
                String[] title_arr = null;
                // The title must contain "|" to give both labels, e.g. "省|市" labels the spinners
                // "省" and "市"; both label branches below index title_arr[0] and [1].
                if (title.contains("|")) {
                    title_arr = title.split("\\|");
                }
                // The red asterisk span is set separately for each of the two labels.
                if ("N".equals(bean.getAllowBlank())) {
                    String description1 = title_arr[0] + "*：";
                    String description2 = title_arr[1] + "*：";
                    SpannableStringBuilder style1 = new SpannableStringBuilder(description1);
                    style1.setSpan(new ForegroundColorSpan(Color.RED), description1.length() - 2, description1.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SpannableStringBuilder style2 = new SpannableStringBuilder(description2);
                    style2.setSpan(new ForegroundColorSpan(Color.RED), description2.length() - 2, description2.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    selectsingle_name1.setText(style1);
                    selectsingle_name2.setText(style2);
                } else {
                    selectsingle_name1.setText(title_arr[0] + "：");
                    selectsingle_name2.setText(title_arr[1] + "：");
                }

                // Both spinners carry the same bean, so the submitter can see either one as this
                // field.
                selectsingle_sp1.setTag(bean);
                selectsingle_sp2.setTag(bean);

                ArrayAdapter<String> adapter1;

                List<Map<String, String>> listItem1 = bean.getValueList();        //第一个spinner内容
                List<Map<String, Object>> listItem2 = bean.getValueListArray();  //根据第一个spinner内容与此绑定
                // Only the last map of valueListArray is used, matching the single map buildForm
                // stores; valueListArray must be set for this type.
                Map<String, Object> lastValueListMap = new HashMap<String, Object>();
                for (int k = 0; k < listItem2.size(); k++) {
                    lastValueListMap = listItem2.get(k);
                }

                if (listItem1 != null && listItem1.size() > 0) {
                    String s = bean.getValue();
                    String[] item_names1 = new String[listItem1.size()];
                    // One row of names per first-level option, taken from the map key "" + i;
                    // every index up to the option count needs a list.
                    final String[][] item_names2 = new String[listItem1.size()][];
                    int selIndex = 0;
                    for (int i = 0, len = listItem1.size(); i < len; i++) {
                        Map<String, String> map1 = listItem1.get(i);
                        item_names1[i] = map1.get("name");
                        if (bean.getValue() != null && !"".equals(bean.getValue())) {
                            if (map1.get("value") != null && s.equals(map1.get("value"))) {
                                selIndex = i;
                            }
                        }
                    }

                    // The same "" + i keys that buildForm created are read here, so the two sides
                    // must agree.
                    for (int i = 0; i < listItem1.size(); i++) {
                        List<Map<String, String>> listitem2 = (List<Map<String, String>>) lastValueListMap.get("" + i);
                        item_names2[i] = new String[listitem2.size()];
                        for (int j = 0; j < listitem2.size(); j++) {
                            Map<String, String> map2 = listitem2.get(j);
                            item_names2[i][j] = map2.get("name");
                        }
                    }
                    //将item_names1绑定到ArrayAdapter
                    adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, item_names1);
                    //为adapter1添加下拉样式
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //将adapter添加到selectsingle_sp1
                    selectsingle_sp1.setAdapter(adapter1);

                    // The bean value selects only the first spinner; the second starts at its
                    // first entry.
                    selectsingle_sp1.setSelection(selIndex);        //设置第一个spinner默认值

                    // Each selection, including the initial one, rebuilds the second spinner's
                    // adapter from item_names2[position].
                    selectsingle_sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // A new adapter per selection drops the previous second-level choice.
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(DynamicCommonActivity.this,
                                    android.R.layout.simple_spinner_item, item_names2[position]);
                            //为adapter2添加下拉样式
                            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            //将adapter添加到selectsingle_sp2
                            selectsingle_sp2.setAdapter(adapter2);
                            adapter2.notifyDataSetChanged();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            } else if ("select_multi".equals(bean.getType())) {

                // Multi-select field: the edit box shows the chosen names and its tag holds the
                // matching values, both comma-joined.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_selectmulti, null);

                TextView selectmulti_name = (TextView) fieldLayout.findViewById(R.id.selectmulti_name);
                final EditText selectmulti_value = (EditText) fieldLayout.findViewById(R.id.selectmulti_value);
                Button selectmulti_btn = (Button) fieldLayout.findViewById(R.id.selectmulti_btn);

                applyTitleColor(selectmulti_name, bean.getTitle_Color());
                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    selectmulti_name.setText(style);
                } else {
                    selectmulti_name.setText(bean.getTitle() + "：");
                }
                // The bean tag goes on the title view; the value tag on the edit box is only set
                // once something is chosen.
                selectmulti_name.setTag(bean);
                final List<Map<String, String>> selectmulti_list = bean.getValueList();
                if (selectmulti_list != null && selectmulti_list.size() > 0) {
                    final String[] item_str = new String[selectmulti_list.size()];
                    final String[] item_ids = new String[selectmulti_list.size()];
                    StringBuffer selectedNames = new StringBuffer("");
                    // A value such as "1,3" over options 1:甲, 2:乙, 3:丙 shows "甲,丙" and tags the
                    // box with "1,3".
                    String savedValue = bean.getValue();
                    for (int i = 0; i < selectmulti_list.size(); i++) {
                        Map<String, String> m = selectmulti_list.get(i);
                        item_str[i] = m.get("name");
                        item_ids[i] = m.get("value");
                        // Names are added in option order, not in the order of the saved value.
                        if (savedValue != null && savedValue.length() > 0) {
                            String[] savedIds = savedValue.split(",");          //分割已选值得到数组
                            for (int j = 0; j < savedIds.length; j++) {
                                String savedId = savedIds[j];
                                if (savedId.equals(m.get("value"))) {
                                    if (selectedNames.length() > 0) {
                                        selectedNames.append("," + m.get("name"));
                                    } else {
                                        selectedNames.append(m.get("name"));
                                    }
                                    break;
                                }
                            }
                        }
                        // The text and tag are refreshed after each option; with no match they
                        // stay unset and the tag stays null.
                        if (selectedNames.length() > 0) {
                            selectmulti_value.setText(selectedNames.toString());
                            // The initial tag is the raw saved value, unchanged; the dialog below
                            // rebuilds it from the options.
                            selectmulti_value.setTag(bean.getValue());
                        }
                    }

                    // The dialog's initial checks come from the current tag, so reopening it shows
                    // the last confirmed choice.
                    selectmulti_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 初始化各选项的选中标识数组，true为已选择
                            final boolean[] initChoices = new boolean[selectmulti_list.size()];
                            // A null tag, from no earlier selection, means every option starts
                            // unchecked.
                            final String selectedIds = selectmulti_value.getTag() != null ?
                                    selectmulti_value.getTag().toString() : "";
                            for (int i = 0; i < selectmulti_list.size(); i++) {
                                Map<String, String> m = selectmulti_list.get(i);
                                if (selectedIds != null && selectedIds.length() > 0) {
                                    String[] selectedIdArr = selectedIds.split(",");          //分割已选值得到数组
                                    initChoices[i] = false;
                                    for (int j = 0; j < selectedIdArr.length; j++) {
                                        String selectedId = selectedIdArr[j];
                                        if (selectedId.equals(m.get("value"))) {
                                            initChoices[i] = true;
                                            break;
                                        }
                                    }
                                } else {
                                    initChoices[i] = false;
                                }
                            }
                            // Checks change only the local array; nothing reaches the field until
                            // confirm, and cancel discards the changes.
                            new AlertDialog.Builder(DynamicCommonActivity.this)
                                    .setTitle("选择")
                                            //第一参数为所有选项组成的数组，第二参数为各项初始状态的boolean数组，第三参数为改变某项状态的监听器
                                    .setMultiChoiceItems(item_str, initChoices, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // which 参数是所改变的项在数组中的选标，isChecked为是否被选择
                                            initChoices[which] = isChecked;
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Rebuilds names and values in option order, e.g.
                                            // options 1 and 3 checked give "甲,丙" and "1,3".
                                            StringBuffer names = new StringBuffer("");
                                            StringBuffer ids = new StringBuffer("");
                                            int checkedCount = 0;

                                            // The first checked item is appended without a leading
                                            // comma.
                                            for (int j = 0; j < item_str.length; j++) {
                                                if (initChoices[j]) {
                                                    checkedCount++;
                                                    if (checkedCount == 1) {
                                                        names.append("" + item_str[j]);
                                                        ids.append("" + item_ids[j]);
                                                    } else {
                                                        names.append("," + item_str[j]);
                                                        ids.append("," + item_ids[j]);
                                                    }
                                                }
                                            }

                                            selectmulti_value.setText(names.toString());
                                            // With nothing checked the text and tag become empty
                                            // strings.
                                            selectmulti_value.setTag(ids.toString());

                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    });
                }
            } else if ("select_tree_single".equals(bean.getType())) {

                // Tree-select field: shows the chosen option name and keeps its value in the edit
                // box tag; the bean tag is on the whole layout.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_select_tree_single, null);

                TextView tree_name = (TextView) fieldLayout.findViewById(R.id.tree_name);
                // The field is set when built, so the last select_tree_single built receives a
                // 1004 result until another tree button is pressed.
                treeValueEdit = (EditText) fieldLayout.findViewById(R.id.tree_value);
                final EditText tree_value = treeValueEdit;
                Button tree_btn = (Button) fieldLayout.findViewById(R.id.tree_btn);

                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tree_name.setText(style);
                } else {
                    tree_name.setText(bean.getTitle() + "：");
                }

                // Finds the option whose value equals the bean value and shows its name; without a
                // match the box stays empty and untagged.
                if (bean.getValue() != null && !"".equals(bean.getValue())) {

                    final List<Map<String, String>> valueList = bean.getValueList();
                    if (valueList != null && valueList.size() > 0) {
                        String s = bean.getValue();
                        for (int i = 0, len = valueList.size(); i < len; i++) {
                            Map<String, String> map = valueList.get(i);

                            // Every match is applied, so a later option with the same value
                            // overrides an earlier one.
                            if (s.equals(map.get("value"))) {
                                tree_value.setText(map.get("name"));
                                tree_value.setTag(bean.getValue());
                            }
                        }
                    }
                }

                // Unlike most fields, the bean is attached to the layout rather than the input
                // view.
                fieldLayout.setTag(bean);
                applyTitleColor(tree_name, bean.getTitle_Color());
                final List<Map<String, String>> list = bean.getValueList();
                final String title = bean.getTitle();
                tree_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Points the shared field at this box before opening the tree, so request
                        // 1004's result fills the field that asked.
                        treeValueEdit = tree_value;
                        Intent intent = new Intent(DynamicCommonActivity.this, DynamicTreeViewActivity.class);
                        Bundle bundle = new Bundle();
                        // The full option list with parent and level data goes to the tree screen;
                        // the ArrayList of HashMaps built in buildForm is serializable.
                        bundle.putSerializable("valueList", (Serializable) list);
                        bundle.putString("title", title);
                        intent.putExtras(bundle);
                        // Results come back as "value" and "name" extras under request 1004.
                        startActivityForResult(intent, 1004);
                    }
                });

            } else if ("select_tree_multi ".equals(bean.getType())) {
                // A type equal to this exact string, trailing space included, returns early, so
                // the bean gets no view and is not put on hiddenList.
                return;
            } else if ("date".equals(bean.getType())) {

                // Date field: the picker is opened with today's date formatted as yyyy-MM-dd.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_date, null);

                TextView date_name = (TextView) fieldLayout.findViewById(R.id.date_name);
                final EditText date_value = (EditText) fieldLayout.findViewById(R.id.date_value);
                Button date_btn = (Button) fieldLayout.findViewById(R.id.date_btn);


                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    date_name.setText(style);
                } else {
                    date_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    date_value.setText(bean.getValue());
                }

                date_value.setTag(bean);
                applyTitleColor(date_name, bean.getTitle_Color());
                date_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // hideIM receives the clicked view before the picker dialog is created.
                        hideIM(v);

                        // Today's date is only the value handed to the picker; the field text is
                        // changed by the dialog that receives date_value.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String date = simpleDateFormat.format(new Date());
                        new DialogFactory().createDatePickerDialog(DynamicCommonActivity.this, date_value, date).show();
                    }
                });

            } else if ("datetime".equals(bean.getType())) {

                // Date-time field: the same flow with the pattern yyyy-MM-dd HH:mm:ss and the
                // date-time picker.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_datetime, null);

                TextView date_name = (TextView) fieldLayout.findViewById(R.id.date_name);
                final EditText date_value = (EditText) fieldLayout.findViewById(R.id.date_value);
                Button date_btn = (Button) fieldLayout.findViewById(R.id.date_btn);


                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    date_name.setText(style);
                } else {
                    date_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    date_value.setText(bean.getValue());
                }

                date_value.setTag(bean);
                applyTitleColor(date_name, bean.getTitle_Color());
                date_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideIM(v);

                        // Current time in the pattern the date-time picker receives, together with
                        // the target box.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = simpleDateFormat.format(new Date());
                        new DialogFactory().createDateTimePickerDialog(DynamicCommonActivity.this, date_value, date).show();
                    }
                });

            } else if ("time".equals(bean.getType())) {

                // Time-only field: the same flow with the pattern HH:mm:ss and the time picker.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_time, null);

                TextView date_name = (TextView) fieldLayout.findViewById(R.id.date_name);
                final EditText date_value = (EditText) fieldLayout.findViewById(R.id.date_value);
                Button date_btn = (Button) fieldLayout.findViewById(R.id.date_btn);


                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    date_name.setText(style);
                } else {
                    date_name.setText(bean.getTitle() + "：");
                }

                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    date_value.setText(bean.getValue());
                }

                date_value.setTag(bean);
                applyTitleColor(date_name, bean.getTitle_Color());
                date_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideIM(v);

                        // Only the current time of day is given to the time picker.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                        String date = simpleDateFormat.format(new Date());
                        new DialogFactory().createTimePickerDialog(DynamicCommonActivity.this, date_value, date).show();
                    }
                });

            } else if ("label".equals(bean.getType())) {

                // Read-only label: no required marker and no length rule.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_textview, null);
                TextView label_name = (TextView) fieldLayout.findViewById(R.id.label_name);
                TextView label_value = (TextView) fieldLayout.findViewById(R.id.label_value);

                // The label title never shows the asterisk, whatever allowBlank says.
                label_name.setText(bean.getTitle() + "：");
                if (bean.getValue() != null && !"".equals(bean.getValue())) {
                    label_value.setText(bean.getValue());
                }

                // Two special codes replace the server value with the signed-in staff name or the
                // current job's organisation name.
                if ("操作人".equals(bean.getCode())) {
                    label_value.setText(SessionManager.getInstance().getStaffName());
                } else if ("所属部门".equals(bean.getCode())) {
                    label_value.setText(SessionManager.getInstance().getCurrentJob().getOrgName());
                }

                label_value.setTag(bean);
                applyTitleColor(label_name, bean.getTitle_Color());
            } else if ("title".equals(bean.getType())) {

                // Section heading: shows the title text alone, without the colon suffix, and
                // carries no bean tag.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_titleview, null);

                TextView title_name = (TextView) fieldLayout.findViewById(R.id.title_name);

                title_name.setText(bean.getTitle());
                applyTitleColor(title_name, bean.getTitle_Color());
            } else if ("file".equals(bean.getType())) {

                // A file field only inflates its layout; no values, options or bean tag are
                // attached to it.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_file, null);

            } else if ("camara".equals(bean.getType())) {

                // Photo field: a grid of attached photos plus a button offering the camera or the
                // gallery.
                fieldLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dynamic_camara, null);
                TextView tv = (TextView) fieldLayout.findViewById(R.id.camara_name);// 字段值

                if ("N".equals(bean.getAllowBlank())) {
                    String description = bean.getTitle() + "*：";
                    SpannableStringBuilder style = new SpannableStringBuilder(description);
                    style.setSpan(new ForegroundColorSpan(Color.RED), description.length() - 2, description.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tv.setText(style);
                    // Each camara field overwrites photoNeeded, so the last such field decides
                    // whether a photo is required.
                    photoNeeded = true;
                } else {
                    photoNeeded = false;
                    tv.setText(bean.getTitle() + "：");
                }

                ArrayList<AppUploadPhoto> _list = new ArrayList<AppUploadPhoto>();
                // A new adapter per camara field; photoAdapter keeps only the last one, which is
                // the list uploadPhoto sends.
                photoAdapter = new PhotoAdapter(this, _list);

                GridView gridView = (GridView) fieldLayout.findViewById(R.id.workPhotos);

                // A tap shows the full-size photo through ToastHelper.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        String photoPath = photoAdapter.getPhoto(position).getPhotoPath();
                        ToastHelper.showPhoto(DynamicCommonActivity.this, photoPath);
                    }
                });
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   final int position, long id) {

                        // A long press offers the reply_order_pic_opt items: index 0 shows the
                        // photo, index 1 removes it from the adapter.
                        new AlertDialog.Builder(DynamicCommonActivity.this)
                                .setItems(R.array.reply_order_pic_opt,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Menu positions must match the order of the
                                                // reply_order_pic_opt array.
                                                switch (which) {
                                                    case 0:
                                                        String photoPath = photoAdapter.getPhoto(position).getPhotoPath();
                                                        ToastHelper.showPhoto(DynamicCommonActivity.this, photoPath);
                                                        break;
                                                    case 1:
                                                        photoAdapter.removePhoto(position);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        })
                                .create().show();

                        return true;
                    }

                });

                // The grid reads the adapter, so photos added in onActivityResult appear here.
                gridView.setAdapter(photoAdapter);

                applyTitleColor(tv, bean.getTitle_Color());
                Button cameraButton = (Button) fieldLayout.findViewById(R.id.camara_btn);
                cameraButton.setTag(bean);
                cameraButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Choices are matched by their text, so the take_pic array must contain
                        // "拍照", "相册" and "取消".
                        new AlertDialog.Builder(DynamicCommonActivity.this)
                                .setTitle("功能选择")
                                .setItems(R.array.take_pic,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // The array is read again on each click to turn the
                                                // index into its label.
                                                String[] pics = getResources().getStringArray(R.array.take_pic);

                                                if (pics[which].equals("拍照")) {
                                                    // The file name is the current time plus .jpg, e.g.
                                                    // "yyyyMMddHHmmss.jpg"; two shots in the same second
                                                    // get the same name.
                                                    capturedFileName = DateUtils.formatCurrentDate("yyyyMMddHHmmss") + ".jpg";
                                                    Log.e(TAG, "新建相片文件名: " + capturedFileName);
                                                    // The camera writes the full image into
                                                    // downloadMonthDir under that name, where result
                                                    // 1003 looks for it.
                                                    Uri imgUri = Uri.fromFile(new File(AppContext.downloadMonthDir + capturedFileName));
                                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                            imgUri);
                                                    // Request 1003 builds thumbnails for the captured
                                                    // file and adds it to photoAdapter.
                                                    startActivityForResult(intent, 1003);
                                                } else if (pics[which].equals("相册")) {
                                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                    // Request 3021 resolves the picked image's path
                                                    // through the media store.
                                                    startActivityForResult(intent, 3021);
                                                } else if (pics[which].equals("取消")) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        })
                                .show();
                    }
                });
            }

            // 未支持的字段类型不加载
            if (fieldLayout != null) {
                // Types that match no branch leave fieldLayout null, so nothing is added and the
                // bean is not put on hiddenList either.
                this.dynamicFormLayout.addView(fieldLayout);        //统一加载到动态表单父容器
            }
        } else {
            Log.d("hidden", bean.getCode());
            // Hidden fields have no view; the submitter gets them from this list.
            hiddenList.add(bean);							//隐藏项处理
        }
    }

    /**
     * Returns from the pickers, scanner, camera and gallery; only RESULT_OK is handled, and each
     * request code updates the field that asked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // A cancelled picker leaves every field unchanged.
            if (resultCode == RESULT_OK) {

                // The tree picker returns a name for display and a value kept in the tag of
                // treeValueEdit.
                if (requestCode == 1004) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String value = bundle.getString("value");
                        String name = bundle.getString("name");
                        if (treeValueEdit != null) {
                            treeValueEdit.setText(name);
                            // The value goes into the tag, where the select_tree_single layout
                            // keeps its value.
                            treeValueEdit.setTag(value);
                        }
                    }
                } else if (requestCode == 1005) {
                    // Finds barcode layouts by their root id bar_code and fills the one whose bean
                    // code equals barcodeBean's code.
                    Bundle bundle = data.getExtras();
                    if (bundle != null && barcodeBean != null) {
                        for (int i = 0; i < dynamicFormLayout.getChildCount(); i++) {
                            JSONObject jo = new JSONObject();
                            View childView = dynamicFormLayout.getChildAt(i);
                            if (childView instanceof LinearLayout) {
                                LinearLayout formLayout = (LinearLayout) childView;
                                // Direct children of the form container only; layouts are matched
                                // by the root id set in their XML.
                                if (formLayout.getId() == R.id.bar_code) {
                                    EditText editText = (EditText) formLayout.findViewById(R.id.sn_et);
                                    DynamicBean fieldBean = (DynamicBean) editText.getTag();
                                    // With two barcode fields of the same code, both get the scan
                                    // result.
                                    if (fieldBean.getCode().equals(barcodeBean.getCode())) {
                                        editText.setText(bundle.getString("result"));
                                    }
                                }
                            }
                        }
                    }
                } else if (requestCode == 131) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The returned staffbean's code picks which selStaff-id layout gets the
                        // party name, type, id and organisation id.
                        DynamicBean selectedBean = (DynamicBean) bundle.getSerializable("staffbean");
                        for (int i = 0; i < dynamicFormLayout.getChildCount(); i++) {
                            JSONObject jo = new JSONObject();
                            View childView = dynamicFormLayout.getChildAt(i);
                            if (childView instanceof LinearLayout) {
                                LinearLayout formLayout = (LinearLayout) childView;
                                // selStaff and selOrgAndStaff share this layout id, so both kinds
                                // are matched here.
                                if (formLayout.getId() == R.id.selStaff) {
                                    EditText editText = (EditText) formLayout.findViewById(R.id.staff_name);
                                    TextView partyIdTv = (TextView) formLayout.findViewById(R.id.party_id_tv);
                                    TextView partyOrgIdTv = (TextView) formLayout.findViewById(R.id.party_org_id_tv);
                                    TextView partyTypeTv = (TextView) formLayout.findViewById(R.id.party_type_tv);
                                    DynamicBean fieldBean = (DynamicBean) editText.getTag();
                                    // Party type, id and organisation id go into the layout's
                                    // extra TextViews, while the name goes into the visible edit
                                    // box.
                                    if (fieldBean.getCode().equals(selectedBean.getCode())) {
                                        String partyName = bundle.getString("partyName");
                                        String partyType = bundle.getString("partyType");
                                        String partyId = bundle.getString("partyId");
                                        String partyOrgId = bundle.getString("partyOrgId");
                                        editText.setText(partyName);
                                        partyTypeTv.setText(partyType);
                                        partyIdTv.setText(partyId);
                                        partyOrgIdTv.setText(partyOrgId);
                                    }
                                }
                            }
                        }
                    }
                } else if (requestCode == 1010) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The bean returned under "reasonbean" picks the reason field by code; the
                        // name is shown and the id stored in reason_id_tv.
                        DynamicBean reasonBean = (DynamicBean) bundle.getSerializable("reasonbean");
                        for (int i = 0; i < dynamicFormLayout.getChildCount(); i++) {
                            JSONObject jo = new JSONObject();
                            View childView = dynamicFormLayout.getChildAt(i);
                            if (childView instanceof LinearLayout) {
                                LinearLayout formLayout = (LinearLayout) childView;
                                // Only layouts whose root id is treeControls are searched.
                                if (formLayout.getId() == R.id.treeControls) {
                                    EditText editText = (EditText) formLayout.findViewById(R.id.reason_name);
                                    TextView reasonIdTv = (TextView) formLayout.findViewById(R.id.reason_id_tv);
                                    DynamicBean fieldBean = (DynamicBean) editText.getTag();
                                    if (fieldBean.getCode().equals(reasonBean.getCode())) {
                                        String reasonName = bundle.getString("RecoverReasonName");
                                        String reasonId = bundle.getString("RecoverReasonId");
                                        editText.setText(reasonName);
                                        reasonIdTv.setText(reasonId);

                                    }
                                }
                            }
                        }
                    }
                } else if (requestCode == 1003) {
                    //如果拍照是 "即刻拍照"
                    if (capturedFileName == null) {
                        // Without a stored file name the photo cannot be found, so only a message
                        // is shown.
                        Log.e(TAG, "创建照片失败");
                        ToastHelper.showMessage(this, "创建图片失败，请重试！");
                    } else {
                        try {
                            // The full image, the thumbnail and the square copy share the captured
                            // file name in three different month directories.
                            String downloadPath = AppContext.downloadMonthDir + capturedFileName;
                            String thumbnailPath = AppContext.imageMonthDir + capturedFileName;
                            String thumbnailSquarePath = AppContext.squareMonthDir + capturedFileName;

                            // Writes the scaled copies next to the captured file; a failure lands
                            // in the catch below and shows a thumbnail error toast.
                            BitmapUtil.saveScaledImages(this, downloadPath, thumbnailPath,
                                    thumbnailSquarePath, 1000, 100);

                            // 获得Adapter
                            AppUploadPhoto photoBean = new AppUploadPhoto();

                            // Camera photos are marked PAGE_EDIT, while gallery picks are marked
                            // PICKED.
                            photoBean.setPhotoMgrStatus(BaseConstants.PageMode.PAGE_EDIT);
                            photoBean.setBuildTime(DateUtils.getCurrentDateTime());
                            photoBean.setPhotoName(capturedFileName);
                            photoBean.setPhotoPath(downloadPath);
                            photoBean.setThumbnailPath(thumbnailPath);
                            photoBean.setThumbnailSquarePath(thumbnailSquarePath);
                            // The batch number is the current time plus the staff id, built by
                            // buildBatchNo.
                            photoBean.setBatchNo(buildBatchNo(session.getStaffInfo().getStaffId()));
                            photoBean.setPhotoOwner(session.getStaffInfo().getStaffId());
                            photoBean.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);

                            // Adding to the adapter also raises the count that the submit button
                            // and handlePhotoResponse compare against.
                            photoAdapter.addPhoto(photoBean);

                            // Every camara layout's grid is resized so the new photo is visible
                            // without scrolling the grid.
                            for (int i = 0; i < dynamicFormLayout.getChildCount(); i++) {
                                JSONObject jo = new JSONObject();
                                View childView = dynamicFormLayout.getChildAt(i);
                                if (childView instanceof LinearLayout) {

                                    LinearLayout formLayout = (LinearLayout) childView;
                                    if (formLayout.getId() == R.id.camara) {
                                        GridView gridView = (GridView) formLayout.findViewById(R.id.workPhotos);
                                        Button button = (Button) formLayout.findViewById(R.id.camara_btn);
                                        DynamicBean fieldBean = (DynamicBean) button.getTag();

                                        ViewHeightUtils.setGridViewHeight(gridView);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Thumbnail errors are reported locally; photoBean is built only after
                            // the images are saved, so nothing is added to the adapter in that
                            // case.
                            e.printStackTrace();
                            Toast.makeText(this, "创建图片缩略图失败", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (requestCode == 3021) {
                    // No data means no picked image; nothing changes.
                    if (data == null) {
                        return;
                    }
                    // Kept in the field; only its media-store path is used afterwards.
                    imageUri = data.getData();

                    if (imageUri == null) {
                        Toast.makeText(this, "没有选择图片文件", Toast.LENGTH_LONG).show();
                    } else {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Log.d(TAG, "imagePath = " + imagePath);

                        // Reads the DATA column of the picked item to get a file path;
                        // managedQuery can return null, and imagePath then keeps its earlier
                        // value.
                        Cursor cursor = managedQuery(imageUri, proj, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                            cursor.moveToFirst();
                            imagePath = cursor.getString(column_index);

                            // The cursor is closed only when the SDK level string parses below 14.
                            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                                cursor.close();
                            }
                        }

                        Log.d(TAG, "imagePath = " + imagePath);

                        // Only .png, .PNG, .jpeg, .jpg and .JPG paths are accepted; other files,
                        // including .JPEG, are rejected with a toast.
                        if (imagePath == null
                                || (!imagePath.endsWith(".png") && !imagePath.endsWith(".PNG")
                                && !imagePath.endsWith(".jpeg") && !imagePath.endsWith(".jpg") && !imagePath.endsWith(".JPG"))) {
                            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                            return;
                        }

                        String fileName = getFileName(imagePath);
                        // A gallery photo keeps its original path as the full image; only the
                        // thumbnails are written to the month directories.
                        String downloadPath = imagePath;
                        String thumbnailPath = AppContext.imageMonthDir + fileName;
                        String thumbnailSquarePath = AppContext.squareMonthDir + fileName;

                        BitmapUtil.saveScaledImages(this, downloadPath, thumbnailPath,
                                thumbnailSquarePath, 1000, 100);

                        AppUploadPhoto photoBean = new AppUploadPhoto();

                        // Marked PICKED, unlike camera shots, but built the same way with batch
                        // number and owner.
                        photoBean.setPhotoMgrStatus(BaseConstants.PhotoMgrStatus.PICKED);
                        photoBean.setBuildTime(DateUtils.getCurrentDateTime());
                        photoBean.setPhotoName(fileName);
                        photoBean.setPhotoPath(imagePath);
                        photoBean.setThumbnailPath(thumbnailPath);
                        photoBean.setThumbnailSquarePath(thumbnailSquarePath);
                        photoBean.setBatchNo(buildBatchNo(session.getStaffInfo().getStaffId()));
                        photoBean.setPhotoOwner(session.getStaffInfo().getStaffId());
                        photoBean.setPhotoOwnerType(BaseConstants.PhotoOwnerType.STAFF);

                        photoAdapter.addPhoto(photoBean);

                        for (int i = 0; i < dynamicFormLayout.getChildCount(); i++) {
                            JSONObject jo = new JSONObject();
                            View childView = dynamicFormLayout.getChildAt(i);
                            if (childView instanceof LinearLayout) {

                                LinearLayout formLayout = (LinearLayout) childView;
                                if (formLayout.getId() == R.id.camara) {
                                    GridView gridView = (GridView) formLayout.findViewById(R.id.workPhotos);
                                    Button button = (Button) formLayout.findViewById(R.id.camara_btn);
                                    DynamicBean fieldBean = (DynamicBean) button.getTag();

                                    ViewHeightUtils.setGridViewHeight(gridView);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the branches above is only printed; the form stays as it was.
            System.out.println(e.getMessage());
        }
    }


    /**
     * 获得文件名
     */
    private String getFileName(String filePath) {
        // Returns the part after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path
        // without a slash is returned whole, and null or "" gives null.
        String ret = null;
        if (filePath != null && !"".equals(filePath)) {
            // lastIndexOf returns -1 without a slash, so substring(0) keeps the whole string.
            ret = filePath.substring(filePath.lastIndexOf("/") + 1);
            Log.d(TAG, "文件名：" + ret);
        }
        return ret;
    }

    /**
     * 设置标题字体颜色
     */
    private void applyTitleColor(TextView textView, String color) {
        // Only non-empty colours are applied; Color.parseColor accepts forms such as "#FF0000" or
        // "#80FF0000" and throws IllegalArgumentException for text it cannot parse.
        if (color != null && !"".equals(color)) {
            textView.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * 创建批量号
     */
    private static String buildBatchNo(Long staffId) {
        // The current time in yyyyMMddHHmmss is followed by the staff id, e.g. staff id 42 gives
        // fourteen digits then "42"; a null staff id is appended as "null".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date());
        // No separator is used, so the staff id's digits run straight after the timestamp.
        return time + staffId;
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100; a null bitmap, for example an unreadable thumbnail, throws here and
        // uploadPhoto shows its error dialog.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * Spinner for loading requests; cancelling it cancels outstanding queries so no callback fires
     * for a screen the user gave up on.
     */
    private Dialog createLoadingDialog() {

        Dialog dialog = new DialogFactory().createWaitDialog(DynamicCommonActivity.this,
                resources.getString(R.string.loading_and_wait)); // 显示进度框
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // ajaxCancel is called before the dialog is dismissed, the same order used in
                // createDealingDialog.
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The same as createLoadingDialog but with the dealing_and_wait text, used while a submission
     * is sent.
     */
    private Dialog createDealingDialog() {
        Dialog dialog = new DialogFactory().createWaitDialog(DynamicCommonActivity.this,
                resources.getString(R.string.dealing_and_wait)); // 显示进度框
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
     * 加载progress 对话框
     */
    private ProgressDialog createProgressDialog(int id) {
        // Progress dialog for photo uploads; for the upload message it shows the one-based
        // position, e.g. counter 1 of 3 photos gives "(2/3)".
        ProgressDialog progressDialog = new ProgressDialog(this);

        String progressMessage = null;

        // Only the upload message adds the position suffix; any other string id is shown as it is.
        if (id == R.string.photo_uploading_and_wait) {
            // 上传照片

            String progress = "(" + (counter + 1) + "/" + photoAdapter
                    .getCount() + ")";
            // photoAdapter must exist here; it is set when a camara field is built.
            progressMessage = resources.getString(id) + progress;
        } else {
            progressMessage = resources.getString(id);
        }

        progressDialog.setMessage(progressMessage);
        // It can be cancelled with back but not by touching outside the dialog.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling resets counter to 0 and dismisses the dialog; unlike the wait dialogs
                // it does not call ajaxCancel.
                counter = 0; // 点取消按钮时将counter置０
                dialog.dismiss();
            }
        });

        return progressDialog;
    }

}
