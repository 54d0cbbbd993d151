/*
 * Builds the app's custom modal dialogs in two shapes from one fluent Builder. create() fills a
 * base layout with a title, up to two text buttons and either a message or a custom view.
 * createListDialog() turns a fixed list layout into a menu of action rows. The setters only record
 * texts and DialogInterface listeners in Builder fields, and nothing touches a view until one of
 * the two create methods inflates its layout. Each click handler wired there forwards to a stored
 * listener with the dialog and an integer code, reading the Builder field at click time rather
 * than a copy taken at creation.
 */
package com.welvitor.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.app_hn.R;

/**
 * A Dialog with no behaviour of its own; the Builder supplies the layout, the content and the
 * click wiring, and always passes R.style.Dialog as the theme.
 */
public class ActionDialog extends Dialog {
	public ActionDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds texts and listeners until create() or createListDialog() runs; each setter overwrites
	 * the previous value and returns this, so calls chain and the last call for a field wins. One
	 * Builder can produce several dialogs, but all of them keep reading its fields when clicked.
	 */
	public static class Builder {
		/**
		 * Used for the inflater, for constructing the dialog and for resolving button text
		 * resources.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * From here on, every listener serves only createListDialog(), each bound to one row of
		 * the list layout; create() never reads them.
		 */
		private DialogInterface.OnClickListener bindAccountListener;
		private DialogInterface.OnClickListener faultLocationListener;
		private DialogInterface.OnClickListener resetPasswordListener;
		private DialogInterface.OnClickListener userPortRebootListener;
		private DialogInterface.OnClickListener itmsConfigResetListener;
		private DialogInterface.OnClickListener unwrapAccountListener;
		private DialogInterface.OnClickListener resetItvPasswordListener;
		private DialogInterface.OnClickListener adslPortSynchListener;
		private DialogInterface.OnClickListener ponPortRegisterListener;
		private DialogInterface.OnClickListener cancelPonPortRegisterListener;
		private DialogInterface.OnClickListener itvRecoveryListener;
		private View customView;

		private DialogInterface.OnClickListener adslPortRebootListener;
		private DialogInterface.OnClickListener delOnlineAccountListener;
		private DialogInterface.OnClickListener changeTerminalListener;
		private DialogInterface.OnClickListener outCallTelListener;
		private DialogInterface.OnClickListener supportCallListener;
		private DialogInterface.OnClickListener itvUnBindListener;

		private DialogInterface.OnClickListener addMacListener;
		private DialogInterface.OnClickListener resetMacPasswordListener;
		private DialogInterface.OnClickListener unwrapBroadbandListener;
		private DialogInterface.OnClickListener itmsConfigRebootListener;
		private DialogInterface.OnClickListener rebootMacListener;
		private DialogInterface.OnClickListener exitListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * In create(), a non-null message takes precedence over the custom view.
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The title view is set even if this is never called, in which case it is given null and
		 * shows no text.
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * getText returns a CharSequence that is cast to String, so the resource must be plain
		 * text; styled text would fail the cast with a ClassCastException.
		 */
		public Builder setPositiveButton(int positive,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positive);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Only the positive button has a String overload; the negative label must come from a
		 * resource id.
		 */
		public Builder setPositiveButton(String positiveText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negative,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negative);
			this.negativeListener = listener;
			return this;
		}

		public Builder setBindAccountListener(
				DialogInterface.OnClickListener listener) {
			this.bindAccountListener = listener;
			return this;
		}

		public Builder setFaultLocationListener(
				DialogInterface.OnClickListener listener) {
			this.faultLocationListener = listener;
			return this;
		}

		public Builder setResetPasswordListener(
				DialogInterface.OnClickListener listener) {
			this.resetPasswordListener = listener;
			return this;
		}

		public Builder setUserPortRebootListener(
				DialogInterface.OnClickListener listener) {
			this.userPortRebootListener = listener;
			return this;
		}

		public Builder setItmsConfigResetListener(
				DialogInterface.OnClickListener listener) {
			this.itmsConfigResetListener = listener;
			return this;
		}

		public Builder setUnwrapAccountListener(
				DialogInterface.OnClickListener listener) {
			this.unwrapAccountListener = listener;
			return this;
		}

		public Builder setChangeTerminalListener(
				DialogInterface.OnClickListener listener) {
			this.changeTerminalListener = listener;
			return this;
		}

		public Builder setResetMacPasswordListener(
				DialogInterface.OnClickListener listener) {
			this.resetMacPasswordListener = listener;
			return this;
		}

		public Builder setOutCallTelListener(
				DialogInterface.OnClickListener listener) {
			this.outCallTelListener = listener;
			return this;
		}

		public Builder setSupportCallListener(
				DialogInterface.OnClickListener listener) {
			this.supportCallListener = listener;
			return this;
		}

