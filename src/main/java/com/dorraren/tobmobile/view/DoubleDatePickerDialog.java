/*
 * AlertDialog holding one DatePicker set to the given date. The "确定" button routes to this class's
 * onClick, which reports the picker's current date to the callback; "取消" has no listener and only
 * closes. isDayVisible is accepted by the constructor.
 */
package com.dorraren.tobmobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * 日期选择对话框，点“确定”回调所选的年月日（月份从 0 起）
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final DatePicker mDatePicker_start;
	private final OnDateSetListener mCallBack;

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
	}

	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
		mDatePicker_start = new DatePicker(context);
		// monthOfYear counts from 0, so 0 is January; no date-change listener is set.
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		setView(mDatePicker_start);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing is reported for other buttons or when the callback is null.
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus commits a value still being typed into a picker field before it is
			// read.
			mDatePicker_start.clearFocus();
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(),
					mDatePicker_start.getMonth(), mDatePicker_start.getDayOfMonth());
		}
	}
}
