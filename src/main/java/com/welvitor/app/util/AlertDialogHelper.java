/*
 * Builds and shows a one-button alert through CommonDialog.DialogBuilder, taking string resource
 * ids for title and message.
 */
package com.welvitor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvitor.app.common.CommonDialog;

public class AlertDialogHelper {

	/**
	 * 构造AlertDialog
	 * 
	 * @param ctx 上下文对象
	 * @param title 标题
	 * @param message 消息内容
	 * @return 构造的AlertDialog
	 */
	public static Dialog showDialog(final Context ctx,
			int title, int message) {
		// The OK button only dismisses the dialog, so the caller needs the returned Dialog to
		// react to it closing.
		Dialog dialog = new CommonDialog.DialogBuilder(ctx).setTitleResId(title)
        .setPositiveButtonResId(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();   
            }
        }).setMessageResId(message).buildAlertDialog();
		// The dialog is already showing when returned, so callers must not call show() again.
		dialog.show();
		return dialog;
	}
 
}