		public Builder setItvUnBindListener(
				DialogInterface.OnClickListener listener) {
			this.itvUnBindListener = listener;
			return this;
		}
		public Builder setAdslPortRebootListener(
				DialogInterface.OnClickListener listener) {
			this.adslPortRebootListener = listener;
			return this;
		}

		public Builder setUnwrapBroadbandListener(
				DialogInterface.OnClickListener listener) {
			this.unwrapBroadbandListener = listener;
			return this;
		}

		public Builder setDelOnlineAccountListener(
				DialogInterface.OnClickListener listener) {
			this.delOnlineAccountListener = listener;
			return this;
		}

		public Builder setAddMacListener(DialogInterface.OnClickListener listener) {
			this.addMacListener = listener;
			return this;
		}

		/**
		 * Unqualified OnClickListener resolves to DialogInterface.OnClickListener, a member type
		 * inherited through the DialogInterface that Dialog implements, so these setters take the
		 * same type as the ones above.
		 */
		public Builder setResetItvPasswordListener(OnClickListener listener) {
			this.resetItvPasswordListener = listener;
			return this;
		}

		public Builder setAdslPortSynchListener(OnClickListener listener) {
			this.adslPortSynchListener = listener;
			return this;
		}

		public Builder setPonPortRegisterListener(OnClickListener listener) {
			this.ponPortRegisterListener = listener;
			return this;
		}

		public Builder setCancelPonPortRegisterListener(OnClickListener listener) {
			this.cancelPonPortRegisterListener = listener;
			return this;
		}

		public Builder setItvRecoveryListener(OnClickListener listener) {
			this.itvRecoveryListener = listener;
			return this;
		}

		public Builder setRebootMacListener(OnClickListener listener) {
			this.rebootMacListener = listener;
			return this;
		}

		public Builder setItmsConfigRebootListener(OnClickListener listener) {
			this.itmsConfigRebootListener = listener;
			return this;
		}
		
		public Builder setExitListener(OnClickListener listener) {
			this.exitListener = listener;
			return this;
		}

