/*
 * Runs a menu of one-click line-maintenance operations for a single work order and posts each
 * chosen one to a server endpoint. The confirm button opens a list dialog. Most entries then open
 * a confirmation dialog built by buildConfirmDialog with an operation code, and its positive
 * button dispatches that code to a request method. Each request method shows the shared loading
 * dialog, builds a JSON body with the staff user name, the work order id, an identifier and a
 * service type, and posts it through query.ajax with one of the callbacks made in initCallbacks. A
 * callback dismisses the loading dialog and hands the response to a LoginCheckCallback with a
 * ResultHandler that shows the outcome. The work order fields and loadingDialog are state shared
 * by every operation.
 */
package com.welvitor.app.ui.workform.revision.kt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.common.CustomListDialog;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.assist.LoidWriteInActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.ui.workform.revision.publiccontrol.BusiQualityVerifyActivity;
import com.welvitor.app.ui.workform.revision.res.activity.AccessTypePopupWindow;
import com.welvitor.app_hn.R;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OneKeyOperActivity extends BaseActivity {

	private static final String TAG = OneKeyOperActivity.class.getSimpleName();
	
	/**
	 * Work order id sent as WorkOrderID by every request method except deleteAccount; it is also
	 * passed to the LOID write-in and quality check screens.
	 */
	private String workOrderId;
	/**
	 * Account number that buildConfirmDialog passes as the first identifier to the request
	 * methods; the calling options also use it to prefill the phone number, and when it is null
	 * they show an empty-phone notice instead.
	 */
	private String accNbr;
	private String extraId = "";
	/**
	 * Sent as the "userNbr" key by the bind, unbind and broadband password reset requests.
	 */
	private String userNbr;
	
	private Resources resources;
	
	
	private Button confirmButton;
	private Button cancelButton;
	
	private	View anchorView;
	/**
	 * Business number for the access type change; onCreate copies accNbr into it, and
	 * confirmAccessTypeChange omits the BusiNbr key when it is null.
	 */
	private	String busiNbr;
	/**
	 * Wait dialog shared by all requests. getLoadingDialog creates it once; each request method
	 * stores it here and shows it before posting, and the callbacks dismiss it when the response
	 * arrives.
	 */
	private Dialog loadingDialog;
	private Session session;
	/**
	 * Callbacks are created once in initCallbacks and reused for every request, so each must only
	 * route by response type and keep no per-request state.
	 */
	private AjaxCallback<JSONObject> commonCallback;
	private AjaxCallback<JSONObject> submitCallback;
	private AjaxCallback<JSONObject> checkCallback;
	private AjaxCallback<JSONObject> resetPasswordCallback;
	private SlidingMenu slidingMenu;
    
    /**
     * Initial selection for the IP property picker, held as text; operation 13 parses it, and a
     * null, empty or non-numeric value falls back to position 0.
     */
    private String selectedPropertyIndex = null;
	
    // 拨打电话
    private String phonePrefix = "";
    /**
     * Activity reference used to build dialogs, edit fields and the LoginCheckCallback from inside
     * anonymous listeners, where "this" would be the listener.
     */
    private Context activityContext;
    
    /**
     * Starts at "0"; either calling option sets it to "1" as soon as it is chosen, before the
     * phone number is checked.
     */
    String callFlag = "0";
    
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_key_oper);
		activityContext = this;
		setupActionBar("一键操作", true, false);
		
		this.resources = getResources();
		
		session = app.getSession();

		workOrderId = "11111";
		accNbr = "2222";
		extraId = "33333";
		userNbr = "3333333";
		// Must come after accNbr is assigned, because busiNbr copies the reference at this point
		// and is not updated later.
		busiNbr = accNbr;

		// The callbacks must exist before any request is sent, because every request method hands
		// one of these fields to query.ajax.
		initCallbacks();
		
		confirmButton = (Button) findViewById(R.id.confirm);
		// The confirm button does not submit anything directly; it opens the operation list dialog
		// from operationClickListener.
		confirmButton.setOnClickListener(operationClickListener);
		
		cancelButton = (Button)findViewById(io.dcloud.R.id.cancel);
		// Cancel closes the screen without sending any request.
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();				
			}});
	}


	/**
	 * Builds the callbacks that share one pattern: cast the response to JSONObject, dismiss the
	 * loading dialog if it is showing, then pass url, body and status to a result method.
	 * submitCallback goes to submitCallRecord, checkCallback to onCheckResult and
	 * resetPasswordCallback to onResetResult.
	 */
	private void initCallbacks() {
		commonCallback = new JsonAjaxCallback(){

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				this.handleResult(url, (JSONObject)object, status);
			}

			public void handleResult(String url, JSONObject result, AjaxStatus status) {
				// Dereferences loadingDialog without a null check; this relies on every request
				// method assigning it through getLoadingDialog before calling query.ajax.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Routes to the generic success handler, the same target submitCallback uses.
				submitCallRecord(url, result, status);
			}
		};
		submitCallback = new JsonAjaxCallback(){

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				this.handleResult(url, (JSONObject)object, status);
			}

			public void handleResult(String url, JSONObject result, AjaxStatus status) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Used by most operations, so a successful reply only shows a generic success
				// message.
				submitCallRecord(url, result, status);
			}
		};
		checkCallback = new JsonAjaxCallback(){

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				this.handleResult(url, (JSONObject)object, status);
			}

			public void handleResult(String url, JSONObject result, AjaxStatus status) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Only compareResource uses this callback; its reply carries a check result text
				// that onCheckResult displays.
				onCheckResult(url, result, status);
			}
		};
		resetPasswordCallback = new JsonAjaxCallback(){

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				this.handleResult(url, (JSONObject)object, status);
			}

			public void handleResult(String url, JSONObject result, AjaxStatus status) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Used by the broadband, set-top box and ITV password resets, whose success
				// message differs from the generic one.
				onResetResult(url, result, status);
			}
		};
	}
	
	//操作选项点击事件onClick
	private View.OnClickListener operationClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			new CommonDialog.DialogBuilder(OneKeyOperActivity.this).setBindAccountListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Code 11 maps to bindUserAccount. The builder is kept in currentDialog so the
					// confirmation dialog being shown can still be reached after this listener
					// returns.
					currentDialog = buildConfirmDialog("是否进行用户帐号绑定", 11);
					currentDialog.buildAlertDialog().show();
				}
			}).setResetPasswordListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Code 12 maps to resetUserAccount, which replies through
					// resetPasswordCallback.
					currentDialog = buildConfirmDialog("是否进行宽带密码重置", 12);
					currentDialog.buildAlertDialog().show();
				}
			}).setUserPortRebootListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Code 10 maps to redoPonPort, which sends accNbr as PonNbr.
					currentDialog = buildConfirmDialog("是否进行PON端口重启/激活", 10);
					currentDialog.buildAlertDialog().show();
				}
			}).setPonPortRegisterListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialog = buildConfirmDialog("是否进行PON注册", 20);
					currentDialog.buildAlertDialog().show();
				}
			}).setCancelPonPortRegisterListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialog = buildConfirmDialog("是否取消PON注册", 21);
					currentDialog.buildAlertDialog().show();
				}
			}).setAdslPortRebootListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Code 16 maps to resetAdsl, which sends accNbr as AdslNbr.
					currentDialog = buildConfirmDialog("是否进行端口复位", 16);
					currentDialog.buildAlertDialog().show();
				}
			}).setAdslPortSynchListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialog = buildConfirmDialog("是否进行ADSL端口速率同步", 22);
					currentDialog.buildAlertDialog().show();
				}
			}).setResetItvPasswordListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Code 23 maps to resetItvPassword, which takes only the account number and
					// the work order id.
					currentDialog = buildConfirmDialog("是否重置ITV帐号密码", 23);
					currentDialog.buildAlertDialog().show();
				}
			}).setChangeTerminalListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The terminal change asks for a MAC address directly instead of going through
					// buildConfirmDialog. The field uses the phone input type, so the soft
					// keyboard offers digits.
					final EditText macInput = new EditText(OneKeyOperActivity.this);
					macInput.setInputType(InputType.TYPE_CLASS_PHONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(OneKeyOperActivity.this);
					builder.setTitle(R.string.mac_titile);
					builder.setMessage(R.string.mac_tips);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setView(macInput);
					builder.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String macString = macInput.getText().toString().trim();
							// Whitespace-only input trims to empty; it shows a toast and sends no
							// request.
							if(!"".equals(macString)){
								dialog.dismiss();
								// Passes the workOrderId field, so the change is recorded against
								// the current work order.
								changeMacAddress(macString, workOrderId);
							}else{
								Toast.makeText(OneKeyOperActivity.this , R.string.input_mac_number, Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}).setAddMacListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//新的Mac
					final EditText macInput = new EditText(OneKeyOperActivity.this);
					macInput.setInputType(InputType.TYPE_CLASS_PHONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(OneKeyOperActivity.this);
					builder.setTitle(R.string.add_mac_titile);
					builder.setMessage(R.string.mac_tips);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setView(macInput);
					builder.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String newMacString = macInput.getText().toString().trim();
							if(!"".equals(newMacString)){
								dialog.dismiss();
								addMacAddress(newMacString, workOrderId);
							}else{
								Toast.makeText(OneKeyOperActivity.this , R.string.input_mac_number, Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}

			}).setUnwrapAccountListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Code 9 maps to unbindUserAccount, which sends userNbr rather than accNbr.
					currentDialog = buildConfirmDialog("是否进行用户帐号解绑", 9);
					currentDialog.buildAlertDialog().show();
				}
			}).setResetMacPasswordListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialog = buildConfirmDialog("是否进行机顶盒密码重置", 18);
					currentDialog.buildAlertDialog().show();
				}
			}).setItvUnBindListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialog = buildConfirmDialog("是否进行ITV解绑", 14);
					currentDialog.buildAlertDialog().show();
				}
			}).setItvRecoveryListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialog = buildConfirmDialog("是否进行ITV复机", 19);
					currentDialog.buildAlertDialog().show();
				}
			}).setUnwrapBroadbandListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					currentDialog = buildConfirmDialog("是否进行宽带解绑", 17);
					currentDialog.buildAlertDialog().show();
				}
			}).setOutCallTelListener(new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Set on entry, so it becomes "1" even if the call is later cancelled
							// or the number turns out to be empty.
							callFlag="1";
							if (accNbr!=null){
								final EditText accNbrInput = new EditText(activityContext);
								accNbrInput.setInputType(InputType.TYPE_CLASS_PHONE);
								// The prefilled number stays editable; the user can correct it
								// before confirming.
								accNbrInput.setText(phonePrefix+"0"+accNbr);
								AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
								builder.setMessage(R.string.confirm_phone_number);
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setView(accNbrInput);
								builder.setPositiveButton(R.string.call_phone_btn, new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog, int which) {
										String phoneInput = accNbrInput.getText().toString().trim();
										if(!"".equals(phoneInput)){
											dialog.dismiss();
											try {
												// Builds a tel URI from the edited text and starts a
												// direct call with ACTION_CALL. This needs the
												// CALL_PHONE permission; any exception raised while
												// starting the call is caught and only logged.
												Uri uri = Uri.parse("tel:" + phoneInput);																							
												Log.d(TAG, phoneInput);
												Intent it = new Intent(Intent.ACTION_CALL, uri);
												// NEW_TASK lets the dialer start as its own task,
												// separate from this activity's back stack.
												it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
												startActivity(it);												
											} catch (Exception e) {
												Log.e(TAG, "拨打电话 异常\n" + e.toString());
											}
												
										}else{
											Toast.makeText(activityContext , R.string.input_phone_number, Toast.LENGTH_LONG).show();
										}											
									}});

								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();										
									}});			
								builder.create().show();
							} else {
								// Reached only when accNbr is null; an empty but non-null accNbr
								// still opens the number dialog with just the prefix and the dial
								// digit.
								DialogFactory dialogFactory = new DialogFactory();
								Dialog emptyPhoneDialog = dialogFactory.createConfirmDialog(
										activityContext, "提示",
										"联系电话为空", "确定");
								emptyPhoneDialog.show();
							}	

						}}).setSupportCallListener(new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								callFlag="1";
								if (accNbr!=null){
									final EditText accNbrInput = new EditText(activityContext);
									accNbrInput.setInputType(InputType.TYPE_CLASS_PHONE);
									// Same flow as the outbound call, except that the prefilled
									// number uses the dial digit "1".
									accNbrInput.setText(phonePrefix+"1"+accNbr);
									AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
									builder.setMessage(R.string.confirm_phone_number);
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setView(accNbrInput);
									builder.setPositiveButton(R.string.call_phone_btn, new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog, int which) {
											String phoneInput = accNbrInput.getText().toString().trim();
											if(!"".equals(phoneInput)){
												dialog.dismiss();
												try {
													Uri uri = Uri.parse("tel:" + phoneInput);																								
													Log.d(TAG, phoneInput);
													Intent it = new Intent(Intent.ACTION_CALL, uri);
													it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
													startActivity(it);
													
												} catch (Exception e) {
													Log.e(TAG, "拨打电话 异常\n" + e.toString());
												}
													
											}else{
												Toast.makeText(activityContext , R.string.input_phone_number, Toast.LENGTH_LONG).show();
											}											
										}});
												
									builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
									
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();										
										}});			
									builder.create().show();
								} else {
									DialogFactory dialogFactory = new DialogFactory();
									Dialog emptyPhoneDialog = dialogFactory.createConfirmDialog(
											activityContext, "提示",
											"联系电话为空", "确定");
									emptyPhoneDialog.show();
								}
							}}).setLoidWriteInListener(new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Bundle bundle = new Bundle();
									// Opens the LOID write-in screen with the work order id and a
									// fixed order class; 246 is the request code its result comes
									// back under.
									bundle.putSerializable("WorkOrderID", workOrderId);
									Intent intent = new Intent(OneKeyOperActivity.this, LoidWriteInActivity.class);
									intent.putExtras(bundle);
									intent.putExtra("OrderClass", "1SA");
									startActivityForResult(intent, 246);
								}
							}).setLoidCopyListener(new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Code 24 maps to copyLoid, which sends accNbr as LOID.
									currentDialog = buildConfirmDialog("是否进行LOID复制", 24);
									currentDialog.buildAlertDialog().show();
								}
							}).setBusinessQualityVerifyListener(new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Code 25 does not send a request here; on confirmation it
									// opens the quality verification screen.
									currentDialog = buildConfirmDialog("是否进行业务质量验证", 25);
									currentDialog.buildAlertDialog().show();
								}
							}).setResCompareListener(new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Code 26 maps to compareResource, the only operation whose
									// reply goes through checkCallback.
									currentDialog = buildConfirmDialog("是否进行资源对比（资源和3A对比）", 26);
									currentDialog.buildAlertDialog().show();
								}
							}).setExitListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The exit entry only closes the list.
									dialog.dismiss();

								}
							}).buildListDialog().show();
		}
	};
	
	/**
	 * Holds the most recently built confirmation dialog builder; each new selection overwrites it.
	 */
	private CommonDialog.DialogBuilder currentDialog;// 当前确认对话框
	/**
	 * Options for the IP property picker; an entry's array position is the index passed to the
	 * picker, so reordering changes what a stored index means.
	 */
	private String[] ipPropertyNames = { "公网单栈", "私网单栈", "公网双栈", "私网双栈", "DS-lite", "纯V6" };

	/**
	 * Returns an unshown builder with a fixed title, the given message and two buttons. Confirming
	 * dispatches the operation code through an if-else chain. Codes 9 to 12, 14 and 16 to 24 and
	 * 26 each call one request method, 304 and 15 call the config reset and account deletion, 13
	 * opens the IP property picker and 25 opens the quality check screen. A code with no branch
	 * only closes the dialog.
	 */
	private CommonDialog.DialogBuilder buildConfirmDialog(String message, final int operation) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Default picker position, kept when selectedPropertyIndex is
								// absent or cannot be parsed.
								int index = 0;
								dialog.dismiss();
								if (operation == 304) {
									resetAccessConfig(accNbr, extraId, userNbr,workOrderId);
								} else if (operation == 13) {
									// 选择用户IP属性
									try {
										if (selectedPropertyIndex != null && !"".equals(selectedPropertyIndex)) {
											// A non-numeric value such as "a" throws
											// NumberFormatException; it is caught below and index
											// stays 0.
											index = Integer.parseInt(selectedPropertyIndex);
										} 
									} catch (Exception e) {
										e.printStackTrace();
									}
									Bundle bundle = new Bundle();
									bundle.putCharSequenceArray("PropertyStrArr",ipPropertyNames);
									Intent intent = new Intent();
									intent.putExtra("position",	index);
									intent.putExtra("mTitleName", "选择用户IP属性");
									intent.putExtras(bundle);
									intent.setClass(OneKeyOperActivity.this,CustomListDialog.class);
									// 231 is the request code the picker's result comes back
									// under.
									startActivityForResult(intent, 231);
	
								} else if (operation == 9) {
									// 用户帐号解绑
									unbindUserAccount(accNbr, extraId,userNbr,workOrderId);
	
								} else if (operation == 10) {
									// 重启pon
									redoPonPort(accNbr, extraId,userNbr,workOrderId);
	
								} else if (operation == 11) {
									// 用户帐号绑定
									bindUserAccount(accNbr, extraId,userNbr,workOrderId);
	
								} else if (operation == 12) {
									// 宽带密码重置
									resetUserAccount(accNbr, extraId,userNbr,workOrderId);
	
								} else if (operation == 14) {
									// ITV解绑
									unbindItv(accNbr, extraId,userNbr,workOrderId);
	
								} else if (operation == 19) {
									// ITV复机
									recoverItv(accNbr, extraId, userNbr,workOrderId);
								} else if (operation == 15) {
									// 删除帐号
									deleteAccount(accNbr, extraId, userNbr,workOrderId);
	
								} else if (operation == 16) {
									// 端口复位
									resetAdsl(accNbr, extraId, userNbr,workOrderId);
	
								} else if (operation == 17) {
									// 宽带解绑
									unwrapBroadband(accNbr, extraId, userNbr,workOrderId);
									
								} else if (operation == 18) {
									// 机顶盒密码重置
									resetMacPassword(accNbr,workOrderId);
								} else if (operation == 20) {
									// PON注册
									registerPonPort(accNbr, extraId, userNbr,workOrderId);	
								} else if (operation == 21) {
									// PON registration cancel; like registration, it sends accNbr
									// as PonNbr.
									cancelPonRegistration(accNbr, extraId, userNbr,workOrderId);
								} else if (operation == 22) {
									synchronizeAdslPort(accNbr, extraId, userNbr,workOrderId);
								} else if (operation == 23) {
									resetItvPassword(accNbr, workOrderId);
								} else if (operation == 24) {//LOID复制
									copyLoid(accNbr, extraId, userNbr,workOrderId);
								} else if (operation == 25) {//业务质量验证
									Bundle bundle = new Bundle();
									bundle.putSerializable("WorkOrderID", workOrderId);
									bundle.putSerializable("AccNbr", accNbr);
									Intent intent = new Intent(OneKeyOperActivity.this,BusiQualityVerifyActivity.class);
									intent.putExtras(bundle);
									// The request code reuses the operation code 25; the screen
									// gets the work order id and account number in its extras.
									startActivityForResult(intent, 25);
								} else if (operation == 26) {//资源对比
									compareResource(accNbr, extraId, userNbr,workOrderId);
								}
							}
						});
		builder.setNegativeButtonResId(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		return builder;
	}
	
	/**
	 * Handles replies for most operations. The ResultHandler shows a success dialog on success and
	 * leaves errors to the base class; LoginCheckCallback decides from status and body which of
	 * the two is called.
	 */
	private void submitCallRecord(String url, JSONObject object, AjaxStatus status){
		ResultHandler resultHandler = new ResultHandler(this){

			@Override
			protected void onSuccess(JSONObject jsonResult) throws Exception {
				new CommonDialog.DialogBuilder(OneKeyOperActivity.this).setMessage("操作成功")
				.setTitle("提示")
				
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                 }
	              }).buildAlertDialog().show();
			}

			@Override
			protected void onResultError(int resultCode, String errMessage) {
				super.onResultError(resultCode, errMessage);
			}
			
		};
		// This local variable shadows the checkCallback field; it is a new LoginCheckCallback for
		// this response only.
		LoginCheckCallback checkCallback = new LoginCheckCallback(this);
		checkCallback.handleResponse(url, object, status, resultHandler);
	}

	
	private void onCheckResult(String url, JSONObject object, AjaxStatus status){
		ResultHandler resultHandler = new ResultHandler(this){

			@Override
			protected void onSuccess(JSONObject jsonResult) throws Exception {
				// Reads the first entry of the Result array. A missing or empty array leaves
				// checkResult null, and a first entry without CheckResult gives an empty string;
				// either way a dialog is still shown.
				JSONArray jsonArray = jsonResult.optJSONArray("Result");
				int numAccounts = jsonArray != null ? jsonArray.length() : 0;
				Log.e(TAG, "" + jsonArray);
				String checkResult = null;
				if (jsonArray != null && numAccounts != 0) {
						// A first element that is not a JSON object makes this cast throw inside
						// onSuccess, which is declared to throw.
						JSONObject accountObject = (JSONObject) jsonArray.get(0);
						checkResult = accountObject.optString("CheckResult", "");
				}
				new CommonDialog.DialogBuilder(OneKeyOperActivity.this).setMessage(checkResult)
				.setTitle("温馨提示")
				
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                 }
	              }).buildAlertDialog().show();
			}

			@Override
			protected void onResultError(int resultCode, String errMessage) {
				super.onResultError(resultCode, errMessage);
			}
			
		};
		LoginCheckCallback checkCallback = new LoginCheckCallback(this);
		checkCallback.handleResponse(url, object, status, resultHandler);
	}
	
	/**
	 * Handles replies for the three password resets. Success shows a fixed message with the reset
	 * password instead of reading it from the reply.
	 */
	private void onResetResult(String url, JSONObject object, AjaxStatus status){
		ResultHandler resultHandler = new ResultHandler(this){

			@Override
			protected void onSuccess(JSONObject jsonResult) throws Exception {

				new CommonDialog.DialogBuilder(OneKeyOperActivity.this).setMessage("操作成功,密码已经重置为:888888")
				.setTitle("提示")
				
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                 }
	              }).buildAlertDialog().show();
			}

			@Override
			protected void onResultError(int resultCode, String errMessage) {
				super.onResultError(resultCode, errMessage);
			}
			
		};
		LoginCheckCallback checkCallback = new LoginCheckCallback(this);
		checkCallback.handleResponse(url, object, status, resultHandler);
	}
	
	@SuppressLint("ShowToast")
	public void openAccessTypeChange(View view) {
		AccessTypePopupWindow popupWindow = new AccessTypePopupWindow(OneKeyOperActivity.this);
		anchorView = view;
		popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Creates the wait dialog on first use and returns the same instance afterwards. The cancel
	 * listener is set again on every call, which replaces the previous one rather than stacking
	 * listeners.
	 */
	private Dialog getLoadingDialog() {
		if(loadingDialog == null){
			loadingDialog = new DialogFactory()
			.createWaitDialog(this,resources.getString(R.string.loading_and_wait));
		}

		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling only hides the wait dialog; the request keeps running, and its
				// callback still runs when the reply arrives.
				dialog.dismiss();
			}});
		return loadingDialog;
	}
	
	/** 修改接入方式. */
	public void confirmAccessTypeChange(View view) {
		getLoadingDialog();
		JSONObject jsonParam = new JSONObject();
		// Starts as an empty map, so a JSONException while building the body still sends the
		// request, with no parameters.
		Map<String, Object> params = Collections.emptyMap();
		try {
			if(busiNbr != null){
				jsonParam.put("BusiNbr", busiNbr);
			}
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built with the no-argument constructor, unlike the handlers that receive the activity.
		// Success shows the changeResult text, which is empty when the key is missing; an error
		// keeps the base handling and adds a short toast with the message.
		final ResultHandler resultHandler = new ResultHandler(){

			@Override
			protected void onSuccess(JSONObject response) throws Exception {
				Log.e("returnJson", response.toString());
				if (loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				new AlertDialog.Builder(OneKeyOperActivity.this)   
				.setIcon(android.R.drawable.ic_dialog_info)   
				.setTitle("变更结果")   
				.setMessage(response.optString("changeResult"))   
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {   

					@Override  
					public void onClick(DialogInterface dialog, int which) {   
						dialog.dismiss();   
					}   
				})   
				.show();  
				
				
			}

			@Override
			protected void onResultError(int resultCode, String errMessage) {
				super.onResultError(resultCode, errMessage);
				// Uses the base context, so the toast does not depend on this activity's window.
				Toast.makeText(OneKeyOperActivity.this.getBaseContext(), "变更失败:" + errMessage, Toast.LENGTH_SHORT).show();
			}
			
		};
		
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/change/submit/accessTypeChange", params, JSONObject.class, new JsonAjaxCallback() {
			
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				this.handleResult(url, (JSONObject)json, status);
				
			}
			
			
			
			public void handleResult(String url, JSONObject result,
					AjaxStatus status) {
				// Routes the reply through the login check before resultHandler sees it, the same
				// as the shared callbacks.
				LoginCheckCallback checkCallback = new LoginCheckCallback(activityContext);
				checkCallback.handleResponse(url, result, status, resultHandler);
			}
		});
		
		
	}
	
	@SuppressLint("ShowToast")
	public void showMenu(View view) {
		// Returns silently when slidingMenu is null.
		if(slidingMenu != null){
			slidingMenu.b();
		}
	}
	
	
	/***
	 * 宽带机顶盒mac地址变更
	 * @param macAddr
	 * @param workOrderId
	 */
	public void changeMacAddress(String macAddr, String workOrderId) {
		
		// Template shared by all request methods: show the wait dialog, put the staff user name,
		// work order id, an identifier and a service type into a JSON object, wrap it with
		// RequestBuilder.createParams and post it. If a JSONException interrupts the try block,
		// params stays the empty map, and the request is still sent with the loading dialog
		// already shown.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/changeMac/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			// Reads the staff user name from the SessionManager singleton on every call rather
			// than from the session field.
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("MacAddr", macAddr);
			jsonParam.put("ServiceType", "SVC0031");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		// The reply reaches submitCallRecord through submitCallback.
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);
		
	}
	
	/***
	 * 新增IPTV设备接口
	 * @param macAddr
	 * @param workOrderId
	 */
	public void addMacAddress(String macAddr, String workOrderId) {
		
		// Same endpoint and body keys as changeMacAddress; only the service type differs, so the
		// server decides between replacing and adding from that field alone.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/changeMac/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("MacAddr", macAddr);
			jsonParam.put("ServiceType", "SVC0077");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);
		
	}
	
	/***
	 * 机顶盒密码重置
	 * @param macAddr
	 * @param workOrderId
	 */
	public void resetMacPassword(String macAddr, String workOrderId) {
		
		// The dispatcher for code 18 passes the account number as macAddr, so MacAddr carries
		// accNbr here; the reply goes through resetPasswordCallback.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/resetMacPassword/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("MacAddr", macAddr);
			jsonParam.put("ServiceType", "SVC0073");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, resetPasswordCallback);
		
	}
	
	public void resetAccessConfig(String accNbr, String extraId,String userNbr, String workOrderId) {

		// Used by operation 304; sends AccNbr and ignores its extraId and userNbr arguments.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/config/reset/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("AccNbr", accNbr);
			jsonParam.put("ServiceType", "SVC0072");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" + jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}

	
	/**
	 * 用户帐号解绑
	 */
	public void unbindUserAccount(String accNbr, String extraId,String userNbr, String workOrderId) {
		// Posts to the same endpoint as bindUserAccount; only the service type tells unbind from
		// bind. It identifies the user by userNbr and a fixed product id rather than accNbr.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);			
			jsonParam.put("ProductId", "1000143");		
			jsonParam.put("userNbr", userNbr);
			jsonParam.put("ServiceType", "SVC0026");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	public void redoPonPort(String ponNbr, String extraId,String userNbr, String workOrderId) {
		// pon口激活 重启
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/port/redo/submit";

		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("PonNbr", ponNbr);
			jsonParam.put("ServiceType","SVC0028");

			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	
	/**
	 * PON注册
	 */
	public void registerPonPort(String ponNbr, String extraId, String userNbr, String workOrderId) {
		// Registration and cancellation hit separate endpoints but send the same keys, with accNbr
		// as PonNbr.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/ponPort/register";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("PonNbr", ponNbr);
			jsonParam.put("ServiceType", "SVC0075");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	/**
	 * 取消PON注册
	 */
	public void cancelPonRegistration(String ponNbr, String extraId, String userNbr, String workOrderId) {
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/ponPort/cancle";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("PonNbr", ponNbr);
			jsonParam.put("ServiceType", "SVC0076");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	/**
	 * LOID复制
	 */
	public void copyLoid(String loid, String extraId, String userNbr, String workOrderId) {
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/loidCopy/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("LOID", loid);
			jsonParam.put("ServiceType", "SVC0080");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);
		
	}
	
	/**资源对比(检查)**/
	public void compareResource(String accNbr, String extraId, String userNbr, String workOrderId) {
		// Uses checkCallback, so the reply's Result array is read by onCheckResult instead of the
		// generic success dialog.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/resCompare/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("AccNbr", accNbr);
			jsonParam.put("ServiceType", "SVC0083");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, checkCallback);

	}
	
	/**
	 * 用户帐号绑定
	 */
	public void bindUserAccount(String accNbr, String extraId,String userNbr, String workOrderId) {

		// Same body as unbindUserAccount apart from the service type; the accNbr argument is not
		// sent.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/bindAccount/submit";

		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);			
			jsonParam.put("ProductId", "1000143");		
			jsonParam.put("userNbr", userNbr);
			jsonParam.put("ServiceType", "SVC0025");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	/**
	 * 宽带密码重置
	 */
	public void resetUserAccount(String accNbr, String extraId,String userNbr ,String workOrderId) {
		// Sends userNbr and the fixed product id, and replies through resetPasswordCallback so
		// that success shows the reset message.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/reset/submit";

		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("ProductId", "1000143");
			
			jsonParam.put("userNbr", userNbr);
			jsonParam.put("ServiceType", "SVC0027");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, resetPasswordCallback);

	}
	
	/**
	 * adsl端口复位
	 */
	public void resetAdsl(String adslNbr, String extraId,String userNbr, String workOrderId) {

		// Sends the account number under AdslNbr; the reply uses the generic success handling.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/adslReset/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("AdslNbr", adslNbr);
			jsonParam.put("ServiceType", "SVC0030");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	/**
	 * adsl端口同步
	 */
	public void synchronizeAdslPort(String adslNbr, String extraId,String userNbr, String workOrderId) {
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/adslPortSynch/submit";

		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("AdslNbr", adslNbr);
			jsonParam.put("ServiceType", "SVC0079");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	/**
	 * 宽带解绑
	 */
	public void unwrapBroadband(String adslNbr, String extraId,String userNbr, String workOrderId) {

		// Same key layout as resetAdsl with its own endpoint and service type.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/broadbandUnwrap/submit";

		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("AdslNbr", adslNbr);
			
			jsonParam.put("ServiceType","SVC0023");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	
	
	/**
	 * ITV解绑
	 */
	public void unbindItv(String itvNbr, String extraId, String userNbr,String workOrderId) {

		// Sends the account number under ItvNbr.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/unbind/submit";

		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("ItvNbr", itvNbr);
			jsonParam.put("ServiceType", "SVC0024");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	public void recoverItv(String itvNbr, String extraId,String userNbr,String workOrderId) {

		// Same key layout as unbindItv on a separate endpoint; the dispatcher uses code 19 for it.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itv/itvRecovery/submit";

		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("ItvNbr", itvNbr);
			jsonParam.put("ServiceType", "SVC0074");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	
	public void resetItvPassword(String itvNbr,String workOrderId) {
		
		// Takes only the number and the work order id; the reply goes through
		// resetPasswordCallback like the other password resets.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/itms/resetItvPassword/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("UserName",SessionManager.getInstance().getStaffInfo().getUsername());
			jsonParam.put("WorkOrderID", workOrderId);
			jsonParam.put("ItvNbr", itvNbr);
			jsonParam.put("ServiceType", "SVC0078");
			params = RequestBuilder.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, resetPasswordCallback);
		
	}
	

	/**
	 * 删除帐号
	 */
	public void deleteAccount(String adslNbr, String extraId, String userNbr, String workOrderId) {

		// Used by operation 15. Unlike the other request methods, it sends neither the staff user
		// name nor the work order id; it identifies the account by a search type and value, with
		// adslNbr as the value.
		final String FUNCTION_URL = "http://203.0.113.10:8080/MOBILE/api/client/xj/zy/account/delete/submit";
		JSONObject jsonParam = new JSONObject();
		Map<String, Object> params  = Collections.emptyMap();
		try {
			loadingDialog = getLoadingDialog();
			loadingDialog.show();
			jsonParam.put("SearchType", "AccNbr");
			jsonParam.put("SearchValue", adslNbr);
			jsonParam.put("ServiceType", "SVC0074");
			params = RequestBuilder
					.createParams(jsonParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" +jsonParam.toString());
		query.ajax(FUNCTION_URL, params, JSONObject.class, submitCallback);

	}
	

}
