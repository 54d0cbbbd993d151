/*
 * Drives six NumberPicker columns from the timepicker layout. A mode decides which columns are
 * visible and how getValue formats the result. The public adapter must be assigned before
 * setDateTime, setDate or setTime, because setupColumns reads ranges and labels from it. Changing
 * the year or month resets the day column's maximum to that month's length.
 */
package com.welvitor.app.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import com.welvitor.app_hn.R;

/**
 * 时间选择器：在R.layout.timepicker中的年、月、日、时、分、秒六列里选择，
 * 各列的取值和显示文字由adapter给出。
 * 模式"datetime"显示全部六列，"date"只显示年月日，"time"只显示时分秒。
 */
public class TimePickerView {

	private static final String MODE_DATE_TIME = "datetime";
	private static final String MODE_DATE = "date";
	private static final String MODE_TIME = "time";

	/**
	 * This must be set by the caller before any set method runs.
	 */
	public TimePickerAdapter adapter;

	private String mode;

	private NumberPicker[] pickers = new NumberPicker[6];

	public TimePickerView(View view, boolean hasTime) {
		// false gives the date-only mode. Time-only mode is set through the String constructor or
		// setTime.
		this(view, hasTime ? MODE_DATE_TIME : MODE_DATE);
	}

	public TimePickerView(View view, String mode) {
		pickers[TimePickerAdapter.YEAR] = (NumberPicker) view.findViewById(R.id.year);
		pickers[TimePickerAdapter.MONTH] = (NumberPicker) view.findViewById(R.id.month);
		pickers[TimePickerAdapter.DAY] = (NumberPicker) view.findViewById(R.id.day);
		pickers[TimePickerAdapter.HOUR] = (NumberPicker) view.findViewById(R.id.hour);
		pickers[TimePickerAdapter.MINUTE] = (NumberPicker) view.findViewById(R.id.min);
		pickers[TimePickerAdapter.SECOND] = (NumberPicker) view.findViewById(R.id.sec);
		setMode(mode);
	}

	/**
	 * @param month 从0开始的月份（同Calendar.MONTH）
	 */
	public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
		setupColumns();
		// Calendar-style months (0 to 11) are shifted by setColumnValues to the picker's 1 to 12.
		setColumnValues(year, month, day);
		setColumnValues(hour, minute, second, TimePickerAdapter.HOUR);
	}

	/**
	 * @param month 从0开始的月份（同Calendar.MONTH）
	 */
	public void setDate(int year, int month, int day) {
		setupColumns();
		setColumnValues(year, month, day);
	}

	public void setTime(int hour, int minute, int second, String mode) {
		setMode(mode);
		setupColumns();
		setColumnValues(hour, minute, second, TimePickerAdapter.HOUR);
	}

	/**
	 * 选中的值：datetime为"yyyy-MM-dd HH:mm:ss"，date为"yyyy-MM-dd"，time为"HH:mm:ss"
	 */
	public String getValue() {
		// Zero padding gives fixed-width parts. For example, hour 9, minute 5 and second 0 give
		// "09:05:00".
		String date = String.format("%04d-%02d-%02d", value(TimePickerAdapter.YEAR),
				value(TimePickerAdapter.MONTH), value(TimePickerAdapter.DAY));
		String time = String.format("%02d:%02d:%02d", value(TimePickerAdapter.HOUR),
				value(TimePickerAdapter.MINUTE), value(TimePickerAdapter.SECOND));
		if (MODE_DATE.equals(mode)) {
			return date;
		} else if (MODE_TIME.equals(mode)) {
			return time;
		}
		// Any mode other than "date" or "time" returns the full date and time.
		return date + " " + time;
	}

	private void setMode(String mode) {
		this.mode = mode;
		// Columns below HOUR are the date columns. A mode other than "date" or "time" leaves every
		// column visible.
		int dateVisibility = MODE_TIME.equals(mode) ? View.GONE : View.VISIBLE;
		int timeVisibility = MODE_DATE.equals(mode) ? View.GONE : View.VISIBLE;
		for (int column = 0; column < pickers.length; column++) {
			pickers[column].setVisibility(column < TimePickerAdapter.HOUR ? dateVisibility : timeVisibility);
		}
	}

	private void setupColumns() {
		for (int column = 0; column < pickers.length; column++) {
			// The formatter needs a final copy of the loop index to know which column it labels.
			final int c = column;
			NumberPicker picker = pickers[column];
			picker.setMaxValue(adapter.getMaxValue(column));
			picker.setMinValue(adapter.getMinValue(column));
			picker.setFormatter(new NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					return adapter.getLabel(c, value);
				}
			});
			// Blocking descendant focus keeps the picker's inner text field from taking focus, so
			// values are chosen only by scrolling.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}
		// 年或月变化时，日的最大值随之变化
		NumberPicker.OnValueChangeListener dayRangeUpdater = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		pickers[TimePickerAdapter.YEAR].setOnValueChangedListener(dayRangeUpdater);
		pickers[TimePickerAdapter.MONTH].setOnValueChangedListener(dayRangeUpdater);
	}

	private void setColumnValues(int year, int month, int day) {
		pickers[TimePickerAdapter.YEAR].setValue(year);
		pickers[TimePickerAdapter.MONTH].setValue(month + 1);
		// The day maximum is updated for the new year and month before the day is set, so the
		// clamp below uses the right month length.
		updateDayRange();
		// 超出当月天数的日（如0）取最近的有效日
		NumberPicker dayPicker = pickers[TimePickerAdapter.DAY];
		// For example, day 31 in a 30-day month becomes 30, and day 0 becomes 1.
		dayPicker.setValue(Math.max(dayPicker.getMinValue(), Math.min(day, dayPicker.getMaxValue())));
	}

	private void setColumnValues(int first, int second, int third, int firstColumn) {
		// This sets three columns in a row starting at firstColumn. Here it is used only for hour,
		// minute and second.
		pickers[firstColumn].setValue(first);
		pickers[firstColumn + 1].setValue(second);
		pickers[firstColumn + 2].setValue(third);
	}

	private void updateDayRange() {
		// The month is read from the picker, which holds 1 to 12, the range getMaxDay expects.
		pickers[TimePickerAdapter.DAY].setMaxValue(adapter.getMaxDay(value(TimePickerAdapter.YEAR),
				value(TimePickerAdapter.MONTH)));
	}

	private int value(int column) {
		return pickers[column].getValue();
	}
}