		/**
		 * Inflates the base layout, then fills the title, each button whose text was set, and
		 * either the message or the custom view.
		 */
		@SuppressWarnings("deprecation")
		public ActionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ActionDialog dialog = new ActionDialog(context,
					R.style.Dialog);
			// 通过 LayoutInflater 来加载一个xml的布局文件作为一个View对象
			View layout = inflater.inflate(R.layout.alert_dialog_base, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(false);// 点击按钮才让对话框消失

			((TextView) layout.findViewById(io.dcloud.R.id.title))
					.setText(this.title);

			// A null text hides the button with GONE; with neither text set, no buttons show, and
			// because the dialog is not cancelable the user has no way to close it.
			if (this.positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(this.positiveText);
				// Text without a listener leaves a visible button that does nothing. The handler
				// reads positiveListener from the Builder at click time, so setting a new listener
				// on the Builder after create() also changes this dialog. No handler here
				// dismisses the dialog, so the listener must call dismiss() on the dialog it
				// receives if the dialog should close.
				if (this.positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Passes BUTTON_POSITIVE (-1), while the negative button
									// passes BUTTON_NEGATIVE (-2), so one listener set on both
									// buttons can tell them apart by which.
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			if (this.negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(this.negativeText);
				if (this.negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			// set the message, or the custom content view if there is no message
			if (this.message != null) {
				((TextView) layout.findViewById(R.id.message))
						.setText(this.message);
			} else if (this.customView != null) {
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(io.dcloud.R.id.content))
						.addView(this.customView,
								new LayoutParams(LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
			}
			// The dialog is returned unshown; the caller decides when to call show().
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Builds a menu dialog from the list layout. Every row whose listener was set gets a click
		 * handler, and rows without one stay in the layout but do nothing when tapped. Unlike
		 * create(), this method keeps Dialog's default cancelable setting, so the back key can
		 * close the menu. No row dismisses it, so listeners must call dismiss() when needed.
		 */
		@SuppressWarnings("deprecation")
		public ActionDialog createListDialog() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ActionDialog dialog = new ActionDialog(context,
					R.style.Dialog);
			// 通过 LayoutInflater 来加载一个xml的布局文件作为一个View对象
			View layout = inflater.inflate(R.layout.alert_dialog_bzyjcz_list,
					null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// Each row is cast to LinearLayout, so the list layout must declare these rows as
			// LinearLayout and contain each id whose listener is set; a missing row only fails
			// when its listener is non-null.
			if (this.bindAccountListener != null) {
				((LinearLayout) layout.findViewById(R.id.bindAccount))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The second argument is a fixed code, not the row's position, and
								// codes repeat: bindAccount and faultLocation both send 1. A
								// listener shared between rows cannot tell them apart by this
								// value, so each row needs its own listener when that matters.
								bindAccountListener.onClick(dialog, 1);
							}
						});
			}

			if (this.faultLocationListener != null) {
				((LinearLayout) layout.findViewById(R.id.faultLocation))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								faultLocationListener.onClick(dialog, 1);
							}
						});
			}

			if (this.resetPasswordListener != null) {
				((LinearLayout) layout.findViewById(R.id.resetPassword))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								resetPasswordListener.onClick(dialog, 2);
							}
						});
			}

			// Code 3 is also sent by adslPortReboot, ponPortRegister and cancelPonPortRegister.
			if (this.userPortRebootListener != null) {
				((LinearLayout) layout.findViewById(R.id.userPortReboot))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								userPortRebootListener.onClick(dialog, 3);
							}
						});
			}

			if (this.itmsConfigResetListener != null) {
				((LinearLayout) layout.findViewById(R.id.itmsConfigReset))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Code 4 is sent only by this row, and code 5 only by
								// unwrapAccount below.
								itmsConfigResetListener.onClick(dialog, 4);
							}
						});
			}

			if (this.unwrapAccountListener != null) {
				((LinearLayout) layout.findViewById(R.id.unwrapAccount))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								unwrapAccountListener.onClick(dialog, 5);
							}
						});

			}
			
			if (this.adslPortRebootListener != null) {
				((LinearLayout) layout.findViewById(R.id.adslPortReboot))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								adslPortRebootListener.onClick(dialog, 3);
							}
						});
			}

			if (this.unwrapBroadbandListener != null) {
				((LinearLayout) layout.findViewById(R.id.unwrapBroadband))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								unwrapBroadbandListener.onClick(dialog, 6);
							}
						});
			}

			// Code 6 is also sent by unwrapBroadband, itvRecovery, itmsConfigReboot and rebootMac.
			if (this.itvUnBindListener != null) {
				((LinearLayout) layout.findViewById(R.id.itvUnBind))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								itvUnBindListener.onClick(dialog, 6);
							}
						});
			}
			
			// Code 7 is sent by this row, outCallTel and supportCall.
			if (this.delOnlineAccountListener != null) {
				((LinearLayout) layout.findViewById(R.id.delOnlineAccount))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								delOnlineAccountListener.onClick(dialog, 7);
							}
						});
			}

			if (this.outCallTelListener != null) {
				((LinearLayout) layout.findViewById(R.id.outCallTel))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								outCallTelListener.onClick(dialog, 7);
							}
						});
			}

			if (this.supportCallListener != null) {
				((LinearLayout) layout.findViewById(R.id.supportCall))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								supportCallListener.onClick(dialog, 7);
							}
						});
			}

			// Code 9 is the most shared: changeTerminal, resetMacPassword, addMac,
			// resetItvPassword and adslPortSynch all send it.
			if (this.changeTerminalListener != null) {
				((LinearLayout) layout.findViewById(R.id.changeTerminal))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								changeTerminalListener.onClick(dialog, 9);
							}
						});
			}

			if (this.resetMacPasswordListener != null) {
				((LinearLayout) layout.findViewById(R.id.resetMacPassword))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								resetMacPasswordListener.onClick(dialog, 9);
							}
						});
			}
			if (this.addMacListener != null) {
				((LinearLayout) layout.findViewById(R.id.addMac))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								addMacListener.onClick(dialog, 9);
							}
						});
			}

			if (this.resetItvPasswordListener != null) {
				((LinearLayout) layout.findViewById(R.id.resetItvPassword))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								resetItvPasswordListener.onClick(dialog, 9);
							}
						});
			}

			if (this.adslPortSynchListener != null) {
				((LinearLayout) layout.findViewById(R.id.adslPortSynch))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								adslPortSynchListener.onClick(dialog, 9);
							}
						});
			}

			if (this.ponPortRegisterListener != null) {
				((LinearLayout) layout.findViewById(R.id.ponPortRegister))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ponPortRegisterListener.onClick(dialog, 3);
							}
						});
			}

			// The layout id is canclePonPortRegister, spelled differently from the field, so a
			// rename on either side must be matched on the other.
			if (this.cancelPonPortRegisterListener != null) {
				((LinearLayout) layout.findViewById(R.id.canclePonPortRegister))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								cancelPonPortRegisterListener.onClick(dialog, 3);
							}
						});
			}

			if (this.itvRecoveryListener != null) {
				((LinearLayout) layout.findViewById(R.id.itvRecovery))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							itvRecoveryListener.onClick(dialog, 6);
							}
						});
			}

			if (this.itmsConfigRebootListener != null) {
				((LinearLayout) layout.findViewById(R.id.itmsConfigReboot))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								itmsConfigRebootListener.onClick(dialog, 6);
							}
						});
			}
			if (this.rebootMacListener != null) {
				((LinearLayout) layout.findViewById(R.id.rebootMac))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								rebootMacListener.onClick(dialog, 6);
							}
						});
			}
			
			// Exit is the only row that sends 8.
			if(exitListener != null){
				((LinearLayout) layout.findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitListener.onClick(dialog, 8);
					}
				});
			}
			
			// As in create(), the dialog is returned unshown for the caller to show.
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
