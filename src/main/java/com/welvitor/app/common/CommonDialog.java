/*
 * Builds themed dialogs from one fluent builder: alert and time dialogs with a title and two
 * buttons, a list dialog of operation items, and loading and progress dialogs with a spinning
 * image. Callers first set text, a custom view and listeners on DialogBuilder, then call one build
 * method. That method inflates its own layout, fills the views it knows and wires the stored
 * listeners. The click handlers read the builder's listener fields when clicked, not when built,
 * so the builder stays tied to every dialog it produced. Showing and dismissing the dialog are
 * left to the caller.
 */
package com.welvitor.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.app_hn.R;

/**
 * A plain Dialog whose only added behaviour is taking a theme; every builder method creates it
 * with R.style.Dialog.
 */
public class CommonDialog extends Dialog {
	public CommonDialog(Context context, int theme) {
		super(context,theme);
	}
	
	/**
	 * Setters only store values and return this for chaining; nothing is inflated until a build
	 * method runs. A builder can build several dialogs, and they all share its fields.
	 */
	public static class DialogBuilder {
		private Context context;
		private String message;
		private String title;
		private String positiveText;
		private String negativeText;
		private View customView;

		/**
		 * Only the alert and time dialogs use these two; they are bound to positiveButton and
		 * negativeButton.
		 */
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Each of these, down to resCompareListener, is read only by buildListDialog and bound to
		 * the list item with the matching id. A setter called twice keeps the last listener.
		 */
		private DialogInterface.OnClickListener bindAccountListener;
		private DialogInterface.OnClickListener unwrapAccountListener;
		private DialogInterface.OnClickListener resetPwListener;
		private DialogInterface.OnClickListener resetItvPwListener;
		private DialogInterface.OnClickListener resetMacPwListener;
		private DialogInterface.OnClickListener userPortRebootListener;
		private DialogInterface.OnClickListener ponPortRegisterListener;
		private DialogInterface.OnClickListener cancelPonPortRegisterListener;
		private DialogInterface.OnClickListener adslPortRebootListener;
		private DialogInterface.OnClickListener adslPortSynchListener;
		private DialogInterface.OnClickListener itvUnBindListener;
		private DialogInterface.OnClickListener itvRecoveryListener;
		private DialogInterface.OnClickListener unwrapBroadbandListener;
		private DialogInterface.OnClickListener changeTerminalListener;
		private DialogInterface.OnClickListener loidWriteInListener;
		private DialogInterface.OnClickListener outCallTelListener;
		private DialogInterface.OnClickListener supportCallListener;
		private DialogInterface.OnClickListener addMacListener;
		private DialogInterface.OnClickListener loidCopyListener;
		private DialogInterface.OnClickListener businessQualityVerifyListener;
		private DialogInterface.OnClickListener resCompareListener;

