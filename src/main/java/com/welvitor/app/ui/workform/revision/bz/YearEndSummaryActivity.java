/*
 * Shows a staff member's yearly work summary and can save it as an image. onCreate binds the
 * views, builds the response callback and sends a signed request carrying the session's staffId.
 * It then copies six PNG assets into AppContext.downloadMonthDir where absent and shows each one
 * through BitmapCompressor. The response closes the progress dialog and passes through
 * LoginCheckCallback to a ResultHandler that fills the text views from "WorkOrderList". bindViews
 * and createAjaxCallback must run before requestSummaryData, because the request needs
 * ajaxCallback and the handler writes to the bound views.
 */
package com.welvitor.app.ui.workform.revision.bz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.AppContext;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: YearEndSummaryActivity
 * @Description: 年终总结 2014
 */
public class YearEndSummaryActivity extends BaseActivity {

	//以下为进入界面时展现的数据
	/*总工单量*/
	private TextView totalOrderNumText;
	/*故障率*/
	private TextView defeatRateText;
	/*宽带种子用户*/
	private TextView adslCustNumText;
	/*电话种子用户*/
	private TextView phoneCustNumText;
	/*itv种子用户*/
	private TextView itvCustNumText;
	/*
	 *忙碌周的时间，格式：2014-01-01到2014-01-01
	 */
	private TextView busyWeekTimeText;
	/*忙碌周完修工单*/
	private TextView busyWeekOrderText;
	/*1.平均时限*/
	private TextView busyAverageTimeText;
	/*2.最紧急工单派单至装维手上的剩余时限*/
	private TextView busyLastTimeText;
	/*最差的一天*/
	private TextView badDayText;
	/*最差的一天工单*/
	private TextView badDayOrderText;
	/*回访客户数量*/
	private TextView returnVisitCustNumText;
	/*回访满意数量*/
	private TextView returnVisitSatisfyNumText;
	/*回访满意率*/
	private TextView returnVisitRateText;
	/*分享按钮*/
	private Button shareButton;
	
	/**
	 * Root of the summary content. The share button draws this view into the saved image.
	 */
	private LinearLayout contentLayout;
	
