/*
 * Declares an activity with fields for an install response code, ids, remark, message, a progress
 * dialog and two click listeners, but defines no behaviour of its own.
 */
package com.welvitor.app.ui.workform.revision.sa;

import android.app.ProgressDialog;
import android.view.View;

import com.welvitor.app.ui.BaseActivity;

public class SaInstallResponseActivity extends BaseActivity {
	private String responseCode = null;
	private String defaultResult = "0";

	private String installId = null;
	private String customerId = null;
	private String remark = null;

	private String message = "";

	ProgressDialog progressDialog = null;
	private View.OnClickListener confirmListener = null;
	private View.OnClickListener cancelListener = null;
}