		/**
		 * Bound to the list item R.id.exit, which passes code 10.
		 */
		private DialogInterface.OnClickListener exitListener;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 */
		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param resId
		 */
		public DialogBuilder setMessageResId(int resId) {
			// context.getText returns a CharSequence. The cast holds only for plain resource text;
			// styled text is a Spanned that is not a String and would throw ClassCastException.
			this.message = (String) context.getText(resId);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param resId
		 */
		public DialogBuilder setTitleResId(int resId) {
			this.title = (String) context.getText(resId);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 */
		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param customView
		 */
		public DialogBuilder setCustomView(View customView) {
			// A View can have only one parent. Building a second dialog from a builder with the
			// same customView and no message would add an already attached view again, which
			// Android rejects with IllegalStateException.
			this.customView = customView;
			return this;
		}

		public DialogBuilder setPositiveButtonResId(int resId,
				DialogInterface.OnClickListener listener) {
			// Like setPositiveButton but reads the label from a resource, with the same plain-text
			// requirement as setMessageResId.
			this.positiveText = (String) context.getText(resId);
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setPositiveButton(String positiveText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setNegativeButtonResId(int resId,
				DialogInterface.OnClickListener listener) {
			// A null listener with non-null text still shows the button, but the click handler is
			// skipped.
			this.negativeText = (String) context.getText(resId);
			this.negativeListener = listener;
			return this;
		}

		public DialogBuilder setNegativeButton(String negativeText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Nothing is checked here; a null listener just leaves its item without a click handler
		 * when the list dialog is built.
		 */
		public DialogBuilder setBindAccountListener(
				DialogInterface.OnClickListener listener) {
			this.bindAccountListener = listener;
			return this;
		}

		public DialogBuilder setResetPasswordListener(
				DialogInterface.OnClickListener listener) {
			this.resetPwListener = listener;
			return this;
		}

		public DialogBuilder setUserPortRebootListener(
				DialogInterface.OnClickListener listener) {
			this.userPortRebootListener = listener;
			return this;
		}

		public DialogBuilder setPonPortRegisterListener(
				DialogInterface.OnClickListener listener) {
			this.ponPortRegisterListener = listener;
			return this;
		}

		/**
		 * Stored in cancelPonPortRegisterListener and wired to the canclePonPortRegister item.
		 */
		public DialogBuilder setCancelPonPortRegisterListener(
				DialogInterface.OnClickListener listener) {
			this.cancelPonPortRegisterListener = listener;
			return this;
		}

		public DialogBuilder setAdslPortRebootListener(
				DialogInterface.OnClickListener listener) {
			this.adslPortRebootListener = listener;
			return this;
		}

		public DialogBuilder setAddMacListener(
				DialogInterface.OnClickListener listener) {
			this.addMacListener = listener;
			return this;
		}

		public DialogBuilder setResetItvPasswordListener(
				DialogInterface.OnClickListener listener) {
			this.resetItvPwListener = listener;
			return this;
		}

		public DialogBuilder setAdslPortSynchListener(
				DialogInterface.OnClickListener listener) {
			this.adslPortSynchListener = listener;
			return this;
		}

		public DialogBuilder setLoidWriteInListener(
				DialogInterface.OnClickListener listener) {
			this.loidWriteInListener = listener;
			return this;
		}
		public DialogBuilder setItvUnBindListener(
				DialogInterface.OnClickListener listener) {
			this.itvUnBindListener = listener;
			return this;
		}
		public DialogBuilder setItvRecoveryListener(
				DialogInterface.OnClickListener listener) {
			this.itvRecoveryListener = listener;
			return this;
		}
		public DialogBuilder setUnwrapBroadbandListener(
				DialogInterface.OnClickListener listener) {
			this.unwrapBroadbandListener = listener;
			return this;
		}
		public DialogBuilder setOutCallTelListener(
				DialogInterface.OnClickListener listener) {
			this.outCallTelListener = listener;
			return this;
		}


		public DialogBuilder setSupportCallListener(
				DialogInterface.OnClickListener listener) {
			this.supportCallListener = listener;
			return this;
		}
			
		public DialogBuilder setChangeTerminalListener(
				DialogInterface.OnClickListener listener) {
			this.changeTerminalListener = listener;
			return this;
		}

		public DialogBuilder setResetMacPasswordListener(
				DialogInterface.OnClickListener listener) {
			this.resetMacPwListener = listener;
			return this;
		}
		
		public DialogBuilder setUnwrapAccountListener(DialogInterface.OnClickListener listener) {
			this.unwrapAccountListener = listener;
			return this;
		}

		public DialogBuilder setLoidCopyListener(DialogInterface.OnClickListener listener) {
			this.loidCopyListener = listener;
			return this;
		}

		public DialogBuilder setBusinessQualityVerifyListener(DialogInterface.OnClickListener listener) {
			this.businessQualityVerifyListener = listener;
			return this;
		}
		public DialogBuilder setResCompareListener(DialogInterface.OnClickListener listener) {
			this.resCompareListener = listener;
			return this;
		}


		public DialogBuilder setExitListener(DialogInterface.OnClickListener listener) {
			this.exitListener = listener;
			return this;
		}

		/**
		 * Create the custom alert dialog
		 */
		public CommonDialog buildAlertDialog() {
			// Sequence: inflate alert_dialog_base, attach it, block cancelling, then fill the
			// title, both buttons and the body. A missing text hides its button, and message takes
			// priority over customView.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(context,
					R.style.Dialog);
			View layout = inflater
					.inflate(R.layout.alert_dialog_base, null);
			// FILL_PARENT width stretches the layout across the themed dialog window; height
			// follows the content.
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// set the dialog title
			dialog.setCancelable(false);
			((TextView) layout.findViewById(io.dcloud.R.id.title)).setText(title);
			// set the positive button
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				// With text but no listener, the button is visible and clicking it does nothing.
				// The click never dismisses the dialog, so a listener must call dialog.dismiss()
				// itself, because setCancelable(false) also blocks the back key.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// positiveListener is the builder's field read when the click
									// happens. Calling setPositiveButton again after building
									// changes what the dialog's button calls.
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set the negative button
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);
				// Same wiring as the positive button, with BUTTON_NEGATIVE passed as which.
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				// if no message set add the contentView to the dialog body
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).addView(
						customView, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
			}
			// setContentView installs layout as the window's content, replacing what
			// addContentView attached. The returned dialog is not shown yet.
			dialog.setContentView(layout);
			return dialog;
		}
		
		// Each item passes its own code as "which" to its listener
		public CommonDialog buildListDialog() {
			// Inflates alert_dialog_zzgn_list and binds each set listener to its item by id; unset
			// items get no handler and their visibility is left to the layout. The which codes are
			// shared: 3 goes to four port items, 6 to three items and 9 to many. A listener reused
			// for several items therefore cannot tell them apart by which.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(context,
					R.style.Dialog);
			View layout = inflater
					.inflate(R.layout.alert_dialog_zzgn_list, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// set the bindAccount listener
			if (bindAccountListener != null) {			
				((LinearLayout) layout.findViewById(R.id.bindAccount))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Code 1 for bindAccount and code 2 for resetPassword are the only
								// codes used by a single item, besides 5, 7, 8 and 10.
								bindAccountListener.onClick(dialog, 1);
							}
						});
			}
			// set the resetPassword button
			if (resetPwListener != null) {
				((LinearLayout) layout.findViewById(R.id.resetPassword))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								resetPwListener.onClick(dialog, 2);
							}
						});
			}
			//set reboot User Port listener
			if (userPortRebootListener != null) {
				((LinearLayout) layout.findViewById(R.id.userPortReboot))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								userPortRebootListener.onClick(dialog, 3);
							}
						});
			}
			//set modify ponPort 
			if (ponPortRegisterListener != null) {
				((LinearLayout) layout.findViewById(R.id.ponPortRegister))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Same code 3 as userPortReboot, canclePonPortRegister and
								// adslPortReboot.
								ponPortRegisterListener.onClick(dialog, 3);
							}
						});
			}
			//set cancle ponPort register
			if (cancelPonPortRegisterListener != null) {
				((LinearLayout) layout.findViewById(R.id.canclePonPortRegister))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The layout id is spelled canclePonPortRegister, and this line
								// must use that id as it stands.
								cancelPonPortRegisterListener.onClick(dialog, 3);
							}
						});
			}
			if (adslPortRebootListener != null) {
				//set reboot adslport
				((LinearLayout) layout.findViewById(R.id.adslPortReboot))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								adslPortRebootListener.onClick(dialog, 3);
							}
						});
			}
			if (unwrapAccountListener != null) {
				((LinearLayout) layout.findViewById(R.id.unwrapAccount))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// unwrapAccount alone passes 5, outCallTel 7 and supportCall 8.
								unwrapAccountListener.onClick(dialog, 5);
							}
						});
			}
			if (outCallTelListener != null) {
				((LinearLayout) layout.findViewById(R.id.outCallTel))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								outCallTelListener.onClick(dialog, 7);
							}
						});
			}
			if (supportCallListener != null) {
				// 支撑拨测
				((LinearLayout) layout.findViewById(R.id.supportCall))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								supportCallListener.onClick(dialog, 8);
							}
						});
			}
			if (unwrapBroadbandListener != null) {
				// 拆机解绑
				((LinearLayout) layout.findViewById(R.id.unwrapBroadband))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Code 6 is shared by unwrapBroadband, itvUnBind and itvRecovery.
								unwrapBroadbandListener.onClick(dialog, 6);
							}
						});
			}
			if (itvUnBindListener != null) {
				((LinearLayout) layout.findViewById(R.id.itvUnBind))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								itvUnBindListener.onClick(dialog, 6);
							}
						});
			}
			if (itvRecoveryListener != null) {
				((LinearLayout) layout.findViewById(R.id.itvRecovery))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								itvRecoveryListener.onClick(dialog, 6);
							}
						});
			}
			
			if (changeTerminalListener != null) {
				// 更换行终端
				((LinearLayout) layout.findViewById(R.id.changeTerminal)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// Code 9 is passed by the ten items from changeTerminal through
								// resCompare.
								changeTerminalListener.onClick(dialog, 9);
							}
						});
			}
			if (resetMacPwListener != null) {
				// 重置路由器密码
				((LinearLayout) layout.findViewById(R.id.resetMacPassword)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								resetMacPwListener.onClick(dialog, 9);
							}
						});
			}
			if (loidWriteInListener != null) {
				// LOID写入
				((LinearLayout) layout.findViewById(R.id.loidWriteIn)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								loidWriteInListener.onClick(dialog, 9);
							}
						});
			}
			if (addMacListener != null) {
				// 绑定路由器设备
				((LinearLayout) layout.findViewById(R.id.addMac)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								addMacListener.onClick(dialog, 9);
							}
						});
			}
			if (resetItvPwListener != null) {
				// 重置ITV密码
				((LinearLayout) layout.findViewById(R.id.resetItvPassword)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								resetItvPwListener.onClick(dialog, 9);
							}
						});
			}
			if (adslPortSynchListener != null) {
				// adsl端口同步
				((LinearLayout) layout.findViewById(R.id.adslPortSynch)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								adslPortSynchListener.onClick(dialog, 9);
							}
						});
			}
			if (loidCopyListener != null) {
				// 复制loid
				((LinearLayout) layout.findViewById(R.id.loidCopy)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								loidCopyListener.onClick(dialog, 9);
							}
						});
			}
			if (businessQualityVerifyListener != null) {
				// 业务质量验证
				((LinearLayout) layout.findViewById(R.id.businessQualityVerify)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								businessQualityVerifyListener.onClick(dialog, 9);
							}
						});
			}
			if (resCompareListener != null) {
				// 设备比对
				((LinearLayout) layout.findViewById(R.id.resCompare)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								resCompareListener.onClick(dialog, 9);
							}
						});
			}

			if (exitListener != null) {
				// 退出
				((LinearLayout) layout.findViewById(R.id.exit)).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// Like the other items, exit does not dismiss the dialog;
								// exitListener receives it and must close it itself.
								exitListener.onClick(dialog, 10);
							}
						});
			}
			// Unlike the alert dialog, cancelling is not disabled, so the default cancelable
			// behaviour of Dialog applies.
			dialog.setContentView(layout);
			return dialog;
		}
		
		//Loading窗口
		public CommonDialog buildLoadingDialog() {
			// Shows the rotating img with either message or customView. No title or buttons, and
			// no listeners are read.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(context,
					R.style.Dialog);
			View layout = inflater
					.inflate(R.layout.process_dialog_base, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// The animation is started on the image before the dialog is shown. It runs once the
			// view is attached, so the spinner is already moving when show() is called.
			Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_dialog);	 
			((ImageView)layout.findViewById(R.id.img)).startAnimation(operatingAnim);	
			
			// Same precedence as the alert dialog: a non-null message wins and customView is
			// ignored. If neither is set, the layout keeps its own content.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				// if no message set add the contentView to the dialog body
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).addView(
						customView, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
		
		//Progress窗口
		public CommonDialog buildProgressDialog() {
			// Same steps as buildLoadingDialog; only the inflated layout, progress_dialog_base,
			// differs. That layout must contain img, message and content ids.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(context,
					R.style.Dialog);
			View layout = inflater
					.inflate(R.layout.progress_dialog_base, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_dialog);	 
			((ImageView)layout.findViewById(R.id.img)).startAnimation(operatingAnim);

			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				// if no message set add the contentView to the dialog body
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).addView(
						customView, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Create the custom time dialog
		 */
		public CommonDialog buildTimeDialog() {
			// Same steps and rules as buildAlertDialog, including non-cancelable and
			// click-without-dismiss, but inflates time_dialog_base. That layout must provide the
			// same title, button, message and content ids.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(context,
					R.style.Dialog);
			View layout = inflater
					.inflate(R.layout.time_dialog_base, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// set the dialog title
			dialog.setCancelable(false);
			((TextView) layout.findViewById(io.dcloud.R.id.title)).setText(title);
			// set the positive button
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set the negative button
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				// if no message set add the contentView to the dialog body
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content)).addView(
						customView, new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
			}
			// As in the other builders, the caller receives an unshown dialog and must call show()
			// on it.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