	private Long staffId;
	/**
	 * Created and shown in requestSummaryData before the request is sent, and dismissed by the
	 * response callback.
	 */
	private Dialog progressDialog;
	private Session session;
	private AjaxCallback<JSONObject> ajaxCallback;
	private Resources resources;
	
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.year_end_summary);
		setupActionBar("我的2014", true, false);
		
		resources = getResources();
		session = SessionManager.getInstance().getSession();
		// Needs a logged-in session with staff info, and this id is the only request parameter.
		staffId = session.getStaffInfo().getStaffId();
		
		bindViews();
		createAjaxCallback();
		// The request is issued before the image work below, so copying and decoding the assets
		// happens after it is sent.
		requestSummaryData();
		
		DisplayMetrics dis = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dis);  
        int width=dis.widthPixels;  
        int height=dis.heightPixels;  
        float density=dis.density;  
        int densityDpi=dis.densityDpi;  
        // Copying must come first, because loadImageViews reads only from the copied files.
        initImageFiles();
        loadImageViews();
	}
	
	/**
	 * The path is this filename appended directly to downloadMonthDir. Any exception during the
	 * check gives false, which makes the caller copy the asset.
	 */
	public boolean fileExists(String filename) {
		boolean exists = false;
		try {
			File f = new File(AppContext.downloadMonthDir + filename);
			if (f.exists()) {
				exists = true;
			}else {
				exists = false;
			}
		} catch (Exception e) {
			return exists;
		}
		return exists;
	}
	
	private void copyAssetToFile(String filename) throws IOException {
		String targetFile = AppContext.downloadMonthDir + filename;
		// Opening the output truncates any existing file of that name, and the asset is then
		// copied in 1 KB chunks.
		OutputStream outputStream = new FileOutputStream(targetFile);
		InputStream inputStream = getAssets().open(filename);
		byte[] buffer = new byte[1024];
		while (true) {
			int count = inputStream.read(buffer);
			// read returns -1 at the end of the asset, which ends the copy.
			if (count <= 0) {
				outputStream.flush();
				inputStream.close();
				outputStream.close();
				return;
			}
			outputStream.write(buffer, 0, count);
		}
	}

	private void initImageFiles(){
		File dir = new File(AppContext.downloadMonthDir);
	    if (!dir.exists()){
	        // mkdirs also creates any missing parent directories.
	        dir.mkdirs();
	    }else {
	    	Log.d("YearEndSummaryActivity", dir.getAbsolutePath() + "已创建");
	    }
	    try {
	    	 // A file that already exists is never overwritten. Because all six copies share one
	    	 // try, an IOException on one skips the rest.
	    	 if (!fileExists("first.png")) copyAssetToFile("first.png");
		     if (!fileExists("second.png")) copyAssetToFile("second.png");
		     if (!fileExists("third.png")) copyAssetToFile("third.png");
		     if (!fileExists("fourth.png")) copyAssetToFile("fourth.png");
		     if (!fileExists("fifth.png")) copyAssetToFile("fifth.png");
		     if (!fileExists("sixth.png")) copyAssetToFile("sixth.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void loadImageViews(){
	
		// Every image takes the same path: the file goes through BitmapCompressor to resized JPEG
		// bytes, then to a decoded Bitmap, then to its ImageView. A null byte result leaves that
		// view empty instead of throwing.
		String path1 = AppContext.downloadMonthDir + "first.png";
		byte[] bytes1 = BitmapCompressor.loadCompressedBytes(path1);
		Bitmap newBitmap1 = bytes1 == null ? null : BitmapFactory.decodeByteArray(bytes1, 0, bytes1.length);
		ImageView image1 = (ImageView)findViewById(R.id.im1);
		image1.setImageBitmap(newBitmap1);
		
		String path2 = AppContext.downloadMonthDir + "second.png";
		byte[] bytes2 = BitmapCompressor.loadCompressedBytes(path2);
		Bitmap newBitmap2 = bytes2 == null ? null : BitmapFactory.decodeByteArray(bytes2, 0, bytes2.length);
		ImageView image2 = (ImageView)findViewById(R.id.im2);
		image2.setImageBitmap(newBitmap2);
		
		String path3 = AppContext.downloadMonthDir + "third.png";
		byte[] bytes3 = BitmapCompressor.loadCompressedBytes(path3);
		Bitmap newBitmap3 = bytes3 == null ? null : BitmapFactory.decodeByteArray(bytes3, 0, bytes3.length);
		ImageView image3 = (ImageView)findViewById(R.id.im3);
		image3.setImageBitmap(newBitmap3);
		
		String path4 = AppContext.downloadMonthDir + "fourth.png";
		byte[] bytes4 = BitmapCompressor.loadCompressedBytes(path4);
		Bitmap newBitmap4 = bytes4 == null ? null : BitmapFactory.decodeByteArray(bytes4, 0, bytes4.length);
		ImageView image4 = (ImageView)findViewById(R.id.im4);
		image4.setImageBitmap(newBitmap4);
		
		String path5 = AppContext.downloadMonthDir + "fifth.png";
		byte[] bytes5 = BitmapCompressor.loadCompressedBytes(path5);
		Bitmap newBitmap5 = bytes5 == null ? null : BitmapFactory.decodeByteArray(bytes5, 0, bytes5.length);
		ImageView image5 = (ImageView)findViewById(R.id.im5);
		image5.setImageBitmap(newBitmap5);
		
		String path6 = AppContext.downloadMonthDir + "sixth.png";
		byte[] bytes6 = BitmapCompressor.loadCompressedBytes(path6);
		Bitmap newBitmap6 = bytes6 == null ? null : BitmapFactory.decodeByteArray(bytes6, 0, bytes6.length);
		ImageView image6 = (ImageView)findViewById(R.id.im6);
		image6.setImageBitmap(newBitmap6);

	}
	
	private void bindViews() {
		contentLayout = (LinearLayout)findViewById(R.id.test);
		totalOrderNumText = (TextView)findViewById(R.id.total_order_num);
		defeatRateText = (TextView)findViewById(R.id.defeat_rate);
		adslCustNumText = (TextView)findViewById(R.id.adsl_cust_num);
		phoneCustNumText = (TextView)findViewById(R.id.phone_cust_num);
		itvCustNumText = (TextView)findViewById(R.id.itv_cust_num);
		busyWeekTimeText = (TextView)findViewById(R.id.busy_week_time);
		busyWeekOrderText = (TextView)findViewById(R.id.busy_week_order);
		busyAverageTimeText = (TextView)findViewById(R.id.busy_average_time);
		busyLastTimeText = (TextView)findViewById(R.id.busy_last_time);
		badDayOrderText = (TextView)findViewById(R.id.bad_day_order);
		badDayText = (TextView)findViewById(R.id.bad_day);
		returnVisitCustNumText = (TextView)findViewById(R.id.return_visit_cust_num);
		returnVisitSatisfyNumText = (TextView)findViewById(R.id.return_visit_satisfy_num);
		returnVisitRateText = (TextView)findViewById(R.id.return_visit_rate);
		shareButton = (Button)findViewById(R.id.share_btn);
		// Captures the layout at its current on-screen width and height, so the image matches what
		// is laid out when the button is clicked.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//This is the code to save contentLayout as Image 
				Bitmap b = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				contentLayout.draw(c);
				saveBitmap(b, "my2014.jpg");	
			}
		});
	}

	private void createAjaxCallback() {
		ajaxCallback = new JsonAjaxCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// The response is cast to JSONObject, the type asked for in requestSummaryData.
				handleCallback(url, (JSONObject) json, status);
			}

			public void handleCallback(String url, JSONObject json, AjaxStatus status) {
				// The dialog is dismissed first, so it closes whatever the response holds.
				progressDialog.dismiss();
				submitCallRecord(url, json, status);
			}
		};
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {
			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				
				// If "WorkOrderList" is absent, the views keep their layout text. optString gives
				// an empty string for any missing key.
				JSONObject summary = result.optJSONObject("WorkOrderList");
				if(summary!=null) {
					totalOrderNumText.setText(summary.optString("TOTAL_ORDER_NUM"));
					defeatRateText.setText(summary.optString("DEFEAT_RATE"));
					adslCustNumText.setText(summary.optString("ADSL_CUST_NUM"));
					phoneCustNumText.setText(summary.optString("PHONE_CUST_NUM"));
					itvCustNumText.setText(summary.optString("ITV_CUST_NUM"));
					// The week is shown as its begin value, then "到", then its end value.
					busyWeekTimeText.setText(summary.optString("BUSY_WEEK_BEGIN")+"到"+summary.optString("BUSY_WEEK_END"));
					busyWeekOrderText.setText(summary.optString("BUSY_WEEK_ORDER"));
					busyAverageTimeText.setText(summary.optString("BUSY_AVERAGE_TIME"));
					busyLastTimeText.setText(summary.optString("BUSY_LAST_TIME"));
					badDayText.setText(summary.optString("BAD_DAY"));
					badDayOrderText.setText(summary.optString("BAD_DAY_ORDER"));
					returnVisitCustNumText.setText(summary.optString("RETURN_VISIT_CUST_NUM"));
					returnVisitSatisfyNumText.setText(summary.optString("RETURN_VISIT_SATISFY_NUM"));
					returnVisitRateText.setText(summary.optString("RETURN_VISIT_RATE"));				
				}
								
			}
		};

		// LoginCheckCallback receives the raw response together with resultHandler, whose
		// onSuccess updates the views.
		LoginCheckCallback loginCheckCallback = new LoginCheckCallback(this);
		loginCheckCallback.handleResponse(url, json, status, resultHandler);
	}
	
	private void requestSummaryData() {
		String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/bz/faultorder/my2014";
		JSONObject jsonParam = new JSONObject();
		try {	
			// The body is {"staffId": id}. createSignedParams turns it into the parameter map that
			// is sent.
			jsonParam.put("staffId", staffId);
			Map<String,Object> params = RequestBuilder.createSignedParams(url, jsonParam);
			// The dialog is shown before the call, so the callback has a dialog to dismiss.
			progressDialog = createLoadingDialog(R.string.submitting_and_wait);
			progressDialog.show();
			Log.e("YearEndSummaryActivity", "请求参数json:" + jsonParam.toString());
			query.ajax(url, params, JSONObject.class, ajaxCallback);
		}  catch (JSONException e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.json_parser_failed);
			e.printStackTrace();
		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt, R.string.unknown_error);
			e.printStackTrace();
		}
		
	}

	//保存图片到文件的方法
	public static boolean saveBitmap(Bitmap b, String filename) {
		File dir = new File(AppContext.downloadMonthDir);
	    // mkdir creates only the last directory level, unlike mkdirs in initImageFiles.
	    if (!dir.exists()){
	        dir.mkdir();
	    }
	    File f = new File(dir, filename);
		try
	    {
	        f.createNewFile();
	        FileOutputStream fOut = null;
	        fOut = new FileOutputStream(f);
	        // Written as JPEG at quality 50 under the given name in downloadMonthDir, replacing
	        // any earlier file of that name.
	        b.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
	        fOut.flush();
	        fOut.close();
	    }
	    catch (FileNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
		return true;
	}
	
	private Dialog createLoadingDialog(int resId) {
		DialogFactory factory = new DialogFactory();
		Dialog dialog = factory.createWaitDialog(this, resources.getString(R.string.loading_and_wait));
		// Cancelling the dialog, e.g. with back, also cancels the pending query before closing it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
