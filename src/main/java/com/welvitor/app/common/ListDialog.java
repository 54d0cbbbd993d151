/*
 * Builds a themed dialog from the alert_dialog_zdcx_list layout whose rows (terminalInfoQry,
 * terminalVersionQry, STBMacQry, ModemnPwdQry, ModemnSNQry and exit) each call back into a
 * listener set on ListDialogBuilder. Callers chain the setters and then call create(), which wires
 * a click handler only for rows whose listener is non-null; rows without one do nothing when
 * tapped.
 */
package com.welvitor.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvitor.app_hn.R;

/**
 *列表元素点击时弹出一个对应的对话框
 * ClassName:listdialog
 * 
 * 
 */
public class ListDialog extends Dialog {
	/**
	 * 终端据查询对话框
	 * @param context 被调用的活动上下文
	 * @param theme 详情参阅style.xml中Dialog
	 */
	public ListDialog(Context context, int theme) {
		// The theme is a style resource; create() passes R.style.Dialog.
		super(context, theme);
	}
	/**
	 * Setters only store a listener and return the builder for chaining; create() reads the
	 * listeners when it runs, so a listener set after create() does not reach a dialog already
	 * built.
	 */
	public static class ListDialogBuilder {
		private Context context;
		private DialogInterface.OnClickListener infoListener,versionListener,stbMacListener,modemPwdListener,modemSnListener,exitListener;
		public ListDialogBuilder(Context context){
			this.context = context;
		}
		/**
		 * 单击详细信息，回调函数赋值
		 */
		public ListDialogBuilder setInfoListener(
				 DialogInterface.OnClickListener listener) {
			this.infoListener = listener;
			return this;
		}
		/**
		 * 单击版本信息，回调函数赋值
		 */
		 public ListDialogBuilder setVersionListener(
				 DialogInterface.OnClickListener listener) {
			this.versionListener = listener;
			return this;
		}
		 /**
		 * 单击机顶盒信息，回调函数赋值
		 */
		 public ListDialogBuilder setStbMacListener(
				 DialogInterface.OnClickListener listener) {
			this.stbMacListener = listener;
			return this;
		}
		 /**
		 * 单击Modem密码查询，回调函数赋值
		 */
		 public ListDialogBuilder setModemPwdListener(
				 DialogInterface.OnClickListener listener) {
			this.modemPwdListener = listener;
			return this;
		}
		 /**
		 * 单击Modem SN查询，回调函数赋值
		 */
		 public ListDialogBuilder setModemSnListener(
				 DialogInterface.OnClickListener listener) {
			this.modemSnListener = listener;
			return this;
		}
		/**
		 * 单击退出，回调事件函数赋值
		 */
		public ListDialogBuilder setExitListener(
				DialogInterface.OnClickListener listener) {
			this.exitListener = listener;
			return this;
		}
		/**
		 * 创建List风格的Dialog
		 * @return Dialog 资源设备查询选项对话框
		 */
		public ListDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ListDialog dialog = new ListDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.alert_dialog_zdcx_list, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the terminalInfoQry 
			if (infoListener!= null) {
				((LinearLayout)layout.findViewById(R.id.terminalInfoQry))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// dialog is final so this handler can pass it on, and it is not
								// dismissed here, so the listener must dismiss it if the row
								// should close it; every query row passes 1 as the which argument,
								// so one listener shared by several rows cannot tell them apart by
								// it.
								infoListener.onClick(dialog, 1);
							}
						});
			}
			// set the terminalVersionQry
			if (versionListener != null) {
				((LinearLayout)layout.findViewById(R.id.terminalVersionQry))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								versionListener.onClick(dialog, 1);
							}
						});
			}
			// set the stbMacQry 
			if (stbMacListener != null) {
				((LinearLayout)layout.findViewById(R.id.STBMacQry))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								stbMacListener.onClick(dialog, 1);
							}
						});
			}	
			// set the ModemnPwdQry 
			if (modemPwdListener!= null) {
				((LinearLayout)layout.findViewById(R.id.ModemnPwdQry))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								modemPwdListener.onClick(dialog, 1);
							}
						});
			}
			// set the ModemnSNQry 
			if (modemSnListener != null) {
				((LinearLayout)layout.findViewById(R.id.ModemnSNQry))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								modemSnListener.onClick(dialog, 1);
							}
						});
			}		
			if (exitListener!= null) {
				((LinearLayout)layout.findViewById(R.id.exit))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The exit row passes 8 as the which argument, the only row that
								// differs from 1, so a shared listener can single out exit by this
								// value.
								exitListener.onClick(dialog, 8);
							}
						});
			}	
			dialog.setContentView(layout);
			// The dialog is returned without being shown; the caller must call show().
			return dialog;
		}
	}

}
