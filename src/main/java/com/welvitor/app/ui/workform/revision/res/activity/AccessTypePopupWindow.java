/*
 * Shows a full-width popup whose content is inflated from a layout resource once, in the
 * constructor. The class adds no behaviour beyond this setup, so callers show and dismiss it
 * through the inherited PopupWindow methods.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.welvitor.app_hn.R;

public class AccessTypePopupWindow extends PopupWindow{
	private View popupView;
	
	public AccessTypePopupWindow(Activity context){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.res_accesstype_change_popup_window, null);
		
		this.setContentView(popupView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key input, including the back key, while it is shown.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
	}
	
}
