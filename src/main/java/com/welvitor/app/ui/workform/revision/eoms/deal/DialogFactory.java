/*
 * Builds the app's shared dialogs: a confirm dialog, loading and progress dialogs that hold a
 * message, and four picker dialogs for date-time, date, month and time values. Each picker
 * inflates the timepicker layout, wraps it in a TimePickerView and seeds it from the field's
 * current text. If that text matches the expected pattern it is used; otherwise the picker starts
 * from the current clock. On confirm, each picker writes the chosen value back into the given
 * EditText. The format fields carry parsing state between calls on one instance. Every method
 * returns an unshown dialog, so the caller must call show().
 */
package com.welvitor.app.ui.workform.revision.eoms.deal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvitor.app.common.CommonDialog;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.widget.time.DateTimeUtils;
import com.welvitor.app.widget.time.TimePickerAdapter;
import com.welvitor.app.widget.time.TimePickerView;
import com.welvitor.app_hn.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogFactory extends BaseActivity{
	/**
	 * Each pattern here must stay identical to the one passed to DateTimeUtils.matchesFormat in
	 * the matching picker, because that check decides whether the format is used to parse.
	 */
	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	
	/**
	 * Title and message come from the caller, while the positive button label is the confirm
	 * string resource; tapping it only dismisses the dialog.
	 */
	public Dialog createConfirmDialog(Context context, String title,
			String message, String button) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButtonResId(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return builder.buildAlertDialog();
	}

	/**
	 * Same builder as the wait dialog, but built as a loading dialog.
	 */
	public Dialog createInfoDialog(Context context, String message) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setMessage(message);
		return builder.buildLoadingDialog();
	}

	/**
	 * Callers show this while a network request runs and dismiss it from the response callback.
	 */
	public Dialog createWaitDialog(Context context, String message) {
		CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
				context);
		builder.setMessage(message);
		return builder.buildProgressDialog();
	}
	
	
	
	/**
	 * The true flag gives TimePickerView its date-and-time mode, unlike the date pickers, which
	 * pass false. For example, a currentValue holding only a date fails the full pattern check, so
	 * the picker opens on the current date and time.
	 */
	public Dialog createDateTimePickerDialog(Activity activity,final EditText editText,String currentValue) {
		
		LayoutInflater inflater= LayoutInflater.from(activity);
		final View view= inflater.inflate(R.layout.timepicker, null);
		TimePickerAdapter adapter = new TimePickerAdapter(activity);
		final TimePickerView  pickerView= new TimePickerView(view,true);
		pickerView.adapter = adapter.getAdapter();
		Calendar calendar = Calendar.getInstance();
		// A ParseException after a successful pattern match is only printed, leaving the calendar
		// at the current time.
		if(DateTimeUtils.matchesFormat(currentValue, "yyyy-MM-dd HH:mm:ss")) {
			try {
				calendar.setTime(dateTimeFormat.parse(currentValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar.MONTH is zero-based, so March reaches the picker as 2; HOUR_OF_DAY gives the
		// 24-hour value.
		pickerView.setDateTime(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
		final Dialog  dialog= new CommonDialog.DialogBuilder(activity).setTitle("选择日期(时间)").setCustomView(view)
		 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm logs the picker's value and copies it into the field; cancel leaves the
				// field's text as it was.
				Log.e("time", pickerView.getValue());
				editText.setText(pickerView.getValue());
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).buildTimeDialog();
		return dialog;
	}
	/**
	 * Date-only variant: the false flag and setDate leave out the time part, and confirm writes
	 * the value back the same way.
	 */
	public Dialog createDatePickerDialog(Activity activity,final EditText editText,String currentValue) {

		LayoutInflater inflater= LayoutInflater.from(activity);
		final View view= inflater.inflate(R.layout.timepicker, null);
		TimePickerAdapter adapter = new TimePickerAdapter(activity);
		final TimePickerView  pickerView= new TimePickerView(view,false);
		pickerView.adapter = adapter.getAdapter();
		Calendar calendar = Calendar.getInstance();
		if(DateTimeUtils.matchesFormat(currentValue, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(currentValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		pickerView.setDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		final Dialog  dialog= new CommonDialog.DialogBuilder(activity).setTitle("选择日期").setCustomView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("date", pickerView.getValue());
						editText.setText(pickerView.getValue());
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).buildTimeDialog();

		return dialog;	
	}
	
	
	public Dialog createMonthPickerDialog(Activity activity,final EditText editText,String currentValue) {
		
		LayoutInflater inflater= LayoutInflater.from(activity);
		final View view= inflater.inflate(R.layout.timepicker, null);
		TimePickerAdapter adapter = new TimePickerAdapter(activity);
		final TimePickerView  pickerView= new TimePickerView(view,false);
		pickerView.adapter = adapter.getAdapter();
		Calendar calendar = Calendar.getInstance();
		if(DateTimeUtils.matchesFormat(currentValue, "yyyy-MM")) {
			try {
				calendar.setTime(monthFormat.parse(currentValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Parsing yyyy-MM puts the calendar on the first day of that month; only year and month
		// are forwarded, with 0 in the day slot.
		pickerView.setDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),0);
		final Dialog  dialog= new CommonDialog.DialogBuilder(activity).setTitle("选择日期").setCustomView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("date", pickerView.getValue());
						editText.setText(pickerView.getValue());
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).buildTimeDialog();
	
		return dialog;	
	}
	
	
	/**
	 * Time-only variant: TimePickerView is built in its "time" mode and seeded through setTime.
	 */
	public Dialog createTimePickerDialog(Activity activity,final EditText editText,String currentValue) {

		LayoutInflater inflater= LayoutInflater.from(activity);
		final View view= inflater.inflate(R.layout.timepicker, null);
		TimePickerAdapter adapter = new TimePickerAdapter(activity);
		final TimePickerView  pickerView= new TimePickerView(view,"time");
		pickerView.adapter = adapter.getAdapter();
		Calendar calendar = Calendar.getInstance();
		if(DateTimeUtils.matchesFormat(currentValue, "HH:mm:ss")) {
			try {
				// Parsing HH:mm:ss alone gives a date at the epoch, but only hour, minute and
				// second are read below, so the date part has no effect.
				calendar.setTime(timeFormat.parse(currentValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		pickerView.setTime(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND),"time");
		final Dialog  dialog= new CommonDialog.DialogBuilder(activity).setTitle("选择时间").setCustomView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("time", pickerView.getValue());
						// Confirm copies the picked time into the field; cancel leaves it
						// unchanged.
						editText.setText(pickerView.getValue());
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).buildTimeDialog();
		return dialog;
	}
}
